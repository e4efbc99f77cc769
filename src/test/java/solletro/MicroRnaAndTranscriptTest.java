/*
 * Runs the microRNA, exon and transcript programs on small hand-made inputs placed at the fixed
 * paths each one reads, and checks the text files they write. Most tests call main directly. The
 * miRBase test instead starts the process from Fixture.webStub and runs the program through
 * Fixture.proxy twice, the second time after adding the ID table it maps targets with. exonFile
 * builds the per-exon correlation files that the transcript co-expression test reads.
 */
package solletro;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class MicroRnaAndTranscriptTest {

	@After
	public void cleanUp() {
		Fixture.clean("E:", "G:", "H:");
	}

	@Test
	public void shonaMirBaseAgainstTheWebStandIn() throws Exception {
		// Started before the program runs, and destroyed in finally so the process ends even when
		// an assertion fails.
		Process stub = Fixture.webStub();
		try {
			// The command passed to Fixture.run is the proxy prefix for the stub followed by the
			// program's class name.
			String proxy = Fixture.proxy(stub) + " solletro.ShonaMirBase";
			String human = "E:/researcher/03-11-2013/client/human/";
			Fixture.run(proxy);
			// hsa-mir-155 has no TarBase link; target names lose the space before "(hsa)"
			assertArrayEquals(new String[] { "hsa-let-7a-1\tKRAS\tHMGA2\tNRAS", "hsa-mir-21\tPTEN\tPDCD4\tKRAS" },
					Fixture.sorted(Fixture.get(human + "targetsHuman.txt").split("\n")));
			// Each target gets two 0.0 fields; the "\t\t" header sorts first.
			assertArrayEquals(new String[] { "\t\t", "HMGA2\t0.0\t0.0", "KRAS\t0.0\t0.0", "NRAS\t0.0\t0.0", "PDCD4\t0.0\t0.0", "PTEN\t0.0\t0.0" },
					Fixture.sorted(Fixture.get(human + "convertHumant.txt").split("\n")));
			assertEquals(3, Fixture.get(human + "indexPageHuman.txt").split("\n").length);

			// Only KRAS and PTEN get IDs; the second run also writes the Ensembl tables under
			// client/.
			Fixture.put(human + "HumanIDToRatEnsembl.txt", "KRAS\tENSG1", "PTEN\tENSG2");
			Fixture.run(proxy);
			// The unmapped targets HMGA2, NRAS and PDCD4 leave empty fields in their places.
			assertArrayEquals(new String[] { "hsa-let-7a-1\tENSG1\t\t", "hsa-mir-21\tENSG2\t\tENSG1" },
					Fixture.sorted(Fixture.get(human + "client/targetsEnsemblHuman.txt").split("\n")));
			// One line per mapped gene and microRNA pair; empty IDs give no line.
			assertArrayEquals(new String[] { "ENSG1\thsa-let-7a-1", "ENSG1\thsa-mir-21", "ENSG2\thsa-mir-21" },
					Fixture.sorted(Fixture.get(human + "client/targetsEnsemblHuman_reformatted.txt").split("\n")));
		} finally {
			stub.destroy();
		}
	}

	@Test
	public void shonaMicroRNATargets2() {
		// Both genes are targets of rno-mir-21, which the count table lists as rno-miR-21-5p.
		Fixture.put("E:/researcher/03-11-2013/client/targetsEnsembl_reformatted.txt", "G1\trno-mir-21", "G2\trno-mir-21");
		// Three replicates per group, a and b.
		Fixture.put("E:/researcher/03-10-2013/client/known_miRNA_counts.txt", "id\ta1\ta2\ta3\tb1\tb2\tb3", "rno-miR-21-5p\t1\t1\t1\t10\t10\t10",
				"rno-miR-1\t10\t10\t10\t1\t1\t1");
		// G3 is not a target but still adds to each column's total.
		Fixture.put("E:/researcher/03-10-2013/client/All_counts_rn5.txt", "id\ta1\ta2\ta3\tb1\tb2\tb3", "G1\t10\t10\t10\t1\t1\t1",
				"G2\t1\t1\t1\t1\t1\t1", "G3\t5\t5\t5\t5\t5\t5");
		ShonaMicroRNATargets2.main(new String[0]);
		String[] down = Fixture.get("E:/researcher/03-11-2013/client/targetExpression/TargetsDownRegulated.txt").split("\n");
		assertEquals("MicroRNA\tTarget\tGroup 1\tGroup 2\tFold change(target)", down[0]);
		assertTrue(down[1].startsWith("Minumum fold change = 2 "));
		// the microRNA rises from group 1 to 2; normalised G1 falls from 5.625 to 9/7, G2 rises from 0.5625 to 9/7
		String[] rows = Fixture.sorted(down[2], down[3]);
		assertTrue(rows[0].startsWith("rno-mir-21\tG1\t2\t1\t") && rows[1].startsWith("rno-mir-21\tG2\t2\t1\t"));
		// Fold change is normalised group 2 over group 1: (9/7) / 5.625 ≈ 0.229.
		assertEquals((9 / 7.0) / 5.625, Double.parseDouble(rows[0].split("\t")[4]), 1e-12);
		// Here (9/7) / 0.5625 ≈ 2.286.
		assertEquals((9 / 7.0) / 0.5625, Double.parseDouble(rows[1].split("\t")[4]), 1e-12);
		MyFile all = new MyFile("E:/researcher/03-11-2013/client/targetExpression/ALLtARGETeXPRESSIOn.txt");
		assertEquals("rno-mir-21", all.rowNames[0]);
		assertArrayEquals(new double[] { 0.5, 0.5, 2 }, Arrays.copyOfRange(all.value[0], 2, 5), 0);
		// a replicate of 0 makes the spread of its group infinite wherever it stands: no comparison
		Fixture.put("E:/researcher/03-10-2013/client/known_miRNA_counts.txt", "id\ta1\ta2\ta3\tb1\tb2\tb3", "rno-miR-21-5p\t1\t1\t0\t10\t10\t10",
				"rno-miR-1\t10\t10\t10\t1\t1\t1");
		ShonaMicroRNATargets2.main(new String[0]);
		// Only the header and the minimum-fold-change line remain.
		assertEquals(2, Fixture.get("E:/researcher/03-11-2013/client/targetExpression/TargetsDownRegulated.txt").split("\n").length);
	}

	@Test
	public void shonaMicroRNATargets() {
		// rno-mir-21 has three targets (g99, g0 and g50); rno-mir-22 has one, g98.
		Fixture.put("E:/userA/03-09-2013/personB/RatGTF/RatmicroRNAtargetsMIRwalk_EnsemblIDS.txt", "g99\trno-mir-21", "g0\trno-mir-21", "g50\trno-mir-21",
				"g98\trno-mir-22");
		String[] map = new String[101];
		// The header spelled "Rno-miR-21*" still feeds rno-mir-21's rows.
		map[0] = "\tRno-miR-21*";
		for (int i = 0; i < 100; i++)
			map[i + 1] = "g" + i + "\t" + i / 100.0;
		Fixture.put("E:/userA/03-09-2013/personB/SolleTroMap/personBMapSeparateNormalization2.txt", map);
		ShonaMicroRNATargets.main(new String[0]);
		String folder = "E:/userA/03-09-2013/personB/MicroRNAtargets/";
		// top 1% of 100 rows is g99, bottom 1% is g0
		for (String file : new String[] { "RatmicroRNAtargets_CoExp001.txt", "RatmicroRNAtargets_antiExp001.txt", "restExpFileName001.txt" }) {
			String out = Fixture.get(folder + file);
			// Every file gives rno-mir-21 1.0 followed by its target count 3.0, and rno-mir-22 0.0
			// with count 1.0.
			assertTrue(out, out.contains("\nrno-mir-21\t1.0\t3.0\n") && out.contains("\nrno-mir-22\t0.0\t1.0\n"));
		}
	}

	@Test
	public void microRNATargets() {
		// The second field is the microRNA and the fifth is the target gene.
		Fixture.put("G:/Data/Human/siRNATargets.txt", "t1\thsa-mir-21\tx\tx\tENSG1", "t2\thsa-mir-21\tx\tx\tENSG3", "t3\thsa-mir-155\tx\tx\tENSG4");
		// The third column ties a symbol to an Ensembl ID, e.g. MIR21 to ENSG21.
		Fixture.put("G:/Data/Human/siEnsemblToEntrez.txt", "ENSG21\t21\tMIR21", "ENSG155\t155\tMIR155");
		Fixture.put("G:/Data/Human/miRNAEntrez/ENSG21-Exon0.txt", "\tENSG21-Exon0", "ENSG3-Exon0\t-0.2", "ENSG1-Exon0\t0.9", "ENSG2-Exon0\t0.5",
				"ENSG4-Exon0\t-0.5");
		Fixture.put("G:/Data/Human/miRNAEntrez/ENSG155-Exon0.txt", "\tENSG155-Exon0", "ENSG1-Exon0\t0.1", "ENSG2-Exon0\t0.8", "ENSG3-Exon0\t0.2",
				"ENSG4-Exon0\t-0.9");
		microRNATargets.main(new String[0]);
		assertTrue(Fixture.get("G:/Data/Human/siRNATargetsEnsembl.txt").startsWith("t1\tENSG21\tx\tx\tENSG1\n"));
		// Ranks are positions in descending correlation order: 0.9, 0.5, −0.2, −0.5 puts ENSG1 at
		// 0 and ENSG3 at 2. ENSG2 is no target and is not listed.
		assertArrayEquals(new String[] { "\t\t", "ENSG1-Exon0\t0.0\t0.9", "ENSG3-Exon0\t2.0\t-0.2" },
				Fixture.sorted(Fixture.get("G:/Data/Human/miRNAEntrez/ENSG21_targets.txt").split("\n")));
		// At −0.9, ENSG4 is last of four, which is rank 3.
		assertEquals("\t\t\nENSG4-Exon0\t3.0\t-0.9\n", Fixture.get("G:/Data/Human/miRNAEntrez/ENSG155_targets.txt"));
		// top5, bottom5, average rank, average correlation, targets
		String[] avg = Fixture.get("G:/Data/Human/avgMiRNA.txt").split("\n");
		assertEquals("\ttop5\tbottom5\tavgRank\tcorAvg\tnTargets", avg[0]);
		// ENSG21 has average rank (0 + 2) / 2 = 1.0 and average correlation (0.9 − 0.2) / 2 = 0.35
		// over its 2 targets.
		assertArrayEquals(new String[] { "ENSG155\t0.0\t0.0\t3.0\t-0.9\t1.0", "ENSG21\t0.5\t0.0\t1.0\t0.35\t2.0" }, Fixture.sorted(avg[1], avg[2]));
	}

	@Test
	public void shonaNeighourCoExp() {
		String gtf = "E:/Analyst/03-09-2013/Collab/RatGTF/Rattus_norvegicus.Rnor_5.0.71-coding";
		// rno-mir-22 starts 50000 after rno-mir-21 on chromosome 1.
		Fixture.put(gtf + "-miRNA.txt", "rno-mir-21\t1\t1\t100000\t100100\t100000.0-100100.0", "rno-mir-22\t1\t1\t150000\t150100\t150000.0-150100.0");
		String[] genes = new String[30];
		genes[0] = "rno-mir-21\t1\t1\t100000\t100100\t100000.0-100100.0";
		genes[1] = "rno-mir-22\t1\t1\t150000\t150100\t150000.0-150100.0";
		// G1 starts 4900 after rno-mir-21 ends, and G2 starts 79900 after it.
		genes[2] = "G1\t1\t1\t105000\t106000\t105000.0-106000.0";
		genes[3] = "G2\t1\t1\t180000\t181000\t180000.0-181000.0";
		// G3 to G28 lie on chromosome 2 and fill the remaining rows.
		for (int g = 3; g <= 28; g++)
			genes[g + 1] = "G" + g + "\t2\t1\t" + g * 1000 + "\t" + (g * 1000 + 500) + "\t0-1";
		// names with one hyphen are kept as they are
		genes[29] = genes[29].replace("G28", "G-28");
		Fixture.put(gtf + ".txt", genes);
		String[] map = new String[31];
		map[0] = "\tRno-miR-21\tG-28";
		for (int g = 0; g < 30; g++)
			map[g + 1] = genes[g].split("\t")[0] + "\t" + (1 - g / 100.0) + "\t0";
		Fixture.put("E:/Analyst/03-09-2013/Collab/SolleTroMap/CollabMapSeparateNormalization2.txt", map);
		ShonaNeighourCoExp.main(new String[0]);
		// top 27: itself and rno-mir-22, G1 (within 10 kb), G2 (within 100 kb), the rest on chromosome 2
		String out = Fixture.get("E:/Analyst/03-09-2013/Collab/RatGTF/miRNAcoExpression0_1PercentGenes.txt");
		assertTrue(out, out.contains("\nrno-mir-21\t2.0\t4.0\t4.0\t27.0\t1.0\t2.0\t2.0\t2.0\t2.0\t4.0\t1.0\t2.0\n"));
	}

	@Test
	public void shonaReformatGFF() {
		// The file holds a "#" header, one mature miRNA line, and two loci named rno-mir-23-1 and
		// rno-mir-23-2.
		Fixture.put("E:/Analyst/03-09-2013/Collab/RatGTF/rno.gff3", "# gff-version 3",
				"chr1\t.\tmiRNA_primary_transcript\t100\t180\t.\t+\t.\tID=MI1;Alias=MI1;Name=rno-mir-21-1",
				"chr1\t.\tmiRNA\t110\t130\t.\t+\t.\tID=MIMAT1;Name=rno-miR-21",
				"chr2\t.\tmiRNA_primary_transcript\t500\t580\t.\t-\t.\tID=MI2;Name=rno-mir-22",
				"chr3\t.\tmiRNA_primary_transcript\t700\t780\t.\t-\t.\tID=MI3;Name=rno-mir-23-1",
				"chr3\t.\tmiRNA_primary_transcript\t900\t980\t.\t-\t.\tID=MI4;Name=rno-mir-23-2");
		ShonaReformatGFF.main(new String[0]);
		// Only primary transcript lines appear, and rno-mir-21-1 loses its "-1". Neither
		// rno-mir-23 locus appears, and the last field joins start and end.
		assertEquals("rno-mir-21\tchr1\t100\t180\t100-180\nrno-mir-22\tchr2\t500\t580\t500-580\n",
				Fixture.get("E:/Analyst/03-09-2013/Collab/RatGTF/rnoGFF3Reformatted.txt"));
	}

	@Test
	public void shonaCompare() {
		// G1 has exons 100-200 and 300-350; G2 has one exon.
		Fixture.put("E:/userA/03-08-2013/Homo_sapiens.GRCh37.70-coding.txt", "G1\t1\t1\t100\t350\t100.0-200.0\t300.0-350.0", "G2\t1\t-1\t10\t20\t10.0-20.0");
		ShonaCompare.main(new String[0]);
		// G1 has 2 exons, total exon length 100 + 50 = 150 and a gap of 300 − 200 = 100. G2 has 1
		// exon of 10 and no gap. The three values appear twice.
		assertEquals("\t\t\t\t\t\t\nG1\t2.0\t150.0\t100.0\t2.0\t150.0\t100.0\nG2\t1.0\t10.0\t0.0\t1.0\t10.0\t0.0\n",
				Fixture.get("E:/userA/03-08-2013/Homo_sapiens.GRCh37.70-coding_SUMMARY.txt"));
	}

	@Test
	public void overlap() {
		String folder = "E:/UserData/03-09-2013/mergeFiles/";
		// G2's exon contains G1's, which is listed first
		Fixture.put(folder + "Homo_sapiens.GRCh37.70_All-coding.txt", "G1\t1\t1\t100\t300\t100.0-300.0", "G2\t1\t1\t50\t500\t50.0-500.0",
				"G3\t2\t1\t10\t20\t10.0-20.0");
		// Only G1 and G3 have counts.
		Fixture.put(folder + "Exon_genecounts_totalExp_10percent.txt", "\ts1", "G1-Exon0\t5", "G3-Exon0\t7");
		Overlap.main(new String[0]);
		String overlaps = Fixture.get(folder + "Homo_sapiens.GRCh37.70_All-overlaps.txt");
		assertTrue(overlaps.startsWith("\tstart\tend\tlength\n"));
		// Overlapping exons get "*", and length is end − start: 300 − 100 = 200.
		assertTrue(overlaps.contains("G1-Exon0*\t100.0\t300.0\t200.0\nG2-Exon0*\t50.0\t500.0\t450.0\n"));
		assertTrue(overlaps.contains("G3-Exon0\t10.0\t20.0\t10.0\n"));
		// G1's count row is renamed with the same "*".
		assertEquals("\ts1\nG1-Exon0*\t5.0\nG3-Exon0\t7.0\n", Fixture.get(folder + "Exon_genecounts_totalExp_10percentA.txt"));
	}

	@Test
	public void reformatToExons() {
		String counts = "H:/Data/Human/countFiles/CountsApril2014/";
		Fixture.put(counts + "s1_results.txt", "Gene name\tExon ReadCounts Non-Ambiguous\tx\tx\tx\tGene start\tGene end\tChormosome\tNumber of Exons"
				+ "\tNumber of introns\tx\tx\tx\tx\tReads per exon(ambiguous reads, number of exons it ambiguously maps to)\tReads per intron",
				"G1\t3\t0\t1\t0\t1000.0\t1699.0\t1\t2\t1\t0\t (0,0)\t0\t (0,0)\t Exon1-->2(1,2) Exon2-->1(0,0)\t Intron1-->1(0,0)",
				"G2\t0\t0\t0\t0\t3000.0\t3199.0\t2\t1\t0\t0\t (0,0)\t0\t (0,0)\t\t", "", "Total number of reads/pairs\t4");
		Fixture.put(counts + "s1_results_TheFileYouWant.txt", "G1\t3", "G2\t0");
		new File("H:/Data/Human/countFiles/exons").mkdirs();
		ReformatToExons.main(new String[0]);
		// "Exon1-->2(1,2)" gives COUNTS 2, ambiCounts 1 and partners 2, and introns get rows too.
		// G2, with an empty per-exon field, still gets an Exon1 of zeros.
		assertEquals("\tCOUNTS\tambiCounts\tpartners\nG1-Exon1\t2.0\t1.0\t2.0\nG1-Exon2\t1.0\t0.0\t0.0\nG1-Intron1\t1.0\t0.0\t0.0\nG2-Exon1\t0.0\t0.0\t0.0\n",
				Fixture.get("H:/Data/Human/countFiles/exons/s1_results-exons.txt"));
		// The _TheFileYouWant input produces no output of its own.
		assertArrayEquals(new String[] { "s1_results-exons.txt" }, new File("H:/Data/Human/countFiles/exons").list());
	}

	/** An exon's correlation file: itself, then the given partners, then 57 unrelated rows. */
	static void exonFile(String exon, String... partners) {
		String[] lines = new String[60];
		lines[0] = "\t" + exon;
		lines[1] = exon + "\t1.0";
		System.arraycopy(partners, 0, lines, 2, partners.length);
		// Filler values run from 0.098 at i = 2 down to 0.041 at i = 59, below every partner value
		// used here.
		for (int i = partners.length + 2; i < 60; i++)
			lines[i] = "Q" + i + "\t" + (0.1 - i / 1000.0);
		Fixture.put("G:/Data/Human/exonMap/" + exon + ".txt", lines);
	}

	@Test
	public void transcriptCoExp() {
		// T2 has exon 2 and T1 has exons 0 and 1; T2 is listed first.
		Fixture.put("E:/Analyst/03-08-2013/Homo_sapiens.GRCh37.70TranscriptsExonNumbers.txt", "G1-T2\texon 2", "G1-T1\texon 0\texon 1");
		exonFile("G1-Exon0", "G1-Exon1\t0.75", "G1-Exon2\t0.5");
		exonFile("G1-Exon1", "G1-Exon0\t0.25");
		exonFile("G1-Exon2", "G1-Exon0\t0.5", "G1-Exon1\t0.25");
		TranscriptCoExp.main(new String[0]);
		// T1: each of its two exons has the other one first (rank 1); T2's exon has none of its own
		String[] out = Fixture.get("G:/Data/Human/transcriptExonSolleTro.txt").split("\n");
		assertEquals("G1-T1\t1.0\t1.0\t0.5\t0.5\t1.0\t1.0\t1.0\t0.0\t0.0\t0.0", out[1]);
		assertEquals("G1-T2\t0.0\t0.0\t0.0\t0.0\t0.0\t0.0\t0.0\t1.0\t0.0\t0.0", out[2]);
	}

	@Test
	public void transcriptCompareThenOntologyDifferences() {
		String folder = "E:/UserData/04-06-2014/Transcripts/";
		// G1 has two transcripts, ENST1 and ENST2.
		Fixture.put(folder + "humanEnsemblToTranscript.txt", "G1\tENST1", "G1\tENST2");
		String mr = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/";
		Fixture.put(mr + "ENST1.txt", "\tENST1", "ENST1\t0.0", "A\t1.0", "B\t2.0");
		Fixture.put(mr + "ENST2.txt", "\tENST2", "ENST2\t0.0", "B\t1.0", "C\t1.5", "D\t2.0");
		TranscriptCompare.main(new String[0]);
		// lists of 4 and 5 names ("" of the header line included) with a union of 7 share 2
		String pairs = Fixture.get(folder + "transcriptsFriendsOverlapAll2.txt");
		// The pair may be named in either order.
		assertTrue(pairs, pairs.equals("\t\t\nENST1ENST2\t2.0\t5747.0\n") || pairs.equals("\t\t\nENST2ENST1\t2.0\t5747.0\n"));

		// a blank line and a name without two ENST parts are passed over
		Fixture.put(folder + "transcriptsFriendsOverlapAll2.txt", pairs, "ENST9\t1.0\t2.0");
		Fixture.put(folder + "GeneToTranscriptToOntologyDEFONLYNoDups.txt", "G1\tENST1\tkinase", "G1\tENST2\tbinding", "G2\tENST3\tx", "G2\tENST4\tx");
		TranscriptOntologyDifferences.main(new String[0]);
		// G1's transcripts have different terms while G2's are both x, so only G1's lines are
		// kept.
		assertArrayEquals(new String[] { "G1\tENST1\tkinase", "G1\tENST2\tbinding" },
				Fixture.get(folder + "GeneToTranscriptToOntologyDEFONLYNoDupsDifferentOnly.txt").split("\n"));
		// substring(3) drops the "\t\t\n" header, leaving only the real pair.
		assertEquals(pairs.substring(3), Fixture.get(folder + "transcriptsFriendsOverlapInteresting.txt"));
	}

	@Test
	public void regionExonOverlap() {
		String folder = "E:/Researcher/05-02-2015/Colleague/";
		// G1 has exons 1000-1200 and 1500-1700.
		Fixture.put(folder + "Homo_sapiens.NCBI36.54-coding.txt", "G1\t1\t1\t1000\t1700\t1000.0-1200.0\t1500.0-1700.0");
		Fixture.put(folder + "HuGene-1_1-st-v1.hg18.probe.txt", "probe\ta\tb\tc\td\tseq\tstart\tstop", "P1\tx\tx\tx\tx\tchr1\t1550\t1560",
				"P2\tx\tx\tx\tx\tchr1\t1300\t1310");
		Peter.RegionExonOverlap.main(new String[0]);
		// P1 at 1550 falls in the second exon, numbered 2; P2 at 1300 sits between the exons.
		assertEquals("probe ID\tgene name\texon\tstart\tend\nP1\tG1\t2\t1500.0\t1700.0\nP2\tnot overlapping any exon\n",
				Fixture.get(folder + "HuGene-1_1-st-v1.hg18.probe_EXONMAPPINGS.txt"));
	}

	@Test
	public void splitGenesOnSize() {
		// Exon-only lengths are 50 for G1, 200 + 50 = 250 for G2 and 5000 for G3.
		Fixture.put("H:/Data/Human/GTF/Homo_sapiens.GRCh37.75-coding.txt", "G1\t1\t1\t1000\t1050\t1000.0-1050.0",
				"G2\t1\t1\t100\t450\t100.0-300.0\t400.0-450.0", "G3\t2\t1\t0\t5000\t0.0-5000.0");
		Fixture.put("H:/Data/Human/genecounts_totalExp_10percent_normalized.txt", "\ts1\ts2", "G1\t1\t3", "G2\t2\t2");
		String out = "H:/Data/Human/GTF/genesBySize/NormalizedByTotal/";
		new File(out).mkdirs();
		sampleStats.splitGenesOnSize.main(new String[0]);
		// Each gene goes into the file of its size bin: 50 into 100, 250 into 1000 and 5000 into
		// 10000.
		assertEquals("G1\t50.0\n", Fixture.get(out + "100.txt"));
		assertEquals("G1\t1\t3\n", Fixture.get(out + "values_100.txt"));
		assertEquals("G2\t250.0\n", Fixture.get(out + "1000.txt"));
		assertEquals("G3\t5000.0\n", Fixture.get(out + "10000.txt"));
		// G3 has no expression row, so values_10000 is empty.
		assertEquals("", Fixture.get(out + "values_10000.txt"));
		// G1's mean is (1 + 3) / 2 = 2.0 and its deviation is 1.0 when dividing by n; G2's values
		// 2 and 2 give 0.0.
		assertEquals("\tAverage expression\tSTdev\tgene Length (exons only)\nG1\t2.0\t1.0\t50.0\nG2\t2.0\t0.0\t250.0\n", Fixture.get(out + "AVGnSTDEV.txt"));
	}
}
