/*
 * Reads a table whose row names are integer counts and whose first string column holds text. For
 * each row it prints that row's distinct words on one line, repeated count times.
 */
package NorreLin;

import solletro.MyFile;

import java.util.Enumeration;
import java.util.Hashtable;

public class WordleWords {

	public static void main(String[] args) 
	{
		String fileName = "E:/Researcher/GeneFriends2/Supplements/sampleTypesAll.txt"; 
		
		MyFile file = new MyFile(fileName, false);
		for(int x=0;x<file.rowNames.length;x++)
		{
			try
			{
				// A row name that is not an integer throws NumberFormatException, and the empty
				// catch skips that row with no output.
				int number = Integer.parseInt(file.rowNames[x]);
			
				// Dots, commas, parentheses and double quotes are removed, and the text is split
				// on single spaces.
				String [] lineSplit = file.str[x][0].replaceAll("[.,()\"]", "").split(" ");
		
				// Using the words as keys removes duplicates; the printed order follows the
				// Hashtable enumeration, not the input order.
				Hashtable<String, Integer> table = new Hashtable<String, Integer>();
				
				for(int y=0;y<lineSplit.length;y++)
					table.put(lineSplit[y], 0);
	
				Enumeration<String> keys = table.keys();
				String lineSingleWords = "";
				while(keys.hasMoreElements())
				{
					String key = keys.nextElement();
					lineSingleWords+= key + " ";
				}
				for(int n=0;n<number;n++)
					System.out.println(lineSingleWords);
			}catch(Exception e)
			{
				
			}
			
			
			
			
		}//for x
	}//main

}
