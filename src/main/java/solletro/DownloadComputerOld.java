package solletro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes one shell script. For each .sra file in dataFolder it dumps the file to FASTQ, aligns the
 * reads with STAR, counts reads per gene and then deletes the intermediate files.
 */
public class DownloadComputerOld {	
	static String dataFolder="F:/Data/Human/sizeFract/SRA/";
	static String writeFolder="E:/jdoe/03-07-2013/scripts/";

	static String serverFolder="/base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/";
	static String STARFolder="/base2/jdoe/03-05-2013/Data/Human/STAR/";
	static String countFolder=STARFolder+"Counts-sizeFract/";
	static int nThreads=31;//how many threads to use
	static int minReads=1000000;//how big must a file be to be accepted

	public static void main(String args[])
	{
		ArrayList<String> links=new ArrayList<String>();

		String gtfName="/base2/jdoe/03-07-2013/Data/Human/sizeFract/SRA/Homo_sapiens.GRCh37.70.gtf";
	
		File folder = new File(dataFolder);//folder with the sra files
		// list() returns null if dataFolder is not a readable directory. The loop below would then
		// throw NullPointerException, which the IOException handler does not catch.
		String[] fileName = folder.list();
		String STARName=writeFolder+"sizeFract.sh";
		BufferedWriter STARWriter=null;
		try{
			//setup files			
			STARWriter=new BufferedWriter(new FileWriter(STARName));

			for(int i=0;i<fileName.length;i++)
			{
				String name=fileName[i];
				// Only .sra files are dumped; the annotation and the counter jar beside them stay.
				if (!name.endsWith(".sra")) continue;
				// Names come from the local listing but paths use serverFolder, so both folders
				// must hold the same file names.
				String fullname=serverFolder+fileName[i];
				String fastQname=fullname.replace(".sra", ".fastq");

				String starOutput=STARFolder+name.replace(".sra","");
								
				// For example "SRR1.sra" becomes countFolder+"SRR1count.txt".
				String countOutput=countFolder+name.replace(".sra","count.txt");
				
				//write with fastq-dump
				STARWriter.write("fastq-dump --split-3 "+serverFolder+name+"\n"
						//a single fastq file means the data is unpaired, otherwise it is paired
						+"if [ -f '"+fastQname+"' ]; then "
						+"STAR --genomeDir /base2/jdoe/03-02-2013/indexes/STAR/hg19/"+" --readFilesIn "+fastQname
						+" --outFilterMultimapNmax 1"+" --outSAMstrandField intronMotif"
						+" --sjdbGTFfile "+gtfName+" --outFileNamePrefix "+starOutput+" --runThreadN "+nThreads
						+"\n"
						+"else STAR --genomeDir /base2/jdoe/03-02-2013/indexes/STAR/hg19/ --readFilesIn "+fastQname.replace(".fastq", "_1.fastq")+" "+fastQname.replace(".fastq", "_2.fastq")
						+" --outFilterMultimapNmax 1"+" --outSAMstrandField intronMotif"
						+" --sjdbGTFfile "+gtfName+" --outFileNamePrefix "+starOutput+" --runThreadN "+nThreads
						+"; fi\n"
						//now count the reads per gene
						+"java -jar -Xmx20G "+serverFolder+"geneCounter.jar "+STARFolder+name.replace(".sra","Aligned.out.sam")+" "+gtfName+" "+countOutput+" "+nThreads+"\n"

						+"rm -f "+starOutput+"Aligned.out.sam"+"\n"	
						+"rm -f "+fastQname+"\n"
						+"rm -f "+fastQname.replace(".fastq", "_1.fastq")+"\n" 
						+"rm -f "+fastQname.replace(".fastq", "_2.fastq")+"\n"
						);
			}

			STARWriter.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("done");
	}
	
}
