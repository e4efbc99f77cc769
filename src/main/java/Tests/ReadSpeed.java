/*
 * Times constructing a MyFile for each entry listed in a fixed folder, printing progress per entry
 * and reporting the timer at the end.
 */
package Tests;

import solletro.MyFile;
import solletro.Timer;

import java.io.File;

public class ReadSpeed {
	public static void main(String[] args) {
		String folderName = "F:/Data/Human/metaInfo/perGene/";
		File folder = new File(folderName);
		Timer timer = new Timer();
		
		String[] files = folder.list();
		
		for (int x=0;x<files.length;x++) {
			System.out.println("file = "+x+"/"+files.length);
			// The folder name already ends in a slash, so plain concatenation yields the full
			// path.
			String fileName=folderName+files[x];
			new MyFile(fileName);
		}
		
		timer.printS();
	}
}
