/*
 * Checks MyFile's tab-separated tables: write and read round trips, the read modes, sorting by one
 * column, sorting row names, and merging another table by row name. Files go under T:, which
 * cleanUp removes after each test.
 */
package solletro;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class MyFileTest {

	@After
	public void cleanUp() {
		Fixture.clean("T:");
	}

	@Test
	public void writeThenReadKeepsNamesAndFullPrecision() {
		// firstField is the top-left cell of the written table.
		MyFile table = new MyFile(2, 2);
		table.firstField = "gene";
		table.colNames = new String[] { "s1", "s2" };
		table.rowNames = new String[] { "g1", "g2" };
		table.value[0] = new double[] { 0.1 + 0.2, Double.NaN };
		table.value[1] = new double[] { -3, 1e-9 };
		table.write("T:/a.txt");
		MyFile back = new MyFile("T:/a.txt");
		assertEquals("gene", back.firstField);
		assertArrayEquals(new String[] { "s1", "s2" }, back.colNames);
		assertArrayEquals(new String[] { "g1", "g2" }, back.rowNames);
		// Exact equality: 0.30000000000000004 keeps all of its digits.
		assertEquals(0.1 + 0.2, back.value[0][0], 0);
		assertTrue(Double.isNaN(back.value[0][1]));
		assertEquals(1e-9, back.value[1][1], 0);
		// This write prints 0.1 + 0.2 as 0.3 and 1e-9 as 0.0, with one decimal each.
		table.write("T:/b.txt", 0, 1);
		assertEquals("gene\ts1\ts2\ng1\t0.3\tNaN\ng2\t-3.0\t0.0\n", Fixture.get("T:/b.txt"));
	}

	@Test
	public void readModes() {
		// Holds a blank third line, a row with an empty middle field, a short row and a row of
		// five fields.
		Fixture.put("T:/s.txt", "h0\th1\th2", "r1\ta\t\tc", "", "r2\tx", "r3\t1\t2\tno\t4");
		MyFile plain = new MyFile("T:/s.txt", false);
		// Plain mode keeps every line as a row, the blank line with name "".
		assertEquals(5, plain.rowNames.length);
		assertEquals("", plain.rowNames[2]);
		// Width is the longest line minus its name, 4 from r3; short rows are padded with null and
		// empty fields stay "".
		assertEquals(4, plain.str[0].length);
		assertEquals("", plain.str[1][1]);
		assertNull(plain.str[3][1]);
		assertNull(plain.firstField);
		plain.write("T:/copy.txt");
		// Nulls are written as empty fields, so every line comes out with five fields.
		assertEquals("h0\th1\th2\t\t\nr1\ta\t\tc\t\n\t\t\t\t\nr2\tx\t\t\t\nr3\t1\t2\tno\t4\n", Fixture.get("T:/copy.txt"));

		// Titled mode takes colNames from the first line, padded with null to width 4.
		MyFile titled = new MyFile("T:/s.txt", false, true, false, 0, 0);
		assertArrayEquals(new String[] { "h0", "h1", "h2", null }, titled.colNames);
		assertEquals("r1", titled.rowNames[0]);

		// Here the header counts as a row and the blank line is dropped, leaving 4 rows of 2
		// values. r3's "1" sits at [3][0], and r2's missing second field is NaN.
		MyFile numbers = new MyFile("T:/s.txt", true, false, true, 0, 3);
		assertEquals(4, numbers.rowNames.length);
		assertEquals(2, numbers.value[0].length);
		assertEquals(1.0, numbers.value[3][0], 0);
		assertTrue(Double.isNaN(numbers.value[2][1]));

		// A missing file gives an empty table.
		MyFile missing = new MyFile("T:/none.txt", false, false, false, 0, 0);
		assertEquals(0, missing.rowNames.length);
	}

	@Test
	public void sortColReturnsOneColumnAndLeavesTheTable() {
		MyFile map = new MyFile(4, 2);
		map.rowNames = new String[] { "a", "b", "c", "d" };
		map.colNames = new String[] { "x", "y" };
		double[] y = { 0.5, Double.NaN, 1, -1 };
		for (int i = 0; i < 4; i++)
			map.value[i][1] = y[i];
		// Descending order: c 1, a 0.5, d −1, with NaN b last; the result has only column y.
		MyFile down = map.sortCol(1);
		assertArrayEquals(new String[] { "c", "a", "d", "b" }, down.rowNames);
		assertArrayEquals(new String[] { "y" }, down.colNames);
		assertEquals(1, down.value[0].length);
		// Ascending order still puts NaN last.
		MyFile up = map.sortCol(1, true);
		assertArrayEquals(new String[] { "d", "a", "c", "b" }, up.rowNames);
		assertEquals(-1, up.value[0][0], 0);
		assertArrayEquals(new String[] { "a", "b", "c", "d" }, map.rowNames);

		MyFile other = new MyFile(4, 1);
		other.rowNames = up.rowNames;
		// up.rowNames still starts with d, so sorting did not reorder the array other shares with
		// up.
		other.sortRowNames();
		assertArrayEquals(new String[] { "a", "b", "c", "d" }, other.rowNames);
		assertEquals("d", up.rowNames[0]);
	}

	@Test
	public void mergeMatchesRowsByName() {
		MyFile a = new MyFile(2, 1);
		a.rowNames = new String[] { "g1", "g2" };
		a.value[0][0] = 1;
		a.value[1][0] = 2;
		MyFile b = new MyFile(2, 2);
		b.rowNames = new String[] { "g2", "g1" };
		b.colNames = new String[] { "n1", "n2" };
		b.value[0][0] = 20;
		b.value[1][0] = 10;
		// b's rows g2 and g1 are matched by name, so a's g1 gets 10 and g2 gets 20 as a second
		// column.
		assertTrue(a.merge(b, 1));
		assertArrayEquals(new double[] { 1, 10 }, a.value[0], 0);
		assertArrayEquals(new double[] { 2, 20 }, a.value[1], 0);
		assertEquals(2, a.colNames.length);
		b.rowNames[0] = "g3";
		// With g3 in place of g2 the merge returns false, and a keeps two columns.
		assertFalse(a.merge(b, 1));
		assertEquals(2, a.value[0].length);
	}
}
