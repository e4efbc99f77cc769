package NorreLin;

import solletro.MyFile;

public class splitData {
	public static int splits = 2;
	public static boolean evenly = true;

	public static void main(String[] args) {
		//get file names
		String samplesFileName = "H:/Data/Human/genecounts_totalExp_10percent_normalized.txt";
		String outputFolder = "J:/SplitData/evenSamples/genecounts_totalExp_10percent_normalized";
		
		//read samples
		MyFile samples = new MyFile(samplesFileName);
		//for each block
		int splitSize = samples.colNames.length/splits;
		// With 7 columns splitSize is 3. In block mode that gives 0-3 and 3-6, and column 6 is
		// dropped.
		int start = 0;
		int end = splitSize;
		//if we want to divide by number proveided
		if (!evenly) {
			for (int s = 0; s <splits; s++) {
				//write even split
				writeBlock( start, end, splitSize, samples, outputFolder);
				//shift the split
				start += splitSize;
				end += splitSize;
		    }
		} else {
			//write columns with odd index
			writeBlock( -1, end, splitSize, samples, outputFolder);
			//write columns with even index
			writeBlock(-2, end, splitSize, samples, outputFolder);
		}
	}

	/**
	 * start -1 and -2 are sentinels for odd and even column indices. Any other start copies
	 * columns start to end-1.
	 */
	private static void writeBlock(int start, int end, int splitSize,
			MyFile samples, String outputFolder) {
		//column index in the new block
		int y2 = 0;
		MyFile splitSample = new MyFile(samples.rowNames.length, splitSize);
		//splitting the data
		int add = 1;
		int s = start;
		//every second column, starting at index 1
		if (start == -1) {
			s = 1;
			end = samples.colNames.length;
			add = 2;
		}
		//every second column, starting at index 0
		if (start == -2) {
			s = 0;
			end = samples.colNames.length;
			add = 2;
			// Even indices outnumber odd ones by one when the column count is odd: 7 columns give
			// 4 even (0,2,4,6) and 3 odd; 6 columns give 3 of each.
			splitSample = new MyFile(samples.rowNames.length, (samples.colNames.length+1)/2);
		}
		// Shares the source rowNames array rather than copying it.
		splitSample.rowNames = samples.rowNames;
		//copy columns (y2 is each part in the block we are making)
		for (int y = s; y < end; y+=add) {
			//copy rows (x)
			for (int x = 0; x < samples.rowNames.length; x++) {
				//move contents
				splitSample.value[x][y2] = samples.value[x][y];
			}
			//move name
			splitSample.colNames[y2] = samples.colNames[y];
			y2++;
		}
		// In block mode the names look like _0-3.txt.
		String blockName = start + "-" + end + ".txt";
		if (start == -1) {
			blockName = "unEven.txt";
		}
		if (start == -2) {
			blockName = "even.txt";
		}
		String writeName = outputFolder + "_" + blockName;
		splitSample.write(writeName);
		System.out.println("File Written: " + writeName);
	}

}
