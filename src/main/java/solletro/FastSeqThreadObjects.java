/*
 * Holds mutable working state with no behaviour of its own: a current and a next text line with
 * their split fields, coordinate, strand and quality values, tables of Gene objects, nested count
 * tables and trackers for the largest hit. Each field starts at zero, null, an empty table or the
 * literal shown, and the constructor sets nothing, so a new instance is blank. The four name
 * arrays spell the keys under which Gene registers its per-thread count arrays, which ties this
 * state to Gene's lookup tables.
 */
package solletro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FastSeqThreadObjects
{
	int i = 0;
	int l = 0;
	int s = 0;
	int startSeg = 0;
	int endSeg = 0;
	int startSeg2 = 0;
	int endSeg2 = 0;
	public int strand = 0;
	public int strand2 = 0;
	double qual = 0;
	double start = 0;
	double partnerStart = 0;
	double end = 0;

	double nextQual = 0;
	double nextStart = 0;
	double nextEnd = 0;
	double difference = 0;
	String line = null;
	String nextLine = null;
	String chrom = null;
	String nextChrom = null;
	String[] elements = null;
	String[] nextEles = null;
	Hashtable<String, Gene> mapped = new Hashtable<String, Gene>();
	Hashtable<String, Gene> regionGenes = new Hashtable<String, Gene>();
	Hashtable<String, Gene> saveGenes = new Hashtable<String, Gene>();
	/**
	 * Outer key is an Integer and each inner table maps a string key to a Gene, the same inner
	 * shape as the three Gene tables above.
	 */
	Hashtable<Integer, Hashtable<String, Gene>> chromHash = new Hashtable<Integer, Hashtable<String, Gene>>();
	boolean paired = false;
	/**
	 * The four FR tables and the four Snd tables below run in parallel, one per count family named
	 * by the four key arrays; each maps a string key to an inner string-to-Integer table.
	 */
	Hashtable<String, Hashtable<String, Integer>> matchesFR = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> exonMatchesFR = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> intronGeneMatchesFR = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> intronMatchesFR = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> matchesSnd = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> exonMatchesSnd = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> intronGeneMatchesSnd = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> intronMatchesSnd = new Hashtable<String, Hashtable<String, Integer>>();
	/**
	 * These three strings are exactly keys that Gene's full constructor puts into allCount;
	 * intronGeneArrayNames also matches allCount keys, while exonArrayNames and intronArrayNames
	 * match its allMultiCount keys.
	 */
	String[] arrayNames = { "threadCount", "threadAmbiCount", "threadAmbiCountPartners" };
	String[] intronGeneArrayNames = { "threadIntronCount", "threadIntronAmbiCount",
			"threadIntronAmbiCountPartners" };
	String[] exonArrayNames = { "threadExonCount", "threadExonAmbiCount", "threadExonAmbiCountPartners" };
	String[] intronArrayNames = { "threadPerIntronCount", "threadPerIntronAmbiCount",
			"threadPerIntronAmbiCountPartners" };
	String largestGeneName = "";
	String largestExonName = "";
	int largest = -1;
	String largest2SideGeneName = "";
	String largest2SideExonName = "";
	int largest2Side = -1;
	Enumeration<String> frGeneKeys = null;
	String frGeneKey = "";
	String frKey = "";
	int size = 0;
	Enumeration<String> sndGeneKeys = null;
	String sndGeneKey = "";
	String sndKey = "";
	Hashtable<String, Hashtable<String, Integer>> ambiguousLargest = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Hashtable<String, Integer>> ambiguousLargest2Side = new Hashtable<String, Hashtable<String, Integer>>();
	Hashtable<String, Integer> ambiLargeGene = new Hashtable<String, Integer>();
	public String HTseq;
	public String[] HTseqEles;
	public double totalReadSize;
	public String CIGAR2;
	public String CIGAR1;
	public ArrayList<double[]> intervals = new ArrayList<double[]>();
	public boolean matchPrint = false;
	public Hashtable<String, Double[]> output = new Hashtable<String, Double[]>();

	ArrayList<Hashtable<String, Integer>> gene = new ArrayList<Hashtable<String, Integer>>();
	int geneN = 0;
	public int flag;
	public int nextFlag;

	/**
	 * Package-private and empty: only classes in solletro can create one, and all state comes from
	 * the field initializers.
	 */
	FastSeqThreadObjects()
	{
	}

}
