/*
 * Runs the SAM and table tools on small inputs written at the fixed paths they read, then compares
 * the files they write or the text they print. sam(n) builds the paired-alignment input several
 * tests share, and one test drives MyBufferedReader directly. Shuffling tools are checked by
 * sorting outputs back into input order, and each drive root touched is emptied after every test.
 */
package Tests;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import solletro.Fixture;

public class SamAndTableToolsTest {

	@After
	public void cleanUp() {
		Fixture.clean("F:", "E:", "H:", "J:");
	}

	@Test
	public void copyTest() {
		Fixture.put("J:/Test/test1.txt", "id\ta\tb", "g1\t1\t2", "g2\t3\t4");
		// test2 lists g2 first and has an extra column e; the expected output takes only c and d,
		// lined up with test1 by row name.
		Fixture.put("J:/Test/test2.txt", "id\tc\td\te", "g2\t30\t40\t50", "g1\t10\t20\t99");
		CopyTest.main(new String[0]);
		assertEquals("id\ta\tb\tc\td\ng1\t1.0\t2.0\t10.0\t20.0\ng2\t3.0\t4.0\t30.0\t40.0\n",
				Fixture.get("J:/Test/testOutput.txt"));
	}

	static final String SAM = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam";

	/** A STAR-like SAM: header, then records with 50 bp SEQ/QUAL and a 28-character tag tail. */
	static String[] sam(int records) {
		// One slot more than records, for the header at index 0.
		String[] lines = new String[records + 1];
		lines[0] = "@HD\tVN:1.4";
		for (int i = 0; i < records; i++)
			lines[i + 1] = "r" + i + "\t" + (i % 2 == 0 ? "99" : "147") + "\tchr1\t" + (i % 2 == 0 ? 1000 + i : 1250 + i)
					+ "\t255\t50M\t=\t" + (i % 2 == 0 ? 1250 + i : 1000 + i) + "\t0\t" + "ACGTA".repeat(10) + "\t"
					+ "IIIII".repeat(10) + "\tNH:i:1\tHI:i:1\tAS:i:98\tnM:i:0";
		return lines;
	}

	@Test
	public void myBufferedReaderReadsFieldsThenSkipsToNextLine() throws Exception {
		MyBufferedReader reader = new MyBufferedReader(new StringReader("a\tb\tc\td\nx\ty\n"));
		// Stops at the second tab, leaving "c\td\n", exactly the four characters skip(4) passes,
		// so the next read starts at x.
		assertEquals("a\tb", reader.readLine(2));
		reader.skip(4);
		assertEquals("x", reader.readLine(1));
		// With no tab left the read runs to the newline and consumes it.
		assertEquals("y", reader.readLine(1));
		assertNull(reader.readLine(1));
	}

	@Test
	public void readSpeedSkip() throws Exception {
		Fixture.put(SAM, sam(10));
		String out = Fixture.out(() -> ReadSpeedSkip.main(new String[0]));
		assertTrue(out, out.contains("lines read = 0 ") && out.contains("skip = 102\n"));
	}

	@Test
	public void readSpeed() throws Exception {
		Fixture.put("F:/Data/Human/metaInfo/perGene/g1.txt", "id\tx", "a\t1");
		Fixture.put("F:/Data/Human/metaInfo/perGene/g2.txt", "id\tx", "b\t2");
		String out = Fixture.out(() -> ReadSpeed.main(new String[0]));
		assertTrue(out.contains("file = 1/2\n"));
	}

	@Test
	public void fragmentSize() throws Exception {
		// pairs 1000/1250 → fragment 300 for both mates
		Fixture.put(SAM, sam(4));
		String out = Fixture.out(() -> FragmentSize.main(new String[0]));
		// 300 is the 250-base mate gap plus the 50M read; four records sum to 1200.
		assertTrue(out, out.endsWith("l = 1200.0 n = 4.0 l/n = 300.0 bigger = 0.0 percentage = 0.0\n"));
	}

	@Test
	public void mergeFileSorter() throws Exception {
		// Each run is sorted and the runs interleave, so only a merge by comparison gives a
		// through i.
		Fixture.put("F:/Data/HTseqTest/bigHTseqTestAligned/1.txt", "a", "c");
		Fixture.put("F:/Data/HTseqTest/bigHTseqTestAligned/2.txt", "b", "d", "f");
		Fixture.put("F:/Data/HTseqTest/bigHTseqTestAligned/3.txt", "e", "g", "h", "i");
		MergeFileSorter.main(new String[0]);
		assertEquals("a\nb\nc\nd\ne\nf\ng\nh\ni\n", Fixture.get("F:/Data/HTseqTest/bigHTseqTestAligned/sorted.txt"));
	}

	@Test
	public void scrambleFiles() throws Exception {
		String[] lines = new String[3000];
		for (int i = 0; i < lines.length; i++)
			lines[i] = "line" + (10000 + i);
		Fixture.put("F:/Data/HTseqTest/bigHTseqTestAligned/in.txt", lines);
		ScrambleFiles.main(new String[0]);
		String[] first = Fixture.get("F:/Data/HTseqTest/bigHTseqTestAligned/0_scrambled.txt").split("\n");
		String[] second = Fixture.get("F:/Data/HTseqTest/bigHTseqTestAligned/1_scrambled.txt").split("\n");
		assertEquals(2570, first.length);
		assertEquals(430, second.length);
		assertArrayEquals(Fixture.sorted(first), first);
		String[] all = Arrays.copyOf(first, 3000);
		System.arraycopy(second, 0, all, 2570, 430);
		assertArrayEquals(lines, Fixture.sorted(all));
	}

	@Test
	public void scrambleSamFile() throws Exception {
		String[] lines = sam(250);
		Fixture.put(SAM, lines);
		ScrambleSamFile.main(new String[0]);
		String[] out = Fixture.get("F:/Data/HTseqTest/bigHTseqTestAligned.out.scrambled.sam").split("\n");
		// 250 lines from 251 written: the header is not copied.
		assertEquals(250, out.length);
		// shuffled within blocks of 100
		assertArrayEquals(Fixture.sorted(Arrays.copyOfRange(lines, 1, 101)), Fixture.sorted(Arrays.copyOfRange(out, 0, 100)));
		assertArrayEquals(Fixture.sorted(Arrays.copyOfRange(lines, 1, 251)), Fixture.sorted(out));
	}

	@Test
	public void test() throws Exception {
		String[] lines = sam(20);
		Fixture.put(SAM, lines);
		Tests.Test.main(new String[0]);
		// The SMALL copy must keep the 20 records in order without the header; the scrambled copy
		// only has to hold the same records.
		assertEquals(String.join("\n", Arrays.copyOfRange(lines, 1, 21)) + "\n",
				Fixture.get("F:/Data/HTseqTest/bigHTseqTestAlignedSMALL.sam"));
		String[] scrambled = Fixture.get("F:/Data/HTseqTest/bigHTseqTestAlignedSMALL_SCRAMBLED.sam").split("\n");
		assertArrayEquals(Fixture.sorted(Arrays.copyOfRange(lines, 1, 21)), Fixture.sorted(scrambled));
	}

	@Test
	public void lookAtFewLines() throws Exception {
		Fixture.put("F:/Data/HTseqTest/report2.txt", "one", "two");
		String out = Fixture.out(() -> Tests.lookAtFewLines.main(new String[0]));
		assertTrue(out.startsWith("one\ntwo\nnull\n"));
		// The file runs out after two reads, and the output goes on printing null up to 100 lines.
		assertEquals(100, out.split("\n").length);
	}

	@Test
	public void getFile() throws Exception {
		Fixture.put("H:/Data/Human/transcriptsAmbi10Percc_mutualRank/ENST00000482035.txt", "x\t1");
		new File("E:/UserC/04-06-2014/getFile").mkdirs();
		GetFile.main(new String[0]);
		assertEquals("x\t1\n", Fixture.get("E:/UserC/04-06-2014/getFile/ENST00000482035.txt"));
	}

	@Test
	public void getLines() throws Exception {
		StringBuilder wide = new StringBuilder("g1");
		for (int i = 1; i < 1200; i++)
			wide.append("\t").append(i);
		// Two identical lines of 1200 tab-separated fields, g1 then 1 to 1199.
		Fixture.put("H:/Data/Human/combinedExpressionTranscriptsAmbi10percent.txt", wide.toString(), wide.toString());
		new File("F:/Data/HTseqTest").mkdirs();
		String out = Fixture.out(() -> GetLines.main(new String[0]));
		assertTrue(out.contains("splt = 1135\nspltLength = 1200 line = g1\t1\t"));
		assertTrue(out.endsWith("lines = 2.0\n"));
	}

	@Test
	public void mergeOnRowNames() throws Exception {
		String meta = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/";
		Fixture.put(meta + "AllMeta.txt", "ID\tname\tchrom", "g1\tA1\t1", "g2\tB2\t2");
		Fixture.put(meta + "EnsemblToBiotype.txt", "ID\tbiotype", "g2\tlincRNA", "g1\tprotein_coding");
		// Runs in its own JVM; the merged table is expected back in AllMeta itself, biotype
		// aligned by row name despite the reversed order.
		Fixture.run("Tests.MergeOnRowNames");
		assertEquals("ID\tname\tchrom\tbiotype\ng1\tA1\t1\tprotein_coding\ng2\tB2\t2\tlincRNA\n", Fixture.get(meta + "AllMeta.txt"));
	}

	@Test
	public void regex() throws Exception {
		assertEquals("blaat\n", Fixture.out(() -> Regex.main(new String[0])));
	}
}
