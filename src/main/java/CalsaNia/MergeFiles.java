/*
 * Builds one count table from every non-summary .txt file in a fixed folder and writes it as
 * summary_GenesOnly.txt into that same folder. Each input file becomes one column. The row order
 * comes from the first matching file. A first pass counts the matching files so that the output
 * can be sized before the second pass fills it.
 */
package CalsaNia;

import solletro.MyFile;

import java.io.File;
import java.util.Hashtable;

public class MergeFiles {
	static File folder = new File("E:/Researcher/CalsaNia/Counts/GenesOnly/");
	static String outputFileName = "E:/Researcher/CalsaNia/Counts/GenesOnly/summary_GenesOnly.txt";

	public static void main(String[] args) 
	{
		File files [] = folder.listFiles();//filenames list
		
		int number = 0;
		for(int f=0;f<files.length;f++)
		{
			String file = files[f].getAbsolutePath();
			// The filter here must match the one in the second loop, so that yPos never exceeds
			// the column count.
			if(file.contains(".txt") && !file.contains("summary"))
				number++;
		}//for f

		int yPos = 0;
		MyFile output = null;
		for(int f=0;f<files.length;f++)
		{
			String fileName = files[f].getAbsolutePath();
			System.out.println("File = " +fileName);
			if(fileName.contains(".txt") && !fileName.contains("summary"))
			{
				Hashtable<String, Integer> readCounts = new Hashtable<String, Integer>();
				MyFile file = new MyFile(fileName, true,true,true,0,3);
				if(output == null)
				{
					// The first matching file fixes the output's row names, and therefore the row
					// order of every column.
					output = new MyFile(file.rowNames.length, number);	
					output.rowNames = file.rowNames;				
				}//if
	
				output.colNames[yPos] = files[f].getName();
				
				for(int x=0;x<file.rowNames.length;x++)
					readCounts.put(file.rowNames[x], (int)file.value[x][0]);
				for(int x=0;x<output.rowNames.length;x++)
					output.value[x][yPos] = readCounts.get(output.rowNames[x]);
				yPos++;
			}//if
		}//for f
		output.write(outputFileName);
		System.out.println("Finito!");
	}//main
}//MergeFiles
