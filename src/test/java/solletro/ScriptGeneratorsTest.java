/*
 * Tests the tools that write shell scripts for downloading, unpacking, aligning and counting
 * sequencing runs, and a few small console utilities. Each test writes the input files a tool
 * reads at fixed paths, calls its main, and passes the generated script through checked, which
 * parses it with bash before returning its text for exact or partial comparison. runTable gives
 * the download tools one shared four-run table, and cleanUp deletes every root the tools write
 * into after each test.
 */
package solletro;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ScriptGeneratorsTest {

	/**
	 * Fixed root that the old download tool reads its lists from and writes its scripts under.
	 */
	static final String MEDIA = "/media/7C4C2B3D4C2AF196";
	/**
	 * Header of the run table; the tools read its columns by position.
	 */
	static final String RUNS = "Run\tReleaseDate\tspots\tbases\tavgLength\tsize_MB\tdownload_path";

	@After
	public void cleanUp() {
		Fixture.clean("E:", "F:", "lanes", "merge.sh", "sampleCRd1.fastq.tgz.sh", MEDIA, "/base", "/base2");
	}

	/** The script is valid shell. */
	static String checked(String script) throws Exception {
		// bash -n parses the script without running any command, and merged stderr puts any syntax
		// error into the failure message.
		Process bash = new ProcessBuilder("bash", "-n", script).redirectErrorStream(true).start();
		String out = new String(bash.getInputStream().readAllBytes());
		// A nonzero exit status means the script does not parse; the message names the script and
		// shows bash's output.
		assertEquals(script + ": " + out, 0, bash.waitFor());
		return Fixture.get(script);
	}

	static void runTable(String file) {
		// Runs SRR1 and SRR3 have 20000000 and 30000000 spots, SRR2 has 5000000 and SRR4 has NA.
		// The download tests expect only SRR1 and SRR3 in their scripts.
		Fixture.put(file, RUNS, "SRR1\t2014\t20000000\t1\t100\t500\tftp://ftp.stub/sra/SRR1.sra", "SRR2\t2014\t5000000\t1\t100\t200\tftp://ftp.stub/sra/SRR2.sra",
				"SRR3\t2014\t30000000\t1\t100\t700\tftp://ftp.stub/sra/SRR3.sra", "SRR4\t2014\tNA\t1\t100\t300\tftp://ftp.stub/sra/SRR4.sra");
	}

	@Test
	public void downloadsOld() throws Exception {
		// The stub process is destroyed in the finally block even when an assert fails.
		Process stub = Fixture.webStub();
		try {
			// The string from Fixture.proxy goes before the class name in the run command, so the
			// tool's web requests go to the stub.
			String proxy = Fixture.proxy(stub);
			String base = MEDIA + "/Jdoe/04-03-2013/";
			Fixture.put(base + "Scripts/Download/WebPagesHuman.txt", "http://files.stub/encode/rnaseq/");
			// sampleB is named in the include list, yet the download script must not mention it.
			Fixture.put(base + "Results/Encode_include.txt", "sampleB");
			new File(base + "Scripts/Download/MissedFiles").mkdirs();
			Fixture.run(proxy + " solletro.DownloadsOld");
			String out = base + "Scripts/Download/MissedFiles/";
			String downloads = checked(out + "downloadsHuman1-5.sh");
			// Each sample's two read files download in the background, with their process ids kept
			// in pidF and pidB variables numbered per sample.
			assertTrue(downloads.contains("else wget --limit-rate=8192k 'http://files.stub/encode/rnaseq/sampleAFastqRd1Rep1.fastq.gz'; fi &\npidF0=$!\n"));
			assertTrue(downloads.contains("wget --limit-rate=8192k 'http://files.stub/encode/rnaseq/sampleAFastqRd2Rep1.fastq.gz'; fi &\npidB0=$!\n"));
			assertTrue(downloads.contains("'http://files.stub/encode/rnaseq/sampleCFastqRd1Rep1.fastq.tgz'"));
			assertFalse(downloads.contains("sampleB"));
			String star = checked(out + "STARHuman1-5.sh");
			assertTrue(star.startsWith("if [ -f '/base2/jdoe/03-04-2013/human/STAR/sampleAFastqRd1Rep1.fastq.gzAligned.out.sam' ]; then "));
			assertTrue(star.contains("--readFilesIn '/base2/jdoe/03-04-2013/human/sampleAFastqRd1Rep1.fastq.gz' '/base2/jdoe/03-04-2013/human/sampleAFastqRd2Rep1.fastq.gz'"));
			// A .tgz sample goes through the tarSTAR.jar step instead of a direct aligner command
			// with two read files.
			assertTrue(star.contains("java -jar tarSTAR.jar 'sampleCFastqRd1Rep1.fastq.tgz' "));
			// The wrapper runs the download script, waits for it, then runs the alignment script.
			assertEquals("sh downloadsHuman1-5.sh\npid=$! \nwait $pid \nsh STARHuman1-5.sh", checked(out + "RNAseqMap.sh"));
		} finally {
			stub.destroy();
		}
	}

	@Test
	public void downloadPureAndAnalyse() throws Exception {
		String folder = "E:/jdoe/04-09-2014/downloadMouseRNAseq/";
		runTable(folder + "sampleLinks/GoodFormat_MOUSE_Transcripts_CDNA_RNAseq_10Million_HIseq2000.txt");
		DownloadPure.main(new String[0]);
		String download = checked(folder + "downloadNew.sh");
		assertTrue(download.startsWith("command[0]=\"if [ -f '/base/jdoe/SRAdatabase/Mouse/downloads/SRR1.sra' ]; then echo 'Download already exists'; "
				+ "else wget -O/base/jdoe/SRAdatabase/Mouse/downloads/SRR1.sra ftp://ftp.stub/sra/SRR1.sra;fi\"\ncommand[1]=\"if [ -f "));
		// The last kept command is followed by a one-second sleep.
		assertTrue(download.contains("SRR3.sra;fi\"\nsleep 1s\n"));
		assertFalse(download.contains("SRR2") || download.contains("SRR4"));
		String analyse = checked("E:/jdoe/04-09-2014/MouseAnalyse.sh");
		assertTrue(analyse.contains("fastq-dump --split-3 /base/jdoe/SRAdatabase/Mouse/downloads/SRR1.sra --outdir /base/jdoe/SRAdatabase/Mouse/temp/\n"));
		assertTrue(analyse.contains("resultsFile=/base/jdoe/SRAdatabase/Mouse/Counts01-10-14/transcriptCount_SRR3.txt\n"));
		assertFalse(analyse.contains("SRR2"));
	}

	@Test
	public void downloadPubmedOld() throws Exception {
		String folder = "E:/jdoe/04-04-2014/downloadMouseRNAseq/";
		runTable(folder + "sampleLinks/GoodFormat_MOUSE_Transcripts_CDNA_RNAseq_10Million_HIseq2000.txt");
		new File(folder + "SRAScripts").mkdirs();
		DownloadPubmedOld.main(new String[0]);
		// For each kept run the script starts its download script in the background, then waits
		// for disk space before the next.
		assertEquals("sh /base/jdoe/03-05-2013/Data/Pubmed/SRA/shScripts/DownloadSRR1.sh &\njava -jar waitSpace.jar /base/jdoe/03-05-2013/Data/Pubmed/SRA/\n"
				+ "sh /base/jdoe/03-05-2013/Data/Pubmed/SRA/shScripts/DownloadSRR3.sh &\njava -jar waitSpace.jar /base/jdoe/03-05-2013/Data/Pubmed/SRA/\n",
				checked(folder + "SRAScripts/download.sh"));
		assertEquals("sh /base/jdoe/03-05-2013/Data/Pubmed/STARshell/SRR1.sh\nsh /base/jdoe/03-05-2013/Data/Pubmed/STARshell/SRR3.sh\njava -jar wait.jar\nsh STAR.sh &\n",
				checked(folder + "SRAScripts/STAR.sh"));
		String sample = checked(folder + "SRAScripts/shScripts/DownloadSRR1.sh");
		assertTrue(sample.startsWith("if [ -f '/base/jdoe/03-05-2013/Data/Human/STAR/CountsMouseJuly/SRR1count.txt' ]; then echo 'filename already exixts'; "
				+ "else wget ftp://ftp.stub/sra/SRR1.sra; \njava -jar createSh.jar /base/jdoe/03-05-2013/Data/Pubmed/SRA/ SRR1.sra "));
		// Each per-run script closes its file-exists test with the final fi.
		assertTrue(sample.endsWith("\nfi\n"));
		assertFalse(new File(folder + "SRAScripts/shScripts/DownloadSRR2.sh").exists());
	}

	@Test
	public void downloadComputerOld() throws Exception {
		// A path with no lines creates an empty file, which is enough for the tool to list it.
		Fixture.put("F:/Data/Human/sizeFract/SRA/SRR5.sra");
		// the counter jar beside the sra files is no sample, so no line removes it
		Fixture.put("F:/Data/Human/sizeFract/SRA/geneCounter.jar");
		new File("E:/jdoe/03-07-2013/scripts").mkdirs();
		DownloadComputerOld.main(new String[0]);
		String script = checked("E:/jdoe/03-07-2013/scripts/sizeFract.sh");
		assertTrue(script.startsWith("fastq-dump --split-3 /base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/SRR5.sra\n"
				+ "if [ -f '/base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/SRR5.fastq' ]; then STAR "));
		assertTrue(script.contains("/base2/jdoe/03-05-2013/Data/Human/STAR/SRR5Aligned.out.sam /base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/Homo_sapiens.GRCh37.70.gtf "
				+ "/base2/jdoe/03-05-2013/Data/Human/STAR/Counts-sizeFract/SRR5count.txt 31\n"));
		assertFalse(script.contains("rm -f /base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/geneCounter.jar"));
	}

	@Test
	public void createShOld() throws Exception {
		String folder = "/base/user/03-05-2013/Data/Pubmed/STARshell/";
		new File(folder).mkdirs();
		// Arguments by position: folder, sra name, two script names, sra path, output, counts and
		// annotation paths, thread count and index folder.
		CreateShOld.main(new String[] { "/srv/SRA/", "SRR1.sra", "STAR.sh", "download.sh", "/srv/SRA/SRR1.sra", "/srv/STAR/", "/srv/counts/", "/srv/g.gtf",
				"31", "/srv/index/" });
		String star = checked(folder + "SRR1.sh");
		assertTrue(star.startsWith("if [ -f '/srv/SRA/SRR1.sra' ]; then fastq-dump --split-3 /srv/SRA/SRR1.sra\nif [ -f '/srv/SRA/SRR1.fastq' ]; then STAR "));
		assertTrue(star.contains("--readFilesIn /srv/SRA/SRR1_1.fastq /srv/SRA/SRR1_2.fastq "));
		// The annotation argument is used with _All inserted before .gtf, and the given name is
		// not used.
		assertTrue(star.contains(" --sjdbGTFfile /srv/g_All.gtf ") && !star.contains("/srv/g.gtf"));
		String java = checked(folder + "SRR1-java.sh");
		assertTrue(java.contains(" inputFile=/srv/STAR/SRR1Aligned.out.sam strandSpecific=false transcripts=true "));
		// The counting script ends by deleting itself and the alignment script.
		assertTrue(java.endsWith("rm -f " + folder + "SRR1-java.sh\nrm -f " + folder + "SRR1.sh;\n"));
	}

	@Test
	public void tarSTAR() throws Exception {
		String human = "/base2/analyst/03-04-2013/human/";
		// Each mate folder holds two fastq files plus a checksum file and a notes file that must
		// not reach the command.
		for (String read : new String[] { "Rd1", "Rd2" })
			for (String file : new String[] { "b.fastq", "00_checksums.md5", "a.fastq", "notes.txt" })
				Fixture.put(human + "sampleC" + read + "/inner/" + file);
		TarSTAR.main(new String[] { "sampleCRd1.fastq.tgz", "/srv/g.gtf", "/srv/STAR/" });
		String rd1 = human + "sampleCRd1/inner/", rd2 = human + "sampleCRd2/inner/";
		// Only the .fastq files are used, a before b, comma-joined within each mate, with one
		// group per mate.
		assertEquals("STAR --genomeDir /base2/analyst/03-02-2013/indexes/STAR/hg19/ --readFilesIn " + rd1 + "a.fastq," + rd1 + "b.fastq " + rd2 + "a.fastq,"
				+ rd2 + "b.fastq --outFilterMultimapNmax 1 --outSAMstrandField intronMotif --sjdbGTFfile /srv/g.gtf --outFileNamePrefix "
				+ "/srv/STAR/sampleCRd1.fastq.tgz --runThreadN 31\n", checked("sampleCRd1.fastq.tgz.sh"));
		// The script is written to the working directory.
		new File("sampleCRd1.fastq.tgz.sh").delete();
	}

	/** A 31-line STAR log with the given uniquely mapped percentage. */
	static String[] starLog(String unique) {
		// 30 lines, one fewer than the summary has rows
		String[] lines = new String[30];
		// Filler rows keep the same "label |<tab>value" shape as the real line.
		for (int i = 0; i < 30; i++)
			lines[i] = "                    line " + i + " |\t" + i;
		// Row 9 carries the uniquely-mapped percentage the tool reads.
		lines[9] = "                        Uniquely mapped reads % |\t" + unique + "%";
		return lines;
	}

	@Test
	public void getMapped() {
		String folder = "E:/jdoe/03-08-2013/downloadPubmed/";
		Fixture.put(folder + "OldLogs/S1Log.final.out", starLog("85.20"));
		Fixture.put(folder + "OldLogs/S2Log.final.out", starLog("55.00"));
		GetMapped.main(new String[0]);
		// Only S2, at 55.00%, is listed as badly mapped; S1 at 85.20% is not.
		assertEquals("S2\t0\n", Fixture.get(folder + "OldLogsBadmapping.txt"));
		String summary = Fixture.get(folder + "OldLogsSummary.txt");
		// The summary's column order depends on file listing order, so either order is accepted.
		assertTrue(summary.contains("\n                        Uniquely mapped reads % |\t85.20%\t55.00%\n")
				|| summary.contains("\n                        Uniquely mapped reads % |\t55.00%\t85.20%\n"));
	}

	@Test
	public void multiRNAseq() throws Exception {
		// Empty paired read files are enough for the tool to find the sample.
		Fixture.put("/base/usera/RNAseq/sample1/x_R1.fastq.gz");
		Fixture.put("/base/usera/RNAseq/sample1/x_R2.fastq.gz");
		new File("/base/userc/usera").mkdirs();
		GallaDor.MultiRNAseq.main(new String[0]);
		String script = checked("/base/userc/usera/analyseAllUsera.sh");
		assertTrue(script.endsWith("\nbash RNAseq.sh --species=NakedMoleRat --threads=16 --readFilesIn=/base/usera/RNAseq/sample1/x_R1.fastq.gz "
				+ "/base/usera/RNAseq/sample1/x_R2.fastq.gz --genomedir=/base/userb/NMRgenomefiles/\n"));
	}

	@Test
	public void mergeFastQZipped() throws Exception {
		// The lanes are created out of order, and the .stats file is not a read file.
		for (String lane : new String[] { "S1_L002_R1_001", "S1_L001_R2_001", "S1_L001_R1_001", "S1_L002_R2_001" })
			Fixture.put("lanes/" + lane + ".fastq.gz");
		Fixture.put("lanes/S1_L001_R1_001.fastq.gz.stats");
		CalsaNia.MergeFastQZipped.main(new String[] { "lanes" });
		String script = checked("merge.sh");
		String lanes = new File("lanes").getAbsolutePath() + "/";
		// Files are unzipped in sorted name order, then each mate's lanes are joined in lane order
		// and the two joined files gzipped.
		assertEquals("gunzip -c " + lanes + "S1_L001_R1_001.fastq.gz > S1_L001_R1_001.fastq\n" + "gunzip -c " + lanes + "S1_L001_R2_001.fastq.gz > S1_L001_R2_001.fastq\n"
				+ "gunzip -c " + lanes + "S1_L002_R1_001.fastq.gz > S1_L002_R1_001.fastq\n" + "gunzip -c " + lanes + "S1_L002_R2_001.fastq.gz > S1_L002_R2_001.fastq\n"
				+ "cat S1_L001_R1_001.fastq S1_L002_R1_001.fastq > S1_L002_R1_paired.fastq\n"
				+ "cat S1_L001_R2_001.fastq S1_L002_R2_001.fastq > S1_L002_R2_paired.fastq\n" + "gzip S1_L002_R1_paired.fastq\ngzip S1_L002_R2_paired.fastq\n", script);
	}

	@Test
	public void smallTools() throws Exception {
		assertEquals("Asleep\nAwake\n", Fixture.out(() -> Wait.main(new String[0])));
		assertTrue(Fixture.out(() -> Jesse.main(new String[0])).matches("Total runtime = [0-9.E]+ ms total =0\n"));
		// The expected text shows a value of 100 read back and a final 0.
		assertEquals("pointer = 100 test.get(0) = 100\n0\n", Fixture.out(() -> Tests_2.main(new String[0])));
	}

	@Test
	public void waitSpace() throws Exception {
		File downloads = new File("F:/downloads");
		// Twenty-one .sra files put the folder over the limit of 20.
		for (int i = 0; i < 21; i++)
			Fixture.put("F:/downloads/" + i + ".sra");
		// more than 20 files: it keeps waiting
		Process waiting = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"solletro.WaitSpace", "F:/downloads").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(waiting.getInputStream()));
		assertTrue(out.readLine().startsWith("Freespace = "));
		assertEquals("Files currently in download folder = 21", out.readLine());
		// The process must still be running after one second, and it is destroyed right after.
		assertFalse(waiting.waitFor(1, TimeUnit.SECONDS));
		waiting.destroy();
		// with room and few files it returns
		if (downloads.getUsableSpace() >= 50000000000L) {
			new File("F:/downloads/0.sra").delete();
			assertEquals("", Fixture.out(() -> WaitSpace.main(new String[] { "F:/downloads" })));
		}
	}
}
