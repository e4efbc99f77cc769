package NorreLin;

import solletro.MyFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * topX is read by getAveragePearson. worst and worstAvg start at 1 and only move down, across
 * every file and every topX pass.
 */
public class calcPearsonTop5 {
	static double topX = 0.05;
	static double worst = 1;
	static double worstAvg = 1;
	
	//find pearsons within mutual rank top x% and average the pearson values
	public static void main(String[] args) {
		//directory containing mutual rank maps
		String mutualRankFolderName = "H:/Data/Human/Genes10Perc_mutualRank/";
		//directory containing pearson maps
		String pearsonFolderName = "H:/Data/Human/Genes10Perc/";	
		String outputFileName = "J:/ScrambledData/Human/Intervals/normal.txt";
		
		for ( int i = 40; i < 41; i += 1) {
			topX = i / 100.0;
			// With topX 0.4 the name becomes normal0.4.txt. The -ALL file below is named
			// normal0.4-ALL.txt.
			String outputFileName1 = outputFileName.replace(".txt", topX + ".txt");
			File mutualFolder = new File(mutualRankFolderName);
			// list() returns null when the path is not a readable directory, and its order is not
			// fixed.
			String[] mutualFNs = mutualFolder.list();
			//add up all averages than devide by number of averages added
			double pearson = 0;
			//how many averages were added
			int pearsonNumber = 0;
			int[]  percentile = new int[101];
			int[]  negativePercentile = new int[101];
			int[] pearsonTotOcc = new int[101];
			int[] pearsonTotOccNeg = new int[101];
			
			//foreach file
			for ( int f = 0; f < mutualFNs.length; f++) {
				String mutualFileName = mutualRankFolderName + mutualFNs[f];
				System.out.println("F=" + f + "/" + mutualFNs.length + " topX = " + topX);

				//if proper file
				if ( mutualFileName.contains(".txt")) {
					//get mutualrank file
					MyFile mutualFile = new MyFile(mutualFileName);
					//get pearson file
					String pearsonFileName = pearsonFolderName + mutualFNs[f];
					// The pearson map must have the same file name as the mutual rank map.
					MyFile pearsonFile = new MyFile(pearsonFileName);
					//add pearson correlations into a hashtable
					Hashtable<String, Double> pearsonHash = new Hashtable<String, Double>();
					// Only column 0 is kept, and a repeated row name keeps its last value.
					for (int x = 0; x < pearsonFile.rowNames.length; x++) {
						pearsonHash.put(pearsonFile.rowNames[x], pearsonFile.value[x][0]);
					}
					
					double avgPearsSample = getAveragePearson(mutualFile, pearsonHash, pearsonTotOcc, pearsonTotOccNeg);
										
					
					//add up pearson data, add to number pearsons
					pearson += avgPearsSample;
					if ( avgPearsSample >= 0) {
						// Truncation puts 0.537 in slot 53. An average of exactly 1.0 lands in
						// slot 100, the last of the 101.
						percentile[(int)(avgPearsSample * 100)]++;
					} else {
						// A NaN average (no rows taken) fails the >= 0 test and is counted in
						// negativePercentile slot 0.
						negativePercentile[(int)(avgPearsSample * -1 * 100)]++;
					}
					pearsonNumber++;
					System.out.println("Overal Average: " + (pearson / pearsonNumber) + " (" + pearson + "/" + pearsonNumber + ")"
							+ " Worst: " + worst + " WorstAverage: " + worstAvg);
				}
			}
			//write number of times total position => percentile
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputFileName1)));
				// Negative magnitudes are written before positive values here, while the -ALL file
				// writes positive first.
				writeArray(negativePercentile, writer);

				writeArray(percentile, writer);

				writer.close();
				
				writer = new BufferedWriter(new FileWriter(new File(outputFileName1.replace(".txt", "-ALL.txt"))));
				writeArray(pearsonTotOcc, writer);
				
				writeArray(pearsonTotOccNeg, writer);

				writer.close();
				
				
				System.out.println("File written to: " + outputFileName1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("Worst = " + worst);
			System.out.println("WorstAverage = " + worstAvg);
		}
	}

	//write each interval followed by its count
	private static void writeArray(int[] percentile, BufferedWriter writer)
			throws IOException {
		for (int x = 0; x < percentile.length; x++) {
			String line = x/100.0 + "\t" + percentile[x] + "\n";
			writer.write(line);
		}
	}
	/**
	 * 
	 * @param mutualFile - mutual rank file (tab delimited sparse matrix)
	 * @param pearsonTables - hashtable containing pearson correlations
	 * @param pearsonTotOcc - counts per positive pearson interval
	 * @param pearsonTotOccNeg - counts per negative pearson interval
	 * @return average of pearson within top x of mutual file
	 */
	private static double getAveragePearson(MyFile mutualFile,
			Hashtable<String, Double> pearsonTables, int[] pearsonTotOcc, int[] pearsonTotOccNeg) {
		// Takes the leading rows in file order while x < rows * topX, so 1000 rows give 400 and
		// 1001 rows give 401. A row name missing from the table makes get return null, and
		// unboxing it throws.
		double pearson = 0;
		double nPearson = 0;
		//foreach top Y% of mutual rank
		for (int x = 0; x < mutualFile.rowNames.length * topX; x++) {
			//get pearson value
			double pearsonVal = pearsonTables.get(mutualFile.rowNames[x]);
			// The cast truncates toward zero, so -0.004 goes to positive slot 0 and -0.42 goes to
			// negative slot 42.
			int interval = (int)(pearsonVal * 100);
			if ( interval < 0 ) {
				pearsonTotOccNeg[interval * -1]++;
			} else {
				pearsonTotOcc[interval]++;
			}
			if ( pearsonVal < worst) {
				worst = pearsonVal;
			}
			pearson += pearsonVal;
			nPearson++;
		}
		System.out.println("pearson/nPearson = " + pearson/nPearson);
		// With no rows this is 0/0, giving NaN, which never replaces worstAvg.
		double avgPearson = pearson/nPearson;
		if (avgPearson < worstAvg) {
			worstAvg = avgPearson;
		}
		return avgPearson;
	}

}
