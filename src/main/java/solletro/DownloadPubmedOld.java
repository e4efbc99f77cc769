package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a tab-separated sample table and keeps ftp links whose read count exceeds minReads. It
 * writes one download script per sample, plus download.sh and STAR.sh to run them.
 */
public class DownloadPubmedOld {//so download pubmed	
	static String writeFolder="E:/jdoe/04-04-2014/downloadMouseRNAseq/";
	
	
	static String serverFolder="/base/jdoe/03-05-2013/Data/Pubmed/";
	
	static String STARFolder="/base/jdoe/03-05-2013/Data/Human/STAR/";
	static String countFolder=STARFolder+"CountsMouseJuly/";	
	
	static int nThreads=31;//how many threads to use
	static int minReads=10000000;//how big must a file be to be accepted
	
	public static void main(String args[])
	{
		ArrayList<String> links=new ArrayList<String>();
		
		String gtfName="/base/jdoe/03-05-2013/Data/Pubmed/SRA/Mus_musculus.GRCm38.75.gtf";//annotation file
		String genomeDir="/base/jdoe/03-02-2013/indexes/STAR/ENSEMBL.mus_musculus.release-75/";
		
		//read all sample links from file
		String URLSdoc=writeFolder+"sampleLinks/GoodFormat_MOUSE_Transcripts_CDNA_RNAseq_10Million_HIseq2000.txt";
		
		BufferedReader inputStream = null;
		ArrayList<String> chosenSamples = new ArrayList<String>();
		try {
			inputStream = new BufferedReader(new FileReader(URLSdoc));
			String line = inputStream.readLine();
			int counter=0;
			int total=0;
			int totalSize=0;//in MB
			while (line!=null) {
				//ignore header line

				if(line.contains("Run	ReleaseDate	spots	bases	avgLength") || line.split("	").length < 6)
				{
					line = inputStream.readLine();
					continue;
				}

				//plot current line
				System.out.println("line = "+line);
				String link=findLink(line);
				// Column 2 is the read count ("spots") and column 5 is a size in MB. A line with
				// fewer than six tab-separated fields was passed over above.
				String reads=line.split("	")[2];
				String size=line.split("	")[5];//read size

				System.out.println("Reads ="+reads);

				System.out.println("link = "+link);
				
				int readN=0;
				int sizeN=0;
				try{
					readN=Integer.parseInt(reads);
					// total counts every row above the threshold, while links only gets rows that
					// also have an ftp link.
					if(readN>minReads)total++;
					sizeN=Integer.parseInt(size);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// A non-numeric read count leaves readN at 0, so the row is not taken. A non-numeric size
				// counts as 0.
				if(link.contains("ftp://")&&readN>minReads){
					// counter always equals links.size(), so this appends.
					links.add(counter,link);
					counter++;
					totalSize+=sizeN;//find the size of this fastq
				}

				line=inputStream.readLine();
			}
			inputStream.close();
			// Integer division: 3000 MB prints as 2 gb.
			System.out.println("Qualifying number of links = "+links.size()+"/"+total+"datasets bigger then 10 million reads"+" and size = "+totalSize/1024+" gb");
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		


		


		String STARName=writeFolder+"SRAScripts/STAR.sh";
		String downloadName=writeFolder+"SRAScripts/download.sh";
		BufferedWriter downloadWriter=null;
		BufferedWriter STARWriter=null;
		BufferedWriter shellWriter=null;
		try{
			//setup files
			downloadWriter=new BufferedWriter(new FileWriter(downloadName));			
			STARWriter=new BufferedWriter(new FileWriter(STARName));

			File makeDir=new File(writeFolder+"SRAScripts/shScripts/");
			makeDir.mkdir();

			for(int i=0;i<links.size();i++)
			{
				String link=links.get(i);
				String[] elements=link.split("/");
				// The last path segment, e.g. ".../SRR123.sra" gives "SRR123.sra".
				String name=elements[elements.length-1];
				String fileName=serverFolder+"SRA/"+name;
				System.out.println("link = "+link);
				// The script is written to the local path but launched through shellServerName, so
				// both must resolve to the same file.
				String shellName=writeFolder+"SRAScripts/shScripts/Download"+name.replace(".sra", ".sh");
				String shellServerName=serverFolder+"SRA/shScripts/Download"+name.replace(".sra", ".sh");
				
				//open writer for every file
				shellWriter=new BufferedWriter(new FileWriter(shellName));
				//write downloads and STAR analysis
				//echo if file already exists
				String STARgeneFileName=countFolder+""+name.replace(".sra", "count.txt");
				// getDownload leaves an if open. The "fi" appended below closes it, so
				// createSh.jar runs only when the count file is absent.
				shellWriter.write(getDownload(link,STARgeneFileName,false)
						+"java -jar createSh.jar "
						+serverFolder+"SRA/ "+name+" "
						+STARName+" "+downloadName+" "
						+fileName+" "
						+STARFolder+" "
						+countFolder+" "
						+gtfName+" "
						+nThreads+" "
						+genomeDir
						+"\n"
						+"fi\n" //finish check if file already exists
						);
			
				//write download
				downloadWriter.write("sh "+shellServerName+" &\n");
				// Each background download is followed by waitSpace.jar before the next one is
				// launched.
				downloadWriter.write("java -jar waitSpace.jar "+serverFolder+"SRA/"+"\n");
				
				//write STAR
				STARWriter.write("sh "+serverFolder+"STARshell/"+name.replace(".sra",".sh")+"\n");
				shellWriter.close();
			}
			// Appended once, after every per-sample line.
			STARWriter.write("java -jar wait.jar\n");
			STARWriter.write("sh STAR.sh &\n");
			
			

			downloadWriter.close();
			STARWriter.close();
			if(shellWriter!=null)
				shellWriter.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("done");
	}
	
	/**
	 * Obtain the link of the storage. 
	 * Return empty string if there is no link
	*/
	private static String findLink(String line)
	{
		String link="";
		String[] ele=line.split("	");
		for(int i=0;i<ele.length;i++)
		{
			if(ele[i].contains("ftp://"))//it is a link
			{
				link=ele[i];
				return link;
			}
		}
		return link;
	}
	
	/**
	 * Gets the command to put in the download file
	 */
	private static String getDownload(String link,String STARgeneFileName,boolean and)
	{
		// The returned text ends inside the else branch; the caller must write the closing "fi".
		String test="if [ -f '"+STARgeneFileName+"' ]; then echo 'filename already exixts'; else ";
		String download=null;
		if(and)
			download=test+"wget "+link+"; &\n";
		else
			download=test+"wget "+link+"; \n";
		return download;
	}
}
