/*
 * Scans a large tab-separated file line by line and prints a progress count every million lines.
 * Any line with 5000 or fewer fields is echoed along with its field count, plus its field at index
 * 1135 when it has one.
 */
package Tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GetLines {

	static String fileName = "H:/Data/Human/combinedExpressionTranscriptsAmbi10percent.txt";
	static String outputName = "F:/Data/HTseqTest/ENSG00000228060linesThrowmeAway.txt";
	static String linesContaining = ":ENSG00000228060ikgcuyt";
	
	public static void main(String[] args){
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));
			
			File folder = new File("H:/Data/Human/Genes10Perc");
			folder.list();
			
			
			String line = reader.readLine();
			
			double n=0;
			
			while (line!=null){
				if (n%1000000==0)
					System.out.println("line = "+n);
				
				String[] splt = line.split("	");
				// Lines wider than 5000 fields are only counted, and the total line count is
				// printed at the end.
				if (splt.length <= 5000){
					if (splt.length > 1135)
						System.out.println("splt = "+splt[1135]);
					System.out.println("spltLength = "+splt.length+" line = "+line);
				}
				
				line = reader.readLine();
				n++;
			}
			
			
			System.out.println("lines = "+n);
			
			reader.close();
			writer.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
}
