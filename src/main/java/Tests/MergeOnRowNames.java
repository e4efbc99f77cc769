/*
 * Appends the columns of a second table to a first by matching row names, then writes the widened
 * table back to the first table's path.
 */
package Tests;

import solletro.MyFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MergeOnRowNames {

	static String root = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/";
	static MyFile input = new MyFile(root+"AllMeta.txt", true);
	static MyFile addFile = new MyFile(root+"EnsemblToBiotype.txt", true);
	
	static String outputName = root+"AllMeta.txt";
	
	public static void main(String[] args){
		Hashtable<String, String[]> adds = new Hashtable<String,String[]>();
		
		// Duplicate row names in addFile overwrite earlier ones, so the last such row is the one
		// appended.
		for (int x=0;x<addFile.rowNames.length;x++){
			adds.put(addFile.rowNames[x], addFile.str[x]);
		}
		
		// Output has input's rows and columns for input followed by addFile. Column names are
		// copied in that order.
		MyFile output = new MyFile(input.rowNames.length,input.colNames.length+addFile.colNames.length, true);
		output.rowNames = input.rowNames;
		output.firstField = input.firstField;
		System.arraycopy(input.colNames, 0, output.colNames, 0, input.colNames.length);
		System.arraycopy(addFile.colNames, 0, output.colNames, input.colNames.length, addFile.colNames.length);
		
		for (int x=0;x<input.rowNames.length;x++){
			int y2 = 0;
			for (int y=0;y<input.str[x].length;y++){
				output.str[x][y2] = input.str[x][y];
				y2++;
			}
			
			// Rows with no match in adds get only input's values, and this loop leaves their added
			// columns untouched.
			if(adds.containsKey(output.rowNames[x])){
				String[] line = adds.get(output.rowNames[x]);
				for (int y=0;y<line.length;y++){
					output.str[x][y2] = line[y];
					y2++;
				}
			}
		}
		
		output.write(outputName);
	}
	
	/**
	 * For each column, builds a map from cell value to row name, where later rows overwrite equal
	 * values. output is returned as passed in.
	 */
	private static Hashtable<String,ArrayList<String>> add(Hashtable<String,ArrayList<String>> output, MyFile IDFile){
		for (int y=0;y<IDFile.colNames.length;y++){
			Hashtable<String,String> IDtoID = new Hashtable<String,String>();
			for (int x=0;x<IDFile.rowNames.length;x++){
				IDtoID.put(IDFile.str[x][y], IDFile.rowNames[x]);
			}
			
			Enumeration<String> names = IDtoID.keys();
			while (names.hasMoreElements()){
				String s = names.nextElement();
				
			}
			
		}
		return output;
	}
	
	
}
