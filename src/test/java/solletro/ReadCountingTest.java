/*
 * Runs the FastSeq counter end to end on small SAM and BAM inputs and checks its results table,
 * then checks a few other tools that read or write fixed paths. Each run goes through fastSeq,
 * which rewrites the annotation and passes key=value arguments to Fixture.run. row then reads four
 * columns of one gene's line from reads_results.txt, and toBam converts a SAM fixture so both
 * input formats can be compared. cleanUp runs after every test and deletes each file and folder
 * these runs may leave, so no test reads another's output.
 */
package solletro;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;

public class ReadCountingTest {

	/**
	 * G1 has two plus-strand exons, 1000-1199 and 1500-1699, so 1200-1499 is its intron and
	 * positions after 1699 are downstream of it. G2 is one minus-strand exon on chr1 and G3 one
	 * plus-strand exon on chr2.
	 */
	static final String GTF = "chr1\tt\texon\t1000\t1199\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\";\n"
			+ "chr1\tt\texon\t1500\t1699\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\";\n"
			+ "chr1\tt\texon\t50000\t50199\t.\t-\t.\tgene_id \"G2\"; transcript_id \"T2\";\n"
			+ "chr2\tt\texon\t3000\t3199\t.\t+\t.\tgene_id \"G3\"; transcript_id \"T3\";";
	/**
	 * Both sequences are declared 100000 long, so every read position used below falls inside its
	 * sequence.
	 */
	static final String HEADER = "@HD\tVN:1.0\n@SQ\tSN:chr1\tLN:100000\n@SQ\tSN:chr2\tLN:100000";

	/** r1 in an exon of G1, r2 in its intron, r3 reverse in G2 (minus strand), r4 after G1, p0 a pair in G3. */
	static final String READS = HEADER + "\nr1\t0\tchr1\t1050\t255\t50M\t*\t0\t0\t*\t*\n"
			+ "r2\t0\tchr1\t1300\t255\t50M\t*\t0\t0\t*\t*\n" + "r3\t16\tchr1\t50050\t255\t50M\t*\t0\t0\t*\t*\n"
			+ "r4\t0\tchr1\t1800\t255\t50M\t*\t0\t0\t*\t*\n" + "p0\t99\tchr2\t3010\t255\t50M\t=\t3100\t140\t*\t*\n"
			+ "p0\t147\tchr2\t3100\t255\t50M\t=\t3010\t-140\t*\t*";

	@After
	public void cleanUp() {
		// The drive-style root is listed because the binary and validator tests write beneath it.
		Fixture.clean("genes.gtf", "genes-coding.txt", "genesTranscripts.txt", "genesTranscriptsExonNumbers.txt",
				"reads.sam", "reads.bam", "reads", "reads_results.txt", "reads_results_TheFileYouWant.txt",
				"reads_warnings.txt", "reads_resultsresultsPerLine.txt", "F:");
	}

	/**
	 * The annotation is rewritten on every call, so a test that needs a different annotation calls
	 * Fixture.run itself. Extra arguments follow inputFile and annotation, and the returned text
	 * is the console output the tests search.
	 */
	static String fastSeq(String reads, String... args) throws Exception {
		Fixture.put("genes.gtf", GTF);
		ArrayList<String> all = new ArrayList<String>();
		all.add("inputFile=" + reads);
		all.add("annotation=genes.gtf");
		all.addAll(java.util.List.of(args));
		return Fixture.run("solletro.FastSeq", all.toArray(new String[0]));
	}

	/** Gene name to its first five result columns: exon, exon ambiguous, intron, intron ambiguous counts. */
	static String row(String gene) {
		// Only the first line starting with the gene name and a tab is used; null comes back when
		// no such line exists, which the transcript-mode check relies on.
		for (String line : Fixture.get("reads_results.txt").split("\n"))
			if (line.startsWith(gene + "\t")) {
				String[] eles = line.split("\t");
				// Fields 1, 3, 10 and 12 are the exon, intron, pre-flank and post-flank counts,
				// matching the tests' own notes. For G1 with READS this gives "1 1 0 1": r1 in the
				// exon, r2 at 1300 in the intron, r4 at 1800 past the last exon.
				return eles[1] + " " + eles[3] + " " + eles[10] + " " + eles[12];
			}
		return null;
	}

	static void toBam(String sam, String bam) {
		// The parent folders are created first because one caller writes the BAM under a deep
		// fixed path.
		new File(bam).getAbsoluteFile().getParentFile().mkdirs();
		SAMFileReader reader = new SAMFileReader(new File(sam));
		// SILENT validation keeps problems in the hand-written records from stopping the copy.
		reader.setValidationStringency(SAMFileReader.ValidationStringency.SILENT);
		// The true flag marks the output as presorted, so records are written in the order the SAM
		// file gives them.
		SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(reader.getFileHeader(), true, new File(bam));
		for (SAMRecord record : reader)
			writer.addAlignment(record);
		// Closing the writer before the reader finishes the BAM file before it is read again.
		writer.close();
		reader.close();
	}

	@Test
	public void fastSeqCountsSamAndBamAlike() throws Exception {
		Fixture.put("reads.sam", READS);
		// An unknown option is only reported; the run still goes on and writes the results that
		// the asserts below read.
		String out = fastSeq("reads.sam", "noSuchOption=1");
		assertTrue(out.contains("noSuchOption=1 not recognized"));
		// exon, intron, pre-flank, post-flank: r2 is intron, r4 is downstream flank only
		assertEquals("1 1 0 1", row("G1"));
		assertEquals("1 0 0 0", row("G2"));
		assertEquals("1 0 0 0", row("G3"));
		String simple = Fixture.get("reads_results_TheFileYouWant.txt");
		assertTrue(simple.contains("G1\t1\n") && simple.contains("G3\t1\n"));
		String table = Fixture.get("reads_results.txt");
		// Five is r1 to r4 plus the pair p0 counted once.
		assertTrue(table.contains("Total number of reads/pairs\t5\n"));
		assertTrue(table.contains("uniquely mapping to introns of genes\t1\t"));

		toBam("reads.sam", "reads.bam");
		// The output folder and table are removed so the BAM run writes fresh ones instead of
		// leaving the SAM results in place.
		Fixture.clean("reads", "reads_results.txt");
		fastSeq("reads.bam");
		// Only the part before "Command line" is compared, because the echoed arguments differ
		// between the two runs.
		assertEquals(table.split("Command line")[0], Fixture.get("reads_results.txt").split("Command line")[0]);
		assertTrue(Fixture.get("reads_results.txt").contains("Total number of reads/pairs\t5\n"));

		assertTrue(fastSeq("missing.sam").contains("File: missing.sam does not exist"));
	}

	@Test
	public void fastSeqMergesSortChunksWithoutLosingPairs() throws Exception {
		// Spliced pairs whose mates are far apart go through the sort chunks: the first 29,999
		// buffered lines fill chunk 0, the rest (names sorting before it) chunk 1.
		StringBuilder sam = new StringBuilder(HEADER);
		// All first mates come before all second mates, so each q pair's mates lie 15000 records
		// apart. With the 2000 a records this gives 32000 records, more than one sort chunk holds.
		for (int mate = 0; mate < 2; mate++)
			for (int i = 0; i < 15000; i++)
				sam.append(String.format("\nq%05d\t%s\tchr1\t%s\t255\t50M301N50M\t=\t%s\t500\t*\t*", i,
						mate == 0 ? "99" : "147", mate == 0 ? "1100" : "1550", mate == 0 ? "1550" : "1100"));
		// The a pairs fall in G3 on chr2, and their names sort before every q name.
		for (int mate = 0; mate < 2; mate++)
			for (int i = 0; i < 1000; i++)
				sam.append(String.format("\na%05d\t%s\tchr2\t%s\t255\t50M301N50M\t=\t%s\t140\t*\t*", i,
						mate == 0 ? "99" : "147", mate == 0 ? "3010" : "3100", mate == 0 ? "3100" : "3010"));
		Fixture.put("reads.sam", sam.toString());
		fastSeq("reads.sam", "threads=1");
		assertEquals("15000", row("G1").split(" ")[0]);
		assertEquals("1000", row("G3").split(" ")[0]);
		Fixture.clean("reads", "reads_results.txt");
		// Swapping the q and a prefixes through the temporary x prefix keeps the two groups
		// distinct, since a direct replace would merge them. The G1 pairs then sort first, so the
		// merge is tested in the other order.
		Fixture.put("reads.sam", sam.toString().replace("\nq", "\nx").replace("\na", "\nq").replace("\nx", "\na"));
		fastSeq("reads.sam", "threads=1");
		assertEquals("15000", row("G1").split(" ")[0]);
		assertEquals("1000", row("G3").split(" ")[0]);
	}

	@Test
	public void fastSeqOptions() throws Exception {
		Fixture.put("reads.sam", READS);
		// strandSpecific=true must still count r3 for G2, because r3 is reverse (flag 16) on a
		// minus-strand gene.
		String out = fastSeq("reads.sam", "threads=12", "strandSpecific=true");
		assertTrue(out, out.contains("Number of threads used in this run:12"));
		assertEquals("1 0 0 0", row("G2"));
		assertEquals("1 1 0 1", row("G1"));

		Fixture.clean("reads", "genes-coding.txt");
		fastSeq("reads.sam", "transcripts=true");
		assertEquals("1 1 0 1", row("T1"));
		assertNull(row("G1")); // the genes parsed for transcript mode are not counted
		// The regular expression keeps only G1-T1's line from the exon-numbers file.
		assertEquals("G1-T1\texon 1\texon 0\n", Fixture.get("genesTranscriptsExonNumbers.txt").replaceAll("(?s).*(G1-T1[^\n]*\n).*", "$1"));

		Fixture.clean("reads");
		fastSeq("reads.sam", "printPerLine=true");
		// The per-line output is the SAM record with the assigned gene appended as one more
		// tab-separated field.
		assertTrue(Fixture.get("reads_resultsresultsPerLine.txt").contains("r1\t0\tchr1\t1050\t255\t50M\t*\t0\t0\t*\t*\tG1\n"));

		// a paired read below qualityMinimum whose mate is not beside it is rejected, whatever the pair before it had
		Fixture.clean("reads");
		// lq has mapping quality 5, below the minimum of 10, and its mate at 1100 does not exist.
		Fixture.put("reads.sam", HEADER, "p0\t99\tchr2\t3010\t255\t50M\t=\t3100\t140\t*\t*", "p0\t147\tchr2\t3100\t255\t50M\t=\t3010\t-140\t*\t*",
				"lq\t99\tchr1\t1050\t5\t50M\t=\t1100\t100\t*\t*");
		fastSeq("reads.sam", "qualityMinimum=10", "threads=1");
		assertEquals("0 0 0 0", row("G1"));
		assertEquals("1 0 0 0", row("G3"));
	}

	@Test
	public void fastSeqCountingRules() throws Exception {
		// G1: 12 reads over both exons. rf lies in GB's pre-gene flank and in GD's intron. GE has
		// strand "." and one read in its exon.
		StringBuilder sam = new StringBuilder(HEADER);
		// r0 to r5 land at 1050 in G1's first exon and r6 to r11 at 1550 in its second.
		for (int i = 0; i < 12; i++)
			sam.append("\nr" + i + "\t0\tchr1\t" + (i < 6 ? 1050 : 1550) + "\t255\t50M\t*\t0\t0\t*\t*");
		Fixture.put("reads.sam", sam + "\nrf\t0\tchr1\t19000\t255\t50M\t*\t0\t0\t*\t*\nre\t0\tchr1\t60050\t255\t50M\t*\t0\t0\t*\t*");
		// Splitting at G2's line keeps only G1's two exons. GD's exons at 15000 and 30000 put rf
		// at 19000 inside GD's intron and before GB's exon at 20000.
		Fixture.put("genes.gtf", GTF.split("\nchr1\tt\texon\t50000")[0],
				"chr1\tt\texon\t20000\t20199\t.\t+\t.\tgene_id \"GB\"; transcript_id \"TB\";",
				"chr1\tt\texon\t15000\t15199\t.\t+\t.\tgene_id \"GD\"; transcript_id \"TD\";",
				"chr1\tt\texon\t30000\t30199\t.\t+\t.\tgene_id \"GD\"; transcript_id \"TD\";",
				"chr1\tt\texon\t60000\t60199\t.\t.\t.\tgene_id \"GE\"; transcript_id \"TE\";");
		Fixture.run("solletro.FastSeq", "inputFile=reads.sam", "annotation=genes.gtf", "strandSpecific=true");
		assertEquals("1", row("GE").split(" ")[0]);
		// rf is ambiguous in GB's pre-gene flank, not in its introns
		String[] gb = Fixture.get("reads_results.txt").replaceAll("(?s).*\n(GB\t[^\n]*).*", "$1").split("\t");
		// The regular expression isolates GB's row, and fields 4 and 11 are joined to check the
		// count and its bracketed pair together.
		assertEquals("0 (1,2)", gb[4] + gb[11]);
		// one gene above 10 reads, G1, with both exons expressed
		assertTrue(Fixture.get("reads_results.txt").contains("On average:\t1.00\t"));

		// pair a lies in GA's intron; pair b ties GB and GC, its mates in their first and second
		// introns, so it moves to their exon between them and leaves GA's intron count alone
		Fixture.clean("reads", "genes-coding.txt");
		Fixture.put("reads.sam", HEADER, "a\t99\tchr1\t1250\t255\t50M\t=\t1350\t150\t*\t*", "a\t147\tchr1\t1350\t255\t50M\t=\t1250\t-150\t*\t*",
				"b\t99\tchr1\t10250\t255\t50M\t=\t10750\t550\t*\t*", "b\t147\tchr1\t10750\t255\t50M\t=\t10250\t-550\t*\t*");
		// G1 is renamed GA so its intron, 1200-1499, holds pair a at 1250 and 1350.
		StringBuilder gtf = new StringBuilder(GTF.split("\nchr1\tt\texon\t50000")[0].replace("\"G1\"", "\"GA\""));
		// GB and GC get identical exons at 10000, 10500 and 11000, each 200 long. Pair b's mates
		// at 10250 and 10750 therefore sit in both genes' first and second introns, and every read
		// there ties the two genes.
		for (String gene : new String[] { "GB", "GC" })
			for (int start = 10000; start <= 11000; start += 500)
				gtf.append("\nchr1\tt\texon\t" + start + "\t" + (start + 199) + "\t.\t+\t.\tgene_id \"" + gene + "\"; transcript_id \"T" + gene + "\";");
		Fixture.put("genes.gtf", gtf.toString());
		Fixture.run("solletro.FastSeq", "inputFile=reads.sam", "annotation=genes.gtf", "threads=1", "extraRegion=100");
		assertEquals("0 1 0 0", row("GA"));
		for (String gene : new String[] { "GB", "GC" })
			assertTrue(Fixture.get("reads_results.txt").contains("\n" + gene + "\t0\t1\t0\t0\t"));
	}

	@Test
	public void binaryTestReadsEveryRecordAcrossBlocks() throws Exception {
		StringBuilder sam = new StringBuilder(HEADER);
		// 3000 records with 50-base sequences, qualities and two tags make the BAM large enough to
		// span several compressed blocks.
		for (int i = 0; i < 3000; i++)
			sam.append("\nr" + i + "\t0\tchr1\t" + (1000 + i) + "\t255\t50M\t*\t0\t0\t" + "ACGTACGTAC".repeat(5) + "\t"
					+ "I".repeat(50) + "\tNH:i:1\tAS:Z:tag");
		Fixture.put("reads.sam", sam.toString());
		// The BAM goes to the fixed path that BinaryTest's main reads.
		toBam("reads.sam", "F:/Data/HTseqTest/bigHTseqTestAligned.out.bam");
		String out = Fixture.out(() -> Tests.BinaryTest.main(new String[0]));
		// The -1 limit keeps trailing empty pieces, so the count of pieces minus one equals the
		// number of "blocksize = " lines, one per record.
		assertEquals(3000, out.split("blocksize = ", -1).length - 1);
		assertTrue(out.contains("0-->chr1") && out.endsWith("Done.\n"));
		assertFalse(out.contains("Invalid file pointer"));
	}

	@Test
	public void countValidator() throws Exception {
		// CountValidator writes into this folder but does not create it.
		new File("F:/test/intronCount").mkdirs();
		CountValidator.main(new String[0]);
		String expected = Fixture.get("F:/test/intronCount/1-1000003.txt");
		// The tool produces its own expected counts, simulated reads and annotation; these checks
		// pin their first lines and line counts.
		assertTrue(expected.startsWith("geneFirst\t800\t0\n"));
		assertEquals(20199, expected.split("\n").length);
		String sam = Fixture.get("F:/test/intronCount/readsShort.sam");
		assertTrue(sam.startsWith("HANNIBAL_0042:2:74:8480\t99\t1\t0\t255\t101M\t=\t200\t189\t"));
		assertEquals(42000, sam.split("\n").length);
		assertTrue(Fixture.get("F:/test/intronCount/1-100000.gtf").contains("\t800\t  900\t.\t-\t.\tgene_id \"geneFirst\";"));
	}

	@Test
	public void intronExonReadStats() throws Exception {
		// The header only needs to start the table, since the columns are read by position.
		String header = "Gene name\tExon ReadCounts Non-Ambiguous\tExon ReadCounts ambiguous\tIntron ReadCounts Non-Ambiguous\t...";
		String summary = "\nCommand line arguments:\tx\nOn average:\t0.50\tx\nTotal number of reads/pairs\t2000000";
		// In s1, G1 and G2 have exon counts 900000 and 100000 and G1 has intron count 100000.
		// Fields 9 and 11 are 10 and 20 for G1 and 30 and 40 for G2.
		Fixture.put("F:/CountsApril2014/s1_results.txt", header,
				"G1\t900000\t50000\t100000\t20000\t1000\t1699\t1\t2\t1\t10\t (2,1)\t20\t (0,0)\t Exon1-->5(3,2) Exon2-->7(1,1)\t Intron1-->3(4,2)",
				"G2\t100000\t0\t0\t0\t5000\t5199\t1\t1\t0\t30\t (0,0)\t40\t (0,0)\t Exon1-->100000(0,0)\t", summary);
		Fixture.put("F:/CountsApril2014/s2_results.txt", header,
				"G1\t1000000\t0\t300000\t0\t1000\t1699\t1\t2\t1\t0\t (0,0)\t0\t (0,0)\t Exon1-->5(0,0) Exon2-->7(0,0)\t", summary.replace("0.50", "0.70"));
		// FastSeq's simple table is not read; s0 has too few counts and is dropped
		Fixture.put("F:/CountsApril2014/s2_results_TheFileYouWant.txt", "G1\t1000000");
		Fixture.put("F:/CountsApril2014/s0_results.txt", header,
				"G1\t10\t0\t1\t0\t1000\t1699\t1\t2\t1\t0\t (0,0)\t0\t (0,0)\t Exon1-->5(0,0) Exon2-->5(0,0)\t",
				"G3\t0\t0\t2000\t0\t3000\t3699\t1\t2\t1\t0\t (0,0)\t0\t (0,0)\t Exon1-->0(0,0) Exon2-->0(0,0)\t", summary.replace("0.50", "0.10"));
		String out = Fixture.out(() -> IntronExonReadStats.main(new String[0]));
		// Only s1 and s2 count; s0 is dropped, and the _TheFileYouWant file is not read as a
		// sample.
		assertTrue(out, out.contains("samplesCounted = 2.0\n"));
		// s1's exon total, 900000 + 100000 = 1000000, is printed beside its intron count of 100000
		// and its 0.50 average.
		assertTrue(out.matches("(?s).*geneExon = 1000000.0 geneIntron = 100000.0 [^\n]* average exons mapped = 0.5 .*"));
		assertTrue(out.matches("(?s).*geneExon = 1000000.0 geneIntron = 300000.0 [^\n]* average exons mapped = 0.7 .*"));
		// intron/exon: (100000/1000000 + 300000/1000000) / 2
		assertTrue(out.contains("intronVSexonRatio = 0.2\n"));
		// The flank sums run over the kept samples and are divided by the two samples. The
		// pre-gene sum is 10 + 30 + 0 = 40, giving 20, and the post-gene sum is 20 + 40 + 0 = 60,
		// giving 30.
		assertTrue(out.contains("preGene = 20.0\n"));
		assertTrue(out.contains("postGene = 30.0\n"));
		// G3's intron reads are in the dropped sample s0 alone
		assertTrue(out.contains("introns with 10 fold higher intronic expression and more then 1000 = 0.0\n"));
	}
}
