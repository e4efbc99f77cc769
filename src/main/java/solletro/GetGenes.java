/*
 * Loads each file in a folder whose name, up to its first "-", is a row name in a mapping table,
 * and writes it again under the output root; with seperateFolder set, it goes into a subfolder
 * named by that row's first-column value, created if absent.
 */
package solletro;

import java.io.File;
import java.util.Hashtable;

public class GetGenes {
		
	static boolean seperateFolder = true;
	
	public static void main (String[] args){

		String root 		= "G:/Data/Human/lincRNAs/";
		String outputRoot 	= "G:/Data/Human/lincRNAs/";
	
		File folder = new File(root);
		String[] fileList= folder.list();		
	
		//LincRNA to ensemblID
		MyFile genes = new MyFile("G:/Data/Human/lincRNAs/LincNames to Ensembl.txt",false,false,false,0,0);
		
		Hashtable<String, String>index = new Hashtable<String,String>();
		
		for(int i=0; i<genes.rowNames.length;i++){
			if(genes.rowNames[i]!=null){
				if(seperateFolder){
					System.out.println("genes.rowNames[i] = " + genes.rowNames[i]);
					System.out.println("name = " + genes.str[i][0]);
					// A repeated row name keeps the value of its last row.
					index.put(genes.rowNames[i], genes.str[i][0]);	//row name to the value in the first column
				}else{						//put all files in the same folder
					index.put(genes.rowNames[i], "");
				}
			}
		}
		
		for(int x=0; x<fileList.length; x++){
			String fileName = root + fileList[x];
			// E.g. "ABC-Exon1.txt" gives key "ABC"; a name without "-" is matched whole.
			String[] geneName = fileList[x].split("-");
			
			
			if(index.containsKey(geneName[0])){			
			
				MyFile gene = new MyFile(fileName,false,false,false,0,0);

				String outputFolder = outputRoot;
			
				if(seperateFolder){ //Check if folder already exists, if not create it
					System.out.println("gebeName = " + geneName[0]);
					outputFolder = outputFolder + index.get(geneName[0]) + "/";
					File createFolder = new File(outputFolder);
					if(!createFolder.exists()){
						// mkdir makes one level only, so outputRoot must already exist.
						createFolder.mkdir();
					}
				}
				gene.write(outputFolder + fileList[x]);
			}
			System.out.println(geneName[0]);
		}
		
		
	}
	
	
}
