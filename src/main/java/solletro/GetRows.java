/*
 * Loads a count table, takes the rows matching a fixed comma-separated list of gene identifiers
 * through getRows, and writes the resulting table to a new file.
 */
package solletro;

public class GetRows {
	public static void main (String[] args) {
		MyFile file = new MyFile ("E:/jdoe/03-10-2013/Partner/All_counts_rn5.txt");
		
		String genes = "ENSRNOG00000009594,ENSRNOG00000000185,ENSRNOG00000023497,ENSRNOG00000028629,ENSRNOG00000007079,ENSRNOG00000010756,ENSRNOG00000013133,ENSRNOG00000019322,ENSRNOG00000017863,ENSRNOG00000023150,ENSRNOG00000004677,ENSRNOG00000011702,ENSRNOG00000020723,ENSRNOG00000011789,ENSRNOG00000020355,ENSRNOG00000004360,ENSRNOG00000011101";

		MyFile output = file.getRows(genes);
		
		output.write("E:/jdoe/03-10-2013/Partner/miR_Targets200SharedTargetsRAWREADS.txt");
	}
}
