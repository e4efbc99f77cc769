/*
 * Prints details of a fixed SAM file path and a regex check. It then copies the first 100000 lines
 * with at least six tab fields into a small file, and writes the same lines in shuffled order to a
 * second file.
 */
package Tests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Test {
	
	public static void main(String[] args) {
		File testFile = new File("F:/Data/HTseqTest/bigHTseqTestAligned.out.sam");
		
		
		System.out.println("Path = " + testFile.getAbsolutePath());
		System.out.println("FileName = " + testFile.getName());
		
		String sequence = "149M";
		// "149M" is one or more digits followed by a single M, so this prints true.
		boolean test = sequence.matches("[0-9]+[M]");
		System.out.println("test = "+test);
		
		
		int nLines = 100000;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File("F:/Data/HTseqTest/bigHTseqTestAligned.out.sam")));
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File("F:/Data/HTseqTest/bigHTseqTestAlignedSMALL.sam")));
			BufferedWriter writerScramble = new BufferedWriter(new FileWriter(new File("F:/Data/HTseqTest/bigHTseqTestAlignedSMALL_SCRAMBLED.sam")));
			
			// The first line is discarded; the second becomes the first candidate.
			String line = reader.readLine()+"\n";
			line = reader.readLine()+"\n";
			ArrayList<String> rndList = new ArrayList<>();
			int n = 0;
			while (line != null && n < nLines) {
				String[] elements = line.split("\t");
				// Lines with fewer than six fields, such as headers, are skipped and do not count
				// toward nLines.
				if (elements.length >= 6) {
					writer.write(line);
					rndList.add(line);
					line = readLineWithNewline(reader);
					n++;
				} else {
					line = readLineWithNewline(reader);
				}
			}
			// Drawing and removing a random index each pass writes every kept line exactly once,
			// in random order.
			while (rndList.size() > 0) {
				int randomNumber = (int)(Math.random() * rndList.size());
				line = rndList.get(randomNumber);
				rndList.remove(randomNumber);
				writerScramble.write(line);
			}
			
			reader.close();
			writer.close();
			writerScramble.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("Done");
	}	

	// returns the next line with a newline appended, or null at end of file
	private static String readLineWithNewline(BufferedReader reader) throws IOException {
		String next = reader.readLine();
		return next == null ? null : next + "\n";
	}
}
