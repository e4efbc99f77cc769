/*
 * Maps probes to exons. hashGenome first reads a gene table into per-chromosome lists of exon
 * intervals, keyed as "chr" plus the chromosome. main then streams the probe file and sends each
 * line containing "chr" through findOverlap and compare. Each such line produces one tab-separated
 * result line under a header. The genome table must be fully built before the probe file is read,
 * since compare only looks intervals up in it.
 */
package Peter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class RegionExonOverlap {
	public static void main(String[] args) 
	{
		String fileName = "E:/Researcher/05-02-2015/Colleague/HuGene-1_1-st-v1.hg18.probe.txt";
		String genomeFileName = "E:/Researcher/05-02-2015/Colleague/Homo_sapiens.NCBI36.54-coding.txt";

		// The output sits next to the probe file, with "_EXONMAPPINGS.txt" replacing the ".txt" or
		// ".csv" ending.
		String writeName = fileName.replace(".txt", "_EXONMAPPINGS.txt").replace(".csv", "_EXONMAPPINGS.txt");	
		
		Hashtable<String, ArrayList<Gene>> genome = hashGenome(genomeFileName); 
		
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(writeName)));
			writer.write("probe ID\tgene name\texon\tstart\tend\n");

			String line = null;
			while((line = reader.readLine()) != null)
			{
				// Lines without "chr", such as headers, are skipped; the fileName test has the
				// same result for every line of a run.
				if(line.contains("chr") && fileName.contains(".txt"))
				{
					String overlap = findOverlap(line,genome);
					writer.write(overlap);
				}
			}//while
			reader.close();
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}//main

	private static String findOverlap(String line,Hashtable<String, ArrayList<Gene>> genome)
	{
		String [] linesplit = line.split("\t");
		
		// Probe columns used: 0 is the probe ID, 5 the chromosome (which must match keys such as
		// "chr7"), 6 the start and 7 the end.
		double start = Double.parseDouble(linesplit[6]);
		double end = Double.parseDouble(linesplit[7]);
		String chromosome = linesplit[5];
		
		int strand = 0;
		// Strand is +1 when column 7 contains "+" and -1 otherwise.
		if(linesplit[7].contains("+"))
			strand = 1;
		else
			strand = -1;
		
		String overlapExons = compare(genome, chromosome, start, end, strand, linesplit[0]);
		
		return overlapExons;
	}//findOverlap

	private static String compare(Hashtable<String, ArrayList<Gene>> genome,
			String chromosome, double start, double end, int strand,String probeName) 
	{
		// This default is returned when the chromosome has no list or no exon overlaps the probe.
		String result = probeName + "\t" + "not overlapping any exon\n";
		ArrayList<Gene> chr = genome.get(chromosome);
		if(chr == null)
			return result;
		for(int x=0;x<chr.size();x++)
		{
			Gene gene = chr.get(x);
			// Exon 100-200 and probe 200-250 fail the test because 200 > 200 is false, while probe
			// 150-250 overlaps; each hit overwrites result, so the last overlapping exon in list
			// order is reported.
			if(gene.end > start && gene.start <= end)
			{
				result = probeName + "\t" +gene.name+ "\t" + gene.number + "\t"+ gene.start + "\t" + gene.end + "\n";
			}
		}
		return result;
	}//compare

	private static Hashtable<String, ArrayList<Gene>> hashGenome(String fileName) 
	{
		Hashtable<String, ArrayList<Gene>> genome = new Hashtable<String, ArrayList<Gene>>();
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			String line = null;
			while((line = reader.readLine()) != null)
			{
				System.out.println(line);
				String [] linesplit = line.split("\t");
				// Column 1 holds the bare chromosome, e.g. "7", which becomes the key "chr7" to
				// match the probe file.
				String chromosomeName = "chr" +linesplit[1];
				Gene gene = new Gene();
				gene.name =linesplit[0];
				gene.chrom = linesplit[1];
				// A non-integer start throws NumberFormatException, which the IOException catch
				// does not handle, so it ends the run.
				gene.start = Integer.parseInt(linesplit[2]);

				// Rows from the same chromosome append to one shared list; the put at the end
				// stores a newly created list and re-stores an existing one.
				ArrayList<Gene> chromosome = genome.get(chromosomeName); 
				if(chromosome == null)
					chromosome = new ArrayList<Gene>();

				// Columns from index 5 on hold the exon ranges as "start-end"; the first is exon 1
				for(int e=5;e<linesplit.length;e++)
				{
					// Each range such as "1200-1350" is split on "-"; strand is copied from gene,
					// which stays at the default 0.
					String [] positions = linesplit[e].split("-");
					Gene exonGene = new Gene(gene.name, Double.parseDouble(positions[0]),
							Double.parseDouble(positions[1]), gene.strand, gene.chrom, e-4);
					chromosome.add(exonGene);
				}//for e

				genome.put(chromosomeName, chromosome);
			}//while
			reader.close();
			return genome;

		} catch (IOException e) {
			e.printStackTrace();
		}//try
		return genome;
	}//hashGenome

}//class
