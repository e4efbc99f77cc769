/*
 * For a list of input genes, reads the first three-byte codes stored at each gene's start offset
 * in one combined file and tallies how often each code appears across all genes. Then, code by
 * code, pvalues turns the code's top-X count into a per-trial chance. pValue sums a binomial tail
 * with one trial per input gene, using the log-factorial table that pvalues builds.
 * readInHashTable is also used by Test and TopXCount.
 */
package website;

import solletro.MyFile;
import solletro.Timer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

public class TopXpvalues {
	/**
	 * Each gene yields up to topX + 1 codes, since the counter passes topX only after the 2961st
	 * code has been tallied.
	 */
	static int topX = 2960;
	public static void main(String[] args) {
		String m = "H";
		String root = m+":/Data/Human/genes_mutualRank/";
		// With more than one argument the root is args[5], so at least six arguments are needed.
		if (args.length > 1){
			root = args[5];
		}
		String folderName = root + "topX/";
		String sipToEnsembl = root + "meta/TolmarToEnsembl.txt";
		String topXCountsFN = root + "meta/topXCounts.txt";
		String startPosFN = root + "meta/startPositions.txt";	
		MyFile inputGenes = new MyFile("E:/Mardo/03-12-2013/fileSizeTests/java/inputGenes.txt");

		Hashtable <String, String> sipToEns = readInHashTable(sipToEnsembl);
		// Input genes are turned into codes here, because startPositions.txt is keyed by code.
		Hashtable <String, String> ensToSip = readInHashTable(root + "meta/EnsemblToTolmar.txt");
		Hashtable <String, Double> startPosHash = readInDoubleHashTable(startPosFN, false);		 
		System.out.println("sipToEns.Size() = "+sipToEns.size());
		Timer timer = new Timer();
		Hashtable <String, Integer> occurances = new Hashtable <String, Integer>(); 
		RandomAccessFile input = null;
		String fileName = folderName + "all" +".txt";
		try {
			input = new RandomAccessFile (fileName, "rw");
			for (int x = 0; x < inputGenes.rowNames.length; x++){
				// Every input gene must have a start position, found by its code. The stored double
				// is cast to a long byte offset.
				double position = startPosHash.get(ensToSip.get(inputGenes.rowNames[x]));
				input.seek((long)position);
				byte[] sip = new byte[3];
				int counter = 0;
				// read fixed-width 3-byte gene codes starting at this gene's offset
				while (input.read(sip) == 3){					
					counter++;
					// The three bytes are decoded with the platform default charset.
					// Occurrences are counted per code, as topXCounts.txt names its rows
					String gene = new String(sip);
					if (occurances.containsKey(gene)){
						occurances.put(gene, occurances.get(gene)+1);
					}else {
						occurances.put(gene, 1);
					}
					if (counter > topX){
						break;
					}
				}
			}
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		timer.print();		 
		// This file has a header line, and its rows are named by code.
		Hashtable <String, Double> topXcounts = readInDoubleHashTable (topXCountsFN, true);
		System.out.println("TopXcounts = "+ topXcounts.size());

		// groupSize, the number of input genes, is the trial count of the binomial test.
		Hashtable<String, double[]> geneCount = pvalues(occurances, inputGenes.rowNames.length, topXcounts);
		Enumeration<String> codes = geneCount.keys();
		while (codes.hasMoreElements()){
			String code = codes.nextElement();
			double[] values = geneCount.get(code);
			System.out.println(code+" occurances = "+values[0]+" topXcount = "+values[1]+" pvalue = "+values[2]);
		}
		timer.print();
	}

	private static Hashtable<String, double[]> pvalues(Hashtable<String, Integer> occurances, int groupSize, Hashtable<String, Double> topXcounts) {
		// total is the number of codes with a top-X count, so a count of 30 among 3000 codes gives
		// a chance of 0.01.
		int total = topXcounts.size();
		// cumulative log factorials: excl[i] = ln(i!)
		Hashtable <Integer, Double > excl = new Hashtable <Integer, Double > ();
		excl.put(0, 0.0);
		excl.put(1, 0.0);
		// For groupSize 3 the table holds 0, 0, ln 2 and ln 6 for i = 0 to 3, which covers every
		// ln C(total, k) that pValue needs.
		for (int i = 2; i <groupSize+1; i++) {
			excl.put(i, excl.get(i-1) + Math.log(i));
		}
		Hashtable<String, double[]> geneCount = new Hashtable<String, double[]>();
		Enumeration<String> genes = occurances.keys();
		while (genes.hasMoreElements()){
			String gene = genes.nextElement();
			// A code without a top-X count has no chance to test against.
			if (topXcounts.get(gene) == null) continue;
			double chance = topXcounts.get(gene) / (double) total;
			double [] values = new double[3];
			double friends = occurances.get(gene);
			values[0] = friends;
			values[1] = topXcounts.get(gene);
			// A chance of 0 or 1 would make one of the logs in pValue infinite, so such codes get
			// p = 1.
			if (chance > 0 && chance < 1){
				double pval = pValue(friends, groupSize, chance, excl);
				values[2] = pval;
				geneCount.put(gene, values);
			}else {
				values[2] = 1.0;
				geneCount.put(gene, values);
			}
		}
		return geneCount;
	}

	/**
	 * Each term is the binomial probability C(total,k)·p^k·(1-p)^(total-k), built in logs from
	 * excl and then exponentiated. Both branches yield P(X >= number).
	 */
	private static double pValue(double number, int total, double chance, Hashtable<Integer, Double> excl) {
		double chanceUp = chance;
		double chanceDown = 1 - chanceUp;
		chanceUp = Math.log(chanceUp);
		chanceDown = Math.log(chanceDown);
		double pvalue = 0;
		double pCut = 2;
		// For example, total 3, chance 0.5 and number 1 give an expected 1.5, so the loop sums
		// P(X=0) = 0.125 and the result is 0.875.
		if (number < chance * total){ // if below average use cumulative LEFT tail
			for (int k = 0; k < number; k++){
				pvalue += Math.exp((chanceUp * k) + (chanceDown * (total - k)) + (excl.get(total) - (excl.get(k) + excl.get(total - k))));
			}
			pvalue = 1 - pvalue; // getting right tail
		}else { // if equal to or above get right tail
			double add = 0;
			// For total 3, chance 0.5 and number 2 this sums P(2) + P(3) = 0.375 + 0.125 = 0.5; a
			// number above total skips the loop and gives 0.
			for (int k = (int) number; k <= total; k++){
				add = Math.exp((chanceUp * k) + (chanceDown * (total - k)) + (excl.get(total) - (excl.get(k) + excl.get(total - k))));
				pvalue += add ;
				pCut = add/100;
				if (add < pCut){
					break;
				}
			}
		}
		return pvalue;
	}

	/**
	 * Maps the first tab-separated field of each line to the second, and a repeated key keeps its
	 * last value. Any exception, such as a missing file or a line without a tab, ends reading and
	 * returns what was read so far.
	 */
	static Hashtable<String, String> readInHashTable(String fileName) {
		Hashtable<String, String> table = new Hashtable <String, String>();
		try {
			BufferedReader input = new BufferedReader (new FileReader(fileName));
			String line = input.readLine();		
			while (line != null){
				String [] eles = line.split("\t");
				table.put(eles[0], eles[1]);
				line = input.readLine();
			}
			input.close();
		}catch (Exception e){
			return table;	
		}
		return table;
	}

	/**
	 * Works like readInHashTable, but parses the second field as a double; a value that fails to
	 * parse stops reading at that line.
	 */
	private static Hashtable<String, Double> readInDoubleHashTable(String fileName, boolean header) {
		Hashtable<String, Double> table = new Hashtable <String, Double>();
		try {
			BufferedReader input = new BufferedReader (new FileReader(fileName));
			String line = input.readLine();		
			// skip the header line
			if (header) {
				line = input.readLine();
			}
			while (line != null){
				String [] eles = line.split("\t");
				table.put(eles[0], Double.parseDouble(eles[1]));
				line = input.readLine();
			}
			input.close();
		}catch (Exception e){
			return table;	
		}
		return table;
	}
}
