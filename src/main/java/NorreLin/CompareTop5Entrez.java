/*
 * For each file name in the RNA-seq folder, reads the same-named file from the microarray folder
 * and compares the two ranked gene lists. It reports how many leading genes of the first list fall
 * in the top topXother fraction of the second. When convert is set, the first list's names are
 * mapped through a two-column table; names without a mapping are dropped and the order is kept.
 * Rank is the row position in each file, and getNames turns a leading fraction of rows into a set
 * of names.
 */
package NorreLin;

import solletro.MyFile;

import java.io.File;
import java.util.Hashtable;

public class CompareTop5Entrez 
{
	static String folderNameRNAseq = "J:/Overlap/genes/RNAseq/";
	static String folderNameMicroArray = "J:/Overlap/genes/";
	static String EnsemblToEntrez = "J:/Overlap/EnsebmlToEntrez.txt";
	/**
	 * Selects between the conversion branch and the sortCol branch in main.
	 */
	static boolean convert = true;
	
	/**
	 * topX limits how many shared genes of the first list are examined, as a fraction of the
	 * second list's length; topXother sets the leading fraction of the second list that counts as
	 * its top.
	 */
	public static double topX = 0.01;
	public static double topXother =  0.01;
	
	public static void main(String[] args)	
	{

		File folderRNAseq = new File(folderNameRNAseq);
		String [] files = folderRNAseq.list();
		
		for(int f=0;f<files.length;f++)
		{
			String file1Name = folderNameRNAseq + files[f];
			String file2Name = folderNameMicroArray + files[f];
			
			MyFile file1 = null;
			MyFile file2 = null;

			MyFile entrez1 =file1;
			//Convert the genes
			if(CompareTop5Entrez.convert)
			{
				file1 = new MyFile(file1Name, false);
				file2 = new MyFile(file2Name, false);
				
				
				//Convert gene names to entrezIDs
				Hashtable<String, String> convert = new Hashtable<String, String>();
				MyFile convertFile = new MyFile(EnsemblToEntrez, false);
				for(int x=0;x<convertFile.rowNames.length;x++)
					if(convertFile.rowNames[x]!= null && convertFile.str[x][0]!=null)
						convert.put(convertFile.rowNames[x],convertFile.str[x][0]);
				
				//Count the number
				int nn =0;
				for(int x=0;x<file1.rowNames.length;x++)
					if(convert.containsKey(file1.rowNames[x]))
						nn++;
				
				// Sized by the counting pass above, so every slot of the new array is filled.
				entrez1 = new MyFile(nn,1);
				nn = 0;
				for(int x=0;x<file1.rowNames.length;x++)
					if(convert.containsKey(file1.rowNames[x]))
					{
						entrez1.rowNames[nn] = convert.get(file1.rowNames[x]);
						nn++;
					}
			}//if ensembl -> convert to entrez
			else
			{
				file1 = new MyFile(file1Name);
				file2 = new MyFile(file2Name);
				
			}//if entrez
			MyFile entrez2 = file2;
			
			if(!CompareTop5Entrez.convert)
			{
				entrez1 = entrez1.sortCol(0);
				entrez2 = entrez2.sortCol(0);
			}
			
			// A fraction of 1.0 keeps every non-empty name of the second list, so only genes
			// present in both lists are counted below.
			Hashtable<String, Integer> present2 = getNames(entrez2,1.0);
			int total = 0;
			for(int x=0;x<entrez1.rowNames.length;x++)
				if(present2.containsKey(entrez1.rowNames[x]))
					total++;
			
	
			Hashtable<String, Integer> topX2 = getNames(entrez2,topXother);
			System.out.println("topX2 size = " + topX2.size());
			
			int overlap = 0;
			int c = 0;
			// c counts the shared genes seen so far, in first-list order. The loop stops once c
			// exceeds topX times the second list's length; with 2000 rows and topX 0.01, it stops
			// after the 21st shared gene.
			for(int x=0;x<entrez1.rowNames.length;x++)
			{
				if(present2.containsKey(entrez1.rowNames[x]))
				{
					if(topX2.containsKey(entrez1.rowNames[x]))
						overlap++;
		
					c++;
				}//if present
					
				if(c > entrez2.rowNames.length * topX)
				{
					break;
				}
			}//for x	
			// The denominator is a double, so the division is floating point; for example, 12
			// overlaps over 2000*0.01 = 20 gives 0.6.
			double percentage = overlap/(entrez2.rowNames.length*topXother);
			System.out.println("Overlap = " + overlap+ "/" + (entrez2.rowNames.length*topXother) +
					" percentage = " + percentage);
		
			System.out.println();
		}//for f

	}//main
	

	/**
	 * Keeps row x when x/length <= topX2; for 2000 rows and 0.01, rows 0 to 20 qualify (21 rows),
	 * less empty names, and duplicate names collapse into one key.
	 */
	private static Hashtable<String, Integer> getNames(MyFile file, double topX2) 
	{
		Hashtable<String, Integer> present = new Hashtable<String, Integer>();
		
		for(int x=0;x<file.rowNames.length;x++)
		{
			if(file.rowNames[x].compareTo("")!=0 && ((double)x/file.rowNames.length <= topX2))
			{
				present.put(file.rowNames[x], 0);
			}//if
		}//for x
		return present;
	}//getNames
	
	
	
}//class
