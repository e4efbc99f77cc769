package GallaDor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MultiRNAseq {

	public static void main(String[] args){
		String folderName = "/base/usera/RNAseq/";
		String genomeDir = "/base/userb/NMRgenomefiles/";
		String species = "NakedMoleRat";
		String threads = "16";
		String outputName = "/base/userc/usera/analyseAllUsera.sh";
		
		//Open folder containing multiple folders with fastq files
		File folder = new File(folderName);
		//Get all folders within folder
		File[] files = folder.listFiles();
		//Create array in which we will store the commandLines
		ArrayList<String> commandLines = new ArrayList<String>();
		
		
		//For each folder
		for (int d=0;d<files.length;d++){
			//If file really is a directory
			File directory = files[d];
			if (directory.isDirectory()){
				//Open directory
				File[] fastQfiles = directory.listFiles();
				//Create Strings for filenames to be filled in
				String firstFile = null;
				String sndFile = null;
				//Start trawling through the fastQ files to search for filenames
				for (int f=0;f<fastQfiles.length;f++){
					//Fill in firstFile if name contains R1
					if (fastQfiles[f].isFile()&&fastQfiles[f].getName().contains("_R1")){
						firstFile = fastQfiles[f].getAbsolutePath();
					}
					//Same with R2
					if (fastQfiles[f].isFile()&&fastQfiles[f].getName().contains("_R2")){
						sndFile = fastQfiles[f].getAbsolutePath();
					}
				}
				//Combine all variables to create commandline
				String commandLine = "bash RNAseq.sh --species="+species+" --threads="+threads+" --readFilesIn="+firstFile+" "+sndFile+" --genomedir="+genomeDir+"\n";
				//Print commandline
				System.out.println(commandLine);
				//Add commandLine to string array
				commandLines.add(commandLine);
			}
		}
		
		//Create bufferedWriter in order to write all commandLines to a sh file
		BufferedWriter bw = null;
	    try {
	        bw = new BufferedWriter(new FileWriter(new File(outputName)));
	        bw.write("wget -O RNAseq.sh www.genefriends.org/RNAseqForDummies/RNAseqForDummies\n");
	        for (int l=0;l<commandLines.size();l++){
	            bw.write(commandLines.get(l));        	
	        }
	        bw.close();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
		System.out.println("Finished");
	}

}
