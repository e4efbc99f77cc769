/*
 * Runs a gene-set enrichment from the command line over a co-expression matrix read with MyFile. A
 * first pass, cached beside the matrix, ranks each column with sortCol, writes each ranking to its
 * own file, and counts for every row how many columns place it in their top 5 percent. The second
 * pass counts, for each row gene, how many seed genes' ranked files place it in their top slice,
 * scores that against the cached frequency with a binomial upper tail, and writes rows sorted by
 * p-value plus a seed-to-partner edge list for Cytoscape.
 */
package solletro;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class GeneSetAnalysis
{
	/**
	 * With 20000 rows, (int)(20000 * 0.05) gives a top slice of 1000.
	 */
	static double topPercent = 0.05;

	public static void main(String[] args)
	{
		if (args.length != 3 && args.length != 4)
		{
			System.out.println("This script requires 3 or 4 arguments:\n"
					+ "1. The filename of the co-expression map\n2. The filename of the output file\n"
					+ "3. A comma separated list of input genes\n4. Number of genes in topX to include in cytoscape file (optional; default = 50)");
			System.out.println("An example command: \nJava -jar -Xmx7G /path/co-expressionMap.txt /path/result.txt 5888,332,990,4174,63979,891,55143,113130,699,6241,9212,9735");
			return;
		}

		int cytoTopX = 50;
		if (args.length == 4)
		{
			cytoTopX = Integer.parseInt(args[3]);
		}

		Timer timer = new Timer();
		String mapName = args[0];
		String fn = args[0];
		String topXname = fn + "_Encode_topX.txt";
		String cytoName = fn + "_cytoscape.txt";
		String singleGeneFileFolderName = fn.replace(".txt", "") + "_RankedGenes/";
		String outputFileName = args[1];
		File topXfile = new File(topXname);

		MyFile topCount = null;
		File topXFolderFile = new File(singleGeneFileFolderName);
		// The cache is rebuilt when the count file or ranking folder is missing, or when the
		// folder holds fewer than 10 files; otherwise both are reused.
		if (!topXfile.exists() || !topXFolderFile.exists() || topXFolderFile.list().length < 10)
		{
			System.out.println("topXFolderFile.mkdirs()" + topXFolderFile.mkdirs() + " topXFolderFile ="
					+ topXFolderFile);
			if (!topXFolderFile.exists())
			{
				topXFolderFile.mkdirs();
			}
			MyFile map = new MyFile(mapName);
			topCount = new MyFile(map.rowNames.length, 1);
			topCount.colNames[0] = "Friends";
			Hashtable<String, Integer> topIndex = new Hashtable<String, Integer>();
			int topX = (int) (map.rowNames.length * topPercent);

			for (int x = 0; x < map.rowNames.length; x++)
			{
				topCount.rowNames[x] = map.rowNames[x];
				topIndex.put(topCount.rowNames[x], x);
			}
			for (int y = 0; y < map.colNames.length; y++)
			{
				MyFile column = map.sortCol(y);
				System.out.println("TopX calculation y = " + y + "/" + map.colNames.length);
				for (int x = 0; x < topX; x++)
				{
					// Every row name of a sorted column must be a row name of the map, or the
					// lookup returns null and unboxing throws.
					int index = topIndex.get(column.rowNames[x]);
					topCount.value[index][0]++;
				}
				String fileName = singleGeneFileFolderName + map.colNames[y] + ".txt";
				column.write(fileName);
			}
			topCount.write(topXname);
		}
		else
		{
			topCount = new MyFile(topXname);
		}
		timer.print();

		// Recomputed from the row count, so it matches the first pass whether or not the cache was
		// rebuilt.
		int topX = (int) (topCount.rowNames.length * topPercent);
		String[] genes = args[2].split(",");

		Hashtable<String, Integer> count = new Hashtable<String, Integer>();
		for (int x = 0; x < topCount.rowNames.length; x++)
		{
			count.put(topCount.rowNames[x], 0);
		}

		MyFile cytoscape = new MyFile();
		cytoscape.str = new String[genes.length * cytoTopX][2];
		cytoscape.colNames = new String[2];
		cytoscape.rowNames = new String[genes.length * cytoTopX];
		int cytoX = 0;

		cytoscape.colNames[0] = "Seed genes";
		cytoscape.colNames[1] = "top co-expressed Genes";

		for (int i = 0; i < genes.length; i++)
		{
			String geneFileName = singleGeneFileFolderName + genes[i] + ".txt";
			File geneFile = new File(geneFileName);
			// A seed without a ranking file is reported and skipped, so it adds nothing to count
			// and leaves trailing cytoscape rows null.
			if (geneFile.exists())
			{
				MyFile column = new MyFile(geneFileName);
				for (int x = 0; x < topX; x++)
				{
					int n = count.get(column.rowNames[x]).intValue();
					n++;
					count.put(column.rowNames[x], n);
				}
				for (int x = 0; x < cytoTopX; x++)
				{
					// Each edge pairs the first row of the seed's ranking with one of its first
					// cytoTopX rows.
					cytoscape.str[cytoX][0] = column.rowNames[0];
					cytoscape.str[cytoX][1] = column.rowNames[x];
					cytoX++;
				}
			}
			else
			{
				System.out.println("The following file does not exist: " + geneFileName);
			}
		}
		cytoscape.write(cytoName);

		MyFile output = new MyFile(topCount.rowNames.length, 3);
		output.firstField = "Ensemble_IDs";
		output.colNames[0] = "Friends";
		output.colNames[1] = "Total_friends";
		output.colNames[2] = "p-value";

		ArrayList<Row> outputList = new ArrayList<Row>();
		int n = genes.length;
		// cumulative log factorials: excl[i] = ln(i!)
		double[] excl = new double[n + 1];
		// Sized genes.length + 1 because pValue indexes excl at total, which is the seed count.
		excl[0] = 0;
		excl[1] = 0;
		for (int i = 2; i < n + 1; i++)
		{
			excl[i] = excl[i - 1] + Math.log(i);
		}
		for (int x = 0; x < topCount.rowNames.length; x++)
		{
			Row row = new Row(3);
			row.rowName = topCount.rowNames[x];
			if (count.get(topCount.rowNames[x]) == null)
			{
				System.out.println(output.rowNames[x] + " does not exist in co-expresion map");
			}
			else
			{
				// excl is already built from the seed count, so n now only holds this row's hit
				// count.
				n = count.get(topCount.rowNames[x]).intValue();
				double total = topCount.value[x][0];
				// The fraction of all columns that put this gene in their top slice, e.g. 1000 of
				// 20000 gives 0.05.
				double chance = total / topCount.rowNames.length;
				row.value[0] = n;
				row.value[1] = total;
				double pValue = pValue(n, genes.length, chance, excl);
				row.value[2] = pValue;
				outputList.add(row);
			}
		}
		// Ascending by p-value, decided by the sign of the difference.
		Collections.sort(outputList, new Comparator<Row>()
		{
			@Override
			public int compare(Row one, Row two)
			{
				if (one.value[2] - two.value[2] < 0)
				{
					return -1;
				}
				if (one.value[2] - two.value[2] > 0)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
		});

		for (int x = 0; x < outputList.size(); x++)
		{
			Row row = outputList.get(x);
			output.rowNames[x] = row.rowName;
			output.value[x] = row.value;
		}

		output.write(outputFileName);
		timer.print();
	}

	/**
	 * Mirrors the upper triangle onto the lower by copying value[x][y] into value[y][x] for y >=
	 * x, so the matrix must be square; the prints fire only at x = 0, y = 0.
	 */
	private static MyFile copyHalf(MyFile map)
	{
		for (int x = 0; x < map.rowNames.length; x++)
		{
			for (int y = x; y < map.colNames.length; y++)
			{
				if (y == 0)
				{
					System.out.println("1map.value[x][y] =" + map.value[x][y] + " x = " + x + "y = " + y
							+ " geneName = " + map.colNames[y]);
				}
				map.value[y][x] = map.value[x][y];
				if (y == 0)
				{
					System.out.println("map.value[x][y] =" + map.value[x][y] + " x = " + x + "y = " + y
							+ " geneName = " + map.colNames[y]);
				}

			}
		}
		return map;
	}

	/**
	 * Sums the binomial terms C(total,k) chance^k (1-chance)^(total-k) for k from n to total, the
	 * chance of at least n seeds hitting by luck; with total 2, chance 0.5 and n 1 the terms are
	 * 0.5 and 0.25, giving 0.75. A zero n or chance returns 1.
	 */
	public static double pValue(double n, double total, double chance, double[] excl)
	{
		double chanceUp = chance;
		double chanceDown = 1 - chanceUp;
		chanceUp = Math.log(chanceUp);
		chanceDown = Math.log(chanceDown);
		double pvalue = 0;
		if (n != 0 && chance != 0)
		{
			// binomial upper tail P(X >= n), terms computed in log space
			for (double k = n; k < total + 1; k++)
			{
				pvalue += Math.exp(chanceUp * k + chanceDown * (total - k)
						+ (excl[(int) total] - (excl[(int) k] + excl[(int) total - (int) k])));
			}
			// A sum that underflows to exactly 0 is reported as 1.
			if (pvalue == 0)
			{
				pvalue = 1;
			}
			return pvalue;
		}
		else
		{
			return 1;
		}
	}
}
