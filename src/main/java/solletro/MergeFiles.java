/*
 * Merges per-dataset count files from one folder into a single expression table, filtering
 * datasets by content and by an accompanying quality log. Each file that passes the name filter is
 * read, rejected if it is all zero, NaN or under the read threshold, and then checked against its
 * quality file. A passing file becomes the first output or is merged into it. Accepted, zero and
 * bad dataset names go to three list files. Per-row totals are then written, followed by a table
 * of rows expressed in more than a set fraction of datasets.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class MergeFiles {
	boolean remove0OnlyDatasets = true;
	/**
	 * Running sums filled by badQuality for passing datasets, used only for the averages printed
	 * at the end; minREADPercentage is the mapping-rate cutoff and is distinct from
	 * minReadPercentage.
	 */
	public static double totalReads = 0,qualDts=0,minREADPercentage = 0,percentage=0;
	/**
	 * Fraction of merged datasets a row must exceed to be kept; with 50 columns, (int)(0.10*50)
	 * gives a cutoff of 5, so a row needs 6 or more.
	 */
	public static double minReadPercentage = 0.10;
	public static int minReads =  10000000;
	public static int minReadsOverlappingFeatures = 1000000;
	public static boolean ambiguous = true;
	public static String extraName = "_DEInput.txt";
	public static void main(String[] args){
		Timer timer = new Timer();
		MyFile output = null;
		String drive = "K";
		String root=drive + ":/Data/Mouse/Counts01-10-14/transcripts/",outputName=drive + ":/Data/Mouse/combinedExpressionTranscripts.txt",totalOutputName=drive + ":/Data/Mouse/genecounts_totalExp_TranscriptsAmbi.txt";
		String percentOutputName=drive + ":/Data/Mouse/combinedExpressionTranscriptsAmbi10percent.txt";
		// All five paths must be given together; with four or fewer arguments the defaults stand.
		if (args.length>4){
			drive=args[0];
			root=args[1];
			outputName=args[2];
			totalOutputName=args[3];
			percentOutputName=args[4];
		}
		try {
			BufferedWriter fileNamesWriter = new BufferedWriter(new FileWriter(drive + ":/Data/Mouse/includeTranscripts.txt"));
			BufferedWriter zeroNamesWriter = new BufferedWriter(new FileWriter(drive + ":/Data/Mouse/zeroTranscripts.txt"));
			BufferedWriter badNamesWriter = new BufferedWriter(new FileWriter(drive + ":/Data/Mouse/badTranscripts.txt"));

			File file = new File(root);
			File[] files = file.listFiles();
			int fileNumber = 0;
			System.out.println(files.length + " files detected in: " + root);
			for (int i = 0;i<files.length;i++){			
				String fileName = root + files[i].getName();
				String fastaName = files[i].getName().replace(extraName, "");
				// The empty branches skip lock files, non-.txt files and files of the wrong kind.
				// With ambiguous set, only DEInput files are used; otherwise only the others are.
				if (fileName.contains(".~lock.")){
				}
				else if (!fileName.contains(".txt")){

				}
				else if (fileName.contains("DEInput") && !ambiguous){
					
				}
				else if (!fileName.contains("DEInput") && ambiguous){
					
				}
				else{
					int xCols = 2;
					if (ambiguous) xCols=3;
					System.out.println("File = " + i + "/" + files.length + " fileName = " + fileName);
					// The quality log path is built from the file name by swapping or stripping
					// known suffixes and prefixes, inside a quality subfolder.
					String qualName = root + "quality/" + files[i].getName().replace(extraName, "Log.final.out").replace("all", "").replace("count-exons.txt", "Log.final.out").replace("transcript","").replace("count.txt", "Log.final.out").replace("geneCount_", "").replace("Count_", "");
					// The first accepted dataset becomes the output. Any rejection resets output
					// to null, so the next candidate is tried as the first.
					if (output == null){
						output = new MyFile();
						output.read(fileName, true, false, true, 0, 2);
						if (ambiguous){
							// The first file is read again with three columns so its second value
							// can be added into output's first, matching the folding done for
							// later datasets.
							MyFile firstFile = new MyFile(fileName, true, false, true, 0, 3);
							for (int x = 0; x < firstFile.rowNames.length;x++){
								output.value[x][0]+=firstFile.value[x][1];
							}
						}
						output.colNames[fileNumber] = fastaName;
						if (zeroOnlyOrIsNan(output)) {
							zeroNamesWriter.write(fastaName + "\n");
							output = null;
						}
						else {
							System.out.println("qualFileName = " + qualName);
							MyFile qual = new MyFile(qualName, false, false, false, 0, 0);
							File qualFile = new File(qualName);
							// A missing or directory path rejects the dataset, but only a missing
							// one is logged.
							if (qualFile.exists() && !qualFile.isDirectory()){
								if (badQuality(qual)){
									badNamesWriter.write(fastaName + "\n");
									output = null;
								}
								else {
									fileNamesWriter.write(fastaName + "\n");
									fileNumber++;
								}
							}
							else {
								if (!qualFile.exists()) badNamesWriter.write("No quality file: " + fastaName + "\n");
								output = null;
							}
						}
					}
					else{
						MyFile dataset = new MyFile(fileName, true, false, true, 0, xCols);
						if (ambiguous){
							for (int x = 0; x < dataset.rowNames.length;x++) dataset.value[x][0]+=dataset.value[x][1];
						}
						if (zeroOnlyOrIsNan(dataset)) zeroNamesWriter.write(fastaName + "\n");
						else {
							File qualFile = new File(qualName);
							if (qualFile.exists() && !qualFile.isDirectory()){
								MyFile qual = new MyFile(qualName, false, false, false, 0, 0);
								if (badQuality(qual)){
									badNamesWriter.write(fastaName + "\n");
									System.out.println("badQual");
								}
								else{
									System.out.println("MERGING");
									// When merge returns false, the dataset goes to the bad list
									// and fileNumber stays put, so column names stay aligned with
									// merged columns.
									if (output.merge(dataset, 1)) {
										output.colNames[fileNumber] = fastaName;
										System.out.println("FileNumber = " + fileNumber + " colName = " + output.colNames[fileNumber]);
										fileNamesWriter.write(fastaName + "\n");
										fileNumber++;
									}
									else {
										badNamesWriter.write(fastaName + "\n");
									}
									System.out.println("cols = " + output.colNames.length + " values.lenth = " + output.value[0].length  + " rows = " + output.rowNames.length);
								}
							}
							else{
								if (!qualFile.exists()) badNamesWriter.write("No quality file: " + fastaName + "\n");
								System.out.println("doest exist");
							}
						}
					}
				}
			} 
			System.out.println("OutputName = " + outputName);
			output.write(outputName);
			fileNamesWriter.close();
			zeroNamesWriter.close();
			badNamesWriter.close();
			System.out.println("Avg reads per qualifying dataset = " + totalReads/qualDts);
			System.out.println("Avg percentage mapping per qualifying dataset = " + percentage/qualDts);
			
		}
		catch (FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}

		MyFile total = totalExp(output);
		total.write(totalOutputName);
		
		// The merged table is read back from disk and indexed by the same x as total, so both must
		// list rows in the same order.
		MyFile allGenes = new MyFile(outputName);
		int includeX = 0;
		int cutOff = (int) (minReadPercentage * allGenes.colNames.length);
		//Keep only rows expressed in more datasets than the cutoff
		for (int x = 0; x < total.rowNames.length;x++){
			if (total.value[x][1] > cutOff){
				includeX++;
			}
		}
		// Two passes: the first counts kept rows to size cutFile, and the second copies row arrays
		// and names into consecutive positions.
		MyFile cutFile = new MyFile(includeX,total.colNames.length);
		int xPos = 0;
		for (int x = 0; x < total.rowNames.length;x++){
			
			System.out.println("Name = " + allGenes.rowNames[x] + "value = " + allGenes.value[x][0] + " value1 = " + allGenes.value[x][1] + " value2 = " + allGenes.value[x][2]);
			
			if (total.value[x][1] > cutOff){
				// The row array is assigned by reference, so cutFile and allGenes share it.
				cutFile.value[xPos] = allGenes.value[x];
				cutFile.rowNames[xPos] = allGenes.rowNames[x];
				xPos++;
			}
		}

		cutFile.colNames = allGenes.colNames;
		cutFile.write(percentOutputName);
		timer.print();
	}
	/**
	 * Reads total and mapped read counts from the first field of the log's sixth and ninth rows.
	 * Fewer than minReads, or a mapped fraction below minREADPercentage, rejects the dataset. Only
	 * passing datasets add to the sums; for example, 20,000,000 reads with 15,000,000 mapped adds
	 * 0.75 to percentage.
	 */
	private static boolean badQuality(MyFile qual) {
		double reads = Double.parseDouble(qual.str[5][0]);
		double mappedReads = Double.parseDouble(qual.str[8][0]);
		
		System.out.println("reads = " + reads + " mapped = " + mappedReads + " percentage = " + mappedReads/reads);
		if (reads < minReads){
			return true;
		}
		if (mappedReads/reads < minREADPercentage){
			return true;
		}
		totalReads+=reads;
		qualDts++;
		percentage+=mappedReads/reads;
		return false;
	}
	/**
	 * Rejects the dataset if any first-column value is NaN, if the column sums below
	 * minReadsOverlappingFeatures, or if all values are zero.
	 */
	private static boolean zeroOnlyOrIsNan(MyFile dataset) {
		boolean allZero = true;
		double sum = 0;
		for (int x = 0; x < dataset.value.length;x++){
			sum += dataset.value[x][0];
			if (dataset.value[x][0] != 0) allZero = false;
			if (Double.isNaN(dataset.value[x][0])){
				System.out.println("CONTAINS NaN!!!");
				return true;
			}
		}
		
		if (sum<minReadsOverlappingFeatures) return true;
		return allZero;
	}
	/**
	 * Column 0 sums each row across all datasets, and column 1 counts datasets with a positive
	 * value; row values 0, 3 and 5 give 8 and 2.
	 */
	private static MyFile totalExp(MyFile allCols) {
		MyFile totalExp = new MyFile(allCols.rowNames.length,2);
		totalExp.rowNames = allCols.rowNames;
		for (int x = 0; x < allCols.rowNames.length;x++){
			for (int y = 0; y < allCols.colNames.length;y++){
				totalExp.value[x][0]+=allCols.value[x][y];
				if (allCols.value[x][y] > 0) totalExp.value[x][1]++;
			}
		}
		return totalExp;
	}

}
