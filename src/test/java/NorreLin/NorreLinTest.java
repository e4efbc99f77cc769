/*
 * Runs each program on small tables written at the fixed paths it reads, since main gets no
 * arguments, then reads back its output with MyFile or Fixture, or checks what it printed. Inputs
 * are picked so results can be worked out by hand, and where output order is not fixed the test
 * looks values up by name or sorts before comparing.
 */
package NorreLin;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import solletro.Fixture;
import solletro.MyFile;

public class NorreLinTest {

	static final String SAMPLES = "H:/Data/Human/genecounts_totalExp_10percent_normalized.txt";

	@After
	public void cleanUp() {
		Fixture.clean("E:", "H:", "J:");
	}

	@Test
	public void combineMapForDownload() {
		String folder = "H:/Data/Human/transcriptsAmbi10Perc/";
		Fixture.put(folder + "A.txt", "\tA", "A\t1.0", "B\t0.5");
		Fixture.put(folder + "B.txt", "\tB", "B\t1.0", "A\t0.25");
		new File(folder + "topX").mkdirs();
		CombineMapForDownload.main(new String[0]);
		MyFile map = new MyFile("H:/Data/Human/transcriptsAmbi10PercCombined.txt");
		assertEquals(2, map.colNames.length);
		// Combined row and column order is not fixed, so positions are found by name; with exactly
		// two of each, 1 - a and 1 - colA pick the other.
		int a = Arrays.asList(map.rowNames).indexOf("A"), colA = Arrays.asList(map.colNames).indexOf("A");
		assertEquals(1.0, map.value[a][colA], 0);
		// B.txt lists B before A, so 0.25 in row A of column B shows the maps were joined by row
		// name, not position.
		assertEquals(0.25, map.value[a][1 - colA], 0);
		assertEquals(0.5, map.value[1 - a][colA], 0);
	}

	@Test
	public void compareTop5Entrez() throws Exception {
		Fixture.put("J:/Overlap/genes/RNAseq/IL10.txt", "ENSG1", "ENSG9", "ENSG5", "ENSG2", "ENSG3");
		String[] microArray = new String[100];
		for (int i = 0; i < 100; i++)
			microArray[i] = Integer.toString(i + 1);
		Fixture.put("J:/Overlap/genes/IL10.txt", microArray);
		// ENSG9's line has no Entrez field.
		Fixture.put("J:/Overlap/EnsebmlToEntrez.txt", "ENSG1\t1", "ENSG2\t2", "ENSG3\t3", "ENSG5\t5", "ENSG9");
		// microarray top 1%: 1 and 2; RNA-seq walks 1 (top), 5 and stops past 1% of 100 shared genes
		String out = Fixture.out(() -> CompareTop5Entrez.main(new String[0]));
		assertTrue(out, out.contains("topX2 size = 2\nOverlap = 1/1.0 percentage = 1.0\n"));
	}

	@Test
	public void compareTop5s() throws Exception {
		String[] microArray = new String[100];
		for (int i = 0; i < 100; i++)
			microArray[i] = "p" + i + "\tSYM" + i;
		Fixture.put("J:/Overlap/genes/IL10-coexpressed-genes.txt", microArray);
		// SYM0 and SYM1 are the first two microarray genes; the other RNA-seq genes sit mid-list.
		Fixture.put("J:/Overlap/genes/RNAseq/IL10-coexpressed-genes.txt", "a\tSYM0", "c\tSYM50", "d\tSYM1", "e\tSYM51", "f\tSYM52", "g\tSYM53",
				"h\tSYM54");
		String out = Fixture.out(() -> CompareTop5s.main(new String[0]));
		assertTrue(out, out.endsWith("topX2 size = 2\nOverlap = 2/1.0 percentage = 2.0\n"));
	}

	@Test
	public void scramble() {
		Fixture.put(SAMPLES, "\ts1\ts2", "a\t1\t10", "b\t2\t20", "c\t3\t30");
		Scramble.main(new String[0]);
		MyFile scrambled = new MyFile(SAMPLES.replace(".txt", "_scrambled.txt"));
		assertArrayEquals(new String[] { "a", "b", "c" }, scrambled.rowNames);
		for (int y = 0; y < 2; y++) {
			double[] column = { scrambled.value[0][y], scrambled.value[1][y], scrambled.value[2][y] };
			Arrays.sort(column);
			// For y = 1 this gives 10, 20, 30; sorting first makes the check blind to the shuffle.
			assertArrayEquals(new double[] { 1 + 9 * y, 2 + 18 * y, 3 + 27 * y }, column, 0);
		}
	}

	@Test
	public void scrambleStats() {
		Fixture.put("H:/Data/Human/Genes10Perc/A.txt", "\tA", "A\t1.0", "B\t0.257", "C\t-0.42", "D\t0");
		new File("J:/ScrambledData/Human").mkdirs();
		ScrambleStats.main(new String[0]);
		String[] lines = Fixture.get("J:/ScrambledData/Human/normalIntervals.txt").split("\n");
		// The asserts place -k/100 at index 100 - k and k/100 at index 101 + k: -0.42 at 58, 0.25
		// at 126, and 0 at the -0.0 line. B's 0.257 lands on 0.25, so values are cut to two
		// decimals, not rounded.
		assertEquals(202, lines.length);
		assertEquals("-0.42\t1", lines[100 - 42]);
		assertEquals("-0.0\t1", lines[100]);
		assertEquals("0.25\t1", lines[101 + 25]);
		assertEquals("1.0\t1", lines[201]);
		// Counts summing to 4 means each input value is binned once.
		assertEquals(4, Arrays.stream(lines).mapToInt(l -> Integer.parseInt(l.split("\t")[1])).sum());
	}

	@Test
	public void calcPearsonTop5() {
		Fixture.put("H:/Data/Human/Genes10Perc_mutualRank/A.txt", "\tA", "A\t0.0", "B\t1.4", "C\t2.0");
		Fixture.put("H:/Data/Human/Genes10Perc/A.txt", "\tA", "A\t1.0", "C\t-0.2", "B\t0.5");
		new File("J:/ScrambledData/Human/Intervals").mkdirs();
		calcPearsonTop5.main(new String[0]);
		// top 40% of 3 mutual ranks: A (1.0) and B (0.5), average 0.75
		String[] average = Fixture.get("J:/ScrambledData/Human/Intervals/normal0.4.txt").split("\n");
		assertEquals(202, average.length);
		// The average file shares the 101 + k layout, so 0.75 sits at 176.
		assertEquals("0.75\t1", average[101 + 75]);
		String[] all = Fixture.get("J:/ScrambledData/Human/Intervals/normal0.4-ALL.txt").split("\n");
		// The -ALL file expects k/100 at index k; C, outside the top 40%, is not counted, so
		// counts total 2.
		assertEquals("0.5\t1", all[50]);
		assertEquals("1.0\t1", all[100]);
		assertEquals(2, Arrays.stream(all).mapToInt(l -> Integer.parseInt(l.split("\t")[1])).sum());
	}

	@Test
	public void calcFalsePositiveRateTopX() {
		String[] normal = new String[202], scrambled = new String[202];
		for (int x = 0; x < 202; x++) {
			normal[x] = (x % 101) / 100.0 + "\t" + (x == 0 ? 15 : x == 1 ? 0 : 3);
			scrambled[x] = (x % 101) / 100.0 + "\t" + (x == 0 ? 15 : x == 1 ? 0 : 1);
		}
		Fixture.put("J:/ScrambledData/Human/Intervals/normal1.0-ALL.txt", normal);
		Fixture.put("J:/ScrambledData/Human/Intervals/scrambled1.0-ALL.txt", scrambled);
		calcFalsePositiveRateTopX.main(new String[0]);
		// bins 0-99, bin 1 empty: true positives 15 + 98 * 3, false positives 15 * 0.5 + 98 * 3 * 0.25
		MyFile summary = new MyFile("J:/ScrambledData/Human/Intervals/summary.txt");
		assertEquals("1.0", summary.rowNames[100]);
		// 309 / (309 + 81) = 309/390, expected in the row named 1.0.
		assertEquals(309 / (309 + 81.0), summary.value[100][0], 1e-12);
	}

	@Test
	public void wordleWordsAndSampleTypes() throws Exception {
		String file = "E:/Researcher/GeneFriends2/Supplements/sampleTypesAll.txt";
		Fixture.put(file, "Samples\tDescription", "2\tLiver tissue, liver", "1\tBrain");
		String[] out = Fixture.out(() -> WordleWords.main(new String[0])).split("\n");
		assertEquals(3, out.length);
		// The first description is expected twice, matching its count of 2, with the comma
		// dropped.
		assertEquals(out[0], out[1]);
		assertArrayEquals(new String[] { "Liver", "liver", "tissue" }, Fixture.sorted(out[0].split(" ")));
		assertEquals("Brain ", out[2]);

		sampleTypes.main(new String[0]);
		String[] counts = Fixture.get(file.replace(".txt", "-wordsRep.txt")).split("\n");
		// Liver and liver are expected to merge into one lower-cased count of 2; the two count-2
		// lines come in either order, so they are sorted first.
		assertArrayEquals(new String[] { "liver\t2", "tissue\t2" }, Arrays.stream(counts, 0, 2).sorted().toArray(String[]::new));
		assertEquals("brain\t1", counts[2]);
	}

	@Test
	public void splitDataThenMapsCorrelation() throws Exception {
		Fixture.put(SAMPLES, "\ts0\ts1\ts2\ts3", "g1\t0\t1\t2\t3", "g2\t4\t5\t6\t7");
		splitData.main(new String[0]);
		String split = "J:/SplitData/evenSamples/genecounts_totalExp_10percent_normalized_";
		// Even-position samples go to the even file, odd ones to unEven, written as doubles.
		assertEquals("\ts0\ts2\ng1\t0.0\t2.0\ng2\t4.0\t6.0\n", Fixture.get(split + "even.txt"));
		assertEquals("\ts1\ts3\ng1\t1.0\t3.0\ng2\t5.0\t7.0\n", Fixture.get(split + "unEven.txt"));

		// five samples: three even columns, two odd ones, each pair perfectly correlated
		Fixture.put(split + "even.txt", "\ts0\ts2\ts4", "g1\t1\t1\t9", "g2\t2\t2\t8", "g3\t3\t3\t1");
		Fixture.put(split + "unEven.txt", "\ts1\ts3", "g1\t2\t2", "g2\t4\t4", "g3\t6\t6");
		String out = Fixture.out(() -> mapsCorrelation.main(new String[0]));
		// (?s) lets .* cross line breaks, so only the number after the last label is parsed.
		assertEquals(1.0, Double.parseDouble(out.replaceAll("(?s).*Average correlation = ", "").trim()), 1e-9);
	}

	@Test
	public void topXROCcurves() throws Exception {
		Fixture.put(SAMPLES, "\ts1", "a\t1");
		assertEquals("", Fixture.out(() -> topXROCcurves.main(new String[0])));
	}
}
