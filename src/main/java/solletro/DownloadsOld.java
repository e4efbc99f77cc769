/*
 * Generates shell scripts that fetch paired-end read files and then align and count them in
 * batches. main reads a list of page addresses, getLinks collects read-1 fastq links from each
 * page, and any link that contains a line of the skip list is dropped. Each link adds two
 * backgrounded wget lines (read 1 and its read-2 mate) to a download script and a getSTAR block to
 * an alignment script. Every n links, writeList writes both scripts into writeFolder. RNAseqMap.sh
 * then runs each batch's alignment alongside the next batch's download.
 */
package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class DownloadsOld {
	static String writeFolder="/media/7C4C2B3D4C2AF196/Jdoe/04-03-2013/Scripts/Download/MissedFiles/";
	static String url="/home/jdoe/03-02-2013/human/";
	static int n=5;
	public static void main(String[] args) {
		ArrayList<String> links=new ArrayList<String>();
		String gtfName="/base2/jdoe/03-02-2013/indexes/GTF/Homo_sapiens.GRCh37.70.gtf";
		String URLSdoc="/media/7C4C2B3D4C2AF196/Jdoe/04-03-2013/Scripts/Download/WebPagesHuman.txt";
		String skipDoc="/media/7C4C2B3D4C2AF196/Jdoe/04-03-2013/Results/Encode_include.txt";
		BufferedReader inputStream=null, skipStream=null;

		ArrayList<String> skip=new ArrayList<String>();
		try{
			inputStream =new BufferedReader(new FileReader(URLSdoc));
			String line=inputStream.readLine();
			String webPage;
			int counter=0;
			while (line!=null){
				webPage=line;
				System.out.println("LineNumber = "+counter);
				// getLinks appends to the list it is given, so links gathers the read-1 links from
				// every page.
				links=getLinks(webPage, links);
				line=inputStream.readLine();
				counter++;
			}
			if (skipDoc!=""){
				skipStream=new BufferedReader(new FileReader(skipDoc));
				line=skipStream.readLine();
				while (line!=null){
					skip.add(line);
					line=skipStream.readLine();
				}
				// Drops each link that contains any skip line as a substring; after a removal i is
				// stepped back, so the link that shifts into slot i is still checked.
				for (int i=0; i<links.size(); i++){
					String link=links.get(i);
					for (int j=0; j<skip.size(); j++){
						if (link.contains(skip.get(j))){
							links.remove(i); i--;
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// Both lists share this handler, so a failure in either stops reading and the batching
			// below runs on whatever links were gathered so far.
			System.out.println("File:"+URLSdoc+" not found");
			e.printStackTrace();
		}

		ArrayList<String> downloads=new ArrayList<String>();
		ArrayList<String> shell=new ArrayList<String>();
		shell.add("sh downloadsHuman1-"+n+".sh\npid=$! \nwait $pid \n");
		ArrayList<String> STAR=new ArrayList<String>();

		String STARString="STARHuman1-"+n+".sh", downloadString="downloadsHuman1-"+n+".sh";
		String shellSTARString="";

		int begin=1, end=n;
		for (int i=0; i<links.size(); i++){
			String link=links.get(i);
			String fileName=getFileName(link);
			System.out.println("link = "+link);

			STAR.add(getSTAR(fileName, gtfName));			
			downloads.add(getDownload(link, fileName));
			// Each download line ends with &, so $! right after it is that block's process id,
			// kept as pidF<i> for read 1 and pidB<i> for read 2.
			downloads.add("pidF"+i+"=$!\n");

			// Each read-1 spelling becomes read 2 in the same casing, as in getSTAR, to form the
			// mate's link and file name.
			String link2=link.replace("Rd1", "Rd2").replace("rd1", "rd2").replace("RD1", "RD2");
			String fileName2=fileName.replace("Rd1", "Rd2").replace("rd1", "rd2").replace("RD1", "RD2");
			downloads.add(getDownload(link2, fileName2));


			downloads.add("pidB"+i+"=$!\n");
			// With n = 5 a batch closes at i = 0, 5, 10, ... or at the last link. The lists are
			// not cleared at i = 0, so downloadsHuman1-5.sh is written again at i = 5 with links 0
			// to 5. Later batches hold links 6 to 10, 11 to 15 and so on.
			if (i%n==0 || i==links.size()-1){

				if (i>0){
					// Adds waits on the pids of links i-n+1 to i, plus link 0 for the first file,
					// so the script waits for those fetches before it ends.
					for (int k=i-n+1; k<=i; k++){
						downloads.add("wait $pidF"+k+"\n");					
						downloads.add("wait $pidB"+k+"\n");	
					}	
					if (i==n){
						downloads.add("wait $pidF0\n");					
						downloads.add("wait $pidB0\n");	
					}
				}

				writeList(downloads, downloadString);
				downloadString="downloadsHuman"+begin+"-"+end+".sh";
				writeList(STAR, STARString);
				// Subtracting n names the batch just written. At i = 10 the top script gets sh
				// STARHuman1-5.sh & sh downloadsHuman6-10.sh, so one batch is aligned while the
				// next one downloads.
				String shelldownloadString="downloadsHuman"+(begin-n)+"-"+(end-n)+".sh";
				if (i>n){
					shell.add("sh "+shellSTARString+" & sh "+shelldownloadString+"\npid=$! \nwait $pid \n");
				}
				STARString="STARHuman"+begin+"-"+end+".sh";
				shellSTARString="STARHuman"+(begin-n)+"-"+(end-n)+".sh";
				if (i==links.size()-1){
					shell.add("sh "+shellSTARString);	
				}
				if (i>0){
					downloads=new ArrayList<String>();
					STAR=new ArrayList<String>();
				}
			}
			// begin and end move together by n after each multiple of n: from 1-5 to 6-10 at i =
			// 0, then to 11-15 at i = 5. They therefore run one batch ahead of the file being
			// written.
			if (i%n==0){
				begin=begin+n;
			}
			if (i%n==0){
				end=end+n;
			}
		}
		writeList(shell, "RNAseqMap.sh");
		System.out.println("done");
	}

	/**
	 * For x.fastq.tgz it makes and enters x/, untars root + x.fastq.tgz there and steps back out;
	 * names not ending in .tgz give null.
	 */
	private static String extract(String fileName, String root) {
		String unpack=null;
		if (fileName.endsWith(".tgz")){
			String folder=fileName.replace(".fastq.tgz", "/");
			unpack="mkdir "+shellQuote(folder)+"\n";
			unpack=unpack+"cd "+shellQuote(folder)+"\n";
			unpack=unpack+"tar -zxvf "+shellQuote(root+fileName)+";\n";
			unpack=unpack+"cd ..\n";
		}
		return unpack;
	}

	/**
	 * backward is the read-2 name. .tgz pairs are unpacked and passed to tarSTAR.jar and to a
	 * script named after the file. Other pairs are read from root through zcat by STAR, which is
	 * skipped when the SAM file exists. fastSeq.jar then turns the SAM into a counts file, and the
	 * reads (by bare name) and the SAM are removed.
	 */
	private static String getSTAR(String fileName, String gtfName) {
		String forward=fileName;
		String root="/base2/jdoe/03-04-2013/human/";
		String STARroot="/base2/jdoe/03-04-2013/human/STAR/";
		String outputName=STARroot+"counts/"+fileName+"-counts.txt";
		String samPath=STARroot+fileName+"Aligned.out.sam";
		String backward=fileName.replace("rd1", "rd2").replace("Rd1", "Rd2").replace("RD1", "RD2");
		String test="if [ -f "+shellQuote(samPath)+" ]; then echo 'filename already exixts'; else ";
		String STAR="";

		if (fileName.endsWith(".tgz")){
			STAR=STAR+extract(forward, root);
			STAR=STAR+extract(backward, root);	
			STAR=STAR+"java -jar tarSTAR.jar "+shellQuote(fileName)+" "+gtfName+" "+STARroot+";\n";
			String shellName=fileName+".sh";
			STAR=STAR+"sh "+shellQuote(shellName)+";\n";
		} else {			
			STAR=test+"STAR --genomeDir /base2/jdoe/03-02-2013/indexes/STAR/hg19/ --readFilesIn "+shellQuote(root+forward)+" "+shellQuote(root+backward)+" --readFilesCommand zcat --outFilterMultimapNmax 1 --outSAMstrandField intronMotif --sjdbGTFfile "+gtfName+" --outFileNamePrefix "+shellQuote(STARroot+fileName)+" --runThreadN 31; fi\n";
		}
		STAR=STAR+"java -jar -Xmx20G fastSeq.jar "+shellQuote(samPath)+" "+gtfName+" "+shellQuote(outputName)+";\n";	

		STAR=STAR+"rm -f "+shellQuote(fileName)+";\n";
		STAR=STAR+"rm -f "+shellQuote(backward)+";\n";

		STAR=STAR+"rm -f  "+shellQuote(samPath)+";\n";		
		return STAR;
	}

	/**
	 * Entries are written back to back, since each carries its own newline; an existing file of
	 * that name is replaced.
	 */
	private static void writeList(ArrayList<String> list, String fileName){
		BufferedWriter outputStream;
		try {
			outputStream = new BufferedWriter(new FileWriter(writeFolder+fileName));
			for (int i=0; i<list.size(); i++){
				outputStream.write(list.get(i));
			}
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ArrayList<String> getLinks(String webPage, ArrayList<String> links){
		BufferedReader in = null;
		if (links==null){
			links=new ArrayList<String>();
		}
		try {
			URL encode = new URL(webPage);
			in = new BufferedReader(new InputStreamReader(encode.openStream()));
			// On the first pass line is the page's first line and inputLine its second. After that
			// both hold the same line, so the link comes from the line that matched.
			String line=in.readLine();
			String nextLine=in.readLine();
			String inputLine;
			while (nextLine!=null) {
				// Process each line.
				inputLine=nextLine;
				if (inputLine.contains("FastqRd")){
					System.out.println("line ="+line);
					String link=getLink(line);
					// getLink returns an empty string when its markers are missing, and that
					// string fails this test; read-2 links are skipped because main derives each
					// mate from read 1.
					if (link.contains("fast")){
						if (link.contains("Rd2") || link.contains("RD2") || link.contains("rd2")){
							nextLine=in.readLine();
							line=nextLine;
							continue;
						}
						links.add(link);
					}
				}
				nextLine=in.readLine();
				line=nextLine;
			}
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links;
	}

	private static String getTophatCmd(String fileName) {
		String platform="";
		String library="";
		if (platform.compareToIgnoreCase("illumina")==0){
			library="fr-unstranded";
		}
		if (platform.compareToIgnoreCase("SOLID")==0){
			library="fr-secondstrand";
		}


		boolean colorSpace=false;
		String bowtie="";
		String arg1="";
		String arg2="";
		if (colorSpace){
			bowtie="bowtie1";//-C for mapping in color space
			arg1="-C ";
			arg2="-Q ";
		} else {
			bowtie="botie2";
		}
		String url="/home/jdoe/03-01-2013/data/"+fileName;
		String command="tophat "+arg1+arg2+"--library-type "+library+" --bowtie1 -p22 -o /home/jdoe/03-01-2013/tophat/ rn4_c "+url;

		if (arg2.contains("-Q")){
			String qualityFileName=url.replace("csfasta", "qual");
			command=command+" "+qualityFileName;
		}
		int end=fileName.lastIndexOf(".")-1;
		String tophat="gUnzip "+shellQuote(fileName.substring(0, end))+"\n";
		return tophat;		
	}

	private static String getFileName(String link) {
		int start=link.lastIndexOf("/");
		String fileName=link.substring(start+1);
		return fileName;
	}

	/**
	 * Single-quotes value and turns each embedded quote into '\'' (close, escaped quote, reopen),
	 * so it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'"+value.replace("'", "'\\''")+"'";
	}



	private static String getUnzipCmd(String fileName) {
		String extractedName=extractName(fileName);
		String test="if [ -f "+shellQuote(extractedName)+" ]; then echo 'extractedName already exixts'; elif [ ! -f "+shellQuote(fileName)+" ]; then echo 'File has not been downloaded yet'; else ";
		String tool="gunzip ";
		if (fileName.endsWith(".tgz")){
			tool="tar -zxvf ";
		}
		String gUnzip= test+tool+shellQuote(fileName)+"; fi \n";
		return gUnzip;
	}



	private static String extractName(String fileName) {
		// Strips .tgz, .gz and .tar wherever they occur: a.fastq.gz gives a.fastq and a.tar.gz
		// gives a.
		String extractedName=fileName.replace(".tgz", "").replace(".gz", "").replace(".tar", "");
		return extractedName;
	}



	private static String getDownload(String link, String fileName) {
		return getDownload(link, fileName, true);
	}

	/**
	 * The existence test looks in the working directory. With and true the whole if block runs in
	 * the background, which lets main read its pid from $!.
	 */
	private static String getDownload(String link, String fileName, boolean and) {
		String test="if [ -f "+shellQuote(fileName)+" ]; then echo 'filename already exixts'; else ";
		String download=null;		
		if (and == true)
		{download=test+"wget --limit-rate=8192k "+shellQuote(link)+"; fi &\n";}
		else
		{download=test+"wget --limit-rate=8192k "+shellQuote(link)+"; fi \n";}
		return download;
	}

	private static String getLink(String line) {
		String startString="http://";
		int start=line.indexOf(startString);
		int end=line.indexOf(" title=")-3;
		if (end>-1 && start!=-1){
			String link=line.substring(start,end);
			return link;
		}
		return "";
	}

	private static String getBamName(String fileName){
		String extractedName=extractName(fileName);

		String bamName=extractedName.replace("fastq", "bam");
		return bamName;
	}

	/**
	 * For sampleRd1.fastq.gz it aligns sampleRd1.fastq with sampleRd2.fastq against the hg19 index
	 * and writes bowtie/sample.sam.
	 */
	private static String getBowtie(String fileName) {
		fileName=fileName.replace(".gz", "");
		String bowtie="bowtie2 -p 1 ";
		String index="/base2/jdoe/03-02-2013/indexes/hg19 ";
		String file1="/base2/jdoe/03-02-2013/human/"+fileName+" ";
		String file2=file1.replace("Rd1", "Rd2");
		String output="/base2/jdoe/03-02-2013/human/bowtie/"+fileName.replace("Rd1", "").replace(".fastq", "")+".sam";
		String command=bowtie + "-x "+index+"-1 "+shellQuote(file1.trim())+" -2 "+shellQuote(file2.trim())+" -S "+shellQuote(output)+"\n";		
		return command;
	}

}
