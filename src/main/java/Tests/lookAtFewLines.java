/*
 * Prints the first topX lines of a fixed text file to standard output.
 */
package Tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class lookAtFewLines {
	
	static String fileName = "F:/Data/HTseqTest/report2.txt";
	static int topX = 100;
	
	public static void main(String[] args) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			for (int l=0;l<topX; l++) {
				String line = reader.readLine();
				// Past the end of the file readLine returns null, which println prints as "null".
				System.out.println(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
