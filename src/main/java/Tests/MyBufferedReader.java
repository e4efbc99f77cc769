package Tests;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A BufferedReader that can read just the first fields of a line.
 */
public class MyBufferedReader extends BufferedReader {

	public MyBufferedReader(Reader in) {
		super(in);
	}

	/**
	 * Reads through the n-th tab of a line (or to its end) and returns the text before that tab,
	 * or null at the end of the input. The stream is left on field n+1.
	 */
	public String readLine(int n) throws IOException {
		StringBuilder line = new StringBuilder();
		int tabs = 0;
		int c;
		while ((c = read()) != -1 && c != '\n') {
			if (c == '\t' && ++tabs == n)
				return line.toString();
			line.append((char) c);
		}
		return c == -1 && line.length() == 0 ? null : line.toString();
	}
}
