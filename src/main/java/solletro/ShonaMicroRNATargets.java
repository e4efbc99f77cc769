/*
 * Tests whether predicted microRNA targets fall among the genes at either end of each microRNA's
 * sorted map column. Target pairs are loaded into one set per microRNA, and the map's names are
 * normalized so they can match. Each matching column is sorted, and its targets are tallied in the
 * first, middle and last stretch of rows. One table is written per stretch.
 */
package solletro;

import java.util.Enumeration;
import java.util.Hashtable;

public class ShonaMicroRNATargets {
	
	/**
	 * Share of a sorted column counted at each end. With 2000 rows topX is 20, so the stretches
	 * are rows 0-19, 20-1979 and 1980-1999; with under 100 rows topX is 0 and every row goes to
	 * the middle tally.
	 */
	static double topXpercent = 0.01;
	
	public static void main(String[] args) {
		
		MyFile targets = new MyFile("E:/userA/03-09-2013/personB/RatGTF/RatmicroRNAtargetsMIRwalk_EnsemblIDS.txt",false);
		MyFile map = new MyFile("E:/userA/03-09-2013/personB/SolleTroMap/personBMapSeparateNormalization2.txt");
		
		String coExpFileName = "E:/userA/03-09-2013/personB/MicroRNAtargets/RatmicroRNAtargets_CoExp001.txt";
		String antiExpFileName = "E:/userA/03-09-2013/personB/MicroRNAtargets/RatmicroRNAtargets_antiExp001.txt";
		String restExpFileName = "E:/userA/03-09-2013/personB/MicroRNAtargets/restExpFileName001.txt";
		
		// hash with microRNA target list
		Hashtable<String, Hashtable<String, Integer>> targetHash = new Hashtable<String, Hashtable<String,Integer>>();
		
		Hashtable<String, Integer> count = new Hashtable<String, Integer>();
		Hashtable<String, Integer> antiCount = new Hashtable<String, Integer>();
		Hashtable<String, Integer> restCount = new Hashtable<String, Integer>();
		
		for (int x = 0; x < targets.rowNames.length; x++) {
			String target = targets.rowNames[x];
			// Each target row gives a gene as its row name and its microRNA in the first text
			// cell; a repeated pair collapses into one set entry.
			String microRNA = targets.str[x][0];
			
			Hashtable<String, Integer> targetList = targetHash.get(microRNA);
			if (targetList == null) {
				targetList = new Hashtable<String, Integer>();
			}
			
			targetList.put(target, 0);
			targetHash.put(microRNA, targetList);
			
			// Every tally starts at 0 for each microRNA, so countPresent can add 1 to count.get
			// without meeting a null.
			count.put(microRNA, 0);
			antiCount.put(microRNA, 0);
			restCount.put(microRNA, 0);
		}
		
		// normalise the names in the map
		for (int y = 0; y < map.colNames.length; y++) {
			
			if (map.colNames[y].contains("-")) {
				String[] splitName = map.colNames[y].toLowerCase().split("-");
				// Names are lowercased and cut to their first three dash parts with "*" removed,
				// e.g. "rno-miR-98*" becomes "rno-mir-98" and "rno-mir-181a-1" becomes
				// "rno-mir-181a".
				map.colNames[y] = splitName[0]+"-"+splitName[1]+"-"+splitName[2].replace("*", "");
			}
			
		}
		
		for (int x = 0; x < map.rowNames.length; x++) {
			if (map.rowNames[x].contains("-")) {
				String[] splitName = map.rowNames[x].toLowerCase().split("-");
				map.rowNames[x] = splitName[0]+"-"+splitName[1]+"-"+splitName[2].replace("*", "");
			}
			
		}
		
		// count targets among the most (anti-)correlated genes of each microRNA
		for (int y = 0; y < map.colNames.length; y++) {
			// Only columns whose normalized name equals a microRNA from the target file are
			// counted.
			if (count.containsKey(map.colNames[y])) {
				
				MyFile col = map.sortCol(y);
				
				int topX = (int)(col.rowNames.length * topXpercent);
				
				// first topX rows of the sorted column
				for (int x = 0; x < topX; x++) {
					if (map.colNames[y].contains("rno-mir-98")) {
						System.out.println("rowName = "+col.rowNames[x]+" x = "+x);
					}
					countPresent(map.colNames[y], count, targetHash, col, x);
				}
				
				// rest
				for (int x = topX; x < col.rowNames.length - topX; x++) {
					countPresent(map.colNames[y], restCount, targetHash, col, x);
				}
				
				// last topX rows of the sorted column
				for (int x = col.rowNames.length - topX; x < col.rowNames.length; x++) {
					if (map.colNames[y].contains("rno-mir-98")) {
						System.out.println("rowName = "+col.rowNames[x]+" x = "+x);
					}
					countPresent(map.colNames[y], antiCount, targetHash, col, x);
				}
			}
		}
		
		// format output
		MyFile coExp = makeFileFromHash(count, targetHash);
		coExp.write(coExpFileName);
		
		MyFile restExp = makeFileFromHash(restCount, targetHash);
		restExp.write(restExpFileName);
		
		MyFile antiExp = makeFileFromHash(antiCount, targetHash);
		antiExp.write(antiExpFileName);
		
	}

	private static MyFile makeFileFromHash(
			Hashtable<String, Integer> count,
			Hashtable<String, Hashtable<String, Integer>> targetHash) {
		// Rows follow the Hashtable's enumeration order; column 0 holds the tally and column 1 the
		// number of distinct targets of that microRNA.
		MyFile coExp = new MyFile(count.size(), 2);
		Enumeration<String> countKeys = count.keys();
		
		int x = 0;
		while(countKeys.hasMoreElements()) {
			String countKey = countKeys.nextElement();
			
			coExp.rowNames[x] = countKey;
			coExp.value[x][0] = count.get(countKey);
			coExp.value[x][1] = targetHash.get(countKey).size();
			
			x++;
		}
		return coExp;
	}

	private static void countPresent(String microRNa,
			Hashtable<String, Integer> count,
			Hashtable<String, Hashtable<String, Integer>> targetHash, MyFile col,
			int x) {
		Hashtable<String, Integer> targetList = targetHash.get(microRNa);
		// The target set exists for every tally key, since both were filled from the same target
		// rows.
		if (targetList.containsKey(col.rowNames[x])) {
			count.put(microRNa, count.get(microRNa)+1);
		}
		
	}
}
