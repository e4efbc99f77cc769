/*
 * Counts alignment reads from a SAM, BAM or text file against gene annotation, per gene, exon and
 * intron. The annotation is turned into a one-line-per-gene cache file and parsed into a
 * chromosome → bin → gene index. Input lines are then batched into job arrays and handed to
 * FastSeqThread workers. Those workers share static state: per-thread counters, the
 * double-buffered lineMemory with its lineWriterPos and lineMemoryWrite flags, and the gene
 * tables. checkBuffer drains those buffers into chunk files sorted by read name, merges them into
 * sorted.txt and runs that file back through addToGenes with special set. main then sums the
 * per-thread gene counts, optionally rescales them in TPM, and writeResults writes a full table, a
 * two-column table and a warnings file.
 */
package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

public class FastSeq {
	static boolean report = false;
	static boolean strandSpecific = false;
	static boolean isBam = false; // true if the input file is a binary (.bam) file, recognized by its filename
	static boolean fullOverlapOnly = false; // do we only count if a read fully overlaps a region or do we also count
											// partial overlap.
	static double qualityMinimum = 0; // the minimum quality that a read has to have to be included, if set to 0 we
										// ignore this
	static boolean printPerLine = false;
	/**
	 * Caps the input lines read by addToGenes; zero or a negative value means the whole file is
	 * read.
	 */
	static int maxLines = 0;
	static boolean proteinCodingOnly = false;
	static boolean miRNA = false;
	static boolean lincRNA = false;
	static boolean transcripts = false;
	static boolean optimizeThreads = false;
	static boolean disregardOverlapSize = false;
	static boolean alreadySorted = false;
	static boolean exonOverIntron = true;
	static boolean beSmart = true;

	/**
	 * When true, TPM builds length-normalised GeneDouble copies and writeResults prints them with
	 * two decimals instead of whole counts.
	 */
	static boolean TPM = false;

	/**
	 * Sizes every per-thread array in main and is passed to each Gene. It must hold its final
	 * value before parseGTF runs, because every Gene is built with nThreads counter slots.
	 */
	public static int nThreads = 10;
	/**
	 * Number of slots in each job array. The last two slots are kept for the mate of the final
	 * read.
	 */
	private static int jobStackSize = 10000;
	// the region around a gene in which we still want to detect reads
	public static int extraRegion = 10000;

	/**
	 * Filled by parseGTF and keyed by the first column of the cache file, so a later line with the
	 * same name replaces the earlier gene.
	 */
	public static Hashtable<String, Gene> allGenes = new Hashtable<String, Gene>();
	/**
	 * Assigned by reformatGFF only in transcript mode; transcriptVSexons reads it.
	 */
	public static Hashtable<String, Gene> allTranscripts = new Hashtable<String, Gene>();

	/**
	 * Example: a gene spanning 25000–41000 with splitsize 10000 is registered in bins 2, 3 and 4
	 * of its chromosome.
	 */
	static int splitsize = 10000; // size of the chromosome bins in which the genes are indexed
	/**
	 * Reads seen per thread; writeResults sums them into readSum, the denominator of every printed
	 * percentage.
	 */
	static long[] totalReads = null;
	/**
	 * Integer arrays holding one counter per thread; main sets every entry to zero before any
	 * thread starts.
	 */
	static Integer[] threadMultimaps;
	static Integer[] threadNToLowQuality;
	private static String GTFName;

	private static String writeName = null;
	// buffered lines per [buffer slot][thread][line][field of the line]
	static String[][][][] lineMemory = null;
	/**
	 * Evaluated once when the class loads, from jobStackSize's initial value, which gives 30000
	 * lines per thread per buffer slot.
	 */
	static int lineMemoryMax = jobStackSize * 3;

	/**
	 * Number of lines each thread has placed in each buffer slot; checkBuffer reads these counts
	 * to gather lines and then resets them to zero.
	 */
	static int[][] lineWriterPos = null; // 0 = first memory place, 1 = second memory place
	static boolean writeFirstField = true; // keeps track of which field is the field to be written to
	/**
	 * checkBuffer flushes on a non-final call only when index 2 is true, and it picks the slot to
	 * drain from index 0.
	 */
	static boolean[] lineMemoryWrite = new boolean[3]; // 0=fillTime1, 1 = fillTime2, 2 = writeTime

	static boolean neverWrote = true;
	/**
	 * Names the chunk files 0.txt, 1.txt, … in the working folder; it is incremented after every
	 * flush, including the final one.
	 */
	static int sortFileNumber = 0; // is number of files to be sorted/merged

	static DecimalFormat df = null;

	/**
	 * Row 0 holds summed fragment lengths, row 1 the number of fragments and row 2 the summed
	 * squares, one column per thread, from which writeResults derives the mean and standard
	 * deviation.
	 */
	static double[][] avgReadSize = null;
	static int maxFragmentSizeForCalcAverage = 500;

	static double start = 0;

	public static void main(String[] args) {

		start = System.nanoTime();

		Timer timer = new Timer();

		// Settings arrive as name=value pairs; with fewer than two arguments only usage text is
		// printed.
		if (args.length < 2) {
			System.out.println(
					"Values for the variables should be concatenated to the argument using `=` e.g. strandSpecific=true");
			System.out.println(
					"This script requires a minimlum of 2 arguments and should be run with: java -jar -Xmx4G <arguments>");
			System.out.println("1. inputFile=<.sam/.bam filename>");
			System.out.println("2. annotation=<.GTF fileName>");
			System.out.println("example command line with arguments: java -jar -Xmx4G inputFile=input.sam "
					+ "annotation=genome.gtf strandSpecific=true disregardOverlapSize=true qualityminimum=25");
			System.out.println("A list of optional arguments can be found at: www.project-site.example/GeneCounter/about.jade ");
			return;
		}

		df = new DecimalFormat("####0.00"); // used to format double variables

		long readSum = 0;

		// readInArgs always replaces fileName, and main stops when it returns null; GTFName keeps
		// this value unless an annotation argument is given.
		String fileName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam";
		GTFName = "E:/data/annotation/Homo_sapiens.NCBI36.54.gtf";

		if (args.length > 0) {

			fileName = readInArgs(args);

		}
		if (fileName == null) {
			return;
		}

		// Allocated only after readInArgs so that a threads argument sizes them; threads=4 gives
		// lineMemory dimensions [2][4][30000][].
		totalReads = new long[nThreads];
		totalReads = new long[nThreads];
		lineMemory = new String[2][nThreads][lineMemoryMax][0]; // [buffer slot][thread][line][fields of the line]
		lineWriterPos = new int[2][nThreads];

		// Example: "reads.sam" yields "reads_results.txt" here and "reads_warnings.txt" below,
		// unless a resultsFile argument set writeName.
		if (writeName == null) {
			writeName = fileName.replace(".txt", "_results.txt").replace(".sam", "_results.txt").replace(".bam",
					"_results.txt");
		}
		String warningFileName = fileName.replace(".txt", "_warnings.txt").replace(".sam", "_warnings.txt").replace(".bam",
				"_warnings.txt");

		// The file type is decided by the substring ".bam" in the name, not by the file contents.
		if (fileName.contains(".bam")) {
			isBam = true;
		}

		Hashtable<String, Integer> warnings = new Hashtable<String, Integer>();

		// printPerLine forces one thread before threadMultimaps and threadNToLowQuality are sized,
		// and the message is also counted in warnings.
		if (printPerLine == true && nThreads > 1) {
			nThreads = 1;
			System.out.println("Printing mappings per line is only possible in single threaded mode,"
					+ " if you wish to use more threads set this option to false");
			FastSeqThread.addWarning(warnings,
					"Printing mappings per line is only possible in single threaded mode,"
							+ " if you wish to use more threads set this option to false");

		}

		threadMultimaps = new Integer[nThreads]; // gives the opportunity to count the amount of multimaps for each
													// thread separately
		for (int i = 0; i < threadMultimaps.length; i++) {
			threadMultimaps[i] = 0;
		}

		threadNToLowQuality = new Integer[nThreads];
		for (int i = 0; i < threadNToLowQuality.length; i++) {
			threadNToLowQuality[i] = 0;
		}

		// check that the input files exist and are not (nearly) empty
		File file = new File(fileName);
		// File.length() returns 0 for a missing file, so this single check rejects both missing
		// and nearly empty input.
		if (file.length() < 10) {
			System.out.println("File: " + fileName + " does not exist or contains less then 10 characters");
			return;
		}
		File GTFFile = new File(GTFName);
		if (!GTFFile.exists()) {
			System.out.println("File: " + GTFFile + " does not exist");
			System.out.println("If the file is in another folder, make sure the path name to the file is included"
					+ " and is correct");
			return;
		}
		File writeFile = new File(writeName);
		if (writeFile.exists()) {
			System.out.println("WARNING, THE OUTPUT FILENAME ALREADY EXISTS AND WILL BE OVERWRITTEN IF THIS"
					+ " SCRIPT IS NOT ABORTED, but then again you might want that ;)");
			System.out.println("Output fileName: " + writeFile);
		}

		if (exonOverIntron == false && beSmart == true) {
			String warning = "Can't be smart when not mapping exons over introns. Setting beSmart to false "
					+ "(this normally, when beSmart = true, counts 2 reads mapped to 2 different introns"
					+ " flanking an exon toward the exon rather than to the 2 introns)";
			System.out.println(warning);
			FastSeqThread.addWarning(warnings, warning);
		}

		double runSpeed = 0;

		int[] direction = new int[1];
		direction[0] = -1;

		String saveName = ""; // a saved reformatted version of the annotation file
		// Example: "genome.gtf" becomes "genome-coding.txt"; with miRNA it becomes
		// "genome-coding-miRNA.txt", and with lincRNA as well "genome-coding-miRNA-lincRNA.txt".
		saveName = GTFName.replace(".gtf", "-coding.txt").replace(".gff", "-coding.txt");
		if (miRNA == true) {
			saveName = saveName.replace(".txt", "-miRNA.txt");
		}
		if (lincRNA == true) {
			saveName = saveName.replace(".txt", "-lincRNA.txt");
		}

		// the gene table is also needed in transcript mode
		File testExists = new File(saveName);
		// The cache is rebuilt when the annotation was modified after the cache file, so edits to
		// the GTF are picked up.
		boolean reCreate = checkRecreate(GTFFile, testExists);
		if (!testExists.exists() || reCreate == true) {
			// only reformat if this file does not exist or is outdated
			reformatGFF(GTFName, saveName);
		}
		Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome = null;
		// Order matters here. reformatGFF in transcript mode fills allTranscripts, parseGTF of the
		// gene cache fills allGenes, and transcriptVSexons needs both. allGenes is then cleared so
		// that only the transcript entries remain for counting.
		if (transcripts == true) {
			String transcriptGTF = GTFName.replace(".gtf", "Transcripts.txt").replace(".gff", "Transcripts.txt");
			String transcriptExonFile = GTFName.replace(".gtf", "TranscriptsExonNumbers.txt").replace(".gff",
					"TranscriptsExonNumbers.txt");

			// The age check uses the transcript cache, while the existence check below looks at
			// the exon-number file.
			reCreate = checkRecreate(GTFFile, new File(transcriptGTF));
			if (!(new File(transcriptExonFile)).exists() || reCreate == true) { // if not exists or truncated
				reformatGFF(GTFName, transcriptGTF, true);

				genome = parseGTF(saveName);
				transcriptVSexons(transcriptExonFile, transcriptExonFile);
				allGenes.clear(); // the genes were only needed for transcriptVSexons
			}

			saveName = transcriptGTF;
		}

		// Besides returning the bin index, this fills allGenes, which the summary loop below and
		// writeResults iterate over.
		genome = parseGTF(saveName);

		avgReadSize = new double[3][nThreads];

		BufferedWriter lineWriter = null;

		// lineWriter is null here; addToGenes opens its own per-line writer when printPerLine is
		// set.
		addToGenes(fileName, genome, warnings, lineWriter, timer, false);

		Enumeration<String> keys = allGenes.keys();
		String key = "";

		String outputName = writeName;
		String simpleOutputName = outputName.replace(".txt", "_TheFileYouWant.txt");

		long mappedReads = 0;
		double ambiReads = 0;
		long intronReads = 0;
		double intronAmbiReads = 0;

		int avgCount = 0;
		double avgExpressed = 0;
		while (keys.hasMoreElements()) {

			key = keys.nextElement();
			Gene gene = allGenes.get(key);

			gene.sumThreads(); // must be called before printing or using the results because results are collected
								// multi threaded

			mappedReads += gene.count;

			double avgPartners = 0;
			int expressed = 0;
			for (int e = 0; e < gene.exonCount.length; e++) {
				if (gene.exonCount[e] != 0 || gene.exonAmbiCount[e] != 0) {
					avgPartners = 0;
					if (gene.exonAmbiCount[e] != 0) {
						// Example: 6 ambiguous reads with 18 partner entries average 3 partners,
						// so they add 6 / 3 = 2 to ambiReads.
						avgPartners = ((double) gene.exonAmbiCountPartners[e] / gene.exonAmbiCount[e]);
					}
					if (avgPartners != 0) {
						ambiReads += gene.exonAmbiCount[e] / avgPartners;
					}

					// An exon counts as expressed only with unique reads; an exon reached only by
					// ambiguous reads does not count.
					if (gene.exonCount[e] > 0) {
						expressed += 1;
					}
				}
			}
			// Only genes with more than 10 unique reads contribute. Example: 3 of 4 exons
			// expressed adds 0.75, and writeResults later divides the total by avgCount.
			if (gene.count > 10 && gene.exonCount.length > 0) {
				avgCount += 1;
				avgExpressed += (double) expressed / gene.exonCount.length;
			}

			// the flanking regions before and after the gene are not counted as intron
			gene.intronCount = gene.intronCount - gene.perIntronCount[0] - gene.perIntronCount[gene.perIntronCount.length - 1];
			// intronCount was just reduced in place, so writeResults and TPM read it without the
			// unique flank reads.
			intronReads += gene.intronCount;
			for (int i = 1; i < gene.perIntronAmbiCount.length - 1; i++) { // first and last are the flanking regions

				if (gene.perIntronCount[i] != 0 || gene.perIntronAmbiCount[i] != 0) {
					avgPartners = 0;
					if (gene.perIntronAmbiCount[i] != 0) {
						avgPartners = ((double) gene.perIntronAmbiCountPartners[i] / gene.perIntronAmbiCount[i]);
					}
					if (avgPartners != 0) {
						intronAmbiReads += gene.perIntronAmbiCount[i] / avgPartners;
					}
				}
			}

		}

		// When TPM is off this is null, and writeResults wraps each raw Gene instead.
		Hashtable<String, GeneDouble> tpmRes = TPM(); // null unless TPM is enabled

		writeResults(allGenes, tpmRes, outputName, simpleOutputName, mappedReads, ambiReads, intronReads,
				intronAmbiReads, avgCount, avgExpressed, readSum, warningFileName, args, warnings);

		System.out.println("Number of threads used in this run:" + nThreads);
		System.out.println("File written to: " + outputName);
		System.out.println("SimpleFile written to: " + simpleOutputName);
		timer.printMinuts();
		System.out.println("This run took: " + df.format(timer.getS() / 60.0) + " minutes");

	}

	/**
	 * Writes one detailed line per gene after the header, copies the name and unique exon count of
	 * each line to the simple file, and appends the run summary. Warnings go to their own file.
	 * Percentages use readSum, which is summed here from totalReads, so they are computed from all
	 * threads' reads.
	 */
	private static void writeResults(Hashtable<String, Gene> allGenes, Hashtable<String, GeneDouble> TPMGenes,
			String outputName, String simpleOutputName, long mappedReads, double ambiReads, long intronReads,
			double intronAmbiReads, int avgCount, double avgExpressed, long readSum, String warningFileName, String[] args,
			Hashtable<String, Integer> warnings) {

		String key = "";
		// Raw counts are printed without decimals, TPM values with two.
		if (TPMGenes == null) {
			df = new DecimalFormat("####0"); // used to format double variables
		} else {
			df = new DecimalFormat("####0.00");
		}
		BufferedWriter outputStream = null;
		BufferedWriter simpleStream = null;

		try {

			outputStream = new BufferedWriter(new FileWriter(outputName));// this is the out file what ever it is

			simpleStream = new BufferedWriter(new FileWriter(simpleOutputName));

			String header = "Gene name\tExon ReadCounts Non-Ambiguous\tExon ReadCounts ambiguous\tIntron ReadCounts Non-Ambiguous"
					+ "\tIntron ReadCounts ambiguous\tGene start\tGene end\tChormosome\tNumber of Exons"
					+ "\tNumber of introns\tPre gene flanking region counts Non-Ambiguous" + "\t(pre-gene flanking region "
					+ "counts Ambiguous, number of introns it ambiguously maps to)"
					+ "\tPost gene flanking region counts Non-Ambiguous" + "\t(post-gene flanking "
					+ "region counts Ambiguous, number of introns it ambiguously maps to)"
					+ "\tReads per exon(ambiguous reads, number of exons it ambiguously maps to)" + "\t"
					+ "Reads per intron(amigious intron reads, number of introns it ambiguously maps to)\n";

			outputStream.write(header);

			Enumeration<String> keys = allGenes.keys();
			while (keys.hasMoreElements()) {
				key = keys.nextElement();

				GeneDouble gene = null;
				if (TPMGenes != null) {
					gene = TPMGenes.get(key);
				} else {
					// Wrapping the Gene as a GeneDouble lets the same double-based formatting
					// serve both raw and TPM values.
					gene = new GeneDouble(allGenes.get(key));
				}

				double avgPartners = 0;

				// Index 0 of the intron arrays is the pre-gene flank and the last index the
				// post-gene flank, so the real intron count is length - 2. The unique flank
				// reads were already taken from intronCount; the ambiguous ones are taken here.
				int last = gene.perIntronCount.length - 1;
				int prePostGeneReads = 0;
				double prePostGeneReadsAmbi = gene.perIntronAmbiCount[0] + gene.perIntronAmbiCount[last];

				// Columns follow the header order. The printed start and end are the stored bounds
				// moved inward by extraRegion; stored 90000–160000 with extraRegion 10000 prints
				// 100000–150000.
				String line = gene.geneName + "\t" + df.format(gene.count) + "\t" + df.format(gene.ambiCount)
						+ "\t" + df.format((gene.intronCount - prePostGeneReads)) + "\t"
						+ df.format(gene.intronAmbiCount - prePostGeneReadsAmbi) + "\t"
						+ (gene.start + FastSeq.extraRegion) + "\t" + (gene.end - FastSeq.extraRegion) + "\t"
						+ gene.chrom + "\t" + gene.exonCount.length + "\t" + (gene.perIntronAmbiCount.length - 2)
						+ "\t";

				line += df.format(gene.perIntronCount[0]) + "\t (" + df.format(gene.perIntronAmbiCount[0]);

				if (gene.perIntronAmbiCount[0] != 0) { // this check is sufficient, since if perIntronAmbiCount !=0,
														// perIntronAmbiCountPartners!=0
					avgPartners = (gene.perIntronAmbiCountPartners[0] / gene.perIntronAmbiCount[0]);
				}
				line += "," + df.format(avgPartners) + ")" + "\t";

				line += df.format(gene.perIntronCount[last]) + "\t (" + df.format(gene.perIntronAmbiCount[last]);

				avgPartners = 0;
				if (gene.perIntronAmbiCount[last] != 0) { // this check is sufficient, since if perIntronAmbiCount !=0,
															// perIntronAmbiCountPartners!=0
					avgPartners = (gene.perIntronAmbiCountPartners[last] / gene.perIntronAmbiCount[last]);
				}
				line += "," + df.format(avgPartners) + ")";
				line += "\t";

				// Only exons with any reads are listed, numbered from 1. With raw counts, "
				// Exon3-->12(4,2)" means 12 unique reads and 4 ambiguous reads sharing on average
				// 2 partners.
				for (int e = 0; e < gene.exonCount.length; e++) {
					if (gene.exonCount[e] != 0 || gene.exonAmbiCount[e] != 0) {
						line += " Exon" + (e + 1) + "-->";
						line += df.format(gene.exonCount[e]);
						line += "(" + df.format(gene.exonAmbiCount[e]);

						avgPartners = 0;
						if (gene.exonAmbiCount[e] != 0) {
							avgPartners = (gene.exonAmbiCountPartners[e] / gene.exonAmbiCount[e]);
						}

						line += "," + df.format(avgPartners) + ")";

					}
				}
				line += "\t";

				// Intron labels start at 1 because index 0 is the pre-gene flank, so the label
				// equals the array index.
				for (int i = 1; i < gene.perIntronAmbiCount.length - 1; i++) { // first and last are the flanking
																				// regions, written above
					if (gene.perIntronCount[i] != 0 || gene.perIntronAmbiCount[i] != 0) {

						line += " Intron" + i + "-->";
						line += df.format(gene.perIntronCount[i]);
						line += "(" + df.format(gene.perIntronAmbiCount[i]);

						avgPartners = 0;
						if (gene.perIntronAmbiCount[i] != 0) {
							avgPartners = (gene.perIntronAmbiCountPartners[i] / gene.perIntronAmbiCount[i]);
						}

						line += "," + df.format(avgPartners) + ")";
					}
				}
				line += "\n";
				// Fields 0 and 1 of the tab-split line are the gene name and the unique exon
				// count, which make up the simple file.
				String[] eles = line.split("\t");

				String simpleLine = eles[0] +"\t" + eles[1] +"\n";

				outputStream.write(line);
				simpleStream.write(simpleLine);
			}

			// readSum is summed again here from totalReads, so the value passed in only adds to
			// that total.
			for (int t = 0; t < totalReads.length; t++) {
				readSum += totalReads[t];
			}

			double totalReadLength = 0;
			double nRL = 0;

			double s2 = 0;

			for (int n = 0; n < nThreads; n++) {
				totalReadLength += avgReadSize[0][n];
				nRL += avgReadSize[1][n];
				s2 += avgReadSize[2][n];
			}

			// Variance is E[x²] − mean². Example: lengths 100 and 200 give total 300, nRL 2 and s2
			// 50000, so the mean is 150 and the deviation is sqrt(25000 − 22500) = 50.
			double avgFragmentLength = totalReadLength / nRL;
			double stDevFL = Math.sqrt(((s2 / nRL) - (avgFragmentLength * avgFragmentLength)));

			df = new DecimalFormat("####0.00"); // used to format double variables

			System.out.println("On average: " + df.format((avgExpressed / avgCount))
					+ " exons per gene are expressed (only genes with more then 10 read counts are included in the"
					+ " calculation)");
			if (totalReadLength > 0) {
				System.out.println("Avg fragment length = " + df.format(avgFragmentLength)
						+ " base pairs, standard deviation = " + stDevFL
						+ " number of reads included for length estimation (rest is over the cutoff) = " + nRL);
			}
			System.out.println("Total number of reads/pairs: " + readSum);

			outputStream.write("\n");
			outputStream.write("Command line arguments:\t");
			for (int a = 0; a < args.length; a++) {
				outputStream.write(args[a] + " ");
			}
			outputStream.write("\n");

			// This repeats the console message in the results file, using the two-decimal format
			// set just above.
			outputStream.write("On average:\t" + df.format((avgExpressed / avgCount)) + "\texons are expressed"
					+ " (only genes with more then 10 read counts are included in the calculation)" + "\n");

			if (totalReadLength > 0) {
				outputStream.write("Avg fragment length =\t" + df.format(avgFragmentLength) + "\tbase pairs, standard"
						+ " deviation =\t" + stDevFL + "\tnumber of reads under cutoff size =\t" + nRL + "\n");
			}

			outputStream.write("Total number of reads/pairs\t" + readSum + "\n");

			outputStream.write("Number of reads uniquely mapping to exons of genes\t" + mappedReads + "\t"
					+ df.format(mappedReads * 100.0 / readSum) + "\t%" + "\n");

			outputStream.write("Number of reads ambiguously mapping to exons of genes\t " + ambiReads + "\t"
					+ df.format(ambiReads * 100.0 / readSum) + "\t%" + "\n");

			outputStream.write("Number of reads uniquely mapping to introns of genes\t" + intronReads + "\t"
					+ df.format(intronReads * 100.0 / readSum) + "\t%" + "\n");

			outputStream.write("Number of reads ambiguously mapping to introns of genes\t" + intronAmbiReads + "\t"
					+ df.format(intronAmbiReads * 100.0 / readSum) + "\t%" + "\n");

			// One line per distinct warning text, with the number of times it was added, is
			// written to the warnings file and to the console.
			Enumeration<String> warnkeys = warnings.keys();
			BufferedWriter warningWriter = new BufferedWriter(new FileWriter(new File(warningFileName)));
			while (warnkeys.hasMoreElements()) {
				String warnkey = warnkeys.nextElement();
				String warning = "The following warning occured " + warnings.get(warnkey) + " times: " + warnkey;
				warningWriter.write(warning + "\n");

				System.out.println(warning);
			}
			warningWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (simpleStream != null) {
				try {
					simpleStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// These console lines come after the files are closed and use the two-decimal df set
		// inside the try block.
		System.out.println("Number of reads uniquely mapping to exons of genes/features: " + mappedReads + " ("
				+ df.format(mappedReads * 100.0 / readSum) + "%)");

		System.out.println("Number of reads ambiguously mapping to exons of genes/features: " + ambiReads + " ("
				+ df.format(ambiReads * 100.0 / readSum) + "%)");

		System.out.println("Number of reads uniquely mapping to introns of genes/features: " + intronReads + " ("
				+ df.format(intronReads * 100.0 / readSum) + "%)");

		System.out.println("Number of reads ambiguously mapping to introns of genes/features: " + intronAmbiReads + " ("
				+ df.format(intronAmbiReads * 100.0 / readSum) + "%)");

	}

	/**
	 * Copies every gene into a GeneDouble and builds each gene's intron intervals from its exon
	 * coordinates. A first pass sums length-normalised rates over all genes into totalSum. A
	 * second pass rescales each count by 1000000 / (length × totalSum). Example: count 500, exon
	 * length 2000 and totalSum 0.5 give 500 × 1000000 / 1000 = 500000.
	 */
	private static Hashtable<String, GeneDouble> TPM() {
		if (TPM == false) {
			return null;
		}
		Hashtable<String, Gene> geneTableToCopy = allGenes;
		if (allGenes == null) {
			geneTableToCopy = allTranscripts;
		}
		Enumeration<String> keys = geneTableToCopy.keys();

		Hashtable<String, GeneDouble> geneTable = new Hashtable<String, GeneDouble>();
		while (keys.hasMoreElements()) { // store the genes as genedoubles and not as genes
			String key = keys.nextElement();
			GeneDouble copy = new GeneDouble(geneTableToCopy.get(key));
			geneTable.put(key, copy);

		}

		Hashtable<String, Double> geneExonLengths = new Hashtable<String, Double>();
		Hashtable<String, Double> geneIntronLengths = new Hashtable<String, Double>();

		Enumeration<String> geneKeys = geneTable.keys();

		double exonLength = 0; // total length of the exons of this gene
		double intronLength = 0; // total length of the introns of this gene

		double geneExonSum = 0;
		double geneIntronSum = 0;

		double exonSum = 0;
		double intronSum = 0;

		double exonAmbiSum = 0;
		double intronAmbiSum = 0;

		double totalSum = 0;

		int first = 0;

		// every gene keeps its own intron table for the scaling below
		Hashtable<String, Hashtable<String, Double[]>> geneIntrons = new Hashtable<String, Hashtable<String, Double[]>>();

		// first calculate the lengths of the exons and introns and the sums needed for normalization
		while (geneKeys.hasMoreElements()) {
			String geneKey = geneKeys.nextElement();
			GeneDouble gene = geneTable.get(geneKey);

			Hashtable<String, Double[]> exons = gene.exons;
			Hashtable<String, Double[]> introns = new Hashtable<String, Double[]>();
			geneIntrons.put(geneKey, introns);

			// Exons are looked up under the keys "exon 0", "exon 1", …, and intron 0 is the flank
			// before exon 0. Exon 0 starting at 5000 with extraRegion 1000 gives intron 0 =
			// 4000–4999.
			Double[] intron = new Double[2];
			intron[0] = exons.get("exon " + 0)[0] - extraRegion;
			intron[1] = exons.get("exon " + 0)[0] - 1;

			introns.put("intron " + 0, intron);

			// The enumeration only counts the remaining exons; intron i runs from the end of exon
			// i−1 plus 1 to the start of exon i minus 1. Three exons give introns 1 and 2 between
			// them plus the two flanks, four in all.
			keys = exons.keys();

			String key = keys.nextElement();
			int i = 1;
			Double[] exon = exons.get(key);
			while (keys.hasMoreElements()) {

				// intron i lies between the end of exon i-1 and the start of exon i
				intron = new Double[2];
				intron[0] = exons.get("exon " + (i - 1))[1] + 1;

				key = keys.nextElement();

				exon = exons.get("exon " + i);
				intron[1] = exon[0] - 1;

				introns.put("intron " + Integer.toString(i), intron);
				i++;
			}

			// one more time for the post gene intron, after the last exon
			intron = new Double[2];
			intron[0] = exon[1] + 1;
			intron[1] = exon[1] + extraRegion;

			introns.put("intron " + i, intron);

			// calculate the exon and intron length for this gene
			exonLength = calcLength(exons);
			intronLength = calcLength(introns);

			// first is incremented by both debug blocks, so these diagnostic prints cover roughly
			// the first ten genes.
			if (first < 20) {
				System.out.println("gene = " + geneKey + "exonLength = " + exonLength + " intronLength = " + intronLength);
				first++;
			}

			geneExonLengths.put(geneKey, exonLength);
			geneIntronLengths.put(geneKey, intronLength);

			// Genes with zero total length are left out of the sums rather than dividing by zero.
			if (exonLength != 0) {
				geneExonSum += (gene.count / exonLength);
			}
			if (intronLength != 0) {
				geneIntronSum += (gene.intronCount / intronLength);
			}

			exonSum += getMultiSum(gene.exonCount, exons, "exon ");

			intronSum += getMultiSum(gene.perIntronCount, introns, "intron ");

			if (first < 20) {
				System.out.println("exonSum = " + exonSum + "intronSum = " + intronSum);
				first++;
			}
			exonAmbiSum += getAmbiSum(gene.exonAmbiCount, gene.exonAmbiCountPartners, "exon ", exons);

			intronAmbiSum += getAmbiSum(gene.perIntronAmbiCount, gene.perIntronAmbiCountPartners, "intron ", introns);
			// Only the gene-level exon and intron rates and the two ambiguous sums enter totalSum;
			// exonSum and intronSum are only printed.
			totalSum = geneExonSum + geneIntronSum + exonAmbiSum + intronAmbiSum;

		}
		System.out.println("exonSumTotal = " + exonSum + "intronSumTotal = " + intronSum + " exonAmbiSum ="
				+ exonAmbiSum + " intronAmbiSum = " + intronAmbiSum + " totalSum =" + totalSum);

		geneKeys = geneTable.keys();
		while (geneKeys.hasMoreElements()) {
			String geneKey = geneKeys.nextElement();
			GeneDouble gene = geneTable.get(geneKey);

			// Counts are scaled by the gene's summed exon or intron length and the shared
			// totalSum.
			gene.count = gene.count * (1000000 / (geneExonLengths.get(geneKey) * totalSum));
			gene.ambiCount = gene.ambiCount * (1000000 / (geneExonLengths.get(geneKey) * totalSum));

			gene.intronCount = gene.intronCount
					* (1000000 / (geneIntronLengths.get(geneKey) * totalSum));
			gene.intronAmbiCount = gene.intronAmbiCount
					* (1000000 / (geneIntronLengths.get(geneKey) * totalSum));

			Hashtable<String, Double[]> exons = gene.exons;
			Hashtable<String, Double[]> introns = geneIntrons.get(geneKey);

			if (gene.geneName.contains("ENSG0000000000")) {
				System.out.println("gene.exonCount = " + gene.count + "exonSum = " + exonSum + " geneNmae = "
						+ gene.geneName);
				first++;
			}

			// Per-exon and per-intron arrays are scaled in place, each by its own feature length.
			calcMultiTPM(gene.exonCount, exons, totalSum, "exon ");

			calcMultiTPM(gene.perIntronCount, introns, totalSum, "intron ");

			calcMultiTPM(gene.exonAmbiCount, exons, totalSum, "exon ");

			calcMultiTPM(gene.perIntronAmbiCount, introns, totalSum, "intron ");

			// Partner counts get the same factor as their ambiguous counts, so the
			// partners-per-read ratio printed by writeResults is unchanged.
			calcMultiTPM(gene.exonAmbiCountPartners, exons, totalSum, "exon ");

			calcMultiTPM(gene.perIntronAmbiCountPartners, introns, totalSum, "intron ");

		}

		return geneTable;

	}

	/**
	 * Adds, for every feature with nonzero length and partners, its ambiguous reads divided by
	 * partner entries and by length. Example: 6 reads, 18 partners and length 300 add (6/18)/300 ≈
	 * 0.00111.
	 */
	private static double getAmbiSum(double[] exonAmbiCount, double[] exonAmbiCountPartners, String featureType,
			Hashtable<String, Double[]> exons) {
		double total = 0;

		for (int e = 0; e < exonAmbiCount.length; e++) {

			Double[] reg = exons.get(featureType + Integer.toString(e));

			double length = reg[1] - reg[0];

			if (length != 0 && exonAmbiCountPartners[e] != 0) { // avoid division by zero
				total += (exonAmbiCount[e] / exonAmbiCountPartners[e]) / length;

			}
		}

		return total;
	}

	/**
	 * Rescales each entry in place to count × 1000000 / (length × exonSum). Array index i must
	 * have a region stored under featureType + i.
	 */
	private static void calcMultiTPM(double[] exonCount, Hashtable<String, Double[]> exons, double exonSum,
			String featureType) {

		for (int i = 0; i < exonCount.length; i++) {
			Double[] reg = exons.get(featureType + Integer.toString(i));

			double length = reg[1] - reg[0];
			if (length != 0) { // skip regions without length
				exonCount[i] = exonCount[i] * (1000000 / (length * exonSum));
			}

		}

	}

	/**
	 * Sums count/length over the features. Example: counts 10 and 20 with lengths 100 and 400 give
	 * 0.1 + 0.05 = 0.15; zero-length features are skipped.
	 */
	private static double getMultiSum(double[] exonCount, Hashtable<String, Double[]> exons, String featureType) {
		double sum = 0;
		for (int i = 0; i < exonCount.length; i++) {
			Double[] reg = exons.get(featureType + Integer.toString(i));

			double length = reg[1] - reg[0];
			if (length != 0) { // skip regions without length
				sum += exonCount[i] / length;
			}
		}

		return sum;
	}

	/**
	 * Lengths are end − start, so an exon from 100 to 199 contributes 99.
	 */
	private static double calcLength(Hashtable<String, Double[]> exons) {
		Enumeration<String> keys = exons.keys();
		double size = 0;
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Double[] region = exons.get(key);
			size += region[1] - region[0];
		}
		return size;
	}

	/**
	 * Reads the input in jobs of jobStackSize lines and starts one FastSeqThread per job. In
	 * normal mode it flushes the shared line buffers between jobs and after the last thread
	 * finishes. The final flush merges the chunks and calls this method again with special set on
	 * sorted.txt. The special call opens no per-line writer, does no buffering and does no folder
	 * cleanup.
	 */
	private static void addToGenes(String fileName,
			Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome, Hashtable<String, Integer> warnings,
			BufferedWriter lineWriter, Timer timer, boolean special) {
		if (printPerLine == true && special == false) {

			try {
				// Example: writeName "reads_results.txt" gives "reads_resultsresultsPerLine.txt".
				lineWriter = new BufferedWriter(new FileWriter(new File(writeName.replace(".txt", "resultsPerLine.txt"))));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		BufferedReader samStream = null;
		BamReader bamStream = null;

		int counter = 0;

		// The working folder is the input path without its extension, e.g. "data/reads.sam" gives
		// "data/reads/"; checkBuffer derives the same folder the same way.
		String writeFolderName = fileName.split("\\.sam")[0] + "/";
		if (fileName.contains(".bam")) {
			writeFolderName = fileName.split("\\.bam")[0] + "/";
		} else if (fileName.contains(".txt")) {
			writeFolderName = fileName.split("\\.txt")[0] + "/";
		}
		String tempFileName = writeFolderName + "sorted.txt";
		String tempFileNameCompleteName = writeFolderName + "finishedSorting.txt";
		File writeFolder = new File(writeFolderName);

		System.out.println("WriteFolderName = " + writeFolderName);

		if (!writeFolder.exists()) {
			writeFolder.mkdirs();
		}

		// A finishedSorting.txt that is not older than the input marks a completed sort, so
		// checkBuffer skips every intermediate flush.
		if (new File(tempFileNameCompleteName).exists()
				&& checkRecreate(new File(fileName), new File(tempFileNameCompleteName)) == false) { // if the file had been
																									// sorted completely
																									// before and the
																									// input file has not
																									// changed since
			alreadySorted = true;
		}

		try {
			if (isBam == false) {
				samStream = new BufferedReader(new FileReader(fileName));// make a new BufferedReader if the file is not
																			// binary

			} else {
				bamStream = new BamReader(fileName); // make a binary reader if we detected the file type was binary
			}

			String line = null;
			line = getLine(samStream, bamStream);
			FastSeqThread[] threads = new FastSeqThread[nThreads];
			double[] runTime = new double[nThreads];
			double totalRunTime = 0;
			double waitTime = 0;
			double totalWaitTime = 0;
			int jobStarts = 0;// to see how many times a job was started
			int nLines = 0;
			String[][] jobs = new String[nThreads][jobStackSize];
			double after = 0;

			// The loop ends at end of input or once nLines reaches a positive maxLines.
			while (line != null && (nLines < maxLines || maxLines <= 0)) {

				// Called before each job is handed out, so a buffer slot the threads have flagged
				// is written before more lines arrive.
				if (special == false) {
					checkBuffer(lineMemory, lineMemoryMax, lineMemoryWrite, lineWriterPos, fileName, false, genome,
							warnings, lineWriter, timer);
				}

				// Blocks until a thread slot is free, so at most nThreads jobs run at once.
				int nT = getReadyThread(threads, nThreads);
				String[] job = jobs[nT];
				int addedLines = 0;

				// Slots 0 to length−3 take consecutive lines; after end of input getLine returns
				// null, so later slots hold null.
				job[0] = line;
				addedLines++;
				for (int i = 1; i < job.length - 2; i++) { // the last 2 places are reserved for the mate of a read pair
					if (line != null) {
						job[i] = getLine(samStream, bamStream);
						nLines++;
						addedLines++;
					} else {
						break;
					}
				}
				// The last ordinary line decides whether input continues and is the one compared
				// with the next line for pairing.
				line = job[job.length - 3];

				// Reads sharing the first field, the read name, stay in one job. Two lines both
				// starting "r17" go together into slot length−2; otherwise the line just read
				// becomes slot 0 of the next job.
				if (line != null) {
					String[] elements = line.split("\t");
					line = getLine(samStream, bamStream);

					if (line != null) {
						String[] nextEles = line.split("\t");

						if (nextEles[0].compareTo(elements[0]) == 0) { // if the next line is part of the same read group
																		// (e.g. a paired end read) keep them together
							job[job.length - 2] = line;
							addedLines++;
							line = getLine(samStream, bamStream);
						}

					}
				}

				// Clears slots past the lines added in this round, so lines left from this array's
				// previous job are not handed out again.
				for (int i = addedLines; i < job.length; i++) {
					job[i] = null;
				}
				String[] jobToThread = job;

				// This lowers nThreads after the thread array and per-thread arrays were sized, so
				// from here getReadyThread only hands out the first 10 slots.
				if (nThreads > 16) { // cap the number of threads
					nThreads = 10;
				}

				// Each job gets a new thread object that shares the global buffers and counters
				// passed to setParameters.
				threads[nT] = new FastSeqThread(nT, runTime, timer);
				threads[nT].setParameters(jobToThread, null, splitsize, genome, threadMultimaps, warnings, report,
						strandSpecific, fullOverlapOnly, qualityMinimum, threadNToLowQuality, lineWriter,
						disregardOverlapSize, totalReads, lineMemory, lineMemoryMax, lineWriterPos, lineMemoryWrite,
						special, alreadySorted, avgReadSize, maxFragmentSizeForCalcAverage, exonOverIntron, beSmart);
				threads[nT].start();
				jobStarts++;
				counter++;

				double seconds = timer.getS();

				// With jobStackSize 10000 this prints once every 100 jobs, i.e. per million lines.
				if ((counter * jobStackSize) % 1000000 == 0) {
					System.out.println(((counter * jobStackSize)) + " lines read" + " & runtime = " + seconds
							+ " seconds Memory usage = " + timer.getMemory() + " mb" + " nThreads = " + nThreads);
					totalWaitTime += waitTime;
					totalRunTime = runTime[0];
					waitTime = 0;
				}
			}

			System.out.println("Waiting till all threads are finished");
			endThreads(threads);

			// A normal flush is followed by the final one, which writes the last chunk, merges all
			// chunks and recounts from sorted.txt.
			if (special == false) {
				checkBuffer(lineMemory, lineMemoryMax, lineMemoryWrite, lineWriterPos, fileName, false, genome, warnings,
						lineWriter, timer);
				checkBuffer(lineMemory, lineMemoryMax, lineMemoryWrite, lineWriterPos, fileName, true, genome, warnings,
						lineWriter, timer); // write what's already there
				if (lineWriter != null) {
					lineWriter.close();
				}

				// remove the temporary sort folder if sorting did not finish
				File sortFolder = new File(writeFolderName);
				File sortFinish = new File(tempFileNameCompleteName);
				if (!sortFinish.exists() && sortFolder.exists()) {
					String[] sortNames = sortFolder.list();
					System.gc();
					if (sortNames != null) {
						for (int s = 0; s < sortNames.length; s++) {
							File sortFile = new File(writeFolderName + sortNames[s]);
							sortFile.setWritable(true);
							// Deletion is retried every second, printing the file each time, until
							// it succeeds; a file that stays locked keeps this loop running.
							while (sortFile.delete() == false) {
								System.out.println(sortFile);
								java.lang.Thread.sleep(1000);
							}

						}
					}
					sortFolder.delete();
				}
			}

			totalWaitTime += waitTime;
			System.out.println("totalWaitTime = " + totalWaitTime + " totalRunTime = " + totalRunTime + "jobStarts = " + jobStarts);

		} catch (IOException e1) {
			System.out.println("File:" + fileName + " not found");
			e1.printStackTrace();
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.out.println("Counting done");

	}

	/**
	 * Gathers every thread's lines from one buffer slot and sorts them by read name. They are
	 * written as a numbered chunk file in the working folder. On the last call the chunks are
	 * merged into sorted.txt, the finishedSorting.txt marker is written, the chunks are deleted
	 * and addToGenes is called again on sorted.txt.
	 */
	private static void checkBuffer(String[][][][] lineMemory, int lineMemoryMax, boolean[] lineMemoryWrite,
			int[][] lineWriterPos, String samName, boolean last,
			Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome, Hashtable<String, Integer> warnings,
			BufferedWriter lineWriter, Timer timer) {

		boolean write = false;
		// if the input was sorted before, nothing has to be buffered until the last call
		if (alreadySorted == true && last == false) {
			return;
		}

		if (last == false) {

			if (lineMemoryWrite[2] == true) {
				write = true;
			}
		} else {
			write = true;
			// The final call flips index 0 before choosing a slot, so it drains the slot a
			// non-final call would not take; with index 0 true before the flip, slot 1 is written.
			if (lineMemoryWrite[0] == true) {
				lineMemoryWrite[0] = false;
			} else {
				lineMemoryWrite[0] = true;
			}

		}
		if (write == false) {
			return;
		}

		lineMemoryWrite[2] = false;
		neverWrote = false;

		// write
		int total = 0;
		int field = 0;

		// Index 0 true drains slot 0, false drains slot 1.
		if (lineMemoryWrite[0] == false) {
			field = 1;
		}

		for (int t = 0; t < nThreads; t++) {
			total += lineWriterPos[field][t];
		}

		// Lines from all threads are copied into one array and the counts are reset, so threads
		// can refill the slot while it is written.
		String[][] totalArray = new String[total][0];

		int pos = 0;
		for (int t = 0; t < nThreads; t++) {
			for (int l = 0; l < lineWriterPos[field][t]; l++) {
				totalArray[pos] = lineMemory[field][t][l];
				pos++;
			}
		}
		for (int t = 0; t < nThreads; t++) {
			lineWriterPos[field][t] = 0;
		}

		// Sorting is by plain string order of the read name, so "r10" sorts before "r9".
		Arrays.sort(totalArray, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return a[0].compareTo(b[0]);
			}
		});

		// This must resolve to the same folder addToGenes used, because the chunk files and the
		// finishedSorting marker are looked up there.
		String folderName = samName.split("\\.sam")[0] + "/";
		if (samName.contains(".bam")) {
			folderName = samName.split("\\.bam")[0] + "/";
		} else if (samName.contains(".txt")) {
			folderName = samName.split("\\.txt")[0] + "/";
		}

		File writeFolder = new File(folderName);
		if (!writeFolder.exists()) {
			writeFolder.mkdir();
		}

		String fileName = folderName + sortFileNumber + ".txt";

		try {
			BufferedWriter fileWriter = new BufferedWriter(new FileWriter(new File(fileName)));
			for (int l = 0; l < totalArray.length; l++) {
				// Each buffered line needs at least eight fields; fields 0–5 and 7 are written,
				// and the seventh column is written empty.
				String line = totalArray[l][0] + "\t" + totalArray[l][1] + "\t" + totalArray[l][2] + "\t"
						+ totalArray[l][3] + "\t" + totalArray[l][4] + "\t" + totalArray[l][5] + "\t" + "\t"
						+ totalArray[l][7] + "\n";

				fileWriter.write(line);

			}
			fileWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The final call also writes its own chunk before merging, so every buffered line reaches
		// a chunk file.
		sortFileNumber++;

		if (last == true) {

			String tempName = folderName + "sorted.txt";

			try {
				if (alreadySorted == false) {
					// create all the readers
					File folder = new File(folderName);
					// Readers are opened for every file in the folder, but files named with
					// "sorted" are skipped when building the list.
					String[] files = folder.list();
					BufferedReader[] reader = new BufferedReader[files.length];

					for (int f = 0; f < files.length; f++) {
						reader[f] = new BufferedReader(new FileReader(new File(folderName + files[f])));
					}
					System.out.println("All readers have been initiated");
					timer.print();

					// make a list of elements for the first time
					ElementOfSortList startOfList = null;

					// startOfList is replaced by whatever addToList returns, so it always refers
					// to the list's current head.
					for (int f = 0; f < files.length; f++) {
						if(files[f].contains("sorted")){
							continue;
						}
						String line = reader[f].readLine();
						// An empty chunk's reader is closed at once and never joins the list.
						if (line == null) {
							reader[f].close(); //close the reader, because it has already been read till the end
						} else {
							if (startOfList == null) {
								startOfList = new ElementOfSortList(null, null, line, reader[f]);

							} else {
								startOfList = startOfList.addToList(line, reader[f]);
							}

						}
					}

					BufferedWriter writer = new BufferedWriter(new FileWriter(new File(tempName)));

					int counter = 0;
					// every chunk may be empty, leaving nothing to merge
					while (startOfList != null && startOfList.next != null) { // merge while more than 1 reader is left

						// Each step writes the head's line and continues from the element readNext
						// returns, printing progress every million lines.
						writer.write(startOfList.line + "\n");

						counter++;
						startOfList = startOfList.readNext();

						if (counter % 1000000 == 0) {
							System.out.println(counter + " Lines written" + " & runtime = " + timer.getS()
									+ " seconds Memory usage = " + timer.getMemory() + " mb");

						}

					}
					// When one reader is left, its remaining lines are copied until
					// readLastElement leaves its line null.
					if (startOfList != null && startOfList.next == null) {// no more extra readers, thus just write the rest of the last one
						while (startOfList.line != null ) {
							writer.write(startOfList.line + "\n");
							startOfList.readLastElement();
						}

					}
					writer.flush();

					writer.close();

					writer = null; // free writer

					System.gc();
					// create the finishedSorting.txt to indicate we are finished with sorting
					writer = new BufferedWriter(new FileWriter(new File(folderName+"finishedSorting.txt")));
					writer.write("true");
					writer.close();

					// All readers are closed before deleting, and only sorted.txt and
					// finishedSorting.txt are kept in the folder.
					files = folder.list();
					for (int r = 0; r < reader.length; r++) {
						reader[r].close();
					}
					for (int f = 0; f < files.length; f++) {
						System.out.println("File = "+files[f]);
						if(files[f].contains("sorted.txt") || files[f].contains("finishedSorting.txt")){
							continue;
						}
						System.out.println("Deleting");
						File delFile = (new File(folderName + files[f]));
						delFile.setWritable(true);
						delFile.delete();

					}

				}

			} catch (Exception e) {
				// a failed merge leaves no complete sorted.txt to count
				e.printStackTrace();
				System.out.println("Merging the sorted files failed; their reads are not counted");
				return;
			}
			System.out.println("All files have been sorted into one big file");
			// call the method again but now with the sorted file (tempName)
			tempName = folderName + "sorted.txt";
			isBam = false; // because the one big file is now not binary but human readable text
			// Inside that call the working folder resolves to folderName + "sorted/" through the
			// ".txt" rule, because its input name ends in .txt.
			addToGenes(tempName, genome, warnings, lineWriter, timer, true);

		}

	}

	// returns true when the source file was modified after the derived file was written
	private static boolean checkRecreate(File GTFFile, File testExists) {
		// Subtracting the same current time from both cancels out, so this compares the two
		// lastModified values directly. If either file is missing the result is false, and callers
		// check existence separately.
		if (GTFFile.exists() && testExists.exists()) {
			long timeSinceModificationGTF = GTFFile.lastModified() - System.currentTimeMillis();
			long timeSinceModificationSave = testExists.lastModified() - System.currentTimeMillis();

			if (timeSinceModificationGTF > timeSinceModificationSave) {
				System.out.println("Recreating truncated GTF file");
				return true;
			}
		}
		return false;
	}

	/**
	 * Warms up by running every thread on the same job, then for k = 1 … nThreads starts k threads
	 * on that job and waits for them. Each k is scored by time per job, which is the recorded
	 * runtime divided by k. The k with the smallest score is returned; 8 s with 4 threads gives 2
	 * s per job.
	 */
	private static int findOptimumThreads(String[] jobToThread, String[][] jobToThreadSplit, int nThreads,
			FastSeqThread[] threads, double[] runTime, Timer timer,
			Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome, Hashtable<String, Integer> warnings) {

		BufferedWriter lineWriter = null;

		// warm-up run with all threads
		for (int nT = 0; nT < nThreads; nT++) {

			threads[nT] = new FastSeqThread(nT, runTime, timer);
			threads[nT].setParameters(jobToThread, jobToThreadSplit, splitsize, genome, threadMultimaps, warnings,
					report, strandSpecific, fullOverlapOnly, qualityMinimum, threadNToLowQuality, lineWriter,
					disregardOverlapSize, new long[nThreads], lineMemory, lineMemoryMax, lineWriterPos, lineMemoryWrite,
					false, false, avgReadSize, maxFragmentSizeForCalcAverage, exonOverIntron, beSmart);

			threads[nT].start();
		}
		endThreads(threads);

		Timer diskTimer = new Timer();

		double[] jobTimes = new double[nThreads];
		int fastest = 0;
		double speed = 0;
		for (int optiT = 0; optiT < nThreads; optiT++) {
			// start threads and wait until they are done before checking the speed

			for (int nT = 0; nT <= optiT; nT++) {
				threads[nT] = new FastSeqThread(nT, runTime, timer);
				threads[nT].setParameters(jobToThread, null, splitsize, genome, threadMultimaps, warnings, report,
						strandSpecific, fullOverlapOnly, qualityMinimum, threadNToLowQuality, lineWriter,
						disregardOverlapSize, new long[nThreads], lineMemory, lineMemoryMax, lineWriterPos,
						lineMemoryWrite, false, true, avgReadSize, maxFragmentSizeForCalcAverage, exonOverIntron,
						beSmart);
			}

			for (int nT = 0; nT <= optiT; nT++) {
				threads[nT].start();

			}
			endThreads(threads);

			double totTime = 0;
			for (int nT = 0; nT <= optiT; nT++) {
				totTime = runTime[nT];
			}

			jobTimes[optiT] = totTime;
			double timePerJob = jobTimes[optiT] / (optiT + 1);

			// fastest is 0 only before the first round, so the first measurement is always taken
			// as the starting best.
			if (fastest == 0 || speed > timePerJob) {
				speed = timePerJob;
				fastest = optiT + 1;
			}

			System.out.println("Number of processors:" + (optiT + 1) + " total time: " + jobTimes[optiT]
					+ " time per job:" + timePerJob);

		}

		System.out.println("total time it took to find optimum number of processors = " + timer.getS());
		System.out.println("OPTIMUM NUMBER OF THREADS:" + fastest + " timePerJob = " + speed);

		return fastest;

	}

	/**
	 * Takes the text after the first '='; "strandSpecific=TRUE" gives true, and any value other
	 * than "true" gives false. An argument without '=' throws, which readInArgs catches.
	 */
	private static boolean getArg(String[] args, int a) {
		return Boolean.parseBoolean(args[a].split("=")[1].toLowerCase());
	}

	/**
	 * Example: "threads=8" gives 8; a non-numeric value throws NumberFormatException, which
	 * readInArgs catches and answers with null.
	 */
	private static int getIntArg(String[] args, int a) {
		return Integer.parseInt(args[a].split("=")[1].toLowerCase());
	}

	/**
	 * The value keeps its case but is cut at any second '=', so "inputFile=a=b.sam" gives "a".
	 */
	private static String getStringArg(String[] args, int a) {
		return args[a].split("=")[1];
	}

	/**
	 * Keys match by case-insensitive substring and the first matching branch wins.
	 * "optimizeThreads" is therefore tested before "threads", and any other key containing
	 * "threads", such as "nThreads=4", sets nThreads. Returns the inputFile value, or null when
	 * none was given or any value fails to parse.
	 */
	private static String readInArgs(String[] args) {
		String fileName = null;
		try {
			for (int a = 0; a < args.length; a++) {

				// A too-short argument only triggers this message; it is still matched below.
				if (args[a].length() < 3) {
					System.out.println("Readcounter does not understand this argument: " + args[a]);
					System.out.println("Make sure there are no spaces next to the '=' signs");
				}
				if (args[a].split("=")[0].toLowerCase().contains("annotation".toLowerCase())) {
					GTFName = getStringArg(args, a);
				} else if (args[a].split("=")[0].toLowerCase().contains("inputFile".toLowerCase())) {
					fileName = getStringArg(args, a);
				} else {

					String argLow = args[a].toLowerCase();
					// The value is taken from the original argument, so the results path keeps its
					// case.
					if (argLow.split("=")[0].contains("resultsFile".toLowerCase())) {
						writeName = args[a].split("=")[1];
					} else if (argLow.split("=")[0].contains("strandSpecific".toLowerCase())) {
						strandSpecific = getArg(args, a);
					} else if (argLow.split("=")[0].contains("fullOverlapOnly".toLowerCase())) {
						fullOverlapOnly = getArg(args, a);
					} else if (argLow.split("=")[0].contains("printPerLine".toLowerCase())) {
						printPerLine = (getArg(args, a));
					} else if (argLow.split("=")[0].contains("proteinCodingOnly".toLowerCase())) {
						proteinCodingOnly = getArg(args, a);
					} else if (argLow.split("=")[0].contains("miRNA".toLowerCase())) {
						miRNA = getArg(args, a);
					} else if (argLow.split("=")[0].contains("lincRNA".toLowerCase())) {
						lincRNA = getArg(args, a);
					} else if (argLow.split("=")[0].contains("transcripts".toLowerCase())) {
						transcripts = getArg(args, a);
					} else if (argLow.split("=")[0].contains("optimizeThreads".toLowerCase())) {
						optimizeThreads = getArg(args, a);
					} else if (argLow.split("=")[0].contains("beSmart".toLowerCase())) {
						beSmart = getArg(args, a);
					} else if (argLow.split("=")[0].contains("disregardOverlapSize".toLowerCase())) {
						disregardOverlapSize = getArg(args, a);
					} else if (argLow.split("=")[0].contains("qualityMinimum".toLowerCase())) {
						qualityMinimum = getIntArg(args, a);
					} else if (argLow.split("=")[0].contains("jobStackSize".toLowerCase())) {
						jobStackSize = getIntArg(args, a);
					} else if (argLow.split("=")[0].contains("Threads".toLowerCase())) {
						nThreads = getIntArg(args, a);
					} else if (argLow.split("=")[0].contains("splitSize".toLowerCase())) {
						splitsize = getIntArg(args, a);
					} else if (argLow.split("=")[0].contains("extraRegion".toLowerCase())) {
						extraRegion = getIntArg(args, a);
					} else if (argLow.split("=")[0].contains("maxFragmentSizeForCalcAverage".toLowerCase())) {
						maxFragmentSizeForCalcAverage = getIntArg(args, a);
					} else {
						System.out.println("Argument: " + args[a] + " not recognized as a valid argument and is ignored");
					}
				}

			}

			return fileName;
		} catch (Exception E) {
			System.out.println(
					"Incorrect input format supplied for arguments, make sure there is no spaces next to any '=' signs");

			return null;
		}

	}

	/**
	 * Returns the next SAM text line or, for BAM, the first eight record fields joined by tabs, so
	 * both sources give tab-separated lines. Null marks end of input; on an exception the line
	 * read so far is returned after printing it.
	 */
	private static String getLine(BufferedReader samStream, BamReader bamStream) {
		String line = null;
		try {
			if (samStream != null) {
				line = samStream.readLine();
				return line;
			} else {
				String[] lineSplit = null;
				lineSplit = bamStream.getNextRecord();
				if (lineSplit != null) {
					// Only eight fields are joined, so BAM-derived lines have no columns past
					// index 7.
					line = lineSplit[0] + "\t" + lineSplit[1] + "\t" + lineSplit[2] + "\t" + lineSplit[3] + "\t"
							+ lineSplit[4] + "\t" + lineSplit[5] + "\t" + lineSplit[6] + "\t" + lineSplit[7];
					return line;
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			System.out.println("line = " + line);
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Returns the record's fields without joining them.
	 */
	private static String[] getLineSplit(BamReader bamStream) {
		String[] lineSplit = null;

		lineSplit = bamStream.getNextRecord();
		return lineSplit;

	}

	/**
	 * For each transcript, finds its parent gene in allGenes by geneName and maps each transcript
	 * exon to the first gene exon it overlaps. One line per transcript is written to fileName:
	 * "gene-transcript" followed by the tab-separated gene exon keys.
	 */
	private static void transcriptVSexons(String transcriptExonFile, String fileName) {

		Enumeration<String> keys = allTranscripts.keys();

		Hashtable<String, ArrayList<String>> transcriptExons = new Hashtable<String, ArrayList<String>>();

		while (keys.hasMoreElements()) {
			ArrayList<String> overlappingExons = new ArrayList<String>();
			String key = keys.nextElement();

			Gene transcript = allTranscripts.get(key);
			Gene gene = allGenes.get(transcript.geneName);
			Enumeration<String> exonKeys = transcript.exons.keys();

			while (exonKeys.hasMoreElements()) {
				String transcriptExonKey = exonKeys.nextElement();
				Double[] tExon = transcript.exons.get(transcriptExonKey);
				double tStart = tExon[0];
				double tEnd = tExon[1];

				Enumeration<String> geneKeys = gene.exons.keys();

				// Every transcript exon must overlap some gene exon; otherwise the search below
				// runs out of keys and nextElement throws. Example: transcript exon 150–220
				// matches gene exon 100–200.
				String geneExonKey = geneKeys.nextElement();
				Double[] gExon = gene.exons.get(geneExonKey);
				double gStart = gExon[0];
				double gEnd = gExon[1];

				// find the gene exon that overlaps with this transcript exon
				while (!(tStart <= gEnd && tEnd >= gStart)) {
					geneExonKey = geneKeys.nextElement();
					gExon = gene.exons.get(geneExonKey);
					gStart = gExon[0];
					gEnd = gExon[1];
				}
				overlappingExons.add(geneExonKey);
			}
			// Keys combine gene and transcript names, so the same transcript name under two genes
			// gives two entries.
			transcriptExons.put(gene.geneName + "-" + transcript.transcriptName, overlappingExons);

		}

		// write the data to a file
		Enumeration<String> tKeys = transcriptExons.keys();

		BufferedWriter stream = null;
		try {
			stream = new BufferedWriter(new FileWriter(fileName));

			while (tKeys.hasMoreElements()) {
				String name = tKeys.nextElement();
				ArrayList<String> exons = transcriptExons.get(name);

				// Each transcript must have at least one exon, since the string starts from
				// element 0.
				String exonString = exons.get(0);

				for (int e = 1; e < exons.size(); e++) {
					exonString += "\t" + exons.get(e);
				}
				String line = name + "\t" + exonString + "\n";
				stream.write(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.out.println("File written to: " + fileName);

	}

	/**
	 * Polls until some slot is free and returns the lowest free index.
	 */
	private static int getReadyThread(FastSeqThread[] threads, int usedThreads) {
		int readyThread = -1;
		while (readyThread == -1) {
			for (int i = 0; i < usedThreads; i++) {

				// A thread whose waiting flag is set has finished its job, so its slot is freed
				// for reuse.
				if (threads[i] != null && threads[i].waiting == true) {
					threads[i] = null;
				}
				if (threads[i] == null && readyThread == -1) {
					readyThread = i;
				}

			}

			try {
				// Sleeps 0 ms plus 10 ns between scans.
				java.lang.Thread.sleep(0, 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return readyThread;

	}

	/**
	 * Polls each thread in turn every 100 ms until it reports waiting.
	 */
	private static void endThreads(FastSeqThread[] threads) {
		// wait till all the threads are finished
		int printCount = 0;
		int counter = 0;
		for (int i = 0; i < threads.length; i++) {
			while (threads[i] != null) {
				if (threads[i].waiting == true) {
					threads[i] = null; // the thread is waiting, so its job is finished
				}
				if (printCount % 10 == 0) {
					System.out.println("waiting on thread:" + i);
					// counter runs across all threads, so after more than 1000 polls in total a
					// thread's slot is cleared at the next tenth poll even if it has not finished.
					if (counter > 1000) {
						threads[i] = null;
					}
				}
				try {
					java.lang.Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				counter++;
				printCount++;
			}
		}

	}

	/**
	 * Reads the reformatted annotation file and indexes the genes per chromosome
	 * and per bin of splitsize positions.
	 * 
	 * @param file
	 * @return
	 *         Hashtable<String,Hashtable<Integer,Hashtable<String,Gene>>>
	 */
	public static Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> parseGTF(String file) {

		Timer timer = new Timer();

		// chromosome -> bin -> genes in that bin
		Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome = new Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>>();
		BufferedReader inputStream = null;

		File f = new File(file);

		double size = f.length();

		System.out.println("Reading: " + file + " size = " + size);

		try {

			inputStream = new BufferedReader(new FileReader(file));

			String line = null;
			int counter = 0;

			int mostGenes = 0;
			int mostPos = 0;
			Hashtable<Integer, Hashtable<String, Gene>> mostChrom = null;

			// An extraRegion of -1 computes each gene's neighbouring positions with getRegions and
			// prints them, pausing three seconds per gene.
			if (extraRegion == -1) {

				Hashtable<String, Double> postRegion = new Hashtable<String, Double>();
				Hashtable<String, Double> preRegion = new Hashtable<String, Double>();

				getRegions(file, preRegion, postRegion);

				Enumeration<String> keys = preRegion.keys();
				System.out.println("preRegion.size() = " + preRegion.size());
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					double preLoc = preRegion.get(key);
					double postLoc = postRegion.get(key);
					System.out.println("key = " + key + "Preloc = " + preLoc + " postLoc = " + postLoc);
					try {
						java.lang.Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
			while ((line = inputStream.readLine()) != null) {

				if (counter % 100000 == 0) {
					System.out.println("Line = " + counter + " memory usage = " + timer.getMemory() + " mb"
							+ " genome.size() = " + genome.size());
				}

				// Expected cache columns: name, chromosome, integer strand, start, end, then one
				// "start-end" field per exon.
				String[] elements = line.split("\t");

				String name = elements[0];
				String chromNumber = elements[1];

				int strand = Integer.parseInt(elements[2]);
				Double start = Double.parseDouble(elements[3]);
				Double end = Double.parseDouble(elements[4]);

				ArrayList<String> exons = new ArrayList<String>();
				for (int e = 5; e < elements.length; e++) {
					exons.add(elements[e]);
				}

				Hashtable<Integer, Hashtable<String, Gene>> chrom = null;
				Gene gene = null;

				// Each Gene is sized with the current nThreads, so its per-thread counters match
				// the running threads.
				gene = new Gene(name, strand, start, end, chromNumber, nThreads, exons.size(), extraRegion);

				boolean p = false;

				gene.addExonAndIntronRegion(exons, splitsize, p, extraRegion, disregardOverlapSize);

				if (genome.get(chromNumber) != null) { // did we already add a gene located in the same chromosome
														// before
					chrom = genome.get(chromNumber);
				} else {
					chrom = new Hashtable<Integer, Hashtable<String, Gene>>();
				}

				// Genes are stored by name, so a repeated name replaces the earlier entry in
				// allGenes.
				allGenes.put(gene.geneName, gene);// store the gene into this list so all information can be
													// easily accessed

				// register the gene in every bin it spans
				int startI = (int) (gene.start / splitsize);
				// The +1 makes the loop include the end bin: start 25000 and end 41000 give bins 2
				// to 4.
				int endI = (int) (gene.end / splitsize) + 1;

				Hashtable<String, Gene> genes = null;
				for (int position = startI; position < endI; position++) {

					genes = chrom.get(position);
					if (genes != null) {
						genes.put(gene.geneName, gene);

						// This tracks the most crowded bin, but only when a gene joins a bin that
						// already existed.
						if (genes.size() > mostGenes) {
							mostGenes = genes.size();
							mostPos = position;
							mostChrom = chrom;
						}
					} else {
						genes = new Hashtable<String, Gene>();
						genes.put(gene.geneName, gene);
						chrom.put(position, genes);
					}

				}
				genome.put(chromNumber, chrom);
				counter++;
			}

			inputStream.close();

			return genome;

		} catch (IOException e1) {
			System.out.println("File:" + file + " not found");
			e1.printStackTrace();
		}

		// On a read error the genes parsed so far are returned.
		return genome;

	}

	/**
	 * Reads the cache lines, sorts the genes by end position and groups them per chromosome. It
	 * then stores the previous gene's end in preRegion and the next gene's start in postRegion.
	 * The local list allGenes hides the static field of the same name, so the static table is not
	 * touched.
	 */
	private static void getRegions(String file, Hashtable<String, Double> preRegion,
			Hashtable<String, Double> postRegion) {
		String line = null;
		ArrayList<Gene> allGenes = new ArrayList<Gene>();
		Hashtable<String, LinkedList<Gene>> chrom = new Hashtable<String, LinkedList<Gene>>();

		try {
			BufferedReader inputStream = new BufferedReader(new FileReader(file));// load the GTF file
			int l = 0;
			ArrayList<Gene> sortList = new ArrayList<Gene>();
			while ((line = inputStream.readLine()) != null) {
				l++;
				if (l % 10000 == 0) {
					System.out.println("line = " + l);
				}

				String[] elements = line.split("\t");

				String name = elements[0];
				Double start = Double.parseDouble(elements[3]);
				Double end = Double.parseDouble(elements[4]);
				String chromNumber = elements[1];
				Gene gene = new Gene(name, start, end, chromNumber);

				sortList.add(gene);

			}

			// The end difference is cast to int, so ends 500 and 300 give 200, meaning a sorts
			// after b.
			Collections.sort(sortList, new Comparator<Gene>() {
				@Override
				public int compare(Gene a, Gene b) {
					return (int) (a.end - b.end);// compares genes a and b based on their end position

				}

			});

			System.out.println("sortlist.size = " + sortList.size());
			// first place all the genes in the chromosomes
			for (int g = 0; g < sortList.size(); g++) {
				Gene gene = sortList.get(g);
				allGenes.add(gene);

				String chromNumber = gene.chrom;

				LinkedList<Gene> genesList = chrom.get(chromNumber);
				if (genesList != null) {

					// A gene is inserted before the first listed gene with a larger end.
					for (int e = 0; e < genesList.size(); e++) {

						Gene compare = genesList.get(e);
						if (compare.end > gene.end) {

							genesList.add(e, gene);
							break;
						}

					}

				} else {
					genesList = new LinkedList<Gene>();
					genesList.add(gene);
					chrom.put(chromNumber, genesList);
				}
			}

			System.out.println("allGenes.size = " + allGenes.size());

			for (int g = 0; g < allGenes.size(); g++) {
				Gene gene = allGenes.get(g);
				LinkedList<Gene> genesList = chrom.get(gene.chrom);

				// The position comes from the chromosome list while the neighbours are read from
				// allGenes.
				int index = genesList.indexOf(gene);
				if (index - 1 >= 0) {

					Gene prevGene = allGenes.get(index - 1);
					preRegion.put(gene.geneName, prevGene.end);

				}
				if (index + 1 < allGenes.size()) {
					Gene nextGene = allGenes.get(index + 1);

					postRegion.put(gene.geneName, nextGene.start);
				}

			}
			inputStream.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reformats a GTF/GFF annotation file into a file with one line per gene
	 * (or transcript) and its merged exons.
	 * 
	 * @param file
	 * @param fileName
	 */
	public static void reformatGFF(String file, String fileName) {
		reformatGFF(file, fileName, false);
	}

	/**
	 * Reads a GTF/GFF file and groups feature lines by gene name, or by transcript id in
	 * transcript mode. Each group widens its gene bounds and adds an exon per line. After merging
	 * exons it writes one line per group: key, chromosome, strand, start, end and the exons sorted
	 * by start. Gene and transcript feature lines and lines with fewer than five fields are
	 * skipped.
	 */
	public static void reformatGFF(String file, String fileName, boolean transcripts) {

		Timer timer = new Timer();

		BufferedReader inputStream = null;
		Hashtable<String, Gene> genome = new Hashtable<String, Gene>();

		System.out.println("Reading: " + file);

		try {

			inputStream = new BufferedReader(new FileReader(file));

			String line = null;

			int counter = 0;
			while ((line = inputStream.readLine()) != null) {
				counter++;
				if (counter % 100000 == 0) {
					System.out.println(counter + " GFF lines read in");
				}

				String[] elements = line.split("\t");

				// Fewer than five fields means a header or malformed line, which is skipped before
				// indexing.
				if (elements.length < 5) {
					continue;
				}

				String chrom = null;
				String strand = null;
				Double start = 0.0;
				Double end = 0.0;

				try {
					// "chr1" becomes "1"; columns 4, 5 and 7 give start, end and strand, and an
					// unparsable line is skipped.
					chrom = elements[0].replace("chr", "");
					strand = elements[6];
					start = Double.parseDouble(elements[3]);
					end = Double.parseDouble(elements[4]);

				} catch (Exception e) {
					System.out.println("Exception = " + e);
					continue;
				}

				String[] nameElements = elements[8].split(" ");
				String name = "";
				String exon = null;
				String transcriptName = null;
				// Feature types containing "gene" or "transcript" are skipped so that only
				// sub-features add exons. With miRNA or lincRNA set, only lines whose source
				// column contains that word are kept.
				if (elements[2].contains("gene") == true || elements[2].contains("transcript") == true
						|| (elements[1].contains("miRNA") == false && miRNA == true)
						|| (elements[1].contains("lincRNA") == false && lincRNA == true)) {
					continue;

				}

				// Each attribute token is tested in turn, and a later match overwrites name. For
				// `gene_id "G1";` the following token loses its quotes and semicolon, giving G1.
				for (int e = 0; e < nameElements.length; e++) {

					// gene_id must be followed by another token, because the value is read from
					// the next element.
					if (nameElements[e].contains("gene_id") == true) {
						name = nameElements[e + 1].replace("\"", "").replace(";", "");

					} else if (line.contains("GeneID:") == true && line.contains("Genbank") == true) {
						name = line.split("GeneID:")[1].split(",Genbank")[0];

					} else if (line.contains("GeneID:") == true && line.contains(";") == true) {
						name = line.split("GeneID:")[1].split(";")[0];
					} else if ((elements[8].toLowerCase().contains("gene_id") == false && nameElements[e].contains("ID=") == true)) {
						// Example: "ID=abc;Name=x" gives "abc"; this applies only when the
						// attributes contain no gene_id.
						name = nameElements[e].replaceAll(".*ID=", "").replaceAll(";.*", "");
					} else if (nameElements[e].contains("transcript_id") == true && transcripts == true) {
						transcriptName = nameElements[e + 1].replace("\"", "").replace(";", "");
					} else if (line.contains("bmy") == true) {
						if (nameElements[e].contains("ID=") == true && nameElements[e].contains("T0:") == true) {
							name = nameElements[e].replaceAll(".*ID=", "").replaceAll("T0.*", "T0");
						}

						if (nameElements[e].contains("Target=") == true) {
							name = nameElements[e].replaceAll(".*Target=", "").replaceAll(" .*", "");

						}

						if (name != null) {
							if (name.contains("bmy") == false && name.contains("sp|") == false
									&& name.toUpperCase().compareTo(name) != 0) {
								name = null;
								break;
							}
						}

					}
					// A null name stops the token scan, and the check below then skips the line.
					if (name == null) {
						break;
					}
				}

				if (name == null) {
					continue; // this line is not in a format we can understand
				}

				String getName = null;
				// In transcript mode lines are grouped by transcript id, so lines without one are
				// skipped, while geneName still records the gene.
				if (transcripts == true) {
					getName = transcriptName;
				} else {
					getName = name;
				}

				if (getName == null) {
					continue; // this line is not in a format we can understand
				}
				if (genome.get(getName) != null) {

					// Bounds only widen; a gene at 1000–2000 that gets an exon at 2500–2600
					// becomes 1000–2600.
					Gene gene = genome.get(getName);

					if (gene.start > start) {
						gene.start = start;
					}
					if (gene.end < end) {
						gene.end = end;
					}

					gene.addExon(start, end);

				} else { // gene does not exist yet
					Gene gene = new Gene(start, end, chrom);

					// "-" gives -1, "+" gives 1, and anything else, such as ".", gives 0.
					int direction = 0;
					if (strand.contains("-") == true) {
						direction = -1;
					}
					if (strand.contains("+") == true) {
						direction = 1;
					}

					gene.strand = direction;
					gene.geneName = name;
					gene.transcriptName = transcriptName;

					genome.put(getName, gene);

					gene.addExon(start, end);
				}
			}

			Enumeration<String> keys = genome.keys();
			String key = null;

			// Whole numbers print without a decimal point, e.g. 1500.0 prints as "1500".
			String format = "#.#"; // allows printing of non-zero digits after the decimal place

			DecimalFormat myFormatter = new DecimalFormat(format);

			BufferedWriter outputStream = null;
			try {

				outputStream = new BufferedWriter(new FileWriter(fileName));

				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					Gene gene = genome.get(key);

					// Exons are merged before they are read for output.
					gene.mergeExons();

					line = key + "\t" + gene.chrom + "\t" + gene.strand + "\t" + myFormatter.format(gene.start) + "\t"
							+ myFormatter.format(gene.end);

					ArrayList<Double[]> exonsToBeSorted = new ArrayList<Double[]>();

					Enumeration<String> exonKeys = gene.exons.keys();
					while (exonKeys.hasMoreElements()) {
						String exonKey = exonKeys.nextElement();
						Double[] exon = gene.exons.get(exonKey);
						exonsToBeSorted.add(exon);
					}

					// Exons are ordered by start so the written list runs along the chromosome.
					Collections.sort(exonsToBeSorted, new Comparator<Double[]>() {
						@Override
						public int compare(Double[] one, Double[] two) {
							if (one[0] - two[0] > 0) {
								return 1;
							} else if (one[0] - two[0] < 0) {
								return -1;
							} else {
								return 0;
							}
						}
					});

					for (int r = 0; r < exonsToBeSorted.size(); r++) {
						Double[] exon = exonsToBeSorted.get(r);
						// Exon bounds use Double's default text, e.g. "1200.0-1350.0".
						line += "\t" + exon[0] + "-" + exon[1];
					}
					line += "\n";
					outputStream.write(line);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			System.out.println("File written to: " + fileName);
			timer.print();

		} catch (IOException e1) {
			System.out.println("File:" + file + "not found");
			e1.printStackTrace();
		}
		// Only transcript mode publishes its table, which transcriptVSexons later reads from
		// allTranscripts.
		if (transcripts == true) {
			allTranscripts = genome;
		}

	}

	public void parseSamLine() {

	}

	/**
	 * Scans a SAM text file and copies the records that lie on chromReg and overlap
	 * regStart–regEnd to writeName, then prints how many were copied.
	 */
	private static void checkRegion(String fileName, double regStart, double regEnd, String chromReg, String writeName) {

		BufferedReader inputStream = null;

		int pCalls = 0;
		try {

			inputStream = new BufferedReader(new FileReader(fileName));

			BufferedWriter outputStream = null;

			outputStream = new BufferedWriter(new FileWriter(writeName));

			String line = null;
			int counter = 0;

			while ((line = inputStream.readLine()) != null) {
				counter++;
				if (counter % 1000000 == 0) {
					System.out.println(counter + " Sam lines counted");
				}

				String[] elements = line.split("\t");

				// Records need at least 12 fields and a CIGAR field of at least two characters.
				if (elements.length < 12 || elements[5].length() < 2) {
					// line too short to contain a mapping
					continue;
				}
				String chrom = elements[2].replace("chr", "");
				Double start = 0.0;
				Double end = 0.0;
				Double direction = 0.0;
				try {
					direction = Double.parseDouble(elements[8]);
					start = Double.parseDouble(elements[3]);
					// The end is estimated as POS plus the sequence length, e.g. POS 990 with a
					// 100-base sequence ends at 1090.
					end = start + elements[9].length();

				} catch (Exception e) {
					System.out.println("Exception= " + e);
					continue;
				}

				if (start == 0 && end == 0) {
					continue;
				}
				if (chrom.compareToIgnoreCase(chromReg) != 0) {
					continue;
				}

				// Comparisons are strict. For region 1000–2000, a read from 990 to 1090 is written
				// because its end lies inside.
				if (start > regStart && start < regEnd || end > regStart && end < regEnd || start < regStart && end > regEnd) {

					pCalls++;
					outputStream.write(line + "\n");
				}

			}
		} catch (IOException e1) {
			System.out.println("File:" + fileName + " not found");
			e1.printStackTrace();
		}
		System.out.println("pCallst = " + pCalls);

		return;
	}

}
