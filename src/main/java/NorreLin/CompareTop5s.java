/*
 * Runs the same top-fraction comparison on one fixed pair of files, using the gene symbols in the
 * first string column instead of row names. getSymbols copies the non-empty symbols in their
 * original order. getNames turns a leading fraction of those rows into a set. main then counts how
 * many of the first list's leading shared symbols fall into the second list's top fraction.
 */
package NorreLin;

import solletro.MyFile;

import java.io.File;
import java.util.Hashtable;

public class CompareTop5s 
{
	static String  file1Name ="J:/Overlap/genes/RNAseq/IL10-coexpressed-genes.txt";
	static String file2Name = "J:/Overlap/genes/IL10-coexpressed-genes.txt";
	
	static String folderNameRNAseq = "J:/Overlap/genes/RNAseq/";
	static String folderNameMicroArray = "J:/Overlap/genes/";
	
	public static double topX = 0.05;
	public static double topXother = 0.01;

	public static void main(String[] args) 
	{
		File folderRNAseq = new File(folderNameRNAseq);
		folderRNAseq.list();
		
			MyFile file1 = new MyFile(file1Name, false);
			MyFile file2 = new MyFile(file2Name, false);
			
			MyFile symbols1 = getSymbols(file1);
			MyFile symbols2 = getSymbols(file2);

			
			// With 1.0, every non-empty symbol of the second list is in the set, so the counting
			// loop below looks only at shared symbols.
			Hashtable<String, Integer> present2 = getNames(symbols2,1.0);
			int total = 0;
			for(int x=0;x<symbols1.rowNames.length;x++)
				if(present2.containsKey(symbols1.str[x][0]))
					total++;
			
	
			Hashtable<String, Integer> topX2 = getNames(symbols2,topXother);
			System.out.println("topX2 size = " + topX2.size());
			
			int overlap = 0;
			int c = 0;
			// With topX 0.05 and 1000 symbols in the second list, the loop stops after the 51st
			// shared symbol, while the top set (topXother 0.01) holds rows 0 to 10.
			for(int x=0;x<symbols1.rowNames.length;x++)
			{
				if(present2.containsKey(symbols1.str[x][0]))
				{
					if(topX2.containsKey(symbols1.str[x][0]))
						overlap++;
		
					c++;
				}//if present
					
				if(c > symbols2.rowNames.length * topX)
				{
					break;
				}
			}//for x	
			// For example, 5 overlaps over 1000*0.01 = 10 gives 0.5; the double denominator keeps
			// the division floating point.
			double percentage = overlap/(symbols2.rowNames.length*topXother);
			System.out.println("Overlap = " + overlap+ "/" + (symbols2.rowNames.length*topXother) +
					" percentage = " + percentage);

	}//main
	
	/**
	 * Uses two passes: the first counts the non-empty first-column strings to size the result, and
	 * the second copies them in order, so the rank order is kept without gaps.
	 */
	private static MyFile getSymbols(MyFile file) 
	{
		int count = 0;
		for(int x=0; x<file.rowNames.length;x++)
			if(file.str[x][0].compareTo("")!=0)
				count++;
		
		System.out.println(count + " gene symbols found");
		MyFile symbols = new MyFile(count,1, false);
		int x2=0;
		for(int x=0; x<file.rowNames.length;x++)
			if(file.str[x][0].compareTo("")!=0)
			{
				symbols.str[x2][0] = file.str[x][0];
				x2++;
			}
		return symbols;
	}//getSymbols

	/**
	 * Same cut rule as in CompareTop5Entrez, row x kept while x/length <= topX2, but the keys are
	 * the first string column rather than row names.
	 */
	private static Hashtable<String, Integer> getNames(MyFile file, double topX2) 
	{
		Hashtable<String, Integer> present = new Hashtable<String, Integer>();
		
		for(int x=0;x<file.rowNames.length;x++)
		{
			if(file.str[x][0].compareTo("")!=0 && ((double)x/file.rowNames.length <= topX2))
			{
				present.put(file.str[x][0], 0);
			}//if
		}//for x
		return present;
	}//getNames
}//class
