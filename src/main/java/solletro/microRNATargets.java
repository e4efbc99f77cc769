/*
 * Builds a lookup from column 1 of the Ensembl table to row names and rewrites target names
 * through it. It indexes the microRNA folder's files by the part of each name before the first
 * hyphen. Then it walks the target rows in order. At each new microRNA it loads and sorts that
 * microRNA's file, keeping each row's position and value. For each target it gathers the matching
 * rows. getAvg turns each finished group into one summary row, and writeHash writes the per-target
 * and summary tables.
 */
package solletro;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps microRNA target names to Ensembl ids. Then, per microRNA, it ranks the targets within its
 * solletro file and writes per-target and average rank statistics.
 */
public class microRNATargets {

	public static void main(String[] args) {
		String folderName = "G:/Data/Human/miRNAEntrez/";
		String avgFileName = "G:/Data/Human/avgMiRNA.txt";
		File folder = new File(folderName);
		MyFile targets = new MyFile("G:/Data/Human/siRNATargets.txt", false, false, false, 0, 0);
		MyFile ensembl = new MyFile("G:/Data/Human/siEnsemblToEntrez.txt", false, false, false, 0, 0);
		Hashtable<String, String> convert = new Hashtable<String, String>();
		for (int x = 0; x < ensembl.rowNames.length; x++){
			if (ensembl.str[x][1] != null){
				System.out.println(ensembl.str[x][1]);
				convert.put(ensembl.str[x][1], ensembl.rowNames[x]);
			}
		}
		for (int x = 0; x < targets.rowNames.length; x++){
			if (targets.str[x][0] != null){
				// For example, "hsa-mir-21" becomes "MIR21".
				String name = targets.str[x][0].replace("hsa-mir-", "MIR").toUpperCase();
				String ensemblName = convert.get(name);
				if (ensemblName == null){
					// Second try with hyphens removed: "MIR1-2" becomes "MIR12".
					ensemblName = convert.get(name.replace("-", ""));
					if (ensemblName ==null){
						System.out.println(ensemblName);
						// An unresolved row keeps its original name and is still processed later.
						continue;
					}
				}
				targets.str[x][0] = ensemblName;
			}
		}
		targets.write("G:/Data/Human/siRNATargetsEnsembl.txt");
		Hashtable<String, String> fileIndex = new Hashtable<String, String>();
		String fileNames[] = folder.list();
		for(int i = 0; i < fileNames.length; i++){
			// Files whose names share a prefix overwrite one another, so the last listed one is
			// kept.
			String geneName = fileNames[i].split("-")[0];
			String fileName = folderName+fileNames[i];
			fileIndex.put(geneName, fileName);
		}
		// Placeholder name that differs from any real name, so the first named row starts a group.
		String prevGene = "previousMiRNAName";
		MyFile gene = null;
		// Entries persist across microRNA groups; each new file replaces entries with matching row
		// names.
		Hashtable<String, Hashtable<String, double []>> coXpression = new Hashtable<String, Hashtable<String, double[]>>();
		Hashtable<String, Row> targetAvg = new Hashtable<String, Row>();
		Hashtable<String, Row> averages = new Hashtable<String, Row>();
		int totalGenes = 0;
		for (int x = 0; x < targets.rowNames.length; x++){
			// Rows must be grouped by column 0. A name change closes the previous group, writing
			// its targets and adding its averages. Rows without a name are passed over.
			if (targets.str[x][0] == null){
				continue;
			}
			if (prevGene.compareTo(targets.str[x][0])!=0){
				if (targetAvg.size() != 0){
					MyFile targetFile = writeHash(targetAvg, folderName+prevGene+"_targets.txt", 2);
					getAvg(targetFile, totalGenes, averages, prevGene);
					targetAvg.clear();
				}
				String fileName = fileIndex.get(targets.str[x][0]);
				System.out.println("target = "+targets.str[x][0]);
				System.out.println(fileName);
				// prevGene is not updated here, so every row of a microRNA without a file repeats
				// this lookup and is skipped.
				if (fileName == null) continue;
				gene = new MyFile(fileName);
				totalGenes = gene.rowNames.length;
				gene = gene.sortCol(0);
				for (int x2 = 0; x2 < gene.rowNames.length; x2++ ){
					double[] values = new double[2];
					// The row's position after sortCol(0) serves as its rank.
					values[0] = x2;
					values[1] = gene.value[x2][0];
					// Rows are grouped by the part of their name before the first hyphen; for
					// example, "G1-3" is stored under "G1".
					String geneName = gene.rowNames[x2].split("-")[0];
					Hashtable<String, double[]> exons = coXpression.get(geneName);
					if(exons == null){
						exons = new Hashtable<String, double[]>();
					}
					exons.put(gene.rowNames[x2], values);
					coXpression.put(geneName, exons);
				}
				prevGene = targets.str[x][0];
			}
			// Column 3 holds the target id; every row grouped under it is added, keyed by full row
			// name, so duplicates collapse.
			if (coXpression.get(targets.str[x][3])!=null){
				Hashtable<String, double[]> exons = coXpression.get(targets.str[x][3]);
				Enumeration<String> keys = exons.keys();
				while (keys.hasMoreElements()){
					Row row = new Row(2);
					String key = keys.nextElement();
					row.rowName = key;
					row.value[0] = exons.get(key)[0]; 
					row.value[1] = exons.get(key)[1]; 
					targetAvg.put(key, row);
				}
			}
		}
		// The last microRNA's group is closed here
		if (targetAvg.size() != 0){
			MyFile targetFile = writeHash(targetAvg, folderName+prevGene+"_targets.txt", 2);
			getAvg(targetFile, totalGenes, averages, prevGene);
		}
		String colNames[] = new String[5];
		colNames[0] = "top5";
		colNames[1] = "bottom5";
		colNames[2] = "avgRank";
		colNames[3] = "corAvg";
		colNames[4] = "nTargets";
		writeHash(averages, avgFileName, 5, colNames);
	}

	/**
	 * For nGenes 20000, a rank below 1000 counts as top, and above 19000 as bottom. Both counts,
	 * the rank sum and the value sum are divided by the number of target rows.
	 */
	private static void getAvg(MyFile targetFile, int nGenes,
			Hashtable<String, Row> averages, String geneName) {
		Row row = new Row(5);
		double top5 = 0, bottom5 = 0, rankTot = 0, corAvg = 0;
		for (int x = 0; x < targetFile.rowNames.length; x++){
			double rank = targetFile.value[x][0];
			double cor = targetFile.value[x][1];
			rankTot += rank;
			corAvg += cor;
			if (rank < nGenes * 0.05) top5++;
			if (rank > nGenes * 0.95) bottom5++; 
		}
		top5 = top5 / targetFile.rowNames.length;
		bottom5 = bottom5 / targetFile.rowNames.length;
		rankTot = rankTot / targetFile.rowNames.length;
		corAvg = corAvg / targetFile.rowNames.length;
		
		row.rowName = geneName;
		row.value[0] = top5;
		row.value[1] = bottom5;
		row.value[2] = rankTot;
		row.value[3] = corAvg;
		row.value[4] = targetFile.rowNames.length;
		averages.put(geneName, row);
	}

	private static MyFile writeHash(Hashtable<String, Row> targetAvg, String fileName,
			int cols) {
		return writeHash(targetAvg, fileName, cols, null);

	}

	/**
	 * Each Row's value array is placed into the output as is, not copied; row order follows
	 * Hashtable enumeration.
	 */
	private static MyFile writeHash(Hashtable<String, Row> targetAvg, String fileName,
			int cols, String colNames[]) {
		MyFile output = new MyFile(targetAvg.size(), cols);
		if (colNames != null){
			output.colNames = colNames;
		}
		Enumeration<String> keys = targetAvg.keys();
		int x = 0;
		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			Row vals = targetAvg.get(key);
			output.rowNames[x] = vals.rowName;
			output.value[x] = vals.value;
			x++;
		}
		output.write(fileName);
		return output;
	}

}
