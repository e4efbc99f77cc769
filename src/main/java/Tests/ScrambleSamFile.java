/*
 * Copies a SAM file to a second file, shuffling the lines within consecutive blocks of 100. The
 * first line and any leading lines with fewer than five tab fields are dropped, and the blocks
 * keep their order.
 */
package Tests;

import solletro.Timer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ScrambleSamFile {

	public static void main(String[] args) {

		Timer timer = new Timer();
		String fileName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam";
		String writeName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.scrambled.sam";
		int counter = 0;

		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(writeName)));
			
			String line = reader.readLine();
			// The first line read is discarded.
			line = reader.readLine();
			if (line != null) {
				line += "\n";
			}
			int max = 100;
			ArrayList<String> lines = new ArrayList<String>();
			
			boolean checkStart =true;
			while (line != null) {
				// checkStart restricts this skipping to the lines before the first block.
				while (checkStart && line.split("\t").length < 5) {
					line = reader.readLine();
					if (line == null) {
						System.out.println("breaking out");
						break;
					} else {
						line += "\n";
					}
				}
				if (line == null) {
					break;
				}
				checkStart = false;
				// counter grows by 100 per block, so progress is printed once every 10000 blocks.
				if (counter % 1000000 == 0) {
					System.out.println("line = "+counter+ " time = " + timer.getMin() + " min");
				}
				for (int x=0;x<max;x++) {
					lines.add(x,line);
					// The line read after the block's last entry is carried over to start the next
					// block.
					line = reader.readLine();
					if (line == null) {
						break;
					}
					line += "\n";
				}
				// Removing a randomly chosen index each time writes the block as a random
				// permutation.
				while (lines.size() > 0) {
					int key  = (int) (Math.random() * lines.size());
					writer.write(lines.get(key));
					lines.remove(key);
				}
				
				counter += max;
			}
			writer.close();
			reader.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		timer.print();
	}

}
