package website;

import solletro.MyFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Splits a solletro map into one file per column, each sorted by that column, and writes the
 * row names once as a comma-separated gene list.
 */
public class SplitFile {
	static String inputName = "L:/MicroArraySolleTroMaps/Friends_Drosophila_melanogaster_SolleTroMap.txt";
	static String outputRoot = "L:/MicroArraySolleTroMaps/FruitFly/";

	public static void main(String[] args) {
				
		String allGenesWriteName = outputRoot + "/meta/allGenes.txt";
		makeDir(outputRoot + "/meta");
		Hashtable <String, Boolean> genes = new Hashtable <String, Boolean>();
		// open the input map
		MyFile map = new MyFile(inputName);	
		boolean first = true;
		for (int y = 0; y < map.colNames.length; y++){
			// Progress is printed every 100 columns.
			if (y%100 == 0){
				System.out.println("File = " + y + "/" + map.colNames.length);
			}
			// load a column as a single myFile
			MyFile col = map.sortCol(y);
			// write to new file
			col.write(outputRoot + col.colNames[0] + ".txt");
			// first becomes false after the first row name is written, so the gene list is written
			// only from column 0, provided that column has rows.
			if (first){
				BufferedWriter writer = null;
				try {
					writer = new BufferedWriter(new FileWriter(allGenesWriteName));
					for (int x = 0; x < col.rowNames.length; x++){
						if (!first){
							writer.write(",");
						}
						writer.write(col.rowNames[x]);
						first = false;
					}
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	private static void makeDir(String folderName) {
		File dir = new File(folderName);
		if (!dir.exists()){
			dir.mkdirs();
		}
	}
}
