/*
 * Merges a second MyFile into a first, with argument 2, and writes the result to a third path.
 */
package Tests;

import solletro.MyFile;

public class CopyTest {

	public static void main(String[] args){
		String fileName1 = "J:/Test/test1.txt";
		String fileName2 = "J:/Test/test2.txt";
		String fileName3 = "J:/Test/testOutput.txt";
		
		MyFile file = new MyFile(fileName1);
		MyFile file2 = new MyFile(fileName2);
		file.merge(file2, 2);
		file.write(fileName3);
	}
	
}
