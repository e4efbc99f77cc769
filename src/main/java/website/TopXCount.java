/*
 * Walks the .txt files of one folder and tallies, per gene, how often it lands near the top and
 * near the bottom of each file. The first file read sets up both tables with its genes at zero and
 * also seeds allDBGenes.txt. increaseCount then fills the tables. writeCountsHash sorts each
 * table, renames its rows through convertToSip and writes it.
 */
package website;

import solletro.MyFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * For every .txt gene file in the folder, counts how often each gene falls in the first 5% of rows
 * and in the last 5% of rows. Both tallies are written with names mapped through
 * EnsemblToTolmar.txt.
 */
public class TopXCount {
	public static void main(String[] args) {
		String drive = "K";
		String folder = drive + ":/Data/Mouse/GenesAmbi10Perc_mutualRank/";
		String writeName = folder + "meta/topXCounts.txt";
		String bottomWriteName = folder + "meta/bottomXCounts.txt";
		String ensToSip = folder + "meta/EnsemblToTolmar.txt";
		String allDBGenes = folder + "meta/allDBGenes.txt";

		if (args.length > 1){
			drive = args[0];
			// With more than one argument, the folder is built from args[4]:
			// "K:/Data/Mouse/combinedExpressionGenes.txt" becomes
			// "K:/Data/Mouse/Genes/_mutualRank/" and then "K:/Data/Mouse/Genes_mutualRank/".
			folder = args[4].replace("combinedExpression", "").replace(".txt", "/")+"_mutualRank/";
			folder = folder.replace("/_mutualRank/", "_mutualRank/");
			writeName =  folder + "meta/topXCounts.txt";
			bottomWriteName =  folder + "meta/bottomXCounts.txt";
			ensToSip =   folder + "meta/EnsemblToTolmar.txt";
			allDBGenes = folder + "meta/allDBGenes.txt";
		}


		File folderFile = new File(folder); 
		// list() gives bare names of all entries, including the meta folder; only names containing
		// ".txt" are read below.
		String[] fileNames = folderFile.list();
		Hashtable <String, Integer> counts = null;
		Hashtable <String, Integer> bottomCounts = null;
		

		File allDBFile = new File(allDBGenes);

		for (int f = 0; f < fileNames.length ; f++){		
			String fileName = folder + fileNames[f];
			if (fileName.contains(".txt")){
				if (f % 100 == 0){
					System.out.println("File =" + f + "/"+fileNames.length);
				}
				MyFile gene = new MyFile(fileName);
				// A 1000-row file gives topX 50; a file with fewer than 20 rows gives 0.
				int topX = (int) (gene.rowNames.length * 0.05);
				if (f == 0 || !allDBFile.exists()){
					makeAllGenesInDBFile(gene, allDBGenes);
				}
				// Later files may contain only genes from this first file, since increaseCount
				// fails on a name that has no count.
				if (counts == null){
					counts = new Hashtable <String, Integer> ();
					bottomCounts = new Hashtable <String, Integer> ();
					for (int x = 0; x < gene.rowNames.length; x++){
						counts.put(gene.rowNames[x], 0);
						bottomCounts.put(gene.rowNames[x], 0);
					}
				}
				// The break comes after the count, so rows 0 through topX are tallied: 51 rows for
				// a 1000-row file, against rows 950 to 999 (50 rows) in the bottom loop.
				for (int x = 0; x < gene.rowNames.length; x++){
					increaseCount(counts, gene.rowNames[x]);
					if (x >= topX){
						break;
					}
				}
				// When topX is 0, this loop runs no times.
				for (int x = gene.rowNames.length - topX; x < gene.rowNames.length; x++){
					increaseCount(bottomCounts, gene.rowNames[x]);
				}
			}
		}
		writeCountsHash (counts, writeName, ensToSip);
		writeCountsHash(bottomCounts, bottomWriteName, ensToSip);
	}

	/**
	 * Writes every row name on one comma-separated line; the file must have at least one row.
	 */
	private static void makeAllGenesInDBFile(MyFile gene, String allDBGenes) {
		BufferedWriter writer;
		try {
			writer = new BufferedWriter(new FileWriter(new File(allDBGenes)));
			writer.write(gene.rowNames[0]);
			for (int x = 1; x < gene.rowNames.length; x++){
				writer.write(","+gene.rowNames[x]);
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("file written to: "+allDBGenes);
	}

	/**
	 * Copies the counts into a one-column table and sorts it under the original keys; only then
	 * are the rows renamed.
	 */
	private static void writeCountsHash(
			Hashtable<String, Integer> counts, String writeName, String ensToSip) {
		MyFile output = new MyFile(counts.size(), 1);
		Enumeration <String> keys = counts.keys();
		int x = 0;
		output.colNames[0] = "occurances";
		while (keys.hasMoreElements()){
			String key = keys.nextElement();
			output.rowNames[x] = key;
			output.value[x][0] = counts.get(key);
			x++;
		}
		output.sortRowNames();
		
		
		
		output = convertToSip(ensToSip, output);
		output.write(writeName, 0, -1);
	}

	private static MyFile convertToSip(
			String ensToSipFileName, MyFile output) {
		
		Hashtable <String, String> ensToSip = TopXpvalues.readInHashTable(ensToSipFileName);
		for (int x = 0; x < output.rowNames.length; x++){
			// Names absent from the mapping become null, because Hashtable.get returns null for a
			// missing key.
			output.rowNames[x] = ensToSip.get(output.rowNames[x]);
		}
		return output;
	}

	/**
	 * name must already be a key; otherwise unboxing the null count throws NullPointerException.
	 */
	public static void increaseCount(Hashtable<String, Integer> counts,	String name) {
		int count = counts.get(name);
		count++;
		counts.put(name, count);
	}
}
