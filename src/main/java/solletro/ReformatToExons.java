/*
 * Turns each per-gene count file into a table with one row per exon and intron, with three
 * columns: counts, ambiguous counts and partners. main skips any input whose output already
 * exists. It builds a row index from the first file it reads and reuses that index for every later
 * file, and putNumbersInFile fills the rows through it.
 */
package solletro;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

// Reformats count files into one row per exon and intron
public class ReformatToExons {

	static String drive = "H";
	static String folderName = drive+":/Data/Human/countFiles/CountsApril2014/";
	static String outputName = drive+":/Data/Human/countFiles/exons/";
	
	/**
	 * Columns 7 and 8 hold a gene's exon and intron totals; columns 13 and 14 hold its count
	 * cells.
	 */
	static int exonCol = 7;
	static int intronCol = 8;
	static int exonsCol = 13;
	static int intronsCol = 14;
	
	
	public static void main(String[] args) {

		// list of files already done
		File done = new File(outputName);
		String[] doneFiles = done.list();
		Hashtable<String, Integer> alreadyDone = new Hashtable<String, Integer>();
		for (int f = 0; f < doneFiles.length; f++) {
			alreadyDone.put(outputName+doneFiles[f], 1);
			System.out.println(outputName+doneFiles[f]);
		}
		
		File files = new File(folderName);
		String[] fileNames = files.list();
		
		Hashtable<String, Integer> index = null;
		String[] rowNames = null;
		
		for (int i = 0; i < fileNames.length; i++) {
			if (!fileNames[i].contains("exon") && !fileNames[i].contains("simple") && !fileNames[i].contains("TheFileYouWant")) {
				System.out.println("File:"+i+"/"+fileNames.length);
				String fileName = folderName+fileNames[i];
				String writeName = outputName+fileNames[i].replace(".txt","-exons.txt");
				
				if (!new File(fileName).isDirectory() && !alreadyDone.containsKey(writeName)) {
					MyFile file = new MyFile(fileName, true, false,false,0,0);
					
					// The index is built only once, so a label in a later file with no key in it
					// makes index.get return null, and unboxing that null throws.
					if (index == null) {
						// first time only; make index using first file
						index = new Hashtable<String, Integer>();
						file.sortRowNames();
						int row = 0;
						for (int x = 0; x < file.rowNames.length; x++) {
							// FastSeq's header line is no gene
							if (file.rowNames[x] != null && !file.rowNames[x].equals("Gene name")) {
								// Keys are the cleaned gene name plus "-Exon" or "-Intron" and a
								// 1-based number, and a gene's exon rows come before its intron
								// rows.
								row = splitExonOrIntron("Exon", exonCol, x, file, index, row);
								row = splitExonOrIntron("Intron", intronCol, x, file, index, row);
							}
						}
						
						// row names in index order
						Enumeration<String> keys = index.keys();
						
						// Inverts the index so that rowNames[r] is the key that maps to row r.
						rowNames = new String[index.size()];
						while (keys.hasMoreElements()) {
							String key = keys.nextElement();
							
							int rowX = index.get(key);
							
							rowNames[rowX] = key;
						}
					}
					
					// make new file
					MyFile output = new MyFile(index.size(), 3);
					output.rowNames = rowNames;
					
					for (int x = 0; x < file.rowNames.length; x++) {
						putNumbersInFile(file, x, exonsCol, output, index);
						putNumbersInFile(file, x, intronsCol, output, index);
					}
					
					// add column names
					String[] colNames = new String[3];
					colNames[0] = "COUNTS";
					colNames[1] = "ambiCounts";
					colNames[2] = "partners";
					output.colNames = colNames;
					
					output.write(writeName);
				}
			}
		}
	}

	/**
	 * Example: "Exon1 -->12(3,4) Exon2 -->5(0,1)" splits on "-->" into a label and two pieces, so
	 * row gene-Exon1 gets 12, 3, 4 and row gene-Exon2 gets 5, 0, 1. Each piece except the last
	 * carries the next label after its space.
	 */
	private static void putNumbersInFile(MyFile file, int x, int col,
			MyFile output, Hashtable<String, Integer> index) {
		if (file.str[x].length > col && file.str[x][col] != null) {
			// parse exon/introns
			String[] exonCel = file.str[x][col].split("-->");
			String exon = file.str[x][col].split("-->")[0].replace(" ", "");
			
			for (int e = 1; e < exonCel.length; e++) {
				String exonVal = exonCel[e].split("\\(")[0];
				
				String hashKey = file.rowNames[x].replace("\"", "").replace(";","")+"-"+exon;
				
				// A label such as "Intron-1" becomes "Intron1" here, matching the keys made by
				// splitExonOrIntron.
				int row = index.get(hashKey.replace("Intron-", "Intron"));
				
				String ambiVal = exonCel[e].split(",")[0].split("\\(")[1];
				String ambiPartners = exonCel[e].split(",")[1].split("\\)")[0];
				
				output.value[row][0] = Double.parseDouble(exonVal);
				output.value[row][1] = Double.parseDouble(ambiVal);
				output.value[row][2] = Double.parseDouble(ambiPartners);
				
				if (e < exonCel.length-1) {
					exon = exonCel[e].split(" ")[1].replace(" ", "");
				}
			}
		}
		
	}

	/**
	 * Adds count keys for one gene and type at consecutive rows and returns the next free row; a
	 * null count cell adds nothing.
	 */
	private static int splitExonOrIntron(String type, int col, int x,
			MyFile file, Hashtable<String, Integer> index,
			int row) {
		String name;
		if (file.str[x][col] != null) {
			
			int count = Integer.parseInt(file.str[x][col]);
			for (int e = 0; e < count; e++) {
				name = file.rowNames[x].replace("\"", "").replace(";","")+"-"+type+(e+1);
				
				index.put(name, row);
					
				row++;
			}
		}
		
		return row;
		
	}

}
