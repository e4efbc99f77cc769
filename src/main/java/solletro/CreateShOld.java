/*
 * Writes two shell scripts for one SRA run from ten positional arguments. The first converts the
 * SRA file with fastq-dump and aligns with STAR, choosing single-end or paired-end by which FASTQ
 * file exists, then starts the second script in the background. The second runs readcounter.jar
 * twice, for genes and then for transcripts, and then deletes the SRA file, SAM, FASTQ files and
 * both scripts.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class CreateShOld {

	public static void main(String[] args) {
		// With fewer than ten arguments an ArrayIndexOutOfBoundsException is thrown before any
		// file is written.
		String folderName = args[0];
		String name = args[1];
		String STARName = args[2];
		String downloadName = args[3];
		String fileName = args[4];
		String STARFolder = args[5];
		String countFolder = args[6];
		String gtfName = args[7];
		String nThreads = args[8];
		String genomeDir = args[9];

		// For example, "genes.gtf" becomes "genes_All.gtf"; STAR and both counter runs all use the
		// renamed annotation.
		gtfName = gtfName.replace(".gtf", "_All.gtf");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		BufferedWriter STARWriter = null;

		BufferedWriter javaWriter = null;
		try {

			// Both script names come from the run name: "run.sra" gives "run.sh" and "run-java.sh"
			// in a fixed folder.
			String shName = "/base/user/03-05-2013/Data/Pubmed/STARshell/"
					+ name.replace(".sra", ".sh");
			String javaShName = "/base/user/03-05-2013/Data/Pubmed/STARshell/"
					+ name.replace(".sra", "-java.sh");
			STARWriter = new BufferedWriter(new FileWriter(shName));
			javaWriter = new BufferedWriter(new FileWriter(javaShName));

			// STAR writes Aligned.out.sam under this prefix, which is the same path the counter
			// reads as STARFolder plus the run name with "Aligned.out.sam".
			String starOutput = STARFolder + name.replace(".sra", "");
			String countOutput = countFolder + name.replace(".sra", "count.txt");
			String countOutput2 = countFolder + "transcript"
					+ name.replace(".sra", "count.txt");
			String fastQname = fileName.replace(".sra", ".fastq");

			// Runs only if the SRA file exists. If a single FASTQ appears, STAR aligns it
			// single-end; the else branch written next aligns the _1 and _2 files as a pair.
			// Either branch then backgrounds the java script.
			STARWriter.write("if [ -f '" + fileName + "' ]; then "
					+ "fastq-dump --split-3 " + fileName + "\n" + "if [ -f '"
					+ fastQname + "' ]; then " + "STAR --genomeDir " + genomeDir
					+ " --readFilesIn " + fastQname
					+ " --outFilterMultimapNmax 1 --outSAMstrandField" +
							" intronMotif --sjdbGTFfile " + gtfName
					+ " --outFileNamePrefix " + starOutput + " --runThreadN "
					+ nThreads + "\n" + "sh " + javaShName + " & ");

			// write the same thing up again for paired end
			STARWriter
					.write("else STAR --genomeDir "
							+ genomeDir
							+ " --readFilesIn "
							+ fastQname.replace(".fastq", "_1.fastq")
							+ " "
							+ fastQname.replace(".fastq", "_2.fastq")
							+ " --outFilterMultimapNmax 1 --outSAMstrandField intronMotif --sjdbGTFfile "
							+ gtfName + " --outFileNamePrefix " + starOutput
							+ " --runThreadN " + nThreads + "\n" + "sh "
							+ javaShName + " & fi fi\n");

			/*
			 * write the java command then remove files
			 */

			javaWriter
					.write("java -jar -Xmx20G /base/user/03-05-2013/Data/Pubmed/SRA/readcounter.jar annotation="
							+ gtfName
							+ " inputFile="
							+ STARFolder
							+ name.replace(".sra", "Aligned.out.sam")
							+ " strandSpecific=false transcripts=false beSmart=true threads=10 extraRegion=1000 maxFragmentSizeForCalcAverage=400 resultsFile="
							+ countOutput + "\n");

			// Same call as the gene count but with transcripts=true and a "transcript"-prefixed
			// results file. Once it finishes, all intermediates and both scripts are removed.
			javaWriter
					.write("java -jar -Xmx20G /base/user/03-05-2013/Data/Pubmed/SRA/readcounter.jar annotation="
							+ gtfName
							+ " inputFile="
							+ STARFolder
							+ name.replace(".sra", "Aligned.out.sam")
							+ " strandSpecific=false transcripts=true beSmart=true threads=10 extraRegion=1000 maxFragmentSizeForCalcAverage=400 resultsFile="
							+ countOutput2
							+ "\n"
							+
							// remove SRA file
							"rm -f " + fileName
							+ "\n"
							+ "rm -f "
							+
							// remove the aligned sam file
							starOutput + "Aligned.out.sam" + "\n"
							+ "rm -f " +
							// remove fastq files
							fastQname + "\n"
							+ "rm -f " +
							fastQname.replace(".fastq", "_1.fastq")
							+ "\n"
							+ "rm -f " +
							fastQname.replace(".fastq", "_2.fastq")
							+ "\n"
							+ "rm -f "
							+ // remove the shell scripts
							javaShName
							+ "\n"
							+ "rm -f "
							+ shName + ";\n");

			STARWriter.close();

			javaWriter.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
