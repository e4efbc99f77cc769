/*
 * Holds a SAM file path in a static field; main is empty.
 */
package solletro;

public class IsolateReads {

	static String fileName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.sam"; 

	public static void main(String[] args) {

	}

}
