/*
 * Its entry point only builds an empty MyFile and discards it.
 */
package solletro;

public class ShonaHighLow {
	
	public static void main(String[] args) {
		new MyFile();
	}
}
