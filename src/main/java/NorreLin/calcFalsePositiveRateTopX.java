/*
 * Reads the normal and scrambled histograms for a threshold index f and estimates, bin by bin,
 * what share of the counts comes from the scrambled data. It stores
 * truePositives/(truePositives+falsePositives) in row f of a summary written to a fixed file. The
 * loop bounds give only f = 100, so only row 100 of the output is filled.
 */
package NorreLin;

import solletro.MyFile;

public class calcFalsePositiveRateTopX {

	public static void main(String [] args)
	{
		String normalStr = "J:/ScrambledData/Human/Intervals/normal";
		String scrambledStr = "J:/ScrambledData/Human/Intervals/scrambled";
		String outputFile = "J:/ScrambledData/Human/Intervals/summary.txt";
		
		MyFile output = new MyFile(101,2);
		
		for(int f=100;f<101;f++)
		{
			output.rowNames[f] = Double.toString(f/100.0);

			// For f = 100, f/100.0 is 1.0, giving a name ending in normal1.0-ALL.txt.
			String fileName = normalStr + f/100.0 + "-ALL.txt";
			System.out.println("FileName = " + fileName); 
			// The histograms are "bin<TAB>count" lines without a header
			MyFile normal = new MyFile(fileName, true, false, true, 0, 0);
			MyFile scrambled = new MyFile(scrambledStr + f/100.0 + "-ALL.txt", true, false, true, 0, 0);
			MyFile help = new MyFile(100, 3);
			double truePositives = 0;
			double falsePositives = 0;
			// Only the first 100 histogram rows are read, because help has 100 rows.
			for(int x=0;x<help.rowNames.length;x++)
			{
				help.rowNames[x] = normal.rowNames[x];
				// Scrambled share of the bin: scrambled 5 and normal 15 give 0.25; an empty bin gives 0.
				help.value[x][0] = scrambled.value[x][0] == 0 ? 0 : scrambled.value[x][0]/(scrambled.value[x][0] + normal.value[x][0]);
				// Column 1 is the normal count times the scrambled share, e.g. 15 * 0.25 = 3.75,
				// and it is added to falsePositives.
				help.value[x][1] = normal.value[x][0] * help.value[x][0]; 
				truePositives += normal.value[x][0];
				falsePositives += help.value[x][1];
			}//for x
	
			// For example, a normal total of 100 and falsePositives of 20 give 100/120 ≈ 0.833;
			// column 1 of output is not set.
			output.value[f][0] = truePositives /(truePositives + falsePositives);
		}//for f
		
		output.write(outputFile);
	}//main
}//calcFalsePositiveRateTopX
