/*
 * Joins the single-column .txt files of a fixed folder into one matrix, one column per file, and
 * writes it to a combined file. Rows are keyed by the row names of the first file read. Non-.txt
 * entries are counted first, so the matrix width equals the number of .txt files.
 */
package NorreLin;

import solletro.MyFile;

import java.io.File;
import java.util.Hashtable;

public class CombineMapForDownload {

	/**
	 * Combine the individual files to a single large matrix
	 */
	public static void main(String[] args) 
	{
		String folderName = "H:/Data/Human/transcriptsAmbi10Perc/";
		String outputName = "H:/Data/Human/transcriptsAmbi10PercCombined.txt";

		File folder = new File(folderName);
		File files[] = folder.listFiles();
		MyFile output = null;

		//Count the files that are not part of the dataset
		int remove = 0;
		for(int f=0;f<files.length;f++)
			if(!files[f].getAbsolutePath().contains(".txt"))
				remove++;


		int r =0;
		for(int f=0;f<files.length;f++)
		{
			if(f%10==0)
				System.out.println("File  = " + f + "/" + files.length);
			if(files[f].getAbsolutePath().contains(".txt"))
			{
				MyFile file  = new MyFile(files[f].getAbsolutePath());
				if(output == null)
				{
					output = new MyFile(file.rowNames.length, files.length-remove);
					output.rowNames = file.rowNames;
				}//if
				// r counts the non-.txt entries skipped so far, so f-r is the next free column;
				// for example, entries a.txt, notes, b.txt fill columns 0 and 1.
				output.colNames[f-r] = file.colNames[0];


				// Values are looked up by row name, so files whose rows come in a different order
				// still line up with the first file.
				Hashtable<String, Double> values = file.makeHash(0);
				for(int x=0;x<output.rowNames.length;x++)
					output.value[x][f-r] = values.get(output.rowNames[x]);
			}//if
			else
				r++;
		}//for f	

		output.write(outputName, 1000,3);
		System.out.println("File written to:" + outputName);
	}//main
}//CombineMapForDownload
