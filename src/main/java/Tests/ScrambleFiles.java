/*
 * Loads every line of every file in one folder into memory, then repeatedly draws up to 2570
 * random lines without replacement. Each batch is sorted and written to a numbered file in the
 * same folder, until all lines are used.
 */
package Tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ScrambleFiles {
	public static void main(String[] args) {
		String folderName = "F:/Data/HTseqTest/bigHTseqTestAligned/";
		
		File folder = new File(folderName);
		String[] files = folder.list();
		
		ArrayList<String> samLines = new ArrayList<String>();
		
		for (int f=0;f<files.length;f++) {
			String fileName = folderName+files[f];
			
			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(new File(fileName)));
				String line = reader.readLine();
				while (line != null) {
					// readLine strips the line terminator, and the writer writes strings verbatim,
					// so the newline is restored here.
					samLines.add(line + "\n");
					line = reader.readLine();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		int f = 0;
		// Each pass writes one file; if the folder held no lines, no file is written.
		while (samLines.size() > 0) {
			try {
				String fileName = folderName + f + "_scrambled.txt";
				BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName)));
				// With 6000 lines in total, files 0 and 1 get 2570 lines each and file 2 gets the
				// remaining 860.
				int max = 2570;
				
				String[] lines = new String[max];
				// number of slots actually filled; the last chunk may be shorter than max
				int count = max;
				
				for (int n=0;n<max;n++) {
					// Math.random() is in [0,1), so rnd always lies between 0 and size-1.
					int rnd = (int)(Math.random() * samLines.size());
					lines[n] = samLines.get(rnd);
					samLines.remove(rnd);
					
					if (samLines.size() == 0) {
						count = n + 1;
						break;
					}
				}
				//sort
				Arrays.sort(lines, 0, count, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
				
				// Only the filled slots are written; slots past count stay null.
				for (int n=0;n<count;n++) {
					writer.write(lines[n]);
				}
				
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			f++;
		}
	}
}
