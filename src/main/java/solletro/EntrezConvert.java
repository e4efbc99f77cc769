/*
 * Maps the row names of every counts file in a folder through a lookup table and writes the
 * converted files to another folder. main loads the table's row names as keys and its first data
 * column as values, skipping null values, which Hashtable refuses. convert then builds each output
 * from the rows whose key is found.
 */
package solletro;

import java.io.File;
import java.util.Hashtable;

public class EntrezConvert {

	public static void main(String[] args) {
		boolean exons=false;
		String folderName="F:/Data/Human/normal/Counts/";
		String outFolder="F:/Data/Human/normal/Entrez/";
		File folder=new File(folderName);
		String[] fileNames=folder.list();
		MyFile convert=new MyFile("G:/Data/Human/EnsemblToEntrez.txt", false, false, false, 0, 0);
		Hashtable<String, String> index=new Hashtable<String, String>();
		for (int i=0; i<convert.rowNames.length; i++){
			if (convert.str[i][0]!=null){	
				System.out.println("convert.rowNames[i]  ="+convert.rowNames[i]+ " Entrez = "+convert.str[i][0]);
				index.put(convert.rowNames[i], convert.str[i][0]);
			}
		}
		for (int i=0; i<fileNames.length; i++){
			String fileName=folderName+fileNames[i];
			MyFile gene=new MyFile(fileName);
			MyFile output=convert(gene, index, exons);
			output.write(outFolder+fileNames[i]);
		}
	}

	/**
	 * The first pass counts matching rows so the output can be sized. Rows are keyed by the text
	 * before the first '-': with exons set, A-3 with A mapped to 100 becomes 100-3, and without
	 * exons it becomes 100.
	 */
	private static MyFile convert(MyFile gene, Hashtable<String, String> index, boolean exons) {
		int present=0;
		for (int i=0; i<gene.rowNames.length; i++){
			if (index.get(gene.rowNames[i].split("-")[0])!=null){					
				present++;	
			}
		}
		MyFile output=new MyFile(present, gene.colNames.length);
		output.colNames=gene.colNames;
		int n=0;
		for (int i=0; i<gene.rowNames.length; i++){
			String geneName=gene.rowNames[i].split("-")[0];
			if (index.get(geneName)!=null){
				if (exons){
					String exonName=gene.rowNames[i].split("-")[1];
					output.rowNames[n]=index.get(geneName)+"-"+exonName;
				} else {
					output.rowNames[n]=index.get(geneName);
				}
				output.value[n]=gene.value[i];
				n++;
			}
		}
		return output;
	}
}
