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
 * Constructs file to download files that are in quality txt doc 
 * Download is done with wget in parallel and checks for launched processes are performed
 */
public class DownloadPure {

	/**
	 * Number of slots in the generated scheduler loop, i.e. downloads running at once.
	 */
	static int simultanesousDownloads=10;//how many files are downloaded simultaneously

	static String writeFolder="E:/jdoe/04-09-2014/downloadMouseRNAseq/";


	static String serverFolder="/base/jdoe/SRAdatabase/Mouse/";
	static String destFolder=serverFolder+"downloads/"; 
	static String downloadScriptsFolder=serverFolder+"downloadScripts/";
	static String downloadName=writeFolder+"downloadNew.sh";

	static int nThreads=31;//how many threads to use
	static int minReads=10000000;//how big must a file be to be accepted

	public static void main(String args[])
	{
		ArrayList<String> links=new ArrayList<String>();

		//read all sample links from file
		String URLSdoc=writeFolder+"sampleLinks/GoodFormat_MOUSE_Transcripts_CDNA_RNAseq_10Million_HIseq2000.txt";

		BufferedReader inputStream = null;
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
				String reads=line.split("	")[2];
				String size=line.split("	")[5];//read size

				int readN=0;
				int sizeN=0;
				try{
					readN=Integer.parseInt(reads);
					if(readN>minReads)total++;
					sizeN=Integer.parseInt(size);
				}catch(Exception e)
				{
					e.printStackTrace();
				}

				if(link.contains("ftp://")&&readN>minReads){
					links.add(counter,link);
					counter++;
					totalSize+=sizeN;//find the size of this fastq
				}

				line=inputStream.readLine();
			}
			inputStream.close();
			System.out.println("Qualifying number of links = "+links.size()+"/"+total+"datasets bigger then 10 million reads"+" and size = "+totalSize/1024+" gb");
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}




		BufferedWriter writer=null;
		ArrayList<String> allNames=new ArrayList<String>();//storage for all names StringID


		try{
			//setup files
			writer=new BufferedWriter(new FileWriter(downloadName));




			String downloadsFolder=writeFolder+"downloadScripts/";
			String tempFolderName=serverFolder+"temp/";
			File makeDir=new File(downloadsFolder);
			makeDir.mkdir();

			for(int i=0;i<links.size();i++)
			{
				String link=links.get(i);
				String[] elements=link.split("/");
				String name=elements[elements.length-1];
				allNames.add(name);
				System.out.println("link = "+link);

				//write the download command of this file into a bash array
				String download=getDownload(link,true,tempFolderName,destFolder+name);
				// Each command becomes bash array element command[i]. It is wrapped in double
				// quotes, so getDownload uses only single quotes.
				writer.write("command["+i+"]="+"\""+download+"\""+"\n");



			}




			//write the command that will downlaod lines
			writer.write("sleep 1s\n");
			writer.write("counter=0\n");
			String command="";

			for(int dl=0;dl<simultanesousDownloads;dl++)
			{
				// Slots start with placeholder names rather than PIDs, so the first pass finds
				// them free unless ps output happens to contain that text.
				command+="my_pid["+dl+"]=a"+dl+"\n";
			}
			command+="while true\n";
			command+="do\n";
			// With 10 slots this is p<=9.
			command+="for (( p=0; p<="+(simultanesousDownloads-1)+"; p++ ))\n";
			command+="do\n";
			// A slot is busy while ps output contains its stored PID; busy slots are skipped.
			command+="isProcess=$(ps | grep ${my_pid[$p]})\n";
			command+="if [["+" ! \"$isProcess\" == \"\" ]]\n";
			command+="then\n";
			command+="continue;\n";
			command+="fi\n";
			// Launches the next command in the background and stores its PID in the freed slot.
			command+="eval ${command[counter]} &\n";
			command+="my_pid[$p]=$!\n";
			command+="(( counter+=1 ))\n";
			command+="done\n";
			// counter grows for every free slot, even past the last command. Unset elements expand
			// to an empty eval, and the loop ends once counter passes the array length.
			command+="if [ $counter -gt ${#command[@]} ]\n";
			command+="then\n";
			command+="break;\n";
			command+="fi\n";
			command+="sleep 2\n";
			command+="done\n";

			writer.write(command);
			writer.write("echo DONE!\n");

			writer.close();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("File written to: "+downloadName);
		System.out.println("done");
		// Passes the same file names so the analysis script covers exactly the downloaded samples.
		DownloadPureAnalyse DPA=new DownloadPureAnalyse();
		DPA.make(allNames);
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
	private static String getDownload(String link,boolean and,String tempFolderName,String downloadsDestName)
	{
		String test="if [ -f '"+downloadsDestName+"' ]; then echo 'Download already exists'; else ";
		// The path follows -O directly, e.g. "wget -O/.../SRR1.sra link". An existing destination
		// file skips the download.
		String download=test+"wget -O"+downloadsDestName+" "+link+";"+"fi";

		return download;
	}
}
