/*
 * Writes one shell script that takes each .sra name handed in (DownloadPure passes the names it
 * collected). For each name the script unpacks the file with fastq-dump into a temp folder, aligns
 * the reads with STAR, counts reads per gene and per transcript with readcounter.jar, and then
 * deletes the intermediate files. Each name gets its own guarded block, so samples already started
 * or not yet downloaded are skipped. An IOException is printed, not thrown.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Constructs file to analyse downloaded files.
 */
public class DownloadPureAnalyse {

	/**
	 * Only nThreads feeds the script, as STAR's --runThreadN; the counting jar is given a fixed
	 * threads=10.
	 */
	static int nThreads=31;//how many threads to use
	static int minReads=10000000;//how big must a file be to be accepted

	public void make(ArrayList<String> names)
	{
		String folderName="/base/jdoe/SRAdatabase/Mouse/downloads/";//where are the files to analyse?
		String starOutputFolder="/base/jdoe/SRAdatabase/Mouse/countsGRCm38.75/";
		String outputFolder="/base/jdoe/SRAdatabase/Mouse/Counts01-10-14/";

		String shellScriptName="E:/jdoe/04-09-2014/MouseAnalyse.sh";//where to write the shell script
		String tempDir="/base/jdoe/SRAdatabase/Mouse/temp/";
		
		try{
			BufferedWriter writer=new BufferedWriter(new FileWriter(new File(shellScriptName)));

			writer.write("#This file was created by DownloadPureAnalyse.java\n");

			//make shure temp dir exists
			writer.write("if [ ! -d \""+tempDir+"\" ];\n"
					+"then mkdir \""+tempDir+"\"\n"
					+"fi\n");
			
			//make sure countfolder exists
			writer.write("if [ ! -d \""+outputFolder+"\" ];\n"
					+"then mkdir \""+outputFolder+"\"\n"
					+"fi\n");
			
			for(int f=0;f<names.size();f++)
			{
				// STAR writes Log.progress.out under its output prefix, so this file marks a
				// sample already aligned; for example, SRR1.sra is checked as
				// countsGRCm38.75/SRR1Log.progress.out.
				String checkFinished=starOutputFolder+names.get(f).replace(".sra", "Log.progress.out");
				String extractedName=tempDir+names.get(f);
				// The if opened here is closed by the else/fi written at the end of the loop, so
				// every command for this name runs only inside it.
				writer.write("if [ ! -f '"+checkFinished+"' ] && [ -f \""+folderName+names.get(f)+"\" ]; then "
						+"fastq-dump --split-3 "+folderName+names.get(f)+" --outdir "+tempDir+"\n");

				// With --split-3, fastq-dump leaves one name.fastq for unpaired reads or
				// name_1/_2.fastq for paired reads. The STAR if/else below picks the branch by
				// whether the single file exists.
				String fastQname=extractedName.replace(".sra", ".fastq");

				//Start STAR
				String gtfName="/base/jdoe/03-05-2013/Data/Pubmed/SRA/Mus_musculus.GRCm38.75.gtf";//annotation file
				String genomeDir="/base/jdoe/03-02-2013/indexes/STAR/ENSEMBL.mus_musculus.release-75/";
				// This prefix points into starOutputFolder, so the Aligned.out.sam that STAR
				// writes is the file the counter reads and rm removes.
				String starOutput="/base/jdoe/SRAdatabase/Mouse/countsGRCm38.75/"+names.get(f).replace(".sra","");

				writer.write("if [ -f '"+fastQname+"' ]; then "
						+"STAR --genomeDir "+genomeDir+" --readFilesIn "+fastQname
						+" --outFilterMultimapNmax 1"+" --outSAMstrandField intronMotif"
						+" --sjdbGTFfile "+gtfName+" --outFileNamePrefix "+starOutput+" --runThreadN "+nThreads
						+"\n");

				writer.write("else STAR --genomeDir "+genomeDir+" --readFilesIn "+fastQname.replace(".fastq", "_1.fastq")+" "+fastQname.replace(".fastq", "_2.fastq")
						+" --outFilterMultimapNmax 1"+" --outSAMstrandField intronMotif"
						+" --sjdbGTFfile "+gtfName+" --outFileNamePrefix "+starOutput+" --runThreadN "+nThreads
						+"\n");
				writer.write("fi\n");

				//write this command for every name
				String countOutputGenes=outputFolder+"geneCount_"+names.get(f).replace(".sra",".txt");//where to write gene count
				String countOutputTranscript=outputFolder+"transcriptCount_"+names.get(f).replace(".sra",".txt");//where to write transcript count

				//execute readcounter
				writer.write("java -jar -Xmx20G /base/jdoe/03-05-2013/Data/Pubmed/SRA/readcounter.jar"
						+" annotation="
						+gtfName
						+" "
						+"inputFile="
						+starOutputFolder+names.get(f).replace(".sra","Aligned.out.sam")
						+" "
						+"strandSpecific=false transcripts=false beSmart=true threads=10 extraRegion=1000 maxFragmentSizeForCalcAverage=400 resultsFile="+countOutputGenes+""
						+"\n");

				// Second pass over the same SAM with transcripts=true; the SAM is deleted only
				// after both counts.
				writer.write("java -jar -Xmx20G /base/jdoe/03-05-2013/Data/Pubmed/SRA/readcounter.jar"
						+" annotation="
						+gtfName
						+" "
						+"inputFile="
						+starOutputFolder+names.get(f).replace(".sra","Aligned.out.sam")
						+" "
						+"strandSpecific=false transcripts=true beSmart=true threads=10 extraRegion=1000 maxFragmentSizeForCalcAverage=400 resultsFile="+countOutputTranscript+""
						+"\n");
				//delete files
				writer.write("rm -f "+extractedName+"\n");
				writer.write("rm -f "+starOutputFolder+names.get(f).replace(".sra","Aligned.out.sam")+"\n");
				writer.write("rm -f "+fastQname+"\n");
				// rm -f is used on both layouts so whichever set fastq-dump produced is removed
				// without an error.
				writer.write("rm -f "+fastQname.replace(".fastq", "_1.fastq")+"\n");
				writer.write("rm -f "+fastQname.replace(".fastq", "_2.fastq")+"\n");
				writer.write("else echo '"+checkFinished+" already exists '"+"\n"
						+"fi\n");

			}//end all fastq to analyse

			// Closing flushes the buffered script; an earlier IOException leaves a partial file.
			writer.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("File written to: "+shellScriptName);
		System.out.println("Done writing analysesFile");
	}//end make
}
