/*
 * Counts SAM alignment lines against a gene annotation, as one worker thread of a batch.
 * setParameters must be called before the thread starts. Then run times count() and stores the
 * elapsed time. count walks its lines and pairs a read with the next line when the two read names
 * match. It works out the strand, drops non-primary, QC-failed and low-quality reads, and hands
 * each read or pair to addCountPaired. That method turns each mate's CIGAR into reference
 * intervals, finds genes through the chromosome → bucket → gene table, and measures overlap with
 * exons and introns. addTogenes then adds the read to the feature with the largest overlap, or
 * spreads it over tied features. All per-read scratch state lives in obs, so each instance handles
 * one line at a time.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Counters live in arrays indexed by threadID, so several instances can add into the same Gene
 * objects without sharing a slot. The warnings table and the lineMemoryWrite flags are not split
 * this way.
 */
public class FastSeqThread extends Thread {
	// DEBUGGING //////////////
	String printGene = "ENSG00000106331asfd";
	String printReadsToGene = "ENSG00000237973sdf";
	Gene specialGene = null;

	/**
	 * Turns on tracing for the current line. count resets it from printStuff for every line unless
	 * the line contains the marker string checked there.
	 */
	boolean print = false;
	boolean printStuff = false;
	boolean debug = false;
	boolean report = false;
	/**
	 * When true, the last tab field of each line is read as an HTSeq-style tag, and htSeqReport
	 * prints reads whose chosen gene differs from it.
	 */
	boolean compareHTseq = false;
	/**
	 * When true, findMatches counts only intervals lying wholly inside a feature; partial and
	 * covering overlaps are ignored.
	 */
	boolean fullOverlapOnly = false;
	/**
	 * When true, addToMatches stores a fixed size instead of summed overlaps, and addTogenes never
	 * builds the two-mate sums.
	 */
	boolean disregardOverlapSize = false;
	boolean exonOverIntron = true; // count intron matches for reads without any exon match
	boolean beSmart = true; // resolve reads whose mates map to different introns of one gene
	/**
	 * Tie table left by the type-2 (intron gene) pass of the current read. A type-4 pass that
	 * resolves the read within one gene undoes the intron counts of these genes.
	 */
	Hashtable<String, Hashtable<String, Integer>> intronAmbiGeneCorrection = null;
	/**
	 * Gene chosen uniquely by the type-2 pass of the current read. addToExons undoes its intron
	 * count when the type-4 pass adjusts the read.
	 */
	Gene intronGeneCorrection = null;
	private boolean strandSpecific = false;
	/**
	 * Minimum MAPQ (SAM column 5). A read below it is replaced by its mate or rejected in
	 * qualityFail.
	 */
	private double qualityMinimum;
	/**
	 * Per-thread count of reads rejected because neither the read nor a usable mate reaches
	 * qualityMinimum.
	 */
	private Integer[] threadNToLowQuality;
	/**
	 * When set, each read counted at gene level is written out with its gene name, tied names
	 * joined by "+", or "no_gene".
	 */
	BufferedWriter lineWriter = null;
	/**
	 * Only allocated when report is true; count's report loop relies on that.
	 */
	ArrayList<String[]> reportList;
	double[] stepTime;
	/**
	 * Shared array in which run stores this thread's elapsed counting time at index threadID.
	 */
	double[] runTime;
	int threadID;

	/**
	 * Batch of raw SAM lines. A null entry ends the batch early.
	 */
	String[] lines = null;
	/**
	 * False while counting, true once run has finished count().
	 */
	boolean waiting = false;
	/**
	 * Indexed [buffer][thread][slot]. Two buffers alternate, and putInBuffer parks split lines of
	 * unpaired spliced reads in them.
	 */
	String[][][][] lineMemory = null;
	int lineMemoryMax;
	/**
	 * Indexed [buffer][thread]: the next free slot for this thread in each of the two buffers.
	 */
	int[][] lineWriterPos = null;
	/**
	 * Index 0 selects buffer 1 when true and buffer 0 when false. putInBuffer flips it and sets
	 * index 2 once a buffer is full.
	 */
	boolean[] lineMemoryWrite = null;
	/**
	 * When true, a paired read whose mate is not on the next line gets a mate built from its own
	 * fields instead of being buffered.
	 */
	boolean special = false;
	/**
	 * When true, unpaired spliced reads are skipped without being buffered.
	 */
	boolean alreadySorted = false;
	/**
	 * Bucket width used to turn a position into a genome bucket index, e.g. 1000 maps position
	 * 1500 to bucket 1.
	 */
	public int splitsize;
	/**
	 * Per-thread count of reads spread over tied features by addToExons.
	 */
	Integer[] multimaps;
	/**
	 * Chromosome name (with any "chr" removed) → bucket index → gene name → Gene.
	 */
	Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome;
	/**
	 * Warning message → number of times it was raised.
	 */
	Hashtable<String, Integer> warnings;
	Timer timer;
	double rTS;

	/**
	 * Reusable per-read scratch tables and values. They are cleared or overwritten for each line,
	 * so results stay valid only until the next read.
	 */
	FastSeqThreadObjects obs = new FastSeqThreadObjects();

	/**
	 * Per-thread number of reads seen. Incremented for every counted or rejected read, and
	 * decremented by subtraction passes.
	 */
	private long[] totalReads;
	/**
	 * Per thread: [0] sum of fragment lengths, [1] their number, [2] sum of squares, so the mean
	 * and variance can be derived later.
	 */
	double[][] avgReadSize;
	/**
	 * Fragment lengths at or above this limit are left out of avgReadSize.
	 */
	int maxReadSizeForCalcAverage;

	double startTime = 0;
	int standardCIGAR = -1; // match length - 1 of a plain '<n>M' CIGAR, -1 until known

	/**
	 * Keeps its own Timer for run's measurement; the passed timer only seeds rTS.
	 */
	public FastSeqThread(int threadID, double[] runTime, Timer timer) {
		this.timer = new Timer();
		this.rTS = timer.getTime();
		this.threadID = threadID;
		this.runTime = runTime;
	}

	/**
	 * Runs count() and stores how long it took at runTime[threadID]. It flips waiting to true once
	 * done.
	 */
	public void run() {
		this.waiting = false;
		Double start = timer.getTime();
		count();
		Double end = timer.getTime();
		Double runTime = end - start;
		this.runTime[threadID] = runTime;
		waiting = true;
	}

	/**
	 * Copies the batch and shared tables into the thread. It must precede start(), because count
	 * reads lines, genome and the counter arrays without checks. reportList is only created when
	 * report is true. The linesSplit argument is not kept.
	 */
	public void setParameters(String[] lines, String[][] linesSplit, int splitsize,
			Hashtable<String, Hashtable<Integer, Hashtable<String, Gene>>> genome, Integer[] multimaps,
			Hashtable<String, Integer> warnings, boolean report, boolean strandSpecific, boolean fullOverlapOnly,
			double qualityMinimum, Integer[] threadNToLowQuality, BufferedWriter lineWriter,
			boolean disregardOverlapSize, long[] totalReads, String[][][][] lineMemory, int lineMemoryMax,
			int[][] lineWriterPos, boolean[] lineMemoryWrite, boolean special, boolean alreadySorted,
			double[][] avgReadSize, int maxReadSizeForCalcAverage, boolean exonOverIntron, boolean beSmart) {
		this.waiting = false;

		this.strandSpecific = strandSpecific;
		this.fullOverlapOnly = fullOverlapOnly;
		this.lines = lines;

		this.splitsize = splitsize;
		this.genome = genome;
		this.warnings = warnings;

		this.multimaps = multimaps;

		this.qualityMinimum = qualityMinimum;
		this.disregardOverlapSize = disregardOverlapSize;

		this.threadNToLowQuality = threadNToLowQuality;
		if (report) {
			reportList = new ArrayList<String[]>();
		}
		this.report = report;
		this.lineWriter = lineWriter;
		this.totalReads = totalReads;

		this.lineMemory = lineMemory;
		this.lineMemoryMax = lineMemoryMax;
		this.lineWriterPos = lineWriterPos;
		this.lineMemoryWrite = lineMemoryWrite;
		this.special = special;
		this.alreadySorted = alreadySorted;
		this.avgReadSize = avgReadSize;
		this.maxReadSizeForCalcAverage = maxReadSizeForCalcAverage;
		this.exonOverIntron = exonOverIntron;
		this.beSmart = beSmart;

	}

	/**
	 * Processes lines in order. obs.l is the loop index and is also advanced inside the loop when
	 * the next line is taken as the mate, so a pair uses two lines. Each read ends in
	 * addCountPaired, in a rejection, or in the buffer for spliced reads whose mate is elsewhere.
	 */
	public void count() {
		int totalLines = lines.length;

		for (obs.l = 0; obs.l < totalLines; obs.l++) {
			// Per-read state is reset here so that a start, mate or strand from the previous read
			// cannot leak into this one.
			boolean shouldBePaired = false;
			obs.mapped.clear();
			obs.start = -1;
			obs.nextStart = -1;
			obs.strand = 0;
			obs.paired = false;
			obs.nextEles = null;
			if (lines != null) {
				obs.line = lines[obs.l];
				if (obs.line != null) {
					if (obs.line.contains("SRR869308.1150asdf")) {
						print = true;
						System.out.println("Print = true");
					} else {
						print = printStuff;
					}
					obs.elements = obs.line.split("\t");
					// The following line is read ahead as a possible mate; it is compared by read
					// name below.
					obs.nextLine = lines[obs.l + 1];

				} else {
					break;
				}
			}
			// Lines with fewer than six fields have no CIGAR column and are skipped silently. A
			// CIGAR of one character, such as "*", is skipped with a warning.
			if (obs.elements.length >= 6) {
				if (obs.elements[5].length() < 2) {
					addWarning(warnings, "Cigar sequence shorter then 2 characters, line is skipped");
					continue;
				}
			} else {
				continue;
			}
			try {
				obs.flag = Integer.parseInt(obs.elements[1]);
				// Strand is -1 when this is mate 1 and reverse-mapped (16 with 64), mate 2 whose
				// mate is reverse-mapped (32 with 128), or an unpaired reverse read (16 without 1);
				// anything else gets +1. Both mates of a fragment therefore get the same value.
				if (((obs.flag & 16) != 0 && (obs.flag & 64) != 0) || ((obs.flag & 32) != 0 && (obs.flag & 128) != 0)
						|| ((obs.flag & 16) != 0 && (obs.flag & 1) == 0)) {
					obs.strand = -1;
				} else {
					obs.strand = 1;
				}

				// SAM flag 256 marks a secondary alignment and 512 a QC failure. Both are checked
				// after the strand is set, so the strand is never used for these lines.
				if ((obs.flag & 256) != 0) {
					addWarning(warnings, "Non-primary alignment is found and skipped");
					continue;
				}
				if ((obs.flag & 512) != 0) {
					addWarning(warnings, "Read did not pass quality controls and skipped");
					continue;
				}
				obs.CIGAR1 = obs.elements[5];

				// Flag bit 1 means the read was sequenced as part of a pair.
				shouldBePaired = (obs.flag & 1) != 0;

				// nextEles is null at this point for every line, so this branch runs only when a
				// next line exists.
				if (obs.nextEles != null || obs.nextLine != null) {
					if (obs.nextLine != null) {
						obs.nextEles = obs.nextLine.split("\t");
					}

					obs.nextFlag = Integer.parseInt(obs.nextEles[1]);

					// Equal read names make the next line the mate. Its CIGAR, position and MAPQ
					// are taken, and obs.l++ consumes it. A mate below qualityMinimum unpairs the
					// read, but the mate line is still consumed and not counted on its own.
					if (obs.nextEles[0].compareTo(obs.elements[0]) == 0) {
						obs.paired = true;
						obs.CIGAR2 = obs.nextEles[5];
						obs.nextStart = Double.parseDouble(obs.nextEles[3]);
						obs.nextQual = Double.parseDouble(obs.nextEles[4]);
						if (obs.nextQual < qualityMinimum) {
							shouldBePaired = false;
							obs.paired = false;
						}

						// From here obs.flag holds the mate's flag, which the 128 checks further
						// down then see.
						obs.flag = Integer.parseInt(obs.nextEles[1]);
						// The unpaired-reverse case is left out because this line is by definition
						// half of a pair.
						if (((obs.flag & 16) != 0 && (obs.flag & 64) != 0)
								|| ((obs.flag & 32) != 0 && (obs.flag & 128) != 0)) {
							obs.strand2 = -1;
						} else {
							obs.strand2 = 1;
						}

						obs.l++;
					}

					// A non-primary or QC-failed next line unpairs the read; if it was the mate,
					// it has already been consumed.
					if ((obs.nextFlag & 256) != 0) {
						addWarning(warnings, "Non-primary alignment is found and skipped");
						obs.paired = false;
					}
					if ((obs.nextFlag & 512) != 0) {
						addWarning(warnings, "Read did not pass quality controls and skipped");
						obs.paired = false;
					}

					// "chr" is removed so that "chr1" and "1" key the same genome entry.
					obs.nextChrom = obs.nextEles[2].replace("chr", "");
				}

				obs.chrom = obs.elements[2].replace("chr", "");
				if (compareHTseq) {
					// Takes the part after the last ':' of the last field, e.g. "XF:Z:GENE1" gives
					// "GENE1".
					obs.HTseqEles = obs.elements[obs.elements.length - 1].split(":");
					obs.HTseq = obs.HTseqEles[obs.HTseqEles.length - 1];
					if (print) {
						System.out.println("line = " + obs.line);
						System.out.println("nextline = " + obs.nextLine);
						System.out.println("HTSEQGene = " + obs.HTseq);
					}
				}

				obs.start = Double.parseDouble(obs.elements[3]);

				obs.qual = Double.parseDouble(obs.elements[4]);
			} catch (Exception e) {
				System.out.println(
						"The following line is ignored/skipped, because it is not a Sam line conform standard format:"
								+ obs.line);
				continue;
			}

			if (shouldBePaired) {
				// PNEXT (column 8) gives the mate's position, which getFragmentLength uses to add
				// to the fragment-length statistics.
				obs.partnerStart = Double.parseDouble(obs.elements[7]);
				getFragmentLength();

				if (special) {
					if (obs.paired) {
						pairedChecks();
						if (qualityFail()) {
							continue;
						}
						addCountPaired(obs.regionGenes, obs.start, obs.nextStart, splitsize, threadID, print,
								obs.line, obs.nextLine, obs.paired, obs.strand, obs.strand2);
						continue;
					} else {
						// Flag 128 marks the second mate. Its mate is built from this read:
						// position from PNEXT, CIGAR as this read's total length in plain M. The
						// pair is counted once with the real CIGAR, then counted again with both
						// CIGARs plain and substract=true. That second pass decrements every
						// counter it touches, including totalReads.
						if ((obs.flag & 128) != 0) {
							obs.CIGAR2 = getMatchLength(obs.CIGAR1);
							obs.nextEles = new String[5];
							obs.nextEles[0] = obs.elements[0];
							obs.nextEles[1] = obs.elements[1];
							obs.nextEles[2] = obs.elements[2];
							obs.nextChrom = obs.chrom;
							obs.strand2 = obs.strand;
							obs.nextEles[3] = obs.elements[7];
							obs.nextEles[4] = obs.elements[4];
							obs.nextQual = obs.qual; // the copied mate has this read's quality
							obs.nextStart = obs.partnerStart;

							pairedChecks();
							if (qualityFail()) {
								continue;
							}

							addCountPaired(obs.regionGenes, obs.start, obs.nextStart, splitsize, threadID, print,
									obs.line, obs.nextLine, obs.paired, obs.strand, obs.strand2);

							obs.paired = true;
							obs.CIGAR1 = getMatchLength(obs.CIGAR1);
							addCountPaired(obs.regionGenes, obs.start, obs.nextStart, splitsize, threadID, print,
									obs.line, obs.nextLine, obs.paired, obs.strand, obs.strand2, true);

							continue;
						} else {
							// A lone first mate gets a copy of itself at PNEXT as its mate. The
							// copy has a plain-M CIGAR of this read's length, the same strand and
							// the same quality.
							obs.paired = true;
							obs.CIGAR2 = getMatchLength(obs.CIGAR1);
							obs.nextEles = new String[6];
							obs.nextEles[0] = obs.elements[0];
							obs.nextEles[1] = obs.elements[1];
							obs.nextEles[2] = obs.elements[2];
							obs.nextChrom = obs.chrom;
							obs.strand2 = obs.strand;
							obs.nextEles[3] = obs.elements[7];
							obs.nextEles[4] = obs.elements[4];
							obs.nextQual = obs.qual; // the copied mate has this read's quality
							obs.nextEles[5] = obs.elements[5];
							obs.nextStart = obs.partnerStart;
							pairedChecks();

							if (qualityFail()) {
								continue;
							}

							addCountPaired(obs.regionGenes, obs.start, obs.nextStart, splitsize, threadID, print,
									obs.line, obs.nextLine, obs.paired, obs.strand, obs.strand2);
							continue;
						}

					}
				}
				if (!obs.paired) {
					addWarning(warnings,
							"A read claims to be part of a pair but its partner is not present in the previous or next line in the sam file. The tool will take extra time, since it will require extra steps for accurate counting. The tool will assume each read indeed has a mate (basically assuming this file is not erroneous)");

					if (qualityMinimum != 0) {
						addWarning(warnings,
								"A read claims to be part of a pair but its partner is not present in the previous or next line in the sam file. The tool will take extra time, since it will require extra steps for accurate counting. The tool will assume mates have the same quality scores as their partner");
					}
					// Removing every "<n>M" run leaves text only for CIGARs with other operations.
					// For example, "50M100N50M" leaves "100N" and goes to the buffer, unless
					// alreadySorted. "100M" leaves "" and is handled below.
					if (obs.elements[5].replaceAll("[0-9]+[M]", "").length() > 0) {
						if ((obs.flag & 128) != 0) {
							if (!alreadySorted) {
								putInBuffer(obs.elements);
							}
						} else {
							if (!alreadySorted) {
								putInBuffer(obs.elements);
							}
						}
						continue;

					} else {
						// A plain second mate is dropped. Its first mate already counted a copy of
						// it at its own PNEXT.
						if ((obs.flag & 128) != 0) {
							continue;
						} else {
							obs.paired = true;
							obs.CIGAR2 = obs.CIGAR1;
							obs.nextEles = new String[6];
							obs.nextEles[0] = obs.elements[0];
							obs.nextEles[1] = obs.elements[1];
							obs.nextEles[2] = obs.elements[2];

							obs.strand2 = obs.strand;
							obs.nextEles[3] = obs.elements[7];
							obs.nextEles[4] = obs.elements[4];
							obs.nextQual = obs.qual; // the copied mate has this read's quality
							obs.nextEles[5] = obs.elements[5];
							obs.nextStart = obs.partnerStart;
						}
					}
				}
			}

			// Reached by single-end reads, matched pairs, and plain lone first mates whose mate
			// was copied above.
			pairedChecks();
			if (qualityFail()) {
				continue;
			}
			if (print) {
				System.out.println("REGION GENES =" + obs.regionGenes);
			}
			addCountPaired(obs.regionGenes, obs.start, obs.nextStart, splitsize, threadID, print, obs.line,
					obs.nextLine, obs.paired, obs.strand, obs.strand2);

		}

		// Prints each recorded assignment, pausing one second per entry.
		if (report) {
			for (int i = 0; i < reportList.size(); i++) {
				String[] reportLine = reportList.get(i);
				System.out.println(reportLine[1] + " paired =" + reportLine[2]);
				System.out.println(reportLine[0]);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					System.out.println("Exception in report");
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Stores obs.elements, which is the argument at every call site, in the buffer chosen by
	 * lineMemoryWrite[0] at this thread's slot. The split array is stored by reference, which
	 * holds because each line gets a fresh array from split. With lineMemoryMax 1000, the 999th
	 * store flips the buffer and raises flag 2. The slot counter is not reset here.
	 */
	private void putInBuffer(String[] elements) {
		int field = 0;
		if (lineMemoryWrite[0]) {
			field = 1;
		}
		lineMemory[field][threadID][lineWriterPos[field][threadID]] = obs.elements;
		lineWriterPos[field][threadID]++;
		if (lineWriterPos[field][threadID] == lineMemoryMax - 1) {
			if (lineMemoryWrite[0]) {
				lineMemoryWrite[0] = false;
			} else {
				lineMemoryWrite[0] = true;
			}
			lineMemoryWrite[2] = true; // sortMemory
		}
	}

	private int getMatchLength(String CIGAR1, boolean TEMP) {
		int matchLength = 0;
		try {
			String matchPart = CIGAR1.replaceAll("[0-9]+[PDN]", "");
			String[] sizes = matchPart.split("[SIM]");
			int total = 0;
			for (int i = 0; i < sizes.length; i++) {
				total += Integer.parseInt(sizes[i]);
			}
			matchLength = total;
		} catch (Exception e) {
			addWarning(warnings, "Unexpected letter found in CIGAR sequence: " + CIGAR1);
		}
		return matchLength;
	}

	/**
	 * Same sum as the int overload, written as a plain CIGAR, e.g. "5S95M" gives "100M". It
	 * returns "" when parsing fails.
	 */
	private String getMatchLength(String CIGAR1) {
		String matchLength = "";
		try {
			String matchPart = CIGAR1.replaceAll("[0-9]+[PDN]", "");
			String[] sizes = matchPart.split("[SIM]");
			int total = 0;
			for (int i = 0; i < sizes.length; i++) {
				total += Integer.parseInt(sizes[i]);
			}
			matchLength = total + "M";
		} catch (Exception e) {
			addWarning(warnings, "Unexpected letter found in CIGAR sequence: " + CIGAR1);
		}
		return matchLength;
	}

	/**
	 * A low-quality read with a usable mate is replaced by the mate (start, quality, CIGAR,
	 * strand) and then treated as unpaired; one whose mate is low too is rejected. obs.chrom is
	 * kept. Every rejection still counts toward totalReads.
	 */
	private boolean qualityFail() {
		// Example with qualityMinimum 10: a read at MAPQ 5 whose mate has 30 is replaced by the
		// mate, while a read at 5 whose mate has 8, or a read with no mate, is rejected.
		if ((obs.qual < qualityMinimum) && (!obs.paired || obs.nextQual < qualityMinimum)) {
			threadNToLowQuality[threadID]++;
			totalReads[threadID]++;
			return true;

		} else if ((obs.qual < qualityMinimum) && (obs.paired)) {
			obs.start = obs.nextStart;
			obs.qual = obs.nextQual;
			obs.CIGAR1 = obs.CIGAR2;
			obs.strand = obs.strand2;

			obs.paired = false;
		}
		// Reads on chromosomes absent from genome are rejected, since getRegionGenes would have no
		// bucket table to read.
		if (genome.get(obs.chrom) == null) {
			totalReads[threadID]++;
			addWarning(warnings, "chromosome: " + obs.chrom + " not found in GTF file, skipping this alignment");
			return true;
		}
		// A start still at its reset value of -1 means no position was parsed for this read.
		if (obs.start == -1) {
			addWarning(warnings, "start is -1; line skipped: ");
			totalReads[threadID]++;
			return true;
		}
		return false;
	}

	private void pairedChecks() {
		// Both mates of a proper pair get the same strand value from count's flag rules, so a
		// difference here is reported.
		if (obs.paired && (obs.strand2 != obs.strand)) {
			System.out.println("obs.line = " + obs.line + " obs.strand =" + obs.strand + " obs.strand2 = " + obs.strand2);
			System.out.println("obs.nextLine = " + obs.nextLine);
			addWarning(warnings, "2 reads of the same pair are mapping to opposite strands");
		}
	}

	/**
	 * genome maps chromosome to bucket (position / splitsize) to genes. Example: splitsize 1000,
	 * start 1500, end 3200 covers buckets 1, 2 and 3. With strandSpecific, genes on the other
	 * strand are removed; a read strand of 0 keeps all genes, and a gene strand of 0 is kept for any read.
	 */
	private void getRegionGenes(double start, double end, int strand) {
		obs.startSeg = (int) (start / splitsize);
		obs.endSeg = (int) (end / splitsize);
		obs.chromHash = genome.get(obs.chrom);
		// regionGenes is shared scratch that is cleared on each call; addCountPaired copies it
		// into saveGenes before the next interval.
		obs.regionGenes.clear();

		for (obs.s = obs.startSeg; obs.s <= obs.endSeg; obs.s++) {
			if (obs.chromHash.get(obs.s) != null) {
				// Genes are keyed by name, so a gene stored in several buckets appears once.
				obs.regionGenes.putAll(obs.chromHash.get(obs.s));
				if (print) {
					System.out.println("s = " + obs.s + " chromHash.get(s) = " + obs.chromHash.get(obs.s) + "endseg = "
							+ obs.endSeg + " start = " + start);
				}
			} else {
				if (print) {
					System.out.println("No gene in this region of the genome");
				}
			}
		}

		if (strandSpecific) {
			Enumeration<String> regGenKeys = obs.regionGenes.keys();
			while (regGenKeys.hasMoreElements()) {
				String regGenKey = regGenKeys.nextElement();
				Gene gen = obs.regionGenes.get(regGenKey);
				// The strand filter only applies in strand-specific mode. The two warnings below
				// are added once per gene examined, so their counts grow with the number of genes
				// near the read.
				if ((gen.strand != strand && (strand != 0) && (gen.strand != 0))) {
					obs.regionGenes.remove(regGenKey);
				}
				if (strand == 0) {
					addWarning(warnings,
							"read strand direction is unclear (in .sam file), read is considered to be on either strand (GeneCounter default option)");
				}
				if (gen.strand == 0) {
					addWarning(warnings,
							"gene strand direction is unclear (in .gtf file), gene is considered to be on either strand (GeneCounter default option)");
				}
			}
		}

	}

	private String[] split(String line, String[] array) {
		return array;
	}

	private void runTime(int i) {
		// Adds the nanoseconds since rTS to stepTime[i] and restarts the clock.
		obs.difference = System.nanoTime() - this.rTS;
		stepTime[i] += obs.difference;
		this.rTS = System.nanoTime();
	}

	private Hashtable<String, Double[]> mergeExonOrIntrons(Double start, Double end, int splitsize,
			Hashtable<Integer, Hashtable<String, Double[]>> region, boolean print) {
		// Only the buckets holding start and end are merged. For example, splitsize 1000, start
		// 1500 and end 2100 read buckets 1 and 2. The result is the reused obs.output, so the
		// caller must finish with it before the next call.
		obs.output.clear();
		int startSeg1 = (int) (start / splitsize);
		int endSeg1 = (int) (end / splitsize);
		if (print) {
			System.out.println("startSeg1 = " + startSeg1);
		}
		if (print && region.get(startSeg1) != null) {
			System.out.println(" exons = " + region.get(startSeg1).size());
		}
		if (print) {
			System.out.println("endSeg1 = " + endSeg1);
		}
		if (region.get(startSeg1) != null) {
			obs.output.putAll(region.get(startSeg1));
		}
		if (region.get(endSeg1) != null) {
			obs.output.putAll(region.get(endSeg1));
		}
		if (print) {
			System.out.println("exonOutputSize = " + obs.output.size());
		}
		return obs.output;
	}

	/**
	 * Turns a CIGAR at a 1-based start into inclusive reference intervals, one per M block.
	 * Example: "10S50M100N40M" at 1000 strips the soft clip, gives [1000, 1049], skips 100 bases,
	 * and gives [1150, 1189]. The result is the reused obs.intervals, so a second call clears the
	 * first result. It returns null when a number cannot be parsed; callers warn and skip that
	 * mate.
	 */
	private ArrayList<double[]> getRegCIGAR(Double start, String CIGAR1) {
		if (obs.intervals == null) {
			obs.intervals = new ArrayList<double[]>();
		} else {
			obs.intervals.clear();
		}
		// Once standardCIGAR is known, any plain CIGAR becomes one interval without reading its
		// number. For example, with 99, "100M" at 500 gives [500, 599].
		if (CIGAR1.matches("[0-9]+[M]") && standardCIGAR != -1) {
			double[] interval = new double[2];
			interval[0] = start;
			interval[1] = start + standardCIGAR;
			obs.intervals.add(interval);
			return obs.intervals;
		} else {
			// I, P and S runs are removed because they do not move along the reference.
			CIGAR1 = CIGAR1.replaceAll("[0-9]+[IPS]", "");
		}
		String[] eles = CIGAR1.split("[M]");
		for (int e = 0; e < eles.length; e++) {

			// D and N lengths in front of an M block shift start forward; the last number is the
			// block length.
			String[] add = eles[e].split("[DN]");
			double end = 0;
			try {
				for (int a = 0; a < add.length - 1; a++) {

					start += Integer.parseInt(add[a]);

				}
				end = start + Integer.parseInt(add[add.length - 1]);

			} catch (Exception exception) {
				System.out.println("Unrecognised letter in the CIGAR sequence");
				return null;
			}
			double[] interval = new double[2];
			interval[0] = start;
			interval[1] = end - 1;
			if (!(e == (eles.length - 1) && e > 0 && eles[e].contains("S"))) {
				obs.intervals.add(interval);
				if (print) {
					System.out.println("interval[0] = " + interval[0] + " interval[1] =  " + interval[1]);
				}
			}
			start = end;
		}
		// Caches the match length minus one from the first plain CIGAR that passes through the
		// full parse.
		if (standardCIGAR == -1 && CIGAR1.matches("[0-9]+[M]")) {
			standardCIGAR = (getMatchLength(obs.CIGAR1, true) - 1);
		}
		return obs.intervals;

	}

	/**
	 * Estimates the fragment span from the earlier start to the later start plus standardCIGAR.
	 * Example: starts 1000 and 1200 with standardCIGAR 99 give end 1299 and size 299. Only sizes
	 * above 0 and below maxReadSizeForCalcAverage enter the statistics. standardCIGAR is seeded
	 * here from the current CIGAR when still unknown.
	 */
	private void getFragmentLength() {
		double start = obs.start;
		double secondStart = obs.partnerStart;
		double end = 0;

		if (standardCIGAR == -1) {
			standardCIGAR = (getMatchLength(obs.CIGAR1, true) - 1);
		}

		if (start > secondStart) {
			end = standardCIGAR + start;
			start = secondStart;
		} else {
			end = standardCIGAR + secondStart;
		}
		double readSize = end - start;

		if (readSize < maxReadSizeForCalcAverage) {
			if (readSize > 0) {

				avgReadSize[0][threadID] += readSize;
				avgReadSize[1][threadID]++;
				avgReadSize[2][threadID] += readSize * readSize;
			}
		}

	}

	/**
	 * Chooses where a read goes from two tables: feature overlaps of mate 1 (matchesFR) and of
	 * mate 2. Key "g" stands for the whole gene and goes to allCount; other keys go to
	 * allMultiCount at Gene.toInt(key). arrayNames[0] names the unique counter, and [1] and [2]
	 * the tie counters used by addToExons. type is 1 gene-exon, 3 exon, 2 intron-gene or 4 intron,
	 * as passed by addCountPaired.
	 */
	private void addTogenes(Hashtable<String, Hashtable<String, Integer>> matchesFR,
			Hashtable<String, Hashtable<String, Integer>> matchesSnd, Hashtable<String, Gene> genes, String[] arrayNames,
			int threadID, boolean print, String line, String nextLine, boolean paired, boolean substract, int type) {
		obs.largestGeneName = "";
		obs.largestExonName = "";
		obs.largest = -1;
		obs.largest2SideGeneName = "";
		obs.largest2SideExonName = "";
		obs.largest2Side = -1;
		// First pass. largest is the best single-mate overlap across both mates. largest2Side is
		// the best sum over features hit by both mates. Example: mate 1 hits gene A by 60 and gene
		// B by 60, and mate 2 hits A by 40. Then largest is 60 and largest2Side is 100 for A only,
		// so A wins.
		obs.frGeneKeys = matchesFR.keys();
		while (obs.frGeneKeys.hasMoreElements()) {
			obs.frGeneKey = obs.frGeneKeys.nextElement();
			Hashtable<String, Integer> exons = matchesFR.get(obs.frGeneKey);
			Enumeration<String> frKeys = exons.keys();
			while (frKeys.hasMoreElements()) {
				obs.frKey = frKeys.nextElement();
				obs.size = exons.get(obs.frKey);
				if (print) {
					System.out.println(
							"frGeneKey =" + obs.frGeneKey + " obs.largest = " + obs.largest + " obs.size = " + obs.size);
				}
				// Strict < keeps the first of equal values, but equal values are gathered as ties
				// in the second pass anyway.
				if (obs.largest < obs.size) {
					obs.largest = obs.size;
					obs.largestGeneName = obs.frGeneKey;
					obs.largestExonName = obs.frKey;
				}
				// A two-mate sum exists only when both mates hit the same gene and the same
				// feature key.
				if (matchesSnd.get(obs.frGeneKey) != null && matchesSnd.get(obs.frGeneKey).get(obs.frKey) != null
						&& !disregardOverlapSize) {

					obs.size += matchesSnd.get(obs.frGeneKey).get(obs.frKey);
					if (obs.largest2Side < obs.size) {
						obs.largest2Side = obs.size;
						obs.largest2SideGeneName = obs.frGeneKey;
						obs.largest2SideExonName = obs.frKey;

					}

				}

			}
			if (print) {
				System.out.println("Largestsss = " + obs.largest + " largest2SideGeneName = "
						+ obs.largest2SideGeneName + " largest2SideExonName = " + obs.largest2SideExonName);
			}

		}
		// Mate 2's table can raise largest but has no two-mate sums of its own to add.
		obs.sndGeneKeys = matchesSnd.keys();
		while (obs.sndGeneKeys.hasMoreElements()) {
			obs.sndGeneKey = obs.sndGeneKeys.nextElement();
			Hashtable<String, Integer> exons = matchesSnd.get(obs.sndGeneKey);
			Enumeration<String> sndKeys = exons.keys();
			while (sndKeys.hasMoreElements()) {
				obs.sndKey = sndKeys.nextElement();
				obs.size = exons.get(obs.sndKey);
				if (obs.largest < obs.size) {
					obs.largest = obs.size;
					obs.largestGeneName = obs.sndGeneKey;
					obs.largestExonName = obs.sndKey;
				}
			}
		}
		if (print) {
			System.out.println("Llargest2 = " + obs.largest + " obs.largestGeneName = " + obs.largestGeneName
					+ " largest2SideGeneName = " + obs.largest2SideGeneName + " largest2SideExonName = "
					+ obs.largest2SideExonName);
		}

		// Second pass: gathers every gene and feature whose overlap equals largest or
		// largest2Side.
		obs.ambiguousLargest.clear();
		obs.ambiguousLargest2Side.clear();
		obs.frGeneKeys = matchesFR.keys();
		if (print) {
			System.out.println(
					"obs.AMBIGUOUSLARGEST = " + obs.ambiguousLargest.size() + " matchesFR = " + matchesFR + "");
		}
		while (obs.frGeneKeys.hasMoreElements()) {
			String geneFrKey = obs.frGeneKeys.nextElement();
			Hashtable<String, Integer> exons = matchesFR.get(geneFrKey);
			Enumeration<String> frKeys = exons.keys();
			while (frKeys.hasMoreElements()) {
				String frKey = frKeys.nextElement();
				obs.size = exons.get(frKey);
				if (print) {
					System.out.println("obs.size= " + obs.size + " obs.largestExonName = " + obs.largestExonName);
				}
				if ((obs.largest == obs.size)) {
					Hashtable<String, Integer> ambiLargeGene = obs.ambiguousLargest.get(geneFrKey);
					if (ambiLargeGene == null) {
						ambiLargeGene = new Hashtable<String, Integer>();
					}
					ambiLargeGene.put(frKey, obs.size);
					obs.ambiguousLargest.put(geneFrKey, ambiLargeGene);
				}
				if (matchesSnd.get(geneFrKey) != null && matchesSnd.get(geneFrKey).get(frKey) != null
						&& !disregardOverlapSize) {
					obs.size += matchesSnd.get(geneFrKey).get(frKey);
					if (obs.largest2Side == obs.size) {

						Hashtable<String, Integer> ambiLargeGene = obs.ambiguousLargest2Side.get(geneFrKey);
						if (ambiLargeGene == null) {
							ambiLargeGene = new Hashtable<String, Integer>();
						}
						ambiLargeGene.put(frKey, obs.size);
						obs.ambiguousLargest2Side.put(geneFrKey, ambiLargeGene);
					}

				}
			}
			if (print) {
				System.out.println("ambiguousLargest.size = " + obs.ambiguousLargest.size());
			}
		}
		obs.sndGeneKeys = matchesSnd.keys();
		if (print) {
			System.out.println(" matchesFR2 = " + matchesFR);
		}
		if (print) {
			System.out.println("obs.AMBIGUOUSLARGEST = " + obs.ambiguousLargest.size());
		}
		while (obs.sndGeneKeys.hasMoreElements()) {
			String sndGeneKey = obs.sndGeneKeys.nextElement();
			Hashtable<String, Integer> exons = matchesSnd.get(sndGeneKey);
			Enumeration<String> sndKeys = exons.keys();
			if (print) {
				System.out.println("EXONS.SIZE = " + exons.size() + " sndGeneKey = " + sndGeneKey);
			}
			while (sndKeys.hasMoreElements()) {
				String sndKey = sndKeys.nextElement();
				obs.size = exons.get(sndKey);
				if (obs.largest == obs.size) {
					Hashtable<String, Integer> ambiLargeGene = obs.ambiguousLargest.get(sndGeneKey);
					if (ambiLargeGene == null) {
						ambiLargeGene = new Hashtable<String, Integer>();
					}
					ambiLargeGene.put(sndKey, obs.size);
					obs.ambiguousLargest.put(sndGeneKey, ambiLargeGene);
				}
			}
		}
		if (print) {
			System.out.println(" matchesFR3 = " + matchesFR + "obs.matchesFR " + obs.matchesFR);
		}

		if (print) {
			System.out.println(" matchesFR4 = " + matchesFR + " substract = " + substract
					+ "obs.ambiguousLargest2Side.size()" + obs.ambiguousLargest2Side.size() + ""
					+ " obs.largest2Side = " + obs.largest2Side + " obs.ambiguousLargest.size() = "
					+ obs.ambiguousLargest.size() + " obs.largest = " + obs.largest + " obs.largestExonName = "
					+ obs.largestExonName);
		}
		// A tie is more than one gene, or one gene with more than one feature key.
		if (obs.ambiguousLargest2Side.size() > 1
				|| (obs.ambiguousLargest2Side.size() == 1
						&& obs.ambiguousLargest2Side.get(obs.ambiguousLargest2Side.keys().nextElement())
								.size() > 1)) {

			if (print) {
				System.out.println(" matchesFR5 = " + matchesFR);
			}
			addToExons(obs.ambiguousLargest2Side, arrayNames, genes, threadID, line, matchesFR, substract, type);
			String exon = obs.largestExonName;
			if (compareHTseq) {
				htSeqReport(obs.ambiguousLargest2Side, 2, obs.largest2Side, arrayNames, matchesFR);
			}

		} else {
			// Both mates each add at least 1, so any two-mate sum passes this test. When sums are
			// not built, largest2Side stays -1 and the single-mate branch decides.
			if (obs.largest2Side > 1) {
				Gene gene = genes.get(obs.largest2SideGeneName);
				// The type-2 choice is kept so that a later type-4 adjustment for the same read
				// can undo it.
				if (type == 2) {
					intronGeneCorrection = gene;
				}
				String exon = obs.largest2SideExonName;
				obs.mapped.put(gene.geneName, gene);
				if (exon.equals("g")) {
					if (substract) {
						gene.allCount.get(arrayNames[0])[threadID]--;
					} else {
						gene.allCount.get(arrayNames[0])[threadID]++;
					}
					htSeqReport(gene, 2, obs.largest2Side, arrayNames, matchesFR);
					// Only the gene-level table writes to lineWriter, which gives one output line
					// per read.
					if (lineWriter != null && matchesFR == obs.matchesFR) {
						writeLine(lineWriter, line, gene, obs.elements);
					}
					reportAdd(line, gene, arrayNames, paired);
				} else {
					if (substract) {
						gene.allMultiCount.get(arrayNames[0])[threadID][Gene.toInt(exon)]--;
					} else {
						gene.allMultiCount.get(arrayNames[0])[threadID][Gene.toInt(exon)]++;
					}
				}
			} else {
				if (obs.ambiguousLargest.size() > 1
						|| (obs.ambiguousLargest.size() == 1
								&& obs.ambiguousLargest.get(obs.ambiguousLargest.keys().nextElement())
										.size() > 1)) {

					// addToExons counts the multimap
					addToExons(obs.ambiguousLargest, arrayNames, genes, threadID, line, matchesFR, substract, type);

					String exon = obs.largestExonName;

					if (compareHTseq) {
						htSeqReport(obs.ambiguousLargest, 1, obs.largest, arrayNames, matchesFR);
					}
					if (print) {
						System.out.println("ambigiousLargestLoop");
					}

				} else {
					if (obs.largest > 0) {
						if (print) {
							System.out.println(obs.elements[0] + " " + obs.largestGeneName
									+ " ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
						}
						Gene gene = genes.get(obs.largestGeneName);
						if (gene.geneName.contains(printGene) && arrayNames[0].equals("threadCount")) {
							System.out.println("Line = " + obs.line);
						}
						String exon = obs.largestExonName;

						obs.mapped.put(gene.geneName, gene);
						if (exon.equals("g")) {
							if (substract) {
								gene.allCount.get(arrayNames[0])[threadID]--;
							} else {
								gene.allCount.get(arrayNames[0])[threadID]++;
							}
							htSeqReport(gene, 1, obs.largest, arrayNames, matchesFR);
							if (lineWriter != null && matchesFR == obs.matchesFR) {
								writeLine(lineWriter, line, gene, obs.elements);
							}
							reportAdd(line, gene, arrayNames, paired);
						} else {
							if (substract) {
								gene.allMultiCount.get(arrayNames[0])[threadID][Gene.toInt(exon)]--;
							} else {
								gene.allMultiCount.get(arrayNames[0])[threadID][Gene.toInt(exon)]++;
							}
						}
						if (print) {
							System.out.println("Largest = " + obs.largest + " largestGeneName = " + obs.largestGeneName
									+ " largestExonName = " + obs.largestExonName);
						}

					} else {
						// No overlap at all: the read is checked against HTSeq's no_feature and
						// written as "no_gene".
						Gene placeholder = null;

						htSeqReport(placeholder, 1, obs.largest, arrayNames, matchesFR);
						if (lineWriter != null && matchesFR == obs.matchesFR) {
							writeLine(lineWriter, line + "\tno_gene" + "\n");
						}

					}

				}

			}

		}

	}

	/**
	 * Write errors are printed and swallowed, so counting carries on without that output line.
	 */
	private void writeLine(BufferedWriter lineWriter, String line) {
		if (lineWriter != null) {
			try {

				lineWriter.write(line);
			} catch (IOException e) {
				System.out.println("exception in lineWriter");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Appends a tab and the gene name. A null line falls back to the read name.
	 */
	private void writeLine(BufferedWriter lineWriter, String line, Gene gene, String[] elements) {
		if (line == null) {
			line = obs.elements[0];
		}
		String writeLine = line + "\t" + gene.geneName + "\n";
		writeLine(lineWriter, writeLine);
	}

	/**
	 * Runs for the gene-level table only. It prints the read when any tied gene name is not
	 * contained in the HTSeq tag.
	 */
	private void htSeqReport(Hashtable<String, Hashtable<String, Integer>> ambiguousLargest, int sides, int overlap,
			String[] arrayNames, Hashtable<String, Hashtable<String, Integer>> matchesFR) {
		if (matchesFR != obs.matchesFR) {
			return;
		}
		Enumeration<String> keys = ambiguousLargest.keys();
		boolean first = true;
		boolean show = false;
		String genesNames = "";

		while (keys.hasMoreElements()) {

			String key = keys.nextElement();
			genesNames += key + "+";
			if (!obs.HTseq.contains(key)) {
				System.out.println("key = " + key + " ambiguousLargestq.get(key) = " + ambiguousLargest.get(key));
				show = true;
			}

		}
		if (show) {
			System.out.println("line = " + obs.line);
			System.out.println("nextLine = " + obs.nextLine);
			System.out.println("Genecounter = " + genesNames + " htSeq =" + obs.HTseq + " overlap = " + overlap
					+ " sides = " + sides);
			System.out.println("matchesFR = " + obs.matchesFR);
			System.out.println("matchesSnd = " + obs.matchesSnd);
		}

	}

	/**
	 * Runs for the gene-level table under "threadCount" only, and prints reads whose chosen gene
	 * differs from the HTSeq tag.
	 */
	private void htSeqReport(Gene gene, int sides, int overlap, String[] arrayNames,
			Hashtable<String, Hashtable<String, Integer>> matchesFR) {
		if (matchesFR != obs.matchesFR) {
			return;
		}
		if (compareHTseq && arrayNames[0].equals("threadCount")) {

			if (gene == null) {
				if (!obs.HTseq.contains("no_feature")) {
					System.out.println(
							"Genecounter = {} hteSeq =" + obs.HTseq + " overlap = " + overlap + " sides = " + sides);
					System.out.println("line =" + obs.line);
					System.out.println("nextLine =" + obs.nextLine);

				}
				return;
			}

			Hashtable<String, Hashtable<String, Integer>> combine = obs.matchesFR;
			combine.putAll(obs.matchesSnd);

			if ((gene.geneName.compareTo(obs.HTseq) != 0)) {
				String eles[] = obs.line.split("\t");
				String nextEles[] = obs.nextLine.split("\t");
				String cigEles[] = eles[5].split("M");
				String cigNextEles[] = nextEles[5].split("M");
				// Mismatches are not reported when the CIGAR text after the first M is longer than
				// six characters. For example, "50M1000N50M" leaves "1000N50", which is seven.
				if (cigEles.length > 1) {
					System.out.println("cigEles[1] = " + cigEles[1]);
					if (cigEles[1].length() > 6) {
						return;
					}
				}
				if (cigNextEles.length > 1) {
					System.out.println("cigNextEles[1] = " + cigNextEles[1]);
					if (cigNextEles[1].length() > 6) {
						return;
					}
				}

				String warnline = obs.line;
				String warnline2 = obs.nextLine;
				String warnline3 = "Genecounter = " + gene.geneName + " hteSeq =" + obs.HTseq + " overlap = " + overlap
						+ " sides = " + sides;

				System.out.println("line = " + obs.line);
				System.out.println("nextLine = " + obs.nextLine);
				System.out.println("Genecounter = " + gene.geneName + " hteSeq =" + obs.HTseq + " overlap = " + overlap
						+ " sides = " + sides);
				System.out.println("matchesFR = " + obs.matchesFR);
				System.out.println("matchesSnd = " + obs.matchesSnd);
				addWarning(warnings, warnline);
				addWarning(warnings, warnline2);
				addWarning(warnings, warnline3);
				gene.printRegions();

				obs.matchPrint = true;
			}

		}

	}

	/**
	 * Records line, gene and paired flag for "threadCount" assignments; a paired read is added a
	 * second time.
	 */
	private void reportAdd(String line, Gene gene, String[] arrayNames, boolean paired) {
		if (report && arrayNames[0].equals("threadCount")) {
			String[] toAdd = new String[3];
			toAdd[0] = line;
			toAdd[1] = gene.geneName;
			toAdd[2] = Boolean.toString(paired);
			reportList.add(toAdd);
			if (paired) {
				toAdd[0] = line;
				toAdd[1] = gene.geneName;
				reportList.add(toAdd);
			}

		}

	}

	/**
	 * Spreads a read over tied features and raises multimaps once per read. Each tied gene whose
	 * ties include "g" gets +1 in arrayNames[1] and + the number of tied genes in arrayNames[2].
	 * For example, a tie between A and B gives each +1 and +2. Tied feature keys get the same two
	 * additions in allMultiCount.
	 */
	private void addToExons(Hashtable<String, Hashtable<String, Integer>> ambiguousLargest2Side, String[] arrayNames,
			Hashtable<String, Gene> genes, int threadID2, String line,
			Hashtable<String, Hashtable<String, Integer>> matchesFR, boolean substract, int type) {
		if (substract) {
			multimaps[threadID]--;
		} else {
			multimaps[threadID]++;
		}
		Enumeration<String> ambi2SGeneKeys = ambiguousLargest2Side.keys();
		String writeGenes = null;
		boolean adjust = false;
		while (ambi2SGeneKeys.hasMoreElements()) {
			String ambi2SGeneKey = ambi2SGeneKeys.nextElement();
			Gene gene = genes.get(ambi2SGeneKey);
			Hashtable<String, Integer> ambi2SExons = ambiguousLargest2Side.get(ambi2SGeneKey);
			Enumeration<String> ambi2SExonKeys = ambi2SExons.keys();
			while (ambi2SExonKeys.hasMoreElements()) {
				String exonKey = ambi2SExonKeys.nextElement();
				if (exonKey.equals("g")) {
					obs.mapped.put(gene.geneName, gene);
					if (substract) {
						gene.allCount.get(arrayNames[1])[this.threadID]--;
					} else {
						gene.allCount.get(arrayNames[1])[this.threadID]++;
					}
					if (substract) {
						gene.allCount.get(arrayNames[2])[this.threadID] -= ambiguousLargest2Side.size();
					} else {
						gene.allCount.get(arrayNames[2])[this.threadID] += ambiguousLargest2Side.size();
					}
					if (lineWriter != null) {
						if (writeGenes == null) {

							writeGenes = line + "\t" + gene.geneName;
						} else {
							writeGenes += "+" + gene.geneName;
						}
					}
					if (type == 2) {
						// a copy, since the next pass refills the tie tables
						intronAmbiGeneCorrection = new Hashtable<String, Hashtable<String, Integer>>(ambiguousLargest2Side);
					}
					break; // only add to one gene, ambiGenes will correct this
				} else {
					obs.mapped.put(gene.geneName, gene);
					// beSmart handles an intron tie inside one gene, for example two mates with
					// equal overlap on introns 3 and 4. adjust2SideIntronMap counts the read at
					// gene level instead and consumes the second key, and adjust triggers the undo
					// below. nWithExon counts genes with more than one tied key; it picks the
					// unique or the tie counters.
					if (beSmart && type == 4) {
						Enumeration<String> ambi2SGeneKeysTest = ambiguousLargest2Side.keys();
						int nWithExon = 0;
						while (ambi2SGeneKeysTest.hasMoreElements()) {
							String ambi2SGeneKeyTest = ambi2SGeneKeysTest.nextElement();
							if (ambiguousLargest2Side.get(ambi2SGeneKeyTest).size() > 1) {
								nWithExon++;
							}

						}
						if (ambi2SExonKeys.hasMoreElements()) {
							adjust = true;
							if (nWithExon == 1) {
								adjust2SideIntronMap("threadCount", "threadIntronCount", "threadExonCount", gene,
										substract, exonKey, ambi2SExonKeys, genes);
								break;
							} else {
								adjust2SideIntronMap("threadAmbiCount", "threadIntronAmbiCount", "threadExonAmbiCount",
										gene, substract, exonKey, ambi2SExonKeys, genes);
								break;
							}
						}
					}

					if (substract) {
						gene.allMultiCount.get(arrayNames[1])[this.threadID][Gene.toInt(exonKey)]--;
					} else {
						gene.allMultiCount.get(arrayNames[1])[this.threadID][Gene.toInt(exonKey)]++;
					}
					if (substract) {
						gene.allMultiCount.get(arrayNames[2])[this.threadID][Gene.toInt(exonKey)] -= ambiguousLargest2Side
								.size();
					} else {
						gene.allMultiCount.get(arrayNames[2])[this.threadID][Gene.toInt(exonKey)] += ambiguousLargest2Side
								.size();
					}
				}

			}

		}
		// Undoes the intron-gene count that the type-2 pass made for this read, for either its
		// unique gene or every gene of its tie table. The sign is flipped when subtracting.
		if (adjust) {
			Gene removeGene = null;
			if (intronGeneCorrection != null) {
				removeGene = intronGeneCorrection;
				if (substract) {
					removeGene.allCount.get("threadIntronCount")[threadID]++;
				} else {
					removeGene.allCount.get("threadIntronCount")[threadID]--;
				}
				removeGene = null;
			} else if (intronAmbiGeneCorrection != null) {
				Enumeration<String> geneNames = intronAmbiGeneCorrection.keys();
				while (geneNames.hasMoreElements()) {
					String removeGeneName = geneNames.nextElement();
					removeGene = genes.get(removeGeneName);
					if (substract) {
						removeGene.allCount.get("threadIntronAmbiCount")[threadID]++;
						removeGene.allCount.get("threadIntronAmbiCountPartners")[threadID] += intronAmbiGeneCorrection
								.size();

					} else {
						removeGene.allCount.get("threadIntronAmbiCount")[threadID]--;
						removeGene.allCount.get("threadIntronAmbiCountPartners")[threadID] -= intronAmbiGeneCorrection
								.size();
					}
				}
				intronAmbiGeneCorrection = null;
			}

		}
		if (lineWriter != null && matchesFR == obs.matchesFR) {
			// The written entry is the line followed by the tied gene names joined by "+", e.g.
			// "line\tA+B".
			writeGenes += "\n";
			writeLine(lineWriter, writeGenes);
		}

	}

	/**
	 * Counts the read in geneCount and in exonCount at the smaller of the two intron numbers, e.g.
	 * introns 3 and 4 go to slot 3. It takes the second intron key from the caller's enumeration,
	 * which moves it forward. A warning is added when the two intron numbers differ by at most
	 * one.
	 */
	private void adjust2SideIntronMap(String geneCount, String intronGeneCount, String exonCount, Gene gene,
			boolean substract, String exonKey, Enumeration<String> ambi2SExonKeys, Hashtable<String, Gene> genes) {
		if (substract) {
			gene.allCount.get(geneCount)[threadID]--;
		} else {
			gene.allCount.get(geneCount)[threadID]++;
		}
		int intron1 = Gene.toInt(exonKey);
		int intron2 = Gene.toInt(ambi2SExonKeys.nextElement());
		if (intron1 - intron2 <= 1 && intron1 - intron2 >= -1) {
			addWarning(warnings,
					"Interesting! 2 reads of the same pair map to 2 non-sequential introns, implying a fragment spawns over multiple introns and exons");
		}
		int exon = intron2;

		if (intron1 < intron2) {
			exon = intron1;
		}
		if (substract) {
			gene.allMultiCount.get(exonCount)[this.threadID][exon]--;
		} else {
			gene.allMultiCount.get(exonCount)[this.threadID][exon]++;
		}

	}

	/**
	 * Ordinary counting, which adds to every counter.
	 */
	private void addCountPaired(Hashtable<String, Gene> genes, Double start, Double start2, int splitSize, int threadID,
			boolean print, String line, String nextLine, boolean paired, int strand, int strand2) {
		addCountPaired(genes, start, start2, splitSize, threadID, print, line, nextLine, paired, strand, strand2, false);

	}

	/**
	 * Counts one read or pair. totalReads changes first. Mate 1's intervals, and mate 2's when
	 * start2 is not -1, collect nearby genes into saveGenes and fill four overlap tables each
	 * through getMatches. Four addTogenes passes follow: gene-level exon (1), then exon (3), then,
	 * only if exonOverIntron is set and neither mate overlaps an exon, intron gene (2) and intron
	 * (4). Type 2 must run before type 4 because type 4 reads the corrections that type 2 leaves.
	 */
	private void addCountPaired(Hashtable<String, Gene> genes, Double start, Double start2, int splitSize, int threadID,
			boolean print, String line, String nextLine, boolean paired, int strand, int strand2, boolean substract) {
		if (substract) {
			totalReads[threadID]--;
		} else {
			totalReads[threadID]++;
		}
		obs.intervals = getRegCIGAR(start, obs.CIGAR1);
		obs.matchesFR.clear();
		obs.exonMatchesFR.clear();
		obs.intronGeneMatchesFR.clear();
		obs.intronMatchesFR.clear();
		obs.saveGenes.clear();
		obs.geneN = 0; // the match tables are empty again, so the pool is reused from its start
		if (obs.intervals == null) {
			addWarning(warnings, "Warning: read with start: " + obs.start + " does not have intervals "
					+ "& its cigar sequence = " + obs.CIGAR1);

		}

		for (int i = 0; obs.intervals != null && i < obs.intervals.size(); i++) {
			double[] interval = obs.intervals.get(i);
			start = interval[0];
			Double end = interval[1];
			// Mate 1 is filtered by its own strand; mate 2 uses strand2 below.
			getRegionGenes(start, end, strand);

			obs.saveGenes.putAll(obs.regionGenes);
			getMatches(obs.regionGenes, start, end, splitSize, print, obs.matchesFR, obs.exonMatchesFR,
					obs.intronGeneMatchesFR, obs.intronMatchesFR);

		}
		if (print) {
			System.out.println("genes = " + genes);
		}

		obs.matchesSnd.clear();
		obs.exonMatchesSnd.clear();
		obs.intronGeneMatchesSnd.clear();
		obs.intronMatchesSnd.clear();
		// Single-end reads keep nextStart at -1, so no mate-2 tables are filled.
		if (start2 != -1) {
			obs.intervals = getRegCIGAR(start2, obs.CIGAR2);
			if (obs.intervals == null) {
				addWarning(warnings, "Warning: read with start: " + obs.start + " does not have intervals "
						+ "& its cigar sequence = " + obs.CIGAR2);
			}
			if (print && obs.intervals != null) {
				System.out.println("obs.intervals.size() = " + obs.intervals.size() + " AAA" + start2);
			}

			for (int i = 0; obs.intervals != null && i < obs.intervals.size(); i++) {
				double[] interval = obs.intervals.get(i);
				start2 = interval[0];
				Double end2 = interval[1];
				if (print) {
					System.out.println("start2 = " + start2 + " end2 = " + end2 + " i =" + i + " obs.intervals.size() = "
							+ obs.intervals.size() + " "
							+ "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
				}
				getRegionGenes(start2, end2, strand2);

				obs.saveGenes.putAll(obs.regionGenes);
				getMatches(obs.regionGenes, start2, end2, splitSize, print, obs.matchesSnd, obs.exonMatchesSnd,
						obs.intronGeneMatchesSnd, obs.intronMatchesSnd);
			}
		}

		if (print) {
			System.out
					.println("Exongene////////////////////////////////////////////////////////////////////////////////////");
		}

		addTogenes(obs.matchesFR, obs.matchesSnd, obs.saveGenes, obs.arrayNames, threadID, print, line, nextLine, paired,
				substract, 1);
		if (print) {
			System.out.println(
					"Exon specific////////////////////////////////////////////////////////////////////////////////////");
		}

		addTogenes(obs.exonMatchesFR, obs.exonMatchesSnd, obs.saveGenes, obs.exonArrayNames, threadID, print, line,
				nextLine, paired, substract, 3);

		if (exonOverIntron) {
			if (obs.matchesFR.size() == 0 && obs.matchesSnd.size() == 0) {
				if (print) {
					System.out.println(
							"IntronGene////////////////////////////////////////////////////////////////////////////////////");
				}
				// The corrections belong to this read alone.
				intronGeneCorrection = null;
				intronAmbiGeneCorrection = null;
				addTogenes(obs.intronGeneMatchesFR, obs.intronGeneMatchesSnd, obs.saveGenes, obs.intronGeneArrayNames,
						threadID, print, line, nextLine, paired, substract, 2);
				if (print) {
					System.out.println(
							"Intron specific////////////////////////////////////////////////////////////////////////////////////");
				}
				addTogenes(obs.intronMatchesFR, obs.intronMatchesSnd, obs.saveGenes, obs.intronArrayNames, threadID,
						print, line, nextLine, paired, substract, 4);
			}
		}

	}

	/**
	 * Fills a gene-level table (key "g") and a per-feature table, once from exons and once from
	 * introns.
	 */
	private void getMatches(Hashtable<String, Gene> genes, double start, double end, int splitSize, boolean print,
			Hashtable<String, Hashtable<String, Integer>> matches,
			Hashtable<String, Hashtable<String, Integer>> exonMatches,
			Hashtable<String, Hashtable<String, Integer>> intronGeneMatches,
			Hashtable<String, Hashtable<String, Integer>> intronMatches) {

		findMatches(true, matches, exonMatches, genes, start, end, splitSize, print);
		findMatches(false, intronGeneMatches, intronMatches, genes, start, end, splitSize, print);
		if (print) {
			System.out.println(
					"geneIntronMatches.size = " + intronGeneMatches.size() + " intronMatches = " + intronMatches);
		}

	}

	/**
	 * The first table receives the "g" totals and the second per-feature overlaps, whether the
	 * features are exons or introns. Overlaps are counted inclusively. For a read [100, 199]: a
	 * feature [50, 300] gives 100, [120, 150] gives 31, [150, 400] gives 50, and [20, 130] gives
	 * 31. Every feature hit adds into the gene's "g" total.
	 */
	private void findMatches(boolean isExon, Hashtable<String, Hashtable<String, Integer>> geneIntronMatches,
			Hashtable<String, Hashtable<String, Integer>> intronMatches, Hashtable<String, Gene> genes, double start,
			double end, int splitSize, boolean print) {

		Enumeration<String> keys = genes.keys();
		if (print) {
			System.out.println("genes.szie = " + genes.size() + " genes findMatches =" + genes);
		}
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Gene gene = genes.get(key);
			if (print) {
				System.out.println("En1d =" + end + " start = " + start + " isExon =" + isExon + " gene.introns ="
						+ gene.intronI);
			}
			if (print) {
				System.out.println("gene1 = " + gene.geneName + "geneStart =" + gene.start + "gene.end = " + gene.end
						+ " gene.exon[i] =" + gene.exonI);
			}
			// Genes whose span does not touch the interval are skipped before their features are
			// read.
			if (end < gene.start || start > gene.end) {
				continue;
			} else {
				if (print) {
					System.out.println("End =" + end + " start = " + start + " isExon =" + isExon + " gene.introns ="
							+ gene.intronI);
				}
				if (print) {
					System.out.println("gene = " + gene.geneName);
				}
				Hashtable<String, Double[]> introns = null;
				if (isExon) {
					introns = mergeExonOrIntrons(start, end, splitSize, gene.exonI, print);
				} else {
					introns = mergeExonOrIntrons(start, end, splitSize, gene.intronI, print);
				}
				if (print) {
					System.out.println("exons/intron =" + introns.size());
				}
				if (introns.size() == 0) {
					continue;
				}

				Enumeration<String> intronKeys = introns.keys();
				while (intronKeys.hasMoreElements()) {
					String intronKey = intronKeys.nextElement();

					Double intronStart = introns.get(intronKey)[0];
					Double intronEnd = introns.get(intronKey)[1];
					if (print) {
						System.out.println("intronStart = " + intronStart + " intronEnd = " + intronEnd);
					}
					String geneName = key;
					if (start >= intronStart && end <= intronEnd) {
						if (print) {
							System.out.println("fullMatch");
						}
						int size = (int) (end - start) + 1;

						addToMatches(geneIntronMatches, geneName, "g", size, print);

						addToMatches(intronMatches, geneName, intronKey, size, print);

					} else if (start < intronStart && end > intronEnd && !fullOverlapOnly) {
						if (print) {
							System.out.println("Read bigger then feature");
						}

						int size = (int) (intronEnd - intronStart) + 1;

						addToMatches(geneIntronMatches, geneName, "g", size, print);

						addToMatches(intronMatches, geneName, intronKey, size, print);
					} else if (start < intronStart && end >= intronStart && !fullOverlapOnly) {
						if (print) {
							System.out.println("Part match");
						}

						double right = end;
						double left = intronStart;

						if (intronEnd < end) {
							right = intronEnd;
						}
						int size = (int) (right - left) + 1;

						if (print) {
							System.out.println("size = " + size + "gene = " + genes.get(geneName).geneName + "matches = "
									+ geneIntronMatches);
						}
						addToMatches(geneIntronMatches, geneName, "g", size, print);
						addToMatches(intronMatches, geneName, intronKey, size, print);

					} else if (end > intronEnd && start <= intronEnd && !fullOverlapOnly) {
						if (print) {
							System.out.println("Part match");
						}
						double right = intronEnd;
						double left = start;

						if (intronStart > start) {
							left = intronStart;
						}
						int size = (int) (right - left) + 1;

						addToMatches(geneIntronMatches, geneName, "g", size, print);
						addToMatches(intronMatches, geneName, intronKey, size, print);
					}
				}
			}

		}

	}

	/**
	 * Adds an overlap size under gene and key. A gene's first entry takes the next table from the
	 * reusable pool obs.gene, which grows when it runs out; obs.geneN is reset for each read. A
	 * repeated key adds sizes, e.g. 40 then 30 gives 70, unless overlap sizes are disregarded.
	 */
	private void addToMatches(Hashtable<String, Hashtable<String, Integer>> matches, String geneName, String intronKey,
			int size, boolean print) {
		if (geneName.contains(printReadsToGene)) {
			System.out.println("Read = " + obs.line);
			addWarning(warnings, "Read = " + obs.line);
		}
		Hashtable<String, Integer> gene = matches.get(geneName);
		if (print) {
			System.out.println("geneName = " + geneName + " gene =" + gene);
		}
		if (gene == null) {
			if ((obs.geneN) >= obs.gene.size()) {
				Hashtable<String, Integer> temp = new Hashtable<String, Integer>();
				obs.gene.add(temp);
			}
			gene = obs.gene.get(obs.geneN);
			gene.clear();
			matches.put(geneName, gene);
			obs.geneN++;
		}
		if (gene.get(intronKey) != null && !disregardOverlapSize) {
			int newSize = gene.get(intronKey) + size;
			gene.put(intronKey, newSize);

		} else {
			if (disregardOverlapSize) {
				size = 2; // fixed overlap size when overlap sizes are disregarded
			}
			gene.put(intronKey, size);
		}
	}

	/**
	 * Joins two gene lists by name. startGenes keeps its order and unseen endGenes follow. A null
	 * side returns the other list, and two nulls return null.
	 */
	private static ArrayList<Gene> genesmerge(ArrayList<Gene> startGenes, ArrayList<Gene> endGenes) {
		ArrayList<Gene> temp = new ArrayList<Gene>();
		if (startGenes != null && endGenes != null) {
			Hashtable<String, Integer> lookup = new Hashtable<String, Integer>();

			for (int i = 0; i < startGenes.size(); i++) {
				Gene tempGene = startGenes.get(i);
				temp.add(i, tempGene);
				lookup.put(tempGene.geneName, i);
			}
			for (int j = 0; j < endGenes.size(); j++) {
				if (lookup.get(endGenes.get(j).geneName) == null) {
					temp.add(endGenes.get(j));
				}
			}
		}
		if (startGenes == null) {
			return endGenes;
		} else if (endGenes == null) {
			return startGenes;
		}
		return temp;
	}

	/**
	 * Raises the count for a message, starting at 1 the first time it is seen.
	 */
	static void addWarning(Hashtable<String, Integer> warnings, String warning) {
		if (warnings.get(warning) != null) {
			int nWarns = warnings.get(warning);
			nWarns++;
			warnings.put(warning, nWarns);
		} else {
			warnings.put(warning, 1);
		}
	}

}
