/*
 * Renames each row of a table to the lookup of its str value at index col in a two-column mapping,
 * then writes the table out.
 */
package solletro;

import java.util.Hashtable;

public class EntrezConvertCol {
	static int col=3;
	public static void main(String[] args) {
		MyFile input=new MyFile("E:/Jdoe/03-10-2013/Kim/microRNATargets.txt", false, false, false, 0, 0);
		MyFile EntrezToEnsembl=new MyFile("E:/Jdoe/03-10-2013/Kim/EntrezToEnsemblRat5.txt", false, false, false, 0, 0);
		String outputName="E:/Jdoe/03-10-2013/Kim/RATmicroRNATargets_EnsemblIDS.txt";
		Hashtable<String, String> convert=new Hashtable<String, String>();
		for (int x=0; x<EntrezToEnsembl.rowNames.length; x++){
			if (x==1){
				System.out.println("EntrezToEnsembl.rowNames[x] == "+EntrezToEnsembl.rowNames[x]);
			}
			// Hashtable refuses null values, so a row without an Ensembl ID maps nothing.
			if (EntrezToEnsembl.str[x][0] != null)
				convert.put(EntrezToEnsembl.rowNames[x], EntrezToEnsembl.str[x][0]);
		}
		for (int x=0; x<input.rowNames.length; x++){
			if (x==1){
				System.out.println("input.rowName[1] = "+input.rowNames[1]+ " input.str[x][col] = "+input.str[x][col]);
			}
			// Hashtable.get returns null for an unmatched value, so such a row ends up with a null
			// name.
			input.rowNames[x]=convert.get(input.str[x][col]);
		}
		input.write(outputName);
	}
}
