/*
 * Generates test input for a read counter, together with the counts that input should produce. It
 * writes a SAM file of evenly stepped read pairs, then a GTF on chromosome 1 with one single-gene
 * case and two layouts of gene pairs whose exons drift against each other. For each gene or pair,
 * main writes the GTF lines and calls hits, which asks getHits for the numbers and writes one
 * table line per gene. getHits slides one read pair base by base over the genes and scores every
 * placement with countOverlap. The static readInterval ties the mate spacing in the SAM to the
 * slide in getHits.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/*
 * Writes a synthetic SAM file and GTF annotation together with the expected
 * read counts per gene.
 */
public class CountValidator {

	/**
	 * Drift in bases between successive gene pairs. In the first layout gene 1's second exon moves
	 * 10 bases further from its first exon with each pair. In the nested layout gene 2's exons
	 * shift by 10 per outer or inner step.
	 */
	public static int gtfStepSize = 10;
	/**
	 * Distance from the start of a read to the start of its mate. It is used both for the SAM
	 * pairs and for the expected counts.
	 */
	public static int readInterval = 200;

	/**
	 * Writes three files into one fixed folder: first the SAM, then the GTF and the counts table
	 * together. An IOException in the SAM step is printed, and generation still goes on to the
	 * GTF.
	 */
	public static void main(String[] args) {
		// Started before the SAM step and printed after the counts file is closed, so it spans
		// both files.
		Timer timer = new Timer();
		timer.start();

		String writeFolder = "F:/test/intronCount/";
		String fileName = "readsShort.sam";
		String fileName2 = "1-1000003.txt";

		// ---------------------MAKE SAM FILE--------------------------------------------------------------
		try {
			BufferedWriter outputStream = new BufferedWriter(new FileWriter(
					writeFolder + fileName));

			// 21000 pairs: first reads start at 0 to 20999 and mates at 200 to 21199, each 101
			// bases long by the 101M CIGAR.
			for (int x = 0; x < 21000; x++) {
				int f = x;// start of first read
				int b = x + readInterval; // start of second read
				// The loop index is appended to the fixed prefix, so each pair gets its own name
				// and both mates share it.
				String readName = "HANNIBAL_0042:2:74:848" + Integer.toString(x);
				String chr = "1";

				// {read name, flag, chr, start, end, cigar, mrnm, mpos, isize,
				// seq, qual, tags}

				String samlineF = readName + "\t" + "99" + "\t" + chr + "\t"
						+ Integer.toString(f) + "\t" + "255\t" + "101M\t" + "="
						+ "\t" + Integer.toString(b) + "\t" + "189" + "\t"
						+ "CAATGGCGTTGCTCTCAAACTCACAGAATCCATCATCACCCTCAAGATGCTGGGACCTTGCCGGCAGGAAATTTGCGGGGGGGGGGGGGGGGGGGGGGGGG"
						+ "\t" + "hhhhhhhhhhhhhhhhhhhhhVffffhhhhhhhhhhhhhhhhhhhhhhhhhfhhhhhhhhhhhhhhhhhhhhhhhhhhhhghhhhhhhhhhfggghhghhh"
						+ "\t" + "XA:i:1\tMD:Z:20A55\tNM:i:1\n";

				// The mates carry SAM flags 99 and 147 (proper pair, first read with its mate
				// reversed, second read reversed). Each names the other's start as mate position,
				// with template length written as 189 and -189. Sequence, qualities and tags are
				// the same for every read.
				String samlineB = readName + "\t" + "147" + "\t" + chr + "\t"
						+ Integer.toString(b) + "\t" + "255\t" + "101M\t" + "="
						+ "\t" + Integer.toString(f) + "\t" + "-189" + "\t"
						+ "CAATGGCGTTGCTCTCAAACTCACAGAATCCATCATCACCCTCAAGATGCTGGGACCTTGCCGGCAGGAAATTTGCGGGGGGGGGGGGGGGGGGGGGGGGG"
						+ "\t" + "hhhhhhhhhhhhhhhhhhhhhVffffhhhhhhhhhhhhhhhhhhhhhhhhhfhhhhhhhhhhhhhhhhhhhhhhhhhhhhghhhhhhhhhhfggghhghhh"
						+ "\t" + "XA:i:1\tMD:Z:20A55\tNM:i:1\n";

				// Each first read is written immediately before its mate, so pairs stay adjacent
				// in the file.
				outputStream.write(samlineF);
				outputStream.write(samlineB);
			}
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// ------------------------END OF
		// SAMfile----------------------------------------------------------------

		writeFolder = "F:/test/intronCount/";
		// The GTF and the counts table go into the same folder as the SAM.
		fileName = "1-100000.gtf";

		try {
			BufferedWriter outputStream = new BufferedWriter(new FileWriter(
					writeFolder + fileName));
			// Both writers stay open across all three gene layouts and are closed together at the
			// end of the try block.
			BufferedWriter outputStream2 = new BufferedWriter(new FileWriter(
					writeFolder + fileName2));

			// chr1 protein_coding exon 77521925 77522499 . + . gene_id
			// "AT1G28300"; transcript_id "AT1G28300.1"; exon_number "9"; gene_name
			// "SKIP8"; gene_biotype "protein_coding"; transcript_name
			// "AT1G28300.1"; exon_id "AT1G28300.1.9";

			// chr1 protein_coding exon start end score strand score gene_id
			// "gene"; transcript_id "gene"; exon_number "2"; gene_name "gene";
			// gene_biotype "protein coding"; transcript_name "gene"; exon_id
			// "2";
			// -----------------------Gene 1-------------------------------
			String chr = "1";
			// Single-gene case: exons 400–500 and 800–900 on the minus strand, with no second
			// gene.
			String geneName = "geneFirst";
			String exonNumber = "1";

			String start = "400";
			String end = "500";

			// Columns are chr, source, feature, start, end (after a tab and two spaces), score,
			// strand, frame and attributes. gene_id, transcript_id, gene_name and transcript_name
			// all take the gene name, and exon_id takes the exon number.
			String gtfG1Exon1 = chr
					+ "\tprotein_coding\texon\t"
					+ start
					+ "\t  "
					+ end
					+ "\t"
					+ "."
					+ "\t"
					+ "-"
					+ "\t"
					+ "."
					+ "\t"
					+ "gene_id "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "transcript_id "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "exon_number "
					+ "\""
					+ exonNumber
					+ "\""
					+ "; "
					+ " gene_name "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "gene_biotype "
					+ "\"protein coding\"; "
					+ "transcript_name "
					+ "\"" + geneName + "\"" + "; " + "exon_id " + "\""
					+ exonNumber + "\"" + ";" + "\n";

			String start2 = "800";
			String end2 = "900";
			exonNumber = "2";
			String gtfG1Exon2 = chr
					+ "\tprotein_coding\texon\t"
					+ start2
					+ "\t  "
					+ end2
					+ "\t"
					+ "."
					+ "\t"
					+ "-"
					+ "\t"
					+ "."
					+ "\t"
					+ "gene_id "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "transcript_id "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "exon_number "
					+ "\""
					+ exonNumber
					+ "\""
					+ "; "
					+ " gene_name "
					+ "\""
					+ geneName
					+ "\""
					+ "; "
					+ "gene_biotype "
					+ "\"protein coding\"; "
					+ "transcript_name "
					+ "\"" + geneName + "\"" + "; " + "exon_id " + "\""
					+ exonNumber + "\"" + ";" + "\n";

			outputStream.write(gtfG1Exon1);
			outputStream.write(gtfG1Exon2);

			// Goes through the overload that fills gene 2 with "0". In getHits those zeros make
			// the smallest start 0, so the slide runs from read1Start -301 while it is below 900,
			// giving 1201 placements.
			hits(outputStream2, geneName, start, end, start2, end2, 101,
					readInterval, geneName);

			// ---------------------------------- END OF TEST CASE

			int interval = 0;
			// Step k (0 to 98) has x = 2000 + 2010k and interval = 2000(k+1), so x − interval =
			// 10k. That gives 99 gene pairs.
			for (int x = 2000; x < 200000; x = x + 2000 + gtfStepSize) {
				interval = interval + 2000;

				// Gene 1's first exon sits 100–200 bases past interval; gene 2's first exon uses
				// the same coordinates.
				String g1E1Start = Integer.toString(100 + interval);
				String g1E1End = Integer.toString(200 + interval);
				geneName = "gene" + Integer.toString(x);
				exonNumber = "1";

				gtfG1Exon1 = chr
						+ "\tprotein_coding\texon\t"
						+ g1E1Start
						+ "\t  "
						+ g1E1End
						+ "\t"
						+ "."
						+ "\t"
						+ "-"
						+ "\t"
						+ "."
						+ "\t"
						+ "gene_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "transcript_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_number "
						+ "\""
						+ exonNumber
						+ "\""
						+ "; "
						+ " gene_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "gene_biotype "
						+ "\"protein coding\"; "
						+ "transcript_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_id "
						+ "\"" + exonNumber + "\"" + ";" + "\n";

				// Tied to x rather than interval, so this exon drifts. At k=0 it is 2201–2300
				// after exon 2100–2200; at k=1 it is 4211–4310 after 4100–4200. The gap grows by
				// 10 per pair.
				String g1E2Start = Integer.toString(201 + x);
				String g1E2End = Integer.toString(300 + x);

				exonNumber = "2";

				gtfG1Exon2 = chr
						+ "\tprotein_coding\texon\t"
						+ g1E2Start
						+ "\t  "
						+ g1E2End
						+ "\t"
						+ "."
						+ "\t"
						+ "-"
						+ "\t"
						+ "."
						+ "\t"
						+ "gene_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "transcript_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_number "
						+ "\""
						+ exonNumber
						+ "\""
						+ "; "
						+ " gene_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "gene_biotype "
						+ "\"protein coding\"; "
						+ "transcript_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_id "
						+ "\"" + exonNumber + "\"" + ";" + "\n";

				// -----------------------Gene 2-------------------------------
				// now make a second gene.
				String g2E1Start = Integer.toString(100 + interval);
				// Identical to gene 1's first exon, so a pair touching only this exon scores
				// equally on both genes and is counted as ambiguous.
				String g2E1End = Integer.toString(200 + interval);

				String geneName2 = "gene" + Integer.toString(x) + "-2";
				exonNumber = "1";

				// gene_id carries the "-2" suffix that matches geneName2, while transcript_id,
				// gene_name and transcript_name keep gene 1's name.
				String gtfG2Exon1 = chr
						+ "\tprotein_coding\texon\t"
						+ g2E1Start
						+ "\t  "
						+ g2E1End
						+ "\t"
						+ "."
						+ "\t"
						+ "-"
						+ "\t"
						+ "."
						+ "\t"
						+ "gene_id "
						+ "\""
						+ geneName
						+ "-2"
						+ "\""
						+ "; "
						+ "transcript_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_number "
						+ "\""
						+ exonNumber
						+ "\""
						+ "; "
						+ " gene_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "gene_biotype "
						+ "\"protein coding\"; "
						+ "transcript_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_id "
						+ "\"" + exonNumber + "\"" + ";" + "\n";

				// Fixed at 250–350 past interval while gene 1's second exon drifts past it. At k=0
				// the ranges are 2201–2300 and 2250–2350; at k=5 they are 12251–12350 and
				// 12250–12350.
				String g2E2Start = Integer.toString(250 + interval);
				String g2E2End = Integer.toString(350 + interval);

				exonNumber = "2";
				String gtfG2Exon2 = chr
						+ "\tprotein_coding\texon\t"
						+ g2E2Start
						+ "\t  "
						+ g2E2End
						+ "\t"
						+ "."
						+ "\t"
						+ "-"
						+ "\t"
						+ "."
						+ "\t"
						+ "gene_id "
						+ "\""
						+ geneName
						+ "-2"
						+ "\""
						+ "; "
						+ "transcript_id "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_number "
						+ "\""
						+ exonNumber
						+ "\""
						+ "; "
						+ " gene_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "gene_biotype "
						+ "\"protein coding\"; "
						+ "transcript_name "
						+ "\""
						+ geneName
						+ "\""
						+ "; "
						+ "exon_id "
						+ "\"" + exonNumber + "\"" + ";" + "\n";

				// Each pair's four lines are written together: gene 1's two exons, then gene 2's.
				outputStream.write(gtfG1Exon1);
				outputStream.write(gtfG1Exon2);
				outputStream.write(gtfG2Exon1);
				outputStream.write(gtfG2Exon2);

				// Passes geneName as name1, which getHits compares only against its trace name.
				hits(outputStream2, geneName, geneName2, g1E1Start, g1E1End,
						g1E2Start, g1E2End, g2E1Start, g2E1End, g2E2Start,
						g2E2End, 101, readInterval, geneName);
			}

			// Restarts above the first layout, whose last exon ends at 199280 (x = 198980 plus
			// 300).
			interval = 200000;
			int interval2 = 200000;
			int staticInterval = 200000;

			// Builds 100 × 100 = 10000 pairs. At x=0, y=0: gene 1 has 204100–204200 and
			// 204500–204600, and gene 2 has 204110–204210 and 204260–204360.
			for (int x = 0; x < 100; x++) {
				// interval gains 10 on staticInterval per outer step, and interval2 is reset to
				// staticInterval. Inside the inner loop, gene 2's first exon therefore sits
				// 10(x+1) past gene 1's.
				interval = interval + 2000 + gtfStepSize;
				staticInterval = staticInterval + 2000;
				interval2 = staticInterval;
				System.out.println(x);

				for (int y = 0; y < 100; y++) {

					interval = interval + 2000;
					// interval2 gains 10 on staticInterval per inner step, so gene 2's second exon
					// starts 250 + 10(y+1) past staticInterval.
					interval2 = interval2 + 2000 + gtfStepSize;
					staticInterval = staticInterval + 2000;

					// Gene 1 has the same shape in every pair: exons 100–200 and 500–600 past
					// staticInterval.
					String g1E1Start = Integer.toString(100 + staticInterval);
					String g1E1End = Integer.toString(200 + staticInterval);
					// Built from interval and interval2, both of which rise at every inner step,
					// so no two pairs share a name.
					geneName = "gene" + Integer.toString(interval) + "-"
							+ Integer.toString(interval2);
					String geneName2 = "gene" + Integer.toString(interval)
							+ "-" + Integer.toString(interval2) + "--2";
					exonNumber = "1";

					gtfG1Exon1 = chr
							+ "\tprotein_coding\texon\t"
							+ g1E1Start
							+ "\t  "
							+ g1E1End
							+ "\t"
							+ "."
							+ "\t"
							+ "-"
							+ "\t"
							+ "."
							+ "\t"
							+ "gene_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "transcript_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_number "
							+ "\""
							+ exonNumber
							+ "\""
							+ "; "
							+ " gene_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "gene_biotype "
							+ "\"protein coding\"; "
							+ "transcript_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_id "
							+ "\"" + exonNumber + "\"" + ";" + "\n";

					String g1E2Start = Integer.toString(500 + staticInterval);
					String g1E2End = Integer.toString(600 + staticInterval);

					exonNumber = "2";

					gtfG1Exon2 = chr
							+ "\tprotein_coding\texon\t"
							+ g1E2Start
							+ "\t  "
							+ g1E2End
							+ "\t"
							+ "."
							+ "\t"
							+ "-"
							+ "\t"
							+ "."
							+ "\t"
							+ "gene_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "transcript_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_number "
							+ "\""
							+ exonNumber
							+ "\""
							+ "; "
							+ " gene_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "gene_biotype "
							+ "\"protein coding\"; "
							+ "transcript_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_id "
							+ "\"" + exonNumber + "\"" + ";" + "\n";

					// -----------------------Gene 2-------------------------------
					// now make a second gene.
					String g2E1Start = Integer.toString(100 + interval);
					// Offset from gene 1's first exon by 10(x+1) bases, so the two first exons
					// overlap by 100 − 10(x+1) bases while x < 9.
					String g2E1End = Integer.toString(200 + interval);

					exonNumber = "1";

					String gtfG2Exon1 = chr
							+ "\tprotein_coding\texon\t"
							+ g2E1Start
							+ "\t  "
							+ g2E1End
							+ "\t"
							+ "."
							+ "\t"
							+ "-"
							+ "\t"
							+ "."
							+ "\t"
							+ "gene_id "
							+ "\""
							+ geneName
							+ "--2"
							+ "\""
							+ "; "
							+ "transcript_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_number "
							+ "\""
							+ exonNumber
							+ "\""
							+ "; "
							+ " gene_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "gene_biotype "
							+ "\"protein coding\"; "
							+ "transcript_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_id "
							+ "\"" + exonNumber + "\"" + ";" + "\n";

					// Overlaps gene 1's second exon (500–600) only for y from 15 to 33. For
					// example, at y=15 the exon spans 410–510 and shares 500–510.
					String g2E2Start = Integer.toString(250 + interval2);
					String g2E2End = Integer.toString(350 + interval2);

					exonNumber = "2";
					String gtfG2Exon2 = chr
							+ "\tprotein_coding\texon\t"
							+ g2E2Start
							+ "\t  "
							+ g2E2End
							+ "\t"
							+ "."
							+ "\t"
							+ "-"
							+ "\t"
							+ "."
							+ "\t"
							+ "gene_id "
							+ "\""
							+ geneName
							+ "--2"
							+ "\""
							+ "; "
							+ "transcript_id "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_number "
							+ "\""
							+ exonNumber
							+ "\""
							+ "; "
							+ " gene_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "gene_biotype "
							+ "\"protein coding\"; "
							+ "transcript_name "
							+ "\""
							+ geneName
							+ "\""
							+ "; "
							+ "exon_id "
							+ "\"" + exonNumber + "\"" + ";" + "\n";

					outputStream.write(gtfG1Exon1);
					outputStream.write(gtfG1Exon2);
					outputStream.write(gtfG2Exon1);
					outputStream.write(gtfG2Exon2);

					hits(outputStream2, geneName, geneName2, g1E1Start,
							g1E1End, g1E2Start, g1E2End, g2E1Start, g2E1End,
							g2E2Start, g2E2End, 101, readInterval, geneName);
				}
			}

			// Reached only if no write threw; an IOException skips both closes and goes straight
			// to the printed stack trace.
			outputStream2.close();
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		timer.print();
	}

	/**
	 * Single-gene form: the second name is null, so no second table line is written, and the four
	 * "0" strings give gene 2 an empty exon set.
	 */
	private static void hits(BufferedWriter outputStream2, String geneName,
			String start, String end, String start2, String end2,
			int readLength, int readInterval, String name) throws IOException {
		hits(outputStream2, geneName, null, start, end, start2, end2, "0", "0",
				"0", "0", readLength, readInterval, name);
	}

	/**
	 * Writes the expected counts of one or two genes.
	 */
	private static void hits(BufferedWriter outputStream2, String geneName,
			String geneName2, String g1exon1start, String g1exon1end,
			String g1exon2start, String g1exon2end, String g2exon1start,
			String g2exon1end, String g2exon2start, String g2exon2end,
			int readLength, int readInterval, String name1) throws IOException {
		// The returned array holds gene 1, gene 2, ambiguous and missed placements, in that order.
		int[] hits = getHits(g1exon1start, g1exon1end, g1exon2start,
				g1exon2end, g2exon1start, g2exon1end, g2exon2start, g2exon2end,
				readLength, readInterval, name1);
		// Each line is name, gene count and ambiguous count, tab-separated. The missed count is
		// never written.
		outputStream2.write(geneName + "\t" + hits[0] + "\t" + hits[2] + "\n");

		if (geneName2 != null) {
			// Gene 2's line repeats the same ambiguous count as gene 1's line.
			outputStream2.write(geneName2 + "\t" + hits[1] + "\t" + hits[2]
					+ "\n");
		}
	}

	/**
	 * Slides a read pair across both genes and counts reads assigned to gene
	 * 1, gene 2, ambiguous and missed.
	 */
	private static int[] getHits(String g1exon1start, String g1exon1end,
			String g1exon2start, String g1exon2end, String g2exon1start,
			String g2exon1end, String g2exon2start, String g2exon2end,
			int readLength, int readInterval, String name1) {
		int[] hits = new int[4];

		// get left most position of both genes and start reads here!

		int read1Start;
		int read1End;
		int read2Start;
		int read2End;

		// Coordinates arrive as strings; a non-numeric value throws NumberFormatException out of
		// main's try block.
		int g1E1Start = Integer.parseInt(g1exon1start);
		int g1E1End = Integer.parseInt(g1exon1end);
		int g1E2Start = Integer.parseInt(g1exon2start);
		int g1E2End = Integer.parseInt(g1exon2end);
		int g2E1Start = Integer.parseInt(g2exon1start);
		int g2E1End = Integer.parseInt(g2exon1end);
		int g2E2Start = Integer.parseInt(g2exon2start);
		int g2E2End = Integer.parseInt(g2exon2end);
		// Only exon starts are compared, so the slide begins relative to the leftmost start of
		// either gene.
		int smallest = g1E1Start;
		if (smallest > g1E2Start) {
			smallest = g1E2Start;
		}
		if (smallest > g2E1Start) {
			smallest = g2E1Start;
		}
		if (smallest > g2E2Start) {
			smallest = g2E2Start;
		}
		// The mate is placed to end exactly at the smallest start (half-open range) and the first
		// read 200 bases before it. The first placement therefore overlaps no exon.
		read2Start = smallest - readLength;
		read2End = read2Start + readLength;
		read1Start = read2Start - readInterval;
		read1End = read1Start + readLength;

		boolean print = false;
		// Console tracing is switched on only for the single pair whose name1 equals this literal.
		if (name1.compareToIgnoreCase("gene9734480-9734190") == 0) {
			print = true;
		}

		// find where to stop
		int end = g1E2End;
		if (end < g2E2End) {
			end = g2E2End;
		}
		if (end < g1E1End) {
			end = g1E1End;
		}
		if (end < g2E1End) {
			end = g2E1End;
		}

		// Each pass scores one placement of the pair against both genes, then shifts the pair one
		// base right.
		while (read1Start < end) {

			// do the reads overlap exons

			int g1Overlap = countOverlap(read1Start, read1End, read2Start,
					read2End, g1E1Start, g1E1End, g1E2Start, g1E2End);
			if (print) {
				System.out.println(" read1Start " + read1Start
						+ " read1End " + read1End + " read2Start " + read2Start
						+ " read2End = " + read2End + " g2E1Start " + g2E1Start
						+ " g2E1End " + g2E1End + " g2E2Start " + g2E2Start
						+ " g2E2End " + g2E2End);
			}
			// Both overlaps are computed before the shift below, so the shift does not affect this
			// placement's score.
			int g2Overlap = countOverlap(read1Start, read1End, read2Start,
					read2End, g2E1Start, g2E1End, g2E2Start, g2E2End);

			// now move reads
			read1Start++;
			read1End++;
			read2Start++;
			read2End++;

			if (print) {
				System.out.println(g1Overlap + " " + g2Overlap + " "
						+ g2E2Start + " readstart = " + read1Start);
			}

			// No bases on either gene is a miss; equal nonzero overlap is ambiguous; otherwise the
			// gene with more overlapping bases gets the placement. For example, 30 bases on a
			// shared first exon for both genes is ambiguous.
			if (g1Overlap == 0 && g2Overlap == 0) {
				hits[3]++;
			} else if (g1Overlap == g2Overlap) {
				hits[2]++;
			} else {
				if (g1Overlap > g2Overlap) {
					hits[0]++;
				}
				if (g2Overlap > g1Overlap) {
					hits[1]++;
				}
			}
			if (print) {
				System.out.println("gene1 = " + hits[0] + " gene2 = "
						+ hits[1] + " ambi? = " + hits[2] + " misses ="
						+ hits[3]);
			}
		}

		return hits;
	}

	/**
	 * Returns the number of bases overlapping the exons
	 */
	private static int countOverlap(int readStart, int readEnd, int read2Start,
			int read2End, int exon1Start, int exon1End, int exon2Start,
			int exon2End) {

		int overlap = 0;
		// Exon positions are half-open [start, end), so exon 400–500 holds 100 positions.
		// Overlapping exons of one gene collapse, so shared bases count once.
		Hashtable<Integer, Boolean> exon = new Hashtable<Integer, Boolean>();
		for (int x = exon1Start; x < exon1End; x++) {
			exon.put(x, true);
		}
		for (int x = exon2Start; x < exon2End; x++) {
			exon.put(x, true);
		}

		// An empty set arises from the "0"–"0" placeholders and gives zero overlap without
		// scanning the reads.
		if (exon.size() == 0) {
			return 0;
		}

		// Counts bases of the first read that fall in the set; the read is half-open, so 101
		// bases.
		for (int x = readStart; x < readEnd; x++) {

			if (exon.containsKey(x)) {
				overlap++;
			}
		}

		// The mate's bases are added to the same total, so a placement can score up to 202.
		for (int x = read2Start; x < read2End; x++) {
			if (exon.containsKey(x)) {
				overlap++;
			}
		}

		return overlap;
	}
}
