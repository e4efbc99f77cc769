/*
 * Loads the biotype file and counts how often each non-null value in string column 0 occurs,
 * matching values exactly. It then prints each count beside its category, in Hashtable enumeration
 * order.
 */
package solletro;

import java.util.Enumeration;
import java.util.Hashtable;

public class countRNAcategories {

	public static void main(String args[]) {
		String fileName = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/meta/EnsemblToBiotype.txt";
		MyFile file = new MyFile(fileName, false);
		System.out.println(file.rowNames.length);
		Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
		String categories[] = new String[7];
		categories[0] = "protein_coding";
		categories[1] = "lincRNA";
		categories[2] = "miRNA";
		categories[3] = "snoRNA";
		categories[4] = "antisense";
		categories[5] = "snRNA";
		categories[6] = "pseudogene";
		for (int x = 0; x < file.rowNames.length; x++){
			String category = file.str[x][0];
			if (category != null){
				// A category's first sighting counts as 1; later ones add 1 to the stored count.
				int number = 1;
				if (counts.containsKey(category)){
					number = counts.get(category);
					number++;
				}
				counts.put(category, number);
			}
		}
		Enumeration<String> keys = counts.keys();
		while(keys.hasMoreElements()){
			String category = keys.nextElement();
			Integer count = counts.get(category);
			System.out.println(count+"\t"+category);
		}
	}

	/**
	 * Adds one to every listed category that occurs as a substring of category, so
	 * "polymorphic_pseudogene" counts under "pseudogene".
	 */
	private static void checkCategories(String[] categories, String category,
			Hashtable<String, Integer> counts) {
		for (int c = 0; c < categories.length; c++){
			if (category.contains(categories[c])){
				if (!counts.containsKey(categories[c])){
					counts.put(categories[c], 1);
				}
				else {
				int number = counts.get(categories[c])+1;
				counts.put(categories[c], number);
				}
			}
		}
	}

}
