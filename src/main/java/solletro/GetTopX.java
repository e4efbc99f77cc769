/*
 * Sorts an exon table on its first column, then counts how many rows each gene has from row 1 on,
 * taking the gene as the row name before its first "-", until 3000 distinct genes are seen; those
 * gene names are then printed in Hashtable order.
 */
package solletro;

import java.util.Enumeration;
import java.util.Hashtable;

public class GetTopX {

	public static void main(String[] args){

		MyFile file = new MyFile("G:/Data/Human/miRNA/ENSG00000266706-Exon0.txt");	
		
		
		Hashtable<String, Integer> topX = new Hashtable<String, Integer> ();
		
		
		int x = 1;
		double cutoff = 0.4;
					
		//Sort on the first column
		file = file.sortCol(0, true);
		
		System.out.println(file.value[0][0]);
		System.out.println(file.value[1][0]);
		System.out.println(file.value[2][0]);

		while(topX.size() <3000){
			String exon = file.rowNames[x];
			String gene = exon.split("-")[0];
			
			if(topX.get(gene)==null){
				topX.put(gene, 1);
			}else{
				topX.put(gene, topX.get(gene)+1);
			}
			x++;					
		}
		System.out.println("number of genes with correlation > " + cutoff + " = " + x);
		
		Enumeration<String> keys = topX.keys();
	    int max = 3000;
		int n = 0;
		while(keys.hasMoreElements() && n < max){
			String key = keys.nextElement();		
			System.out.println(key);
		    n++;	
		}
	}
}
