/*
 * Models one gene region: its chromosome, strand and padded start and end, per-thread read
 * counters, and exon and intron intervals indexed by position bins. The eight-argument constructor
 * allocates one counter row per thread and registers each array by name in allCount or
 * allMultiCount, so callers can reach a counter by string, and it grows the static convert table
 * shared by every Gene. addExonAndIntronRegion fills exons and the bin tables exonI and intronI,
 * and sumThreads later folds the per-thread rows into totals, which needs a Gene built with the
 * eight-argument constructor.
 */
package solletro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Gene
{

	int nThreads;
	String geneName;
	String transcriptName;
	int strand = 0;
	Double start;
	Double end;
	/**
	 * Static, so one table serves every Gene: it maps "0", "1", ... to the matching int for toInt,
	 * and each full constructor grows it to cover its exon and intron bin indices.
	 */
	static Hashtable<String, Integer> convert = new Hashtable<String, Integer>();
	Hashtable<String, int[]> allCount;
	Hashtable<String, int[][]> allMultiCount;
	int count;
	int[] threadCount;
	int ambiCount;
	int[] threadAmbiCount;
	int ambiCountPartners;
	int[] threadAmbiCountPartners;

	int intronCount;
	int[] threadIntronCount;
	int intronAmbiCount;
	int[] threadIntronAmbiCount;
	int intronAmbiCountPartners;
	int[] threadIntronAmbiCountPartners;

	int[] exonCount;
	int[][] threadExonCount;
	int[] exonAmbiCount;
	int[][] threadExonAmbiCount;
	int[] exonAmbiCountPartners;
	int[][] threadExonAmbiCountPartners;

	int[] perIntronCount;
	int[][] threadPerIntronCount;
	int[] perIntronAmbiCount;
	int[][] threadPerIntronAmbiCount;
	int[] perIntronAmbiCountPartners;
	int[][] threadPerIntronAmbiCountPartners;

	Hashtable<String, String> samLines;
	String chrom;

	Hashtable<Integer, Hashtable<String, Double[]>> exonI = new Hashtable<Integer, Hashtable<String, Double[]>>();
	Hashtable<String, Double[]> exons = new Hashtable<String, Double[]>();

	Hashtable<Integer, Hashtable<String, Double[]>> intronI = new Hashtable<Integer, Hashtable<String, Double[]>>();

	Gene(String name)
	{
		this.geneName = name;
	}

	Gene(String name, Double start, Double end)
	{
		this.geneName = name;
		this.start = start;
		this.end = end;
		this.count = 0;
		this.ambiCount = 0;
		this.intronCount = 0;
		this.intronAmbiCount = 0;

	}

	Gene(Double start, Double end, String chrom)
	{
		this.start = start;
		this.end = end;
		this.chrom = chrom;
	}

	Gene(String name, Double start, Double end, String chrom)
	{
		this(name, start, end);
		this.chrom = chrom;
	}

	public Gene(String name, int direction, Double start, Double end, String chrom, int nThreads, int nExons,
			int extraRegion)
	{
		// Padding is applied before storing: start 1000, end 2000 and extraRegion 500 give a
		// stored span of 500 to 2500.
		this(name, start - extraRegion, end + extraRegion);
		this.chrom = chrom;
		this.strand = direction;
		this.nThreads = nThreads;
		this.threadCount = new int[nThreads];
		this.threadAmbiCount = new int[nThreads];
		this.threadAmbiCountPartners = new int[nThreads];

		this.threadIntronCount = new int[nThreads];
		this.threadIntronAmbiCount = new int[nThreads];
		this.threadIntronAmbiCountPartners = new int[nThreads];

		this.threadExonCount = new int[nThreads][nExons];
		this.threadExonAmbiCount = new int[nThreads][nExons];
		this.threadExonAmbiCountPartners = new int[nThreads][nExons];

		// one intron bin more than exons: the regions before the first and after the last exon
		this.threadPerIntronCount = new int[nThreads][nExons + 1];
		this.threadPerIntronAmbiCount = new int[nThreads][nExons + 1];
		this.threadPerIntronAmbiCountPartners = new int[nThreads][nExons + 1];

		this.allCount = new Hashtable<String, int[]>();
		this.allMultiCount = new Hashtable<String, int[][]>();

		// The tables hold the same array objects, so increments made through allCount or
		// allMultiCount are what sumThreads later totals.
		this.allCount.put("threadCount", threadCount);
		this.allCount.put("threadAmbiCount", threadAmbiCount);
		this.allCount.put("threadAmbiCountPartners", threadAmbiCountPartners);

		this.allMultiCount.put("threadExonCount", threadExonCount);
		this.allMultiCount.put("threadExonAmbiCount", threadExonAmbiCount);
		this.allMultiCount.put("threadExonAmbiCountPartners", threadExonAmbiCountPartners);

		this.allCount.put("threadIntronCount", threadIntronCount);
		this.allCount.put("threadIntronAmbiCount", threadIntronAmbiCount);
		this.allCount.put("threadIntronAmbiCountPartners", threadIntronAmbiCountPartners);

		this.allMultiCount.put("threadPerIntronCount", threadPerIntronCount);
		this.allMultiCount.put("threadPerIntronAmbiCount", threadPerIntronAmbiCount);
		this.allMultiCount.put("threadPerIntronAmbiCountPartners", threadPerIntronAmbiCountPartners);
		// Intron bins run from 0 to nExons, so convert needs keys at least that far; with an empty
		// table and nExons 3, extendConvert(5) adds "0" through "5".
		if (nExons + 2 >= convert.size())
		{
			extendConvert(nExons + 2);
		}
	}

	/**
	 * Fills from the current size up to size inclusive, which keeps keys contiguous from "0" while
	 * the table only grows this way.
	 */
	private void extendConvert(int size)
	{
		int start = convert.size();
		for (int i = start; i <= size; i++)
		{
			convert.put(Integer.toString(i), i);
		}
	}

	private Integer[] createInts(Integer[] threadCounts, int threadNumber)
	{
		Integer[] temp = new Integer[nThreads];
		for (int i = 0; i < temp.length; i++)
		{
			temp[i] = 0;
		}
		return temp;
	}

	/**
	 * The new key is the current number of exons as a string, so a fresh Gene gets "0", "1", ...
	 * in call order.
	 */
	public void addExon(Double start, Double end)
	{
		Double[] temp = new Double[2];
		temp[0] = start;
		temp[1] = end;
		int exonNumber = exons.size();
		exons.put(Integer.toString(exonNumber), temp);
	}

	/**
	 * Each entry of exs is "start-end" and is stored under "exon k"; intron gaps are taken between
	 * consecutive entries, so exs must be in ascending order. Trace with 100-200 and 300-400,
	 * extraRegion 0, overlap counted: exon 0 is binned as 100-201 and intron "0" is the
	 * placeholder -1 to -1; intronStart becomes 202; exon 1 is binned as 300-401, intron "1" as
	 * 202-299, and intron "2" after the last exon is again the placeholder.
	 */
	public void addExonAndIntronRegion(ArrayList<String> exs, int splitsize, boolean print, int extraRegion,
			boolean disregardOverlapSize)
	{
		double intronStart = -1;
		double intronEnd = -1;
		for (int key = 0; key < exs.size(); key++)
		{
			String[] temp = exs.get(key).split("-");
			Double start = Double.parseDouble(temp[0]);
			Double end = Double.parseDouble(temp[1]);
			if (print)
			{
				System.out.println("exonStart = " + start + " exonEnd =" + end);
			}
			Double[] exon = new Double[2];
			exon[0] = start;
			exon[1] = end;
			if (!disregardOverlapSize)
			{
				// Only the binned copy is extended; the array stored in exons keeps the parsed
				// end.
				end += 1;
			}
			exons.put("exon " + key, exon);
			addToRegion(start, end, splitsize, exonI, Integer.toString(key));
			intronEnd = start - 1;
			if (key == 0)
			{
				if (extraRegion == 0)
				{
					addToRegion(-1.0, -1.0, splitsize, intronI, "0");
				}
				else
				{
					addToRegion(start - extraRegion - 1, start - 1, splitsize, intronI, "0");
				}
			}
			if (intronStart != -1 && intronEnd != -1)
			{
				addToRegion(intronStart, intronEnd, splitsize, intronI, Integer.toString(key));
			}
			if (key == exs.size() - 1)
			{
				if (extraRegion == 0)
				{
					addToRegion(-1.0, -1.0, splitsize, intronI, Integer.toString(key + 1));
				}
				else
				{
					addToRegion(end + 1, end + extraRegion + 1, splitsize, intronI, Integer.toString(key + 1));
				}
			}
			intronStart = end + 1;
		}
	}

	/**
	 * Stores one shared interval array under key in every bin from start/splitsize to
	 * end/splitsize inclusive, truncating; start 950, end 2100 and splitsize 1000 reach bins 0, 1
	 * and 2. The placeholder -1 to -1 lands in bin 0, since -1/1000 truncates to 0. A repeated key
	 * in a bin replaces the earlier interval.
	 */
	private void addToRegion(Double start, Double end, int splitsize,
			Hashtable<Integer, Hashtable<String, Double[]>> regionI, String key)
	{
		Double[] interval = new Double[2];
		interval[0] = start;
		interval[1] = end;
		int startI = (int) (start / splitsize);
		int endI = (int) (end / splitsize) + 1;
		for (int position = startI; position < endI; position++)
		{
			Hashtable<String, Double[]> region = regionI.get(position);
			if (region == null)
			{
				region = new Hashtable<String, Double[]>();
			}
			region.put(key, interval);
			regionI.put(position, region);
		}
	}

	/**
	 * Folds every pair of overlapping or touching intervals into the first one, widening it in
	 * place and dropping the second key. Resetting e2 to e makes the inner loop restart at e+1,
	 * since the widened interval may now overlap one already passed. Only exons changes; exonI and
	 * intronI hold their own interval arrays. Which key survives depends on Hashtable enumeration
	 * order.
	 */
	public void mergeExons()
	{
		Enumeration<String> exon1Keys = exons.keys();
		ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < exons.size(); i++)
		{
			String element = exon1Keys.nextElement();
			keys.add(element);
		}
		for (int e = 0; e < keys.size(); e++)
		{
			for (int e2 = e + 1; e2 < keys.size(); e2++)
			{
				Double[] exon1 = exons.get(keys.get(e));
				Double[] exon2 = exons.get(keys.get(e2));
				if (exon2[0] <= exon1[1] && exon2[1] >= exon1[0])
				{
					if (exon2[0] < exon1[0])
					{
						exon1[0] = exon2[0];
					}
					if (exon2[1] > exon1[1])
					{
						exon1[1] = exon2[1];
					}
					exons.remove(keys.get(e2));
					keys.remove(e2);
					e2 = e;
				}
			}
		}
	}

	/**
	 * Overwrites the totals on each call, so calling it again after more counting gives fresh sums
	 * rather than adding to old ones.
	 */
	public void sumThreads()
	{
		count = sumArray(this.threadCount);
		ambiCount = sumArray(this.threadAmbiCount);
		ambiCountPartners = sumArray(this.threadAmbiCountPartners);
		intronCount = sumArray(this.threadIntronCount);
		intronAmbiCount = sumArray(this.threadIntronAmbiCount);
		intronAmbiCountPartners = sumArray(this.threadIntronAmbiCountPartners);
		exonCount = sumArrayArray(this.threadExonCount);
		exonAmbiCount = sumArrayArray(this.threadExonAmbiCount);
		exonAmbiCountPartners = sumArrayArray(this.threadExonAmbiCountPartners);
		perIntronCount = sumArrayArray(this.threadPerIntronCount);
		perIntronAmbiCount = sumArrayArray(this.threadPerIntronAmbiCount);
		perIntronAmbiCountPartners = sumArrayArray(this.threadPerIntronAmbiCountPartners);
	}

	private int[] sumArrayArray(int[][] threadFeatureCount)
	{
		int[] temp = new int[threadFeatureCount[0].length];
		for (int t = 0; t < this.nThreads; t++)
		{
			for (int e = 0; e < threadFeatureCount[t].length; e++)
			{
				temp[e] += threadFeatureCount[t][e];
			}
		}
		return temp;
	}

	private Integer sumArray(int[] array)
	{
		int total = 0;
		for (int i = 0; i < array.length; i++)
		{
			total += array[i];
		}
		return total;
	}

	/**
	 * A key not yet in convert yields null, and unboxing it throws NullPointerException.
	 */
	public static int toInt(String exonKey)
	{
		return convert.get(exonKey);
	}

	public void printRegions()
	{
		Enumeration<String> keys = this.exons.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			System.out.println("key =" + key + " " + this.exons.get(key)[0] + "-" + this.exons.get(key)[1]);
		}
	}

}
