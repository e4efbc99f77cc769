/*
 * Builds a histogram of the first-column values of every file in a fixed folder, using bins 0.01
 * wide. Positive values and zero-or-negative values are counted in separate arrays. Both arrays
 * are written as bin<TAB>count lines, running from -1.0 up to 1.0.
 */
package NorreLin;

import solletro.MyFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ScrambleStats {
	public static void main(String[] args) {
		String correlationFilesRoot = "H:/Data/Human/Genes10Perc/";


		String writeName = "J:/ScrambledData/Human/normalIntervals.txt";

		File folder = new File(correlationFilesRoot);
		System.out.println("Folder = " + folder.getAbsolutePath());

		String [] fileNames = folder.list();
		
		// 101 bins cover magnitudes 0.00 to 1.00, where 1.0 maps to index 100; a magnitude of 1.01
		// or more indexes past the end and throws, which ends that file's loop inside the try.
		int [] intervals = new int[101];
		int [] negIntervals = new int[101];
		

		for(int f=0;f<fileNames.length;f++)
		{
			if(f%10==0)
				System.out.println("File:" + f + "/"+fileNames.length);
			try {
				String fileName = correlationFilesRoot + fileNames[f];
				MyFile file = new MyFile(fileName);
				for(int x=0;x<file.rowNames.length;x++)
				{
					if(file.value[x][0] > 0)
					{
						// Truncation picks the bin: 0.237 goes to bin 23, and positive values
						// below 0.01 go to bin 0.
						int interval = (int)(file.value[x][0]*100);
						intervals[interval]++;
						
					}//if
					else
					{
						// Zero and negative values land here by magnitude: -0.237 goes to bin 23,
						// and 0 goes to bin 0 of this array.
						int interval = (int)(file.value[x][0]*100*-1);
						negIntervals[interval]++;
						
					}//else
				}//for x
				
			} catch (Exception e) {
				// Any exception is only printed and the next file is read; counts already added
				// from the failing file are kept.
				System.out.println("Exception = " + e + " message = " + e.getMessage());
			}
		}//for f
		
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(writeName)));
			// The negative bins are written from index 100 down, so the labels ascend from -1.0;
			// both arrays have a bin 0, so "-0.0" and "0.0" both appear.
			for(int i=negIntervals.length-1;i>=0;i--)
			{
				String line = "-"+i/100.0 + "\t" + negIntervals[i] + "\n";
				writer.write(line);	
			}//for i
			for(int i=0;i<intervals.length;i++)
			{
				String line = i/100.0 + "\t" + intervals[i] + "\n";
				writer.write(line);	
			}//for i
			
			writer.close();
			System.out.println("File written to:" + writeName);


		} catch (IOException e) {
			e.printStackTrace();
		}
		

		
	}//main
	
	
}//class
