package Tests;

import solletro.Timer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ReadSpeedSkip {

	public static void main(String[] args) {
		String fileName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam";
		Timer timer = new Timer();
		int skip = -1;
		
		try {
			MyBufferedReader reader = new MyBufferedReader(new FileReader(new File(fileName)));
			String line = reader.readLine();
			int n = 0;
			while (line != null) {
				// Progress is printed once per million lines.
				if (n%1000000==0) {
					System.out.println("lines read = "+n+" time(s) = " + timer.getS());
				}
				// Until a line with at least ten tab fields is seen, lines are read whole;
				// afterwards a fixed character count is skipped instead of parsing.
				if (skip == -1) {
					line = reader.readLine();
					String[] eles = line.split("\t");
					
					if (eles.length > 9) {
						// A 100-character tenth field gives skip = 202.
						skip = eles[9].length() *2 + 2; 
					}
					System.out.println("skip = " + skip);
				} else {
					line = readfirst(reader);
					
					reader.skip(skip + 29);
				}
				n++;
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		timer.print();
	}
	private static String readfirst(MyBufferedReader reader) {
		String line = "";
		try {
			line  = reader.readLine(9); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}
}
