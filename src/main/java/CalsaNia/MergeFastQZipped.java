/*
 * Writes a shell script named merge.sh into the working directory. The script decompresses each
 * gzipped FASTQ file in the folder given as the first argument, joins the R1 parts and the R2
 * parts into one file each, and gzips the two joined files. All commands are built as strings in
 * one pass over the sorted listing. They are written at the end: the gunzip lines first, then the
 * two cat lines, then the two gzip lines.
 */
package CalsaNia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class MergeFastQZipped {

	public static void main(String[] args)
	{
		String folderName = args[0];
		String shellName = "merge.sh";
		
		File folder = new File(folderName);
		File files [] = folder.listFiles(); //filenames list
		// sorted, so the lanes of R1 and R2 are joined in the same order
		Arrays.sort(files);
		
		String catCommandR1 = "cat ";
		String catCommandR2 = "cat ";
		String command = "";
		
		String writeNameR1 = "";
		String writeNameR2= "";
		for(int f=0;f<files.length;f++)
		{
			String fileName = files[f].getAbsolutePath();
			// Paths containing ".stats" are skipped; any other path containing "fastq.gz" is
			// processed.
			if(!fileName.contains(".stats") && fileName.contains("fastq.gz"))
			{
				System.out.println(fileName);
				// The decompressed copy takes the bare file name without ".gz", for example
				// S1_L001_R1_001.fastq.gz becomes S1_L001_R1_001.fastq, so it lands in the
				// script's working directory.
				String unpackName = files[f].getName().replace(".gz", "");
				
				// Each matching file overwrites the joined name, so the last R1 file in sorted
				// order decides it, e.g. S1_L002_R1_001.fastq gives S1_L002_R1_paired.fastq.
				if(unpackName.contains("R1_001"))
					writeNameR1 = unpackName.replace("_001.fastq", "_paired.fastq");
				if(unpackName.contains("R2_001"))
					writeNameR2 = unpackName.replace("_001.fastq", "_paired.fastq");
				
				command += "gunzip -c " + fileName + " > " + unpackName;
				
				// Membership in a cat line is tested on the full path with "_R1_" or "_R2_",
				// separately from the "R1_001" test used for naming.
				if(fileName.contains("_R1_"))
					catCommandR1 += unpackName + " ";
				if(fileName.contains("_R2_"))
					catCommandR2 += unpackName + " ";
				
				command += "\n";
				
			}
		}
		
		// If no R1 or R2 file matched, the name is still empty and the line ends in "> ".
		catCommandR1 += "> " + writeNameR1;
		catCommandR2 += "> " + writeNameR2;
		
		String gzipR1 = "gzip " + writeNameR1;
		String gzipR2= "gzip " + writeNameR2;
		
		try {
			// An IOException here is only printed, so a failed write leaves no script and no other
			// signal.
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(shellName)));
			writer.write(command);
			writer.write(catCommandR1);
			writer.write("\n");
			writer.write(catCommandR2);
			writer.write("\n");
			
			writer.write(gzipR1);
			writer.write("\n");
			writer.write(gzipR2);
			writer.write("\n");
			
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
