/*
 * Writes a shell script holding one STAR alignment command for a paired-end sample. Arguments are
 * the sample archive name, the GTF path and the output prefix root. The read 1 fastq files are
 * found under a folder derived from the archive name, and the read 2 files under the same path
 * with "rd1" turned into "rd2"; each list is joined with commas.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class TarSTAR {

	public static void main(String[] args) {

		String STAR="";
		String fileName = args[0];
		String gtfName = args[1];
		String STARroot = args[2];
		String shellName = fileName + ".sh";

		try{
			BufferedWriter outStream = new BufferedWriter(new FileWriter(shellName));

			// The archive name becomes a folder: "S1.fastq.tgz" gives ".../human/S1/".
			String folderName = "/base2/analyst/03-04-2013/human/" + fileName.replace(".fastq.tgz", "/");
			File rd1 = new File(folderName);
			String[] files = rd1.list();

			STAR = "STAR --genomeDir /base2/analyst/03-02-2013/indexes/STAR/hg19/ --readFilesIn ";			
			String rd1FolderName = folderName;
			// A folder holding exactly one entry is taken as a wrapper, and its entry is searched
			// instead.
			if(files.length==1) {
				rd1FolderName = folderName + files[0] + "/";
				rd1 = new File(rd1FolderName);
				files = rd1.list();
			}
			System.out.println(rd1FolderName);

			// File.list gives no set order; both reads are sorted by name so the mates pair up.
			Arrays.sort(files);
			for(int i =0; i<files.length;i++) {
				if(files[i].contains("fastq")) {					
					// The command ends in a space only before the first file of each read, so
					// later files are joined with commas.
					if(!STAR.endsWith(" ")) { // a fastq file of this read came before
						STAR += ",";
					}
					STAR += rd1FolderName + files[i];

					System.out.println("STAR1 = " + STAR);
				}
			}
			// This space separates the read 1 list from the read 2 list and makes the read 2 loop
			// start its own comma list.
			STAR += " ";

			// Covers the three casings "rd1", "Rd1" and "RD1"; a path with none of them makes read
			// 2 use the read 1 folder.
			File rd2 = new File(rd1FolderName.replace("rd1", "rd2").replace("Rd1", "Rd2").replace("RD1", "RD2"));
			String rd2FolderName = rd1FolderName.replace("rd1", "rd2").replace("Rd1", "Rd2").replace("RD1", "RD2");
			System.out.println(rd2FolderName);

			files = rd2.list();
			Arrays.sort(files);
			for(int i =0; i<files.length;i++) {
				if(files[i].contains("fastq")) {					
					if(!STAR.endsWith(" ")) { // a fastq file of this read came before
						STAR += ",";
					}
					STAR += rd2FolderName + files[i];

					System.out.println("STAR2 = " + STAR);
				}
			}

			// Keeps only uniquely mapped reads, adds strand tags for spliced reads and uses 31
			// threads.
			STAR += " --outFilterMultimapNmax 1 --outSAMstrandField intronMotif --sjdbGTFfile " + gtfName + " --outFileNamePrefix " + STARroot + fileName + " --runThreadN 31\n";

			outStream.write(STAR);

			outStream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
