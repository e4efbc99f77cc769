/*
 * Copies a Gene's summed totals into double fields so they can take fractional values, along with
 * its name, strand, span, chromosome and thread count. The count arrays are copied element by
 * element, but samLines, exons, exonI and intronI are the same table objects as in the source
 * Gene. The source must have run sumThreads first, or copyArray receives a null array and throws.
 */
package solletro;

import java.util.Hashtable;

public class GeneDouble
{
	int nThreads;
	String geneName;
	String transcriptName;
	int strand = 0;
	Double start;
	Double end;
	static Hashtable<String, Integer> convert = new Hashtable<String, Integer>();
	Hashtable<String, int[]> allCount;
	Hashtable<String, int[][]> allMultiCount;
	double count;
	double ambiCount;
	double ambiCountPartners;
	double intronCount;
	double intronAmbiCount;
	double intronAmbiCountPartners;
	double[] exonCount;
	double[] exonAmbiCount;
	double[] exonAmbiCountPartners;
	double[] perIntronCount;
	double[] perIntronAmbiCount;
	double[] perIntronAmbiCountPartners;
	Hashtable<String, String> samLines;
	String chrom;

	Hashtable<Integer, Hashtable<String, Double[]>> exonI = null;
	Hashtable<String, Double[]> exons = null;

	Hashtable<Integer, Hashtable<String, Double[]>> intronI = null;

	GeneDouble(Gene gene)
	{

		this.count = gene.count;
		this.ambiCount = gene.ambiCount;
		this.ambiCountPartners = gene.ambiCountPartners;
		this.intronCount = gene.intronCount;
		this.intronAmbiCount = gene.intronAmbiCount;
		this.intronAmbiCountPartners = gene.intronAmbiCountPartners;
		this.exonCount = copyArray(gene.exonCount);
		this.exonAmbiCount = copyArray(gene.exonAmbiCount);
		this.exonAmbiCountPartners = copyArray(gene.exonAmbiCountPartners);
		this.perIntronCount = copyArray(gene.perIntronCount);
		this.perIntronAmbiCount = copyArray(gene.perIntronAmbiCount);
		this.perIntronAmbiCountPartners = copyArray(gene.perIntronAmbiCountPartners);
		// Shared by reference: a change to these tables through either object is seen by both.
		this.samLines = gene.samLines;
		this.chrom = gene.chrom;
		this.exonI = gene.exonI;
		this.exons = gene.exons;
		this.intronI = gene.intronI;
		this.nThreads = gene.nThreads;
		this.geneName = gene.geneName;
		this.transcriptName = gene.transcriptName;
		this.strand = gene.strand;
		this.start = gene.start;
		this.end = gene.end;
	}

	/**
	 * Widens each int into a new double array of equal length.
	 */
	private double[] copyArray(int[] counts)
	{
		double[] values = new double[counts.length];
		for (int e = 0; e < counts.length; e++)
		{
			values[e] = counts[e];
		}
		return values;
	}
}
