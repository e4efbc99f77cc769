/*
 * Reads a gene annotation table, where each row has a gene name in rowNames and text columns in
 * str, and writes four files from it. main makes one pass that picks one row per gene into
 * tableInfo and also writes the comma-separated transcription-factor list. It then dumps tableInfo
 * to AllMeta.txt and hands the same info object to createGOIndex, which builds three lookup tables
 * from column 6 and writes each through writeHashTable. tableInfo stores the row arrays
 * themselves, so the null-to-empty replacements made in main are also seen by createGOIndex.
 */
package website;

import solletro.MyFile;
import solletro.Timer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class FormatMetaInfoOld {

	public static void main(String[] args) {

		Timer timer = new Timer ();
		String writeFolder = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/"; 
		String fileName = writeFolder + "Gene_metaInfo.txt";
		String allMetaName = writeFolder + "AllMeta.txt";
		String TFSwriteName = writeFolder + "transcriptionFactors.txt";
		String GONumberToDomainFN = writeFolder + "GONumberToDomain.txt";
		String GONumberToSenteceFN = writeFolder + "GONumberToSentence.txt";
		String entrezToGONumberFN = writeFolder + "EntrezToGOnumber.txt";
		MyFile info = new MyFile(fileName, false);
		Hashtable <String, String []> tableInfo = new Hashtable <String, String []>();

		BufferedWriter TFSwriter = null;
		Hashtable<String, Boolean> tfs = new Hashtable<String, Boolean>(); 
		boolean first = true;
		try {
			TFSwriter = new BufferedWriter(new FileWriter(TFSwriteName));
			for (int x = 0; x < info.rowNames.length; x++){
				// Column 5 becomes "" so the contains checks below never see null; the change is
				// made in info itself.
				if (info.str[x][5] == null){
					info.str[x][5] = "";
				}
				// A gene can span several rows. Its first row is kept unless a later row's column
				// 5 mentions biological_process, which then replaces it. For rows
				// A(cellular_component), A(biological_process), A(molecular_function), the second
				// row is kept.
				if (!tableInfo.containsKey(info.rowNames[x]) || info.str[x][5].contains("biological_process")){
					tableInfo.put(info.rowNames[x], info.str[x]);
				}
				// A gene is listed once, on its first row with "transcription" in column 4 and
				// "molecular_function" in column 5; tfs remembers the genes already listed.
				if (info.str[x][4] != null && info.str[x][5] != null && info.str[x][4].contains("transcription") && info.str[x][5].contains("molecular_function") && !tfs.containsKey(info.rowNames[x])){
					String line = "";
					// A comma goes before every name but the first, so the file is one line with
					// no trailing separator.
					if (!first){
						line += ",";
					}else {
						first = false;
					}
					line += info.rowNames[x];
					TFSwriter.write(line);
					tfs.put(info.rowNames[x], true);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally {
			try {
				TFSwriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.out.println("table length =" + tableInfo.size());
		Enumeration <String> keys = tableInfo.keys();
		BufferedWriter writer = null;
		timer.printS();
		try {
			writer = new BufferedWriter(new FileWriter(allMetaName));
			while (keys.hasMoreElements()){
				try {
					String key = keys.nextElement();
					String [] eles = tableInfo.get(key);
					String line = key;
					// Each line is the gene followed by columns 0 to length-2, so the last column
					// is not written; nulls are stored back as "" in the shared row array.
					for (int e = 0; e < eles.length - 1; e++){
						if (eles [e] == null){
							eles[e] = "";
						}
						line += "\t" + eles[e];
					}
					line += "\n";
					writer.write(line);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally {
			try {
				writer.close();
				TFSwriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		timer.printS();
		createGOIndex(info, GONumberToSenteceFN, GONumberToDomainFN, entrezToGONumberFN);
		System.out.println("Done!");
	}

	/**
	 * Uses only rows with a non-null column 6. It maps that value to the row's column 4 and to its
	 * column 5, with a later row overwriting an earlier one, and joins each gene's values in row
	 * order: rows n1, n2, n1 give "n1,n2,n1". Hashtable rejects null values, so columns 4 and 5
	 * must be non-null on these rows.
	 */
	private static void createGOIndex(MyFile info, String GONumberToSenteceFN, String GONumberToDomainFN, String entrezToGONumberFN) {
		Hashtable <String, String> numberToSentence = new Hashtable <String, String>();
		Hashtable <String, String> numberToDomain = new Hashtable <String, String>();
		Hashtable <String, String> geneToNumber = new Hashtable <String, String>();
		for (int x = 0; x < info.rowNames.length; x++){
			if (info.str[x][6] != null){
				numberToSentence.put(info.str[x][6], info.str[x][4]);
				numberToDomain.put(info.str[x][6], info.str[x][5]);	
				if (geneToNumber.containsKey(info.rowNames[x])){
					String numbers = geneToNumber.get(info.rowNames[x]);
					numbers += "," + info.str[x][6];
					geneToNumber.put(info.rowNames[x], numbers);
				}else {
					geneToNumber.put(info.rowNames[x], info.str[x][6]);
				}
			}
		}
		writeHashTable(numberToSentence, GONumberToSenteceFN);
		System.out.println("Hashtable written to: "+GONumberToSenteceFN);
		writeHashTable(numberToDomain, GONumberToDomainFN);
		System.out.println("Hashtable written to: "+GONumberToDomainFN);
		writeHashTable(geneToNumber, entrezToGONumberFN);
		System.out.println("Hashtable written to: "+entrezToGONumberFN);
	}

	/**
	 * Writes one key<TAB>value line per entry, in the Hashtable's enumeration order, which is not
	 * sorted.
	 */
	private static void writeHashTable(Hashtable<String, String> convertHash,
			String fileName) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			Enumeration<String> keys = convertHash.keys();
			
			while (keys.hasMoreElements()){
				String key = keys.nextElement();
				writer.write(key+"\t"+convertHash.get(key)+"\n");
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
