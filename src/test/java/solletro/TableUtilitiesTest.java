/*
 * Tests the table utilities that read and write tab-separated matrices at fixed paths. Each test
 * writes small input tables with Fixture.put, calls the tool's main, and checks the output file or
 * console text, sometimes reading a matrix back through MyFile's firstField, rowNames, colNames
 * and value. When a tool gives no fixed row order, lines are compared after Fixture.sorted.
 * cleanUp deletes the drive-style roots, the media folder and the working-directory files after
 * every test.
 */
package solletro;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class TableUtilitiesTest {

	static final String MEDIA = "/media/7C4C2B3D4C2AF196";

	@After
	public void cleanUp() {
		Fixture.clean(MEDIA, "E:", "F:", "G:", "H:", "K:", "L:", "map.txt", "out.txt");
	}

	@Test
	public void random() {
		String results = MEDIA + "/UserA/04-03-2013/Results/";
		Fixture.put(results + "Encode_results2_normalized.txt", "id\ts1\ts2", "a\t1\t10", "b\t2\t20", "c\t3\t30");
		Random.main(new String[0]);
		MyFile scrambled = new MyFile(results + "Encode_results2_normalized_Scrambled.txt");
		assertEquals("id", scrambled.firstField);
		assertArrayEquals(new String[] { "a", "b", "c" }, scrambled.rowNames);
		for (int y = 0; y < 2; y++) {
			// Scrambling must keep each column's values and only reorder them. Sorted, column y
			// should equal 1, 2, 3 times (1 + 9y): 1, 2, 3 for s1 and 10, 20, 30 for s2.
			double[] column = { scrambled.value[0][y], scrambled.value[1][y], scrambled.value[2][y] };
			Arrays.sort(column);
			assertArrayEquals(new double[] { 1 * (1 + 9 * y), 2 * (1 + 9 * y), 3 * (1 + 9 * y) }, column, 0);
		}
		MyFile random = new MyFile(results + "Encodesize_Random.txt");
		assertArrayEquals(new String[] { "s1", "s2" }, random.colNames);
		// Every value in the random table must lie in [0, 1).
		for (double[] row : random.value)
			for (double v : row)
				assertTrue(v >= 0 && v < 1);
	}

	@Test
	public void transpose() {
		Fixture.put("L:/MicroArraySolleTroMaps/Mus_musculus_SolleTroMap.txt", "\tc1\tc2\tc3", "r1\t1\t2\t3", "r2\t4\t5\t6");
		Transpose.main(new String[0]);
		// Rows and columns swap, and values are written back as doubles, so 1 becomes 1.0.
		assertEquals("\tr1\tr2\nc1\t1.0\t4.0\nc2\t2.0\t5.0\nc3\t3.0\t6.0\n",
				Fixture.get("L:/MicroArraySolleTroMaps/Mus_musculus_SolleTroMap_Transposed.txt"));
	}

	@Test
	public void writeCols() throws Exception {
		// With only one argument the tool prints its usage line instead of failing.
		assertTrue(Fixture.out(() -> writeCols.main(new String[] { "map.txt" })).startsWith("This script requires exactly 3 arguments"));
		Fixture.put("map.txt", "\tc1\tc2\tc3", "r1\t1\t2\t3", "r2\t4\t5\t6");
		writeCols.main(new String[] { "map.txt", "out.txt", "c3,c1" });
		// Columns come out in the order given by the third argument, c3 before c1.
		assertEquals("\tc3\tc1\nr1\t3.0\t1.0\nr2\t6.0\t4.0\n", Fixture.get("out.txt"));
	}

	@Test
	public void getRows() {
		Fixture.put("E:/jdoe/03-10-2013/Partner/All_counts_rn5.txt", "gene\tS1\tS2", "ENSRNOG00000011101\t7\t8", "ENSRNOG00000000001\t1\t1",
				"ENSRNOG00000009594\t5\t6");
		GetRows.main(new String[0]);
		// Only the two chosen ids are kept; the 0001 row is dropped and values are written as
		// doubles.
		assertEquals("gene\tS1\tS2\nENSRNOG00000009594\t5.0\t6.0\nENSRNOG00000011101\t7.0\t8.0\n",
				Fixture.get("E:/jdoe/03-10-2013/Partner/miR_Targets200SharedTargetsRAWREADS.txt"));
	}

	@Test
	public void getTopX() throws Exception {
		// The header plus 3005 rows G3004 down to G0, each with a value equal to its number.
		String[] lines = new String[3006];
		lines[0] = "\tENSG00000266706-Exon0";
		for (int i = 0; i < 3005; i++)
			lines[i + 1] = "G" + (3004 - i) + "-Exon0\t" + (3004 - i);
		Fixture.put("G:/Data/Human/miRNA/ENSG00000266706-Exon0.txt", lines);
		String out = Fixture.out(() -> GetTopX.main(new String[0]));
		// ascending: row 0 (G0) is skipped, G1..G3000 are the 3000 genes
		assertTrue(out.startsWith("0.0\n1.0\n2.0\nnumber of genes with correlation > 0.4 = 3001\n"));
		String[] genes = out.split("\n");
		// 3004 lines are the three value lines, the count line and 3000 gene names.
		assertEquals(3004, genes.length);
		assertFalse(Arrays.asList(genes).contains("G0"));
		assertTrue(Arrays.asList(genes).contains("G3000"));
	}

	@Test
	public void mainAndShonaHighLow() throws Exception {
		Fixture.put(MEDIA + "/User/03-01-2013/testFiles/test 2.txt", "\ta", "x\t1");
		// Both tools read the small test file and print nothing.
		assertEquals("", Fixture.out(() -> Main.main(new String[0])));
		assertEquals("", Fixture.out(() -> ShonaHighLow.main(new String[0])));
	}

	@Test
	public void shonaMapStats() throws Exception {
		Fixture.put("E:/userA/03-09-2013/personB/SolleTroMap/personBMapSeparateNormalization2.txt", "\ta\tb", "a\t1\t-0.5", "b\t0\t0.5");
		// The values 1, -0.5, 0 and 0.5 sum to 1.0 over n = 4, giving 0.25. Two are positive, one
		// negative and one zero.
		assertEquals("total = 1.0 n =4.0 Average = 0.25\nnBig = 2.0 nSmall =1.0nZero = 1.0 n = 4.0\n",
				Fixture.out(() -> ShonaMapStats.main(new String[0])));
	}

	@Test
	public void countRNAcategories() throws Exception {
		Fixture.put("H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/EnsemblToBiotype.txt", "g1\tlincRNA", "g2\tprotein_coding", "g3\tlincRNA");
		String[] out = Fixture.out(() -> countRNAcategories.main(new String[0])).split("\n");
		assertEquals("3", out[0]);
		// Three genes give a count of 1 for protein_coding and 2 for lincRNA; line order is not
		// fixed.
		assertArrayEquals(new String[] { "1\tprotein_coding", "2\tlincRNA" }, Fixture.sorted(out[1], out[2]));
	}

	@Test
	public void entrezConvert() {
		Fixture.put("F:/Data/Human/normal/Counts/s1.txt", "\tc1", "ENSG1\t5", "ENSG2\t6", "ENSG3\t7");
		Fixture.put("G:/Data/Human/EnsemblToEntrez.txt", "ENSG1\t101", "ENSG2", "ENSG3\t103");
		EntrezConvert.main(new String[0]);
		// ENSG2 has no Entrez id in the map, so its row is left out.
		assertEquals("\tc1\n101\t5.0\n103\t7.0\n", Fixture.get("F:/Data/Human/normal/Entrez/s1.txt"));
	}

	@Test
	public void entrezConvertCol() {
		Fixture.put("E:/Jdoe/03-10-2013/Kim/microRNATargets.txt", "miR1\ta\tb\tx\t11", "miR2\tc\td\ty\t12");
		Fixture.put("E:/Jdoe/03-10-2013/Kim/EntrezToEnsemblRat5.txt", "12\tENSRNOG12", "13\t", "11\tENSRNOG11");
		EntrezConvertCol.main(new String[0]);
		// The Entrez id in the last field is looked up and its Ensembl id replaces the first
		// field; the 13 entry with an empty id is unused.
		assertEquals("ENSRNOG11\ta\tb\tx\t11\nENSRNOG12\tc\td\ty\t12\n", Fixture.get("E:/Jdoe/03-10-2013/Kim/RATmicroRNATargets_EnsemblIDS.txt"));
	}

	@Test
	public void exclude() {
		String folder = "E:/Jdoe/03-08-2013/downloadPubmed/";
		Fixture.put(folder + "OldLogsBadmapping.txt", "SRR1\t0", "SRR3\t0");
		Fixture.put(folder + "SraRunInfo_RNAseq_10Mspots_CDN_AIllumina.txt", "Run\tspots\tx", "SRR1\t5\ta", "SRR2\t6\tb", "SRR3\t7\tc", "SRR4\t8\td");
		Exclude.main(new String[0]);
		String[] out = Fixture.get(folder + "SraRunInfo_RNAseq_10Mspots_CDN_smallerThan60%MappingRemoved.txt").split("\n");
		assertEquals("Run\tspots\tx", out[0]);
		assertArrayEquals(new String[] { "SRR2\t6\tb", "SRR4\t8\td" }, Fixture.sorted(out[1], out[2]));
		// Runs listed in the bad-mapping file are removed and the header is kept, leaving three
		// lines.
		assertEquals(3, out.length);
	}

	@Test
	public void getGenes() {
		String root = "G:/Data/Human/lincRNAs/";
		Fixture.put(root + "LincNames to Ensembl.txt", "ENSG1\tLINC1", "ENSG2\tLINC2");
		Fixture.put(root + "ENSG1-Exon0.txt", "\tENSG1-Exon0", "ENSG1-Exon0\t1.0");
		Fixture.put(root + "ENSG3-Exon0.txt", "\tENSG3-Exon0", "ENSG3-Exon0\t1.0");
		GetGenes.main(new String[0]);
		assertEquals("\tENSG1-Exon0\nENSG1-Exon0\t1.0\n", Fixture.get(root + "LINC1/ENSG1-Exon0.txt"));
		// Only ENSG1 is both in the name map and has a file, so it is copied under LINC1. LINC2
		// has no file and ENSG3 is not in the map.
		assertFalse(new java.io.File(root + "LINC2").exists());
	}

	@Test
	public void splitFile() {
		Fixture.put("L:/MicroArraySolleTroMaps/Friends_Drosophila_melanogaster_SolleTroMap.txt", "\ta\tb", "a\t1\t0.3", "b\t0.3\t1");
		website.SplitFile.main(new String[0]);
		assertEquals("\ta\na\t1.0\nb\t0.3\n", Fixture.get("L:/MicroArraySolleTroMaps/FruitFly/a.txt"));
		// Each row becomes its own file, starting with the gene itself and then the others by
		// falling value.
		assertEquals("\tb\nb\t1.0\na\t0.3\n", Fixture.get("L:/MicroArraySolleTroMaps/FruitFly/b.txt"));
		assertEquals("a,b", Fixture.get("L:/MicroArraySolleTroMaps/FruitFly/meta/allGenes.txt"));
	}

	@Test
	public void randomGenes() throws Exception {
		Fixture.put("F:/Data/Human/genes_mutualRank/ENSG00000000003.txt", "\tX", "g1\t0", "g2\t1");
		String[] out = Fixture.out(() -> website.RandomGenes.main(new String[0])).split("\n");
		// The tool prints 500 names, each drawn from the file's row names.
		assertEquals(500, out.length);
		for (String gene : out)
			assertTrue(gene.equals("g1") || gene.equals("g2"));
	}

	@Test
	public void biomartConvert() {
		String folder = "K:/Data/Mouse/transcriptsAmbi10Percc_mutualRank/meta/IDconversion/";
		Fixture.put(folder + "mart_export.txt", "Ensembl Gene ID\tEntrezGene ID\tRefSeq mRNA [e.g. NM_001195597]", "ENSMUSG1\t11\tNM_1",
				"ENSMUSG2\t\tNM_2", "ENSMUSG3\t13");
		website.BiomartConvert.main(new String[0]);
		String[] entrez = Fixture.get(folder + "EntrezToEnsembl.txt").split("\n");
		assertEquals("EntrezGene ID\tEnsembl Gene ID", entrez[0]);
		// The row without an Entrez id is skipped in this table.
		assertArrayEquals(new String[] { "11\tENSMUSG1", "13\tENSMUSG3" }, Fixture.sorted(entrez[1], entrez[2]));
		assertEquals(3, entrez.length);
		String[] refSeq = Fixture.get(folder + "RefSeqToEnsembl.txt").split("\n");
		assertEquals("RefSeq\tToEnsembl", refSeq[0]);
		// The row without a RefSeq id is skipped in this table, and the protein table gets only
		// its header.
		assertArrayEquals(new String[] { "NM_1\tENSMUSG1", "NM_2\tENSMUSG2" }, Fixture.sorted(refSeq[1], refSeq[2]));
		assertEquals("RefSeq\tToEnsembl\n", Fixture.get(folder + "RefProtToEnsembl.txt"));
	}

	@Test
	public void formatMetaInfoOld() {
		String meta = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/";
		Fixture.put(meta + "Gene_metaInfo.txt", "g1\ta\tb\tc\td\ttranscription factor activity\tmolecular_function\tGO:1",
				"g1\ta\tb\tc\td\tcell growth\tbiological_process\tGO:2", "g2\te\tf\tg\th\tbinding\tmolecular_function\tGO:3");
		website.FormatMetaInfoOld.main(new String[0]);
		// g1's two rows give one line holding the last row's term, while its GO numbers are
		// collected in order.
		assertArrayEquals(new String[] { "g1\ta\tb\tc\td\tcell growth\tbiological_process", "g2\te\tf\tg\th\tbinding\tmolecular_function" },
				Fixture.sorted(Fixture.get(meta + "AllMeta.txt").split("\n")));
		assertEquals("g1", Fixture.get(meta + "transcriptionFactors.txt"));
		assertArrayEquals(new String[] { "g1\tGO:1,GO:2", "g2\tGO:3" }, Fixture.sorted(Fixture.get(meta + "EntrezToGOnumber.txt").split("\n")));
		assertTrue(Fixture.get(meta + "GONumberToSentence.txt").contains("GO:2\tcell growth\n"));
		assertTrue(Fixture.get(meta + "GONumberToDomain.txt").contains("GO:3\tmolecular_function\n"));
	}

	@Test
	public void formatMetaInfoEnsemblOld() {
		String meta = "L:/MicroArraySolleTroMaps/Yeast/meta/";
		Fixture.put(meta + "mart_export (33).txt", "ID\t1\t2\t3\t4\tdescription", "Y1\ta\tb\tc\td\tkinase [Source:SGD;Acc:S001]", "Y2\ta\tb");
		website.FormatMetaInfoEnsemblOld.main(new String[0]);
		// The description is split at " [Source:" and ";" into term, source and accession, and the
		// short Y2 row is dropped.
		assertEquals("Y1\ta\tb\tc\td\tkinase\tSGD\tAcc:S001\n", Fixture.get(meta + "AllMeta.txt"));
	}

	@Test
	public void getTFS() {
		String meta = "K:/Data/Mouse/transcriptsAmbi10Percent_mutualRank/meta/";
		Fixture.put(meta + "GOAnnotation.txt", "g1\tTranscription Factor activity", "g2\tkinase", "g1\ttranscription factor");
		website.GetTFS.main(new String[0]);
		// g1 appears once, although two lines with different case match.
		assertEquals("g1", Fixture.get(meta + "transcriptionFactors.txt"));
	}

	@Test
	public void calsaNiaMergeFiles() {
		String folder = "E:/Researcher/CalsaNia/Counts/GenesOnly/";
		Fixture.put(folder + "a.txt", "gene\tcount\tname", "g1\t5\tx", "g2\t6\ty");
		Fixture.put(folder + "b.txt", "gene\tcount\tname", "g1\t7\tx", "g2\t8\ty");
		CalsaNia.MergeFiles.main(new String[0]);
		MyFile summary = new MyFile(folder + "summary_GenesOnly.txt");
		assertArrayEquals(new String[] { "g1", "g2" }, summary.rowNames);
		int a = Arrays.asList(summary.colNames).indexOf("a.txt");
		// Column order follows file listing order, so a.txt's index is looked up and 1 - a gives
		// the other column.
		assertArrayEquals(new double[] { 5, 7 }, new double[] { summary.value[0][a], summary.value[0][1 - a] }, 0);
		assertArrayEquals(new double[] { 6, 8 }, new double[] { summary.value[1][a], summary.value[1][1 - a] }, 0);
	}
}
