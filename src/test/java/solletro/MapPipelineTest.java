/*
 * Runs the co-expression pipeline programs end to end on small hand-built tables. The steps
 * covered are merging per-sample counts, normalising and correlating, mutual ranks, the index and
 * top-X tables, their p-values, exon map statistics and gene set analysis. Each test writes its
 * inputs with Fixture.put at the fixed paths the program reads. It then calls the program's main,
 * or Fixture.run by class name, or Fixture.out to capture printed text, and checks the files read
 * back through Fixture.get or MyFile. The index-table test copies one program's outputs into the
 * folders the next program reads, so its steps must run in that order.
 */
package solletro;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;

public class MapPipelineTest {

	/**
	 * Runs after each test, so files left by one test cannot satisfy another test's assertions.
	 */
	@After
	public void cleanUp() {
		Fixture.clean("K:", "H:", "F:", "G:", "E:", "map.txt", "map.txt_Encode_topX.txt", "map.txt_cytoscape.txt", "map_RankedGenes",
				"result.txt", "pearson.txt", "map_normalized.txt", "pearson-sum.txt");
	}

	/**
	 * The uniquely mapped count is three quarters of the input reads in integer arithmetic:
	 * 15000000 for 20000000, and 3750000 for 5000000.
	 */
	static String starLog(int inputReads) {
		return "                                 Started job on |\tJan 01\n"
				+ "                             Started mapping on |\tJan 01\n"
				+ "                                    Finished on |\tJan 01\n"
				+ "       Mapping speed, Million of reads per hour |\t100.00\n\n"
				+ "                          Number of input reads |\t" + inputReads + "\n"
				+ "                      Average input read length |\t100\n"
				+ "                                    UNIQUE READS:\n"
				+ "                   Uniquely mapped reads number |\t" + inputReads * 3 / 4;
	}

	/** Datasets S1-S3 pass; S4 has too few input reads in its STAR log. */
	static void counts(String root, int genes) {
		// Samples S1 to S4 each get a counts file with one gene per line and a log; only S4 gets
		// 5000000 input reads.
		for (int s = 1; s <= 4; s++) {
			String[] lines = new String[genes];
			for (int g = 0; g < genes; g++) {
				// For gene 1 (g = 0) both modulo terms are 0 and the count is 20000 × (10 − s) /
				// 10, giving 18000, 16000 and 14000 for S1 to S3. Even-indexed genes fall as s
				// grows, while odd ones, with factor 10 + 3s, rise. The modulo terms add gene- and
				// sample-dependent offsets, so genes of the same parity are not exact multiples of
				// each other across samples.
				int count = (g + 1) * 20000 * (10 + (g % 2 == 0 ? -s : 3 * s)) / 10 + (g * g * s * 1000) % 7000 + (g * s * 7919) % 30000;
				// The second count column is count / 20, which is 900 for gene 1 in S1.
				lines[g] = String.format("ENSMUSG%05d\t%d\t%d", g + 1, count, count / 20);
			}
			Fixture.put(root + "S" + s + "_DEInput.txt", lines);
			Fixture.put(root + "quality/S" + s + "Log.final.out", starLog(s == 4 ? 5000000 : 20000000));
		}
	}

	@Test
	public void createMapAllSteps() throws Exception {
		counts("K:/Data/Mouse/Counts01-10-14/genes/", 10);
		String out = Fixture.run("solletro._CreateMapAllSteps");
		// The printed output is the assertion message, shown if it does not end with DONE!.
		assertTrue(out, out.endsWith("DONE!\n"));
		String mouse = "K:/Data/Mouse/";
		// Sorting first means only the set of kept samples is checked, not the order they were
		// written in.
		assertArrayEquals(new String[] { "S1", "S2", "S3" }, Fixture.sorted(Fixture.get(mouse + "includeTranscripts.txt").split("\n")));
		assertEquals("S4\n", Fixture.get(mouse + "badTranscripts.txt"));
		// S1, S2, S3 of gene 1: 18000 + 900, 16000 + 800, 14000 + 700
		MyFile tenPercent = new MyFile(mouse + "combinedExpressionGenesAmbi10Percent.txt");
		// Columns are matched by name: for column Sn the expected value is 18900 − 2100(n − 1),
		// e.g. 16800 = 16000 + 800 for S2.
		for (int c = 0; c < 3; c++)
			assertEquals(18900 - 2100 * (Integer.parseInt(tenPercent.colNames[c].substring(1)) - 1), tenPercent.value[0][c], 0);
		assertEquals(4, Fixture.get(mouse + "weightsGenesAmbi10Percent.txt").split("\n").length);
		String mr = mouse + "GenesAmbi10Percent_mutualRank/";
		for (int g = 1; g <= 10; g++) {
			String gene = String.format("ENSMUSG%05d", g);
			MyFile pearson = new MyFile(mouse + "GenesAmbi10Percent/" + gene + ".txt");
			assertEquals(gene, pearson.colNames[0]);
			// Each gene's correlation with itself, found by name through makeRowHash, must be 1.
			assertEquals(1, pearson.value[pearson.makeRowHash().get(gene)][0], 1e-9);
			assertTrue(Fixture.get(mr + gene + ".txt").startsWith("\t" + gene + "\n" + gene + "\t0.0\n"));
			// Gene g's topX file holds only its own index g − 1 followed by a comma.
			assertEquals((g - 1) + ",", Fixture.get(mr + "topX/" + gene + ".txt"));
		}
		String[] codes = Fixture.get(mr + "meta/TolmarToEnsembl.txt").split("\n");
		assertEquals(10, codes.length);
		// 300 characters = 10 genes × 10 rows per block × 3-character codes.
		assertEquals(300, Fixture.get(mr + "topX/all.txt").length());
		String positions = Fixture.get(mr + "meta/startPositions.txt");
		// Every code listed in TolmarToEnsembl must also have a start position.
		for (String code : codes)
			assertTrue(positions.contains(code.split("\t")[0] + "\t"));
		// every gene is first in its own list, so each code is counted once in the top lists
		String top = Fixture.get(mr + "meta/topXCounts.txt");
		for (String code : codes)
			assertTrue(top.contains("\n" + code.split("\t")[0] + "\t1.0\n"));
		// No row in topXCounts may have an empty code.
		assertFalse(top.contains("\n\t"));
		assertTrue(Fixture.get(mr + "meta/allDBGenes.txt").contains("ENSMUSG00010"));
	}

	@Test
	public void mergeFiles() throws Exception {
		String root = "K:/Data/Mouse/Counts01-10-14/transcripts/";
		for (int s = 1; s <= 4; s++) {
			// g1's second column of 1000 is added to 600000 × s; g2 and g3 stay the same in every
			// sample.
			Fixture.put(root + "S" + s + "_DEInput.txt", "g1\t" + 600000 * s + "\t1000", "g2\t300000\t0", "g3\t0\t200000");
			Fixture.put(root + "quality/S" + s + "Log.final.out", starLog(s == 4 ? 5000000 : 20000000));
		}
		// S5 has enough input reads, but its only count is 10, and it ends up in zeroTranscripts.
		Fixture.put(root + "S5_DEInput.txt", "g1\t10\t0", "g2\t0\t0", "g3\t0\t0");
		Fixture.put(root + "quality/S5Log.final.out", starLog(20000000));
		MergeFiles.main(new String[0]);
		String merged = Fixture.get("K:/Data/Mouse/combinedExpressionTranscripts.txt");
		// A header of three sample columns in any order; (?s) lets the rest of the pattern run
		// across lines.
		assertTrue(merged.matches("\tS\\d\tS\\d\tS\\d\n(?s).*"));
		String[] header = merged.split("\n")[0].split("\t");
		String[] g1 = merged.split("\n")[1].split("\t");
		for (int c = 1; c <= 3; c++)
			assertEquals(600000.0 * Integer.parseInt(header[c].substring(1)) + 1000, Double.parseDouble(g1[c]), 0);
		assertTrue(merged.contains("\ng3\t200000.0\t200000.0\t200000.0\n"));
		// 3603000 = 601000 + 1201000 + 1801000, which is g1 summed over S1 to S3.
		assertTrue(Fixture.get("K:/Data/Mouse/genecounts_totalExp_TranscriptsAmbi.txt").contains("\ng1\t3603000.0\t3.0\n"));
		// No gene is dropped here, so the filtered file equals the merged one.
		assertEquals(merged, Fixture.get("K:/Data/Mouse/combinedExpressionTranscriptsAmbi10percent.txt"));
		assertEquals(3, Fixture.get("K:/Data/Mouse/includeTranscripts.txt").split("\n").length);
		assertEquals("S4\n", Fixture.get("K:/Data/Mouse/badTranscripts.txt"));
		assertEquals("S5\n", Fixture.get("K:/Data/Mouse/zeroTranscripts.txt"));
	}

	@Test
	public void pearsonFast() throws Exception {
		// b is 2 × a, and c runs 3, 2, 1 against a's 1, 2, 3. After normalising, a is 0.5, 0.75,
		// 0.9 and c is 1.5, 0.75, 0.3, each step of c being −3 times a's, so the correlations stay
		// 1 and −1.
		Fixture.put("K:/Data/Mouse/combinedExpressionTranscriptsAmbi10percent.txt", "\ts1\ts2\ts3", "a\t1\t2\t3", "b\t2\t4\t6", "c\t3\t2\t1");
		PearsonFast.main(new String[0]);
		// columns divided by their means 2, 8/3 and 10/3
		MyFile normalized = new MyFile("K:/Data/Mouse/combinedExpressionTranscriptsAmbi10percent_normalized.txt");
		assertArrayEquals(new double[] { 0.5, 0.75, 0.9 }, normalized.value[0], 1e-9);
		assertEquals(3, new MyFile("K:/Data/Mouse/weightsTranscriptsAmbi10Percent.txt").rowNames.length);
		MyFile a = new MyFile("K:/Data/Mouse/TranscriptsAmbi10Perc/a.txt");
		assertEquals("a", a.colNames[0]);
		// a's correlation file lists its rows in the order a, b, c.
		assertArrayEquals(new double[] { 1, 1, -1 }, new double[] { a.value[0][0], a.value[1][0], a.value[2][0] }, 1e-9);
	}

	/**
	 * Symmetric correlations with 1.0 on the diagonal; the first entry of each row is the file's
	 * column header.
	 */
	static final String[][] PEARSON = { { "A", "A\t1.0", "B\t0.5", "C\t-0.2" }, { "B", "A\t0.5", "B\t1.0", "C\t0.6" },
			{ "C", "A\t-0.2", "B\t0.6", "C\t1.0" } };

	@Test
	public void mutualRank() throws Exception {
		for (String[] gene : PEARSON)
			Fixture.put("K:/Data/Mouse/GenesAmbi10Perc/" + gene[0] + ".txt", "\t" + gene[0], gene[1], gene[2], gene[3]);
		// fewer than five arguments keep the program's own folders
		MutualRank.main(new String[] { "K", "x" });
		String mr = "K:/Data/Mouse/GenesAmbi10Perc_mutualRank/";
		// ranks A: A0 B1 C2, B: B0 C1 A2, C: C0 B1 A2; mutual rank = sqrt(rank in one * rank in other)
		assertEquals("\tA\nA\t0.0\nB\t1.4\nC\t2.0\n", Fixture.get(mr + "A.txt"));
		assertEquals("\tB\nB\t0.0\nC\t1.0\nA\t1.4\n", Fixture.get(mr + "B.txt"));
		assertEquals("\tC\nC\t0.0\nB\t1.0\nA\t2.0\n", Fixture.get(mr + "C.txt"));
		// B's topX file holds B's own index 1 from convert.txt.
		assertEquals("1,", Fixture.get(mr + "topX/B.txt"));
		// convert.txt numbers the genes from 0 in the order A, B, C.
		assertEquals("\tID\nA\t0.0\nB\t1.0\nC\t2.0\n", Fixture.get(mr + "topX/convert.txt"));
	}

	/** Mutual-rank files of A, B and C as MutualRank writes them, plus sub-folders. */
	static void mutualRankFolder(String folder) {
		Fixture.put(folder + "A.txt", "\tA", "A\t0.0", "B\t1.4", "C\t2.0");
		Fixture.put(folder + "B.txt", "\tB", "B\t0.0", "C\t1.0", "A\t1.4");
		Fixture.put(folder + "C.txt", "\tC", "C\t0.0", "B\t1.0", "A\t2.0");
		// The programs write their topX and meta tables into these sub-folders.
		new File(folder + "topX").mkdirs();
		new File(folder + "meta").mkdirs();
	}

	@Test
	public void createIndexTableTopXCountTopXpvaluesAndTest() throws Exception {
		// The lower-case folder name is where CreateIndexTable reads.
		String folder = "K:/Data/Mouse/genesAmbi10Perc_mutualRank/";
		mutualRankFolder(folder);
		website.CreateIndexTable.main(new String[0]);
		HashMap<String, String> code = new HashMap<String, String>();
		// Builds a map from gene name to code out of EnsemblToTolmar.
		for (String line : Fixture.get(folder + "meta/EnsemblToTolmar.txt").split("\n"))
			code.put(line.split("\t")[0], line.split("\t")[1]);
		// Three genes get three distinct codes, and TolmarToEnsembl must be the exact inverse of
		// the map.
		assertEquals(3, new HashSet<String>(code.values()).size());
		for (String line : Fixture.get(folder + "meta/TolmarToEnsembl.txt").split("\n"))
			assertEquals(line.split("\t")[0], code.get(line.split("\t")[1]));
		String codeA = code.get("A"), codeB = code.get("B"), codeC = code.get("C");
		// Codes are 3 characters, so a three-row block takes 9 characters.
		assertEquals(3, codeA.length());
		// each gene's block in all.txt starts at its position and lists the codes of its file's rows
		String all = Fixture.get(folder + "topX/all.txt");
		HashMap<String, Double> positions = new HashMap<String, Double>();
		for (String line : Fixture.get(folder + "meta/startPositions.txt").split("\n"))
			positions.put(line.split("\t")[0], Double.parseDouble(line.split("\t")[1]));
		// Each block follows its file's row order: A, B, C for codeA, and C before A for B and C.
		assertEquals(codeA + codeB + codeC, all.substring(positions.get(codeA).intValue(), positions.get(codeA).intValue() + 9));
		assertEquals(codeB + codeC + codeA, all.substring(positions.get(codeB).intValue(), positions.get(codeB).intValue() + 9));
		assertEquals(codeC + codeB + codeA, all.substring(positions.get(codeC).intValue(), positions.get(codeC).intValue() + 9));

		// TopXCount reads the same tables from its own folder: each file counts its first row
		String top = "K:/Data/Mouse/GenesAmbi10Perc_mutualRank/";
		mutualRankFolder(top);
		for (String table : new String[] { "meta/TolmarToEnsembl.txt", "meta/EnsemblToTolmar.txt", "meta/startPositions.txt", "topX/all.txt" })
			Fixture.put(top + table, Fixture.get(folder + table).replaceAll("\n$", ""));
		website.TopXCount.main(new String[0]);
		// allDBGenes is comma separated.
		assertArrayEquals(new String[] { "A", "B", "C" }, Fixture.sorted(Fixture.get(top + "meta/allDBGenes.txt").split(",")));
		assertEquals("\toccurances\n" + codeA + "\t1.0\n" + codeB + "\t1.0\n" + codeC + "\t1.0\n", Fixture.get(top + "meta/topXCounts.txt"));
		assertEquals("\toccurances\n" + codeA + "\t0.0\n" + codeB + "\t0.0\n" + codeC + "\t0.0\n", Fixture.get(top + "meta/bottomXCounts.txt"));

		// TopXpvalues and website.Test read them at their own paths
		for (String copy : new String[] { "H:/Data/Human/genes_mutualRank/", "F:/Data/Human/genes_mutualRank/" })
			for (String table : new String[] { "meta/TolmarToEnsembl.txt", "meta/EnsemblToTolmar.txt", "meta/startPositions.txt", "topX/all.txt", "meta/topXCounts.txt" })
				Fixture.put(copy + table, Fixture.get(top + table).replaceAll("\n$", ""));
		// The first run uses input genes A and C against the three-gene copies and prints a
		// topXcount of 3.
		Fixture.put("E:/Mardo/03-12-2013/fileSizeTests/java/inputGenes.txt", "genes", "A", "C");
		String out = Fixture.out(() -> website.TopXpvalues.main(new String[0]));
		assertTrue(out, out.contains("TopXcounts = 3\n"));
		// input gene A twice, its block AAA BBB EEE ends all.txt; 4 codes in topXCounts, EEE not among
		// them. Both codes are in both top lists: P(X >= 2) for n = 2 is 0.25^2 for AAA and 0.5^2 for BBB
		String h = "H:/Data/Human/genes_mutualRank/";
		Fixture.put(h + "meta/EnsemblToTolmar.txt", "A\tAAA");
		Fixture.put(h + "meta/startPositions.txt", "AAA\t6.0");
		Fixture.put(h + "topX/all.txt", "BBBCCCAAABBBEEE");
		// These chances equal each code's topXcount over the 4 listed codes: 1/4 for AAA and 2/4
		// for BBB.
		Fixture.put(h + "meta/topXCounts.txt", "\toccurances", "AAA\t1.0", "BBB\t2.0", "CCC\t3.0", "DDD\t1.0");
		Fixture.put("E:/Mardo/03-12-2013/fileSizeTests/java/inputGenes.txt", "genes", "A", "A");
		out = Fixture.out(() -> website.TopXpvalues.main(new String[0]));
		assertTrue(out, out.contains("\nAAA occurances = 2.0 topXcount = 1.0 pvalue = 0.0625\n"));
		assertTrue(out.contains("\nBBB occurances = 2.0 topXcount = 2.0 pvalue = 0.25\n"));
		// website.Test reads the F: copy and prints the counts of names and start positions.
		out = Fixture.out(() -> website.Test.main(new String[0]));
		assertEquals(" n = 3 names.length = 3 startPos.length = 3\n", out);
		// With one start position left, n and startPos.length drop to 1 while names still has 3
		// entries.
		Fixture.put("F:/Data/Human/genes_mutualRank/meta/startPositions.txt", codeA + "\t0.0");
		out = Fixture.out(() -> website.Test.main(new String[0]));
		assertTrue(out.contains(" geneName =B\n") && out.endsWith(" n = 1 names.length = 3 startPos.length = 1\n"));
	}

	@Test
	public void pearson() throws Exception {
		// Without arguments, main only prints usage text.
		assertTrue(Fixture.out(() -> Pearson.main(new String[0])).startsWith("This script takes 2 arguments"));
		Fixture.put("map.txt", "\ts1\ts2\ts3", "a\t1\t2\t3", "b\t2\t4\t6", "c\t3\t2\t1");
		Pearson.main(new String[] { "map.txt", "pearson.txt" });
		// On the raw values b = 2a gives 1.0, and c falling as a rises gives −1.0; the matrix is
		// written in full, both halves included.
		assertEquals("\ta\tb\tc\na\t1.0\t1.0\t-1.0\nb\t1.0\t1.0\t-1.0\nc\t-1.0\t-1.0\t1.0\n", Fixture.get("pearson.txt"));
	}

	@Test
	public void mapStats() throws Exception {
		String folder = "G:/Data/Human/exonMap/";
		// G1-Exon0 and G1-Exon1 belong to gene G1; each file lists its three rows unsorted.
		Fixture.put(folder + "G1-Exon0.txt", "\tG1-Exon0", "G2-Exon0\t0.2", "G1-Exon0\t1.0", "G1-Exon1\t0.8");
		Fixture.put(folder + "G1-Exon1.txt", "\tG1-Exon1", "G2-Exon0\t0.4", "G1-Exon0\t0.8", "G1-Exon1\t1.0");
		Fixture.put(folder + "G2-Exon0.txt", "\tG2-Exon0", "G2-Exon0\t1.0", "G1-Exon0\t0.2", "G1-Exon1\t0.4");
		MapStats.main(new String[0]);
		String stats = Fixture.get("G:/Data/Human/exonMapStats.txt");
		// G1-Exon0 sorted: itself 1.0, G1-Exon1 0.8, G2-Exon0 0.2
		assertTrue(stats, stats.contains("\nG1-Exon0\t2.0\t1.0\t2.0\t0.9\t1.0\t0.9\t0.2\t0.8\t0.667\t6.667\n"));
		// For single-exon G2 the ninth value is (1.0 + 0.2 + 0.4) / 3 = 0.533.
		assertTrue(stats.contains("\nG2-Exon0\t1.0\t1.0\t1.0\t1.0\t1.0\t1.0\t0.2\t0.4\t0.533\t6.667\n"));
	}

	@Test
	public void geneSetAnalysis() throws Exception {
		StringBuilder header = new StringBuilder();
		// A header plus one row per gene.
		String[] rows = new String[21];
		for (int g = 0; g < 20; g++)
			header.append("\tg").append(g);
		rows[0] = header.toString();
		// co-expression falls with distance between gene numbers
		for (int g = 0; g < 20; g++) {
			StringBuilder row = new StringBuilder("g" + g);
			for (int h = 0; h < 20; h++)
				row.append("\t").append(1.0 - Math.abs(g - h) / 20.0);
			rows[g + 1] = row.toString();
		}
		Fixture.put("map.txt", rows);
		assertTrue(Fixture.out(() -> GeneSetAnalysis.main(new String[] { "map.txt" })).startsWith("This script requires 3 or 4 arguments"));
		// Seeds g3, g4 and g19, with 2 as the fourth argument.
		GeneSetAnalysis.main(new String[] { "map.txt", "result.txt", "g3,g4,g19", "2" });
		// top 5% of 20 is one gene: each column's own
		assertTrue(Fixture.get("map.txt_Encode_topX.txt").contains("\ng7\t1.0\n"));
		// g3 and g5 tie at 0.95, and g3 is listed first.
		assertTrue(Fixture.get("map_RankedGenes/g4.txt").startsWith("\tg4\ng4\t1.0\ng3\t0.95\ng5\t0.95\n"));
		// Each seed is paired with itself and one more gene. On ties the lower-numbered neighbour
		// wins: g2 for g3 and g3 for g4, while g19 has only g18.
		assertEquals("\tSeed genes\ttop co-expressed Genes\n\tg3\tg3\n\tg3\tg2\n\tg4\tg4\n\tg4\tg3\n\tg19\tg19\n\tg19\tg18\n",
				Fixture.get("map.txt_cytoscape.txt"));
		String[] result = Fixture.get("result.txt").split("\n");
		assertEquals("Ensemble_IDs\tFriends\tTotal_friends\tp-value", result[0]);
		// g3: 1 of 3 seeds with chance 1/20: P(X>=1) = 1 - 0.95^3; genes no seed chose: p = 1
		String[] g3 = result[1].split("\t");
		assertArrayEquals(new String[] { "g3", "1.0", "1.0" }, Arrays.copyOf(g3, 3));
		assertEquals(1 - Math.pow(0.95, 3), Double.parseDouble(g3[3]), 1e-12);
		// The last row is a gene that no seed chose, with 0 friends.
		assertTrue(result[20].endsWith("\t0.0\t1.0\t1.0"));
	}
}
