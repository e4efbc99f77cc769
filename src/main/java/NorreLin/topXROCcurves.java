/*
 * Reads the expression map at a fixed path into a MyFile, keeping no reference to it.
 */
package NorreLin;

import solletro.MyFile;

public class topXROCcurves {
	public static void main(String[] args) {
		//load the expression map
		String mapFileName = "H:/Data/Human/genecounts_totalExp_10percent_normalized.txt";
		new MyFile(mapFileName);
		
	}
}
