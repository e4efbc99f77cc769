/*
 * Estimates mean fragment length from a SAM file. For each line it takes the distance between its
 * own position and its mate's position plus 50, averages the values under cutoff, and counts the
 * rest as bigger.
 */
package Tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FragmentSize {

	static double cutoff = 400;

	public static void main(String[] args){
		String fileName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			double n=0;
			double l=0;
			double bigger=0;
			
			String line = reader.readLine();
			// The first line read is discarded before the loop starts.
			line = reader.readLine();
			
			System.out.println(line);
			while (line!=null){
				String [] eles = line.split("	");
				// Lines with fewer than 8 tab-separated fields, such as header lines, are skipped.
				if (eles.length<8){
					line=reader.readLine();
					continue;
				}
				double start = Double.parseDouble(eles[3]);
				
				double end = Double.parseDouble(eles[7]);
				double difference = end-start;
				if (difference<0){
					difference= -1*difference;
				}
				// The 50 bp read length of the right-hand mate ends the fragment
				difference += 50;
				// For example, positions 1000 and 1200 give 250, which is added. A value of 400 or
				// more goes to bigger.
				if (difference<cutoff){
					l+=difference;
					n++;
				}
				else{
					bigger++;
				}
				
				line = reader.readLine();
				if (n%1000000==0){
					System.out.println("l = "+l+" n = "+n+" l/n = "+(l/n)+" bigger = "+bigger+" percentage = "+(bigger/n));
				}
				
			}
			System.out.println("l = "+l+" n = "+n+" l/n = "+(l/n)+" bigger = "+bigger+" percentage = "+(bigger/n));
			reader.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	

	}

}
