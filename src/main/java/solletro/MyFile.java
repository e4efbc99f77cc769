package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * A tab-separated table: the first field of every line is the row name, the fields after it are
 * the cells. Numeric tables keep the cells in value, string tables in str; value[x][0] is the
 * first field after the row name. With a header, firstField is the label above the row names and
 * colNames are the titles of the cells.
 */
public class MyFile {

	public String[] rowNames;
	public String[] colNames;
	public double[][] value;
	public String[][] str;
	public String firstField;

	public MyFile() {
	}

	/** Numeric table with a header whose first cell labels the row names. */
	public MyFile(String fileName) {
		read(fileName, true, true, true, 0, 0);
	}

	/** String table; with header=true its first line is the header. */
	public MyFile(String fileName, boolean header) {
		read(fileName, header, header, false, 0, 0);
	}

	public MyFile(String fileName, boolean firstFieldInHeader, boolean header, boolean numeric, int printEvery, int maxFields) {
		read(fileName, firstFieldInHeader, header, numeric, printEvery, maxFields);
	}

	public MyFile(int rows, int cols) {
		rowNames = new String[rows];
		colNames = new String[cols];
		value = new double[rows][cols];
	}

	public MyFile(int rows, int cols, boolean header) {
		rowNames = new String[rows];
		colNames = new String[cols];
		str = new String[rows][cols];
	}

	/**
	 * Reads a whole file. header: line 1 holds the column titles; firstFieldInHeader: the first
	 * title labels the row names. numeric: the cells are parsed to value (NaN where a cell is
	 * missing or no number), else they are kept in str (null after the last field of a short
	 * line). printEvery: progress is printed every that many lines (0 = never). maxFields: only
	 * the first that many fields of a line, row name included, are used (0 = all).
	 */
	public void read(String fileName, boolean firstFieldInHeader, boolean header, boolean numeric, int printEvery, int maxFields) {
		firstField = null;
		String[] head = new String[0];
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<double[]> values = new ArrayList<double[]>();
		ArrayList<String[]> strings = new ArrayList<String[]>();
		int width = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = header ? reader.readLine() : null;
			if (line != null) {
				head = line.split("\t", -1);
				if (firstFieldInHeader) {
					firstField = head[0];
					head = Arrays.copyOfRange(head, 1, head.length);
				}
			}
			int n = 0;
			while ((line = reader.readLine()) != null) {
				if (printEvery > 0 && ++n % printEvery == 0)
					System.out.println("lines read = " + n);
				if (numeric && line.length() == 0)
					continue;
				String[] eles = line.split("\t");
				if (maxFields > 0 && eles.length > maxFields)
					eles = Arrays.copyOf(eles, maxFields);
				names.add(eles[0]);
				width = Math.max(width, eles.length - 1);
				if (numeric) {
					double[] row = new double[eles.length - 1];
					for (int y = 0; y < row.length; y++)
						row[y] = parse(eles[y + 1]);
					values.add(row);
				}
				else
					strings.add(Arrays.copyOfRange(eles, 1, eles.length));
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("Could not read " + fileName + ": " + e);
		}
		width = maxFields > 0 ? maxFields - 1 : Math.max(width, head.length);
		colNames = Arrays.copyOf(head, width);
		rowNames = names.toArray(new String[0]);
		value = numeric ? new double[rowNames.length][] : null;
		str = numeric ? null : new String[rowNames.length][];
		for (int x = 0; x < rowNames.length; x++) {
			if (numeric) {
				double[] row = values.get(x);
				value[x] = Arrays.copyOf(row, width);
				Arrays.fill(value[x], Math.min(row.length, width), width, Double.NaN);
			}
			else
				str[x] = Arrays.copyOf(strings.get(x), width);
		}
	}

	private static double parse(String cell) {
		try {
			return Double.parseDouble(cell);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Writes the table with numbers at full precision. */
	public void write(String fileName) {
		write(fileName, 0, -1);
	}

	public void write(String fileName, int printEvery) {
		write(fileName, printEvery, -1);
	}

	/**
	 * Writes the header (always for numeric tables, for string tables only when it has a title),
	 * then one line per row with that row's own cells; numbers are rounded to decimals places
	 * (decimals < 0: full precision) and nulls are written as empty fields.
	 */
	public void write(String fileName, int printEvery, int decimals) {
		double scale = Math.pow(10, decimals);
		try {
			File file = new File(fileName);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			boolean header = value != null || firstField != null;
			for (int y = 0; colNames != null && y < colNames.length; y++)
				header |= colNames[y] != null;
			if (header) {
				writer.write(text(firstField));
				for (int y = 0; colNames != null && y < colNames.length; y++)
					writer.write("\t" + text(colNames[y]));
				writer.write("\n");
			}
			for (int x = 0; x < rowNames.length; x++) {
				if (printEvery > 0 && x % printEvery == 0)
					System.out.println("rows written = " + x);
				writer.write(text(rowNames[x]));
				if (value != null && value[x] != null) {
					for (double v : value[x])
						writer.write("\t" + (decimals < 0 ? v : Math.rint(v * scale) / scale));
				}
				else if (value == null && str != null && str[x] != null) {
					for (String s : str[x])
						writer.write("\t" + text(s));
				}
				writer.write("\n");
			}
			writer.close();
		} catch (IOException e) {
			System.out.println("Could not write " + fileName + ": " + e);
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public int rows() {
		return rowNames.length;
	}

	public int cols() {
		return colNames.length;
	}

	/** A new one-column table of column y, largest value first. */
	public MyFile sortCol(int y) {
		return sortCol(y, false);
	}

	/** A new one-column table of column y, smallest first when ascending; NaN always last. */
	public MyFile sortCol(final int y, final boolean ascending) {
		Integer[] order = new Integer[rowNames.length];
		for (int x = 0; x < order.length; x++)
			order[x] = x;
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				double va = value[a][y];
				double vb = value[b][y];
				if (Double.isNaN(va) || Double.isNaN(vb))
					return Boolean.compare(Double.isNaN(va), Double.isNaN(vb));
				return ascending ? Double.compare(va, vb) : Double.compare(vb, va);
			}
		});
		MyFile sorted = new MyFile(order.length, 1);
		sorted.colNames[0] = colNames[y];
		sorted.firstField = firstField;
		for (int k = 0; k < order.length; k++) {
			sorted.rowNames[k] = rowNames[order[k]];
			sorted.value[k][0] = value[order[k]][y];
		}
		return sorted;
	}

	/** Orders the rows by name (null names last) into new arrays. */
	public void sortRowNames() {
		Integer[] order = new Integer[rowNames.length];
		for (int x = 0; x < order.length; x++)
			order[x] = x;
		final String[] names = rowNames;
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				if (names[a] == null || names[b] == null)
					return Boolean.compare(names[a] == null, names[b] == null);
				return names[a].compareTo(names[b]);
			}
		});
		String[] newNames = new String[order.length];
		double[][] newValue = value == null ? null : new double[order.length][];
		String[][] newStr = str == null ? null : new String[order.length][];
		for (int k = 0; k < order.length; k++) {
			newNames[k] = names[order[k]];
			if (newValue != null)
				newValue[k] = value[order[k]];
			if (newStr != null)
				newStr[k] = str[order[k]];
		}
		rowNames = newNames;
		value = newValue;
		str = newStr;
	}

	/** Divides every column by its mean, so every column averages 1; a column averaging 0 becomes 0. */
	public void normalize() {
		for (int y = 0; y < colNames.length; y++) {
			double mean = 0;
			for (int x = 0; x < rowNames.length; x++)
				mean += value[x][y];
			mean /= rowNames.length;
			for (int x = 0; x < rowNames.length; x++)
				value[x][y] = mean == 0 ? 0 : value[x][y] / mean;
		}
	}

	/**
	 * Appends the first n columns of other, matching rows by name. Returns false, and changes
	 * nothing, when other has fewer columns or other rows.
	 */
	public boolean merge(MyFile other, int n) {
		if (n > other.colNames.length || other.rowNames.length != rowNames.length)
			return false;
		int[] match = new int[rowNames.length];
		Hashtable<String, Integer> otherRows = Arrays.equals(rowNames, other.rowNames) ? null : other.makeRowHash();
		for (int x = 0; x < match.length; x++) {
			Integer index = otherRows == null ? Integer.valueOf(x) : otherRows.get(rowNames[x]);
			if (index == null)
				return false;
			match[x] = index;
		}
		int oldCols = colNames.length;
		colNames = Arrays.copyOf(colNames, oldCols + n);
		System.arraycopy(other.colNames, 0, colNames, oldCols, n);
		for (int x = 0; x < match.length; x++) {
			int start = value[x].length;
			value[x] = Arrays.copyOf(value[x], start + n);
			System.arraycopy(other.value[match[x]], 0, value[x], start, n);
		}
		return true;
	}

	/** Row name to row index; a repeated name keeps its last row. */
	public Hashtable<String, Integer> makeRowHash() {
		Hashtable<String, Integer> hash = new Hashtable<String, Integer>();
		for (int x = 0; x < rowNames.length; x++)
			if (rowNames[x] != null)
				hash.put(rowNames[x], x);
		return hash;
	}

	/** Row name to the value in column y; a repeated name keeps its last row. */
	public Hashtable<String, Double> makeHash(int y) {
		Hashtable<String, Double> hash = new Hashtable<String, Double>();
		for (int x = 0; x < rowNames.length; x++)
			if (rowNames[x] != null)
				hash.put(rowNames[x], value[x][y]);
		return hash;
	}

	/** A new table of the rows named in a comma-separated list, in list order. */
	public MyFile getRows(String list) {
		Hashtable<String, Integer> rows = makeRowHash();
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (String name : list.split(","))
			if (rows.containsKey(name.trim()))
				found.add(rows.get(name.trim()));
			else
				System.out.println("Row not found: " + name);
		MyFile output = new MyFile();
		output.firstField = firstField;
		output.colNames = colNames.clone();
		output.rowNames = new String[found.size()];
		output.value = value == null ? null : new double[found.size()][];
		output.str = str == null ? null : new String[found.size()][];
		for (int k = 0; k < found.size(); k++) {
			output.rowNames[k] = rowNames[found.get(k)];
			if (value != null)
				output.value[k] = value[found.get(k)].clone();
			if (str != null)
				output.str[k] = str[found.get(k)].clone();
		}
		return output;
	}

	/** A new table of the columns named in a comma-separated list, in list order. */
	public MyFile getCols(String list) {
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (String name : list.split(",")) {
			int y = Arrays.asList(colNames).indexOf(name.trim());
			if (y >= 0)
				found.add(y);
			else
				System.out.println("Column not found: " + name);
		}
		MyFile output = new MyFile();
		output.firstField = firstField;
		output.rowNames = rowNames.clone();
		output.colNames = new String[found.size()];
		output.value = value == null ? null : new double[rowNames.length][found.size()];
		output.str = str == null ? null : new String[rowNames.length][found.size()];
		for (int k = 0; k < found.size(); k++) {
			output.colNames[k] = colNames[found.get(k)];
			for (int x = 0; x < rowNames.length; x++) {
				if (value != null)
					output.value[x][k] = value[x][found.get(k)];
				if (str != null)
					output.str[x][k] = str[x][found.get(k)];
			}
		}
		return output;
	}
}
