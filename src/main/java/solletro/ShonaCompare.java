package solletro;

import java.util.Hashtable;

public class ShonaCompare {
	
	public static void main(String[] args) {
		String fileName = "E:/userA/03-08-2013/Homo_sapiens.GRCh37.70-coding.txt";
		String fileName2 = "E:/userA/03-08-2013/Homo_sapiens.GRCh37.70-coding.txt";
		
		MyFile file = new MyFile(fileName, false,false,false,0,0);
		MyFile file2 = new MyFile(fileName2, false,false,false,0,0);
		
		// Columns 0-2 come from the first file and 3-5 from the second. Each holds exon count,
		// total exon length and total intron length.
		MyFile output = new MyFile(file.rowNames.length, 6);
		Hashtable<String, Integer> index = new Hashtable<String, Integer>();
		for (int x = 0; x < file.rowNames.length; x++) {
			index.put(file.rowNames[x], x);
		}
		output.rowNames = file.rowNames;
		
		// The first file is written by position, matching output.rowNames. The second is matched
		// by name through index.
		calc(file, output, 0, null);
		calc(file2, output, 3, index);
		
		
		output.write(fileName.replace(".txt", "_SUMMARY.txt"));
	}

	private static void calc(MyFile file, MyFile output, int outCol, Hashtable<String, Integer> index) {
		int nulls = 0;
		
		for (int x = 0; x < file.rowNames.length; x++) {
			
			double exonLength = 0.0;
			double exons = 0.0;
			double intronLength = 0.0;
			double lastEnd = 0.0;
			// Exons start at column 4 as "start-end" and stop at the first null. Introns are the
			// gaps between exons: 100-200 and 300-350 give an exon length of 150 and an intron
			// length of 100.
			for (int y = 4; y < file.str[x].length && file.str[x][y] != null; y++) {
				String[] eles = file.str[x][y].split("-");
				
				double start = Double.parseDouble(eles[0]);
				double end = Double.parseDouble(eles[1]);
				
				if (file.rowNames[x].contains("ENSG00000000460")) {
					System.out.println("name = "+file.rowNames[x]+" exon = "+(y-4)+" length = "+(end - start));
				}
				
				exons++;
				
				exonLength += (end - start);
				
				if (lastEnd != 0) {
					intronLength += (start - lastEnd);
				}
				
				lastEnd = end;
			}
			
			// output row of this gene
			Integer row = x ;
			if (index != null) {
				if (index.get(file.rowNames[x]) != null) {
					row = index.get(file.rowNames[x]);
				} else {
					// Names missing from the first file are printed, counted in nulls and left out.
					System.out.println(file.rowNames[x]);
					nulls++;
					continue;
				}
			}
			output.value[row][outCol] = exons;
			output.value[row][outCol+1] = exonLength;
			output.value[row][outCol+2] = intronLength;
			
		}
		
		System.out.println("genes present in the second file that are not present in the first: "+nulls);
		
	}
}
