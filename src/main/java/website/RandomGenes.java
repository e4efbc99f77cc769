/*
 * Prints 500 row names from one gene file, each drawn uniformly at random, so repeats can occur.
 */
package website;

import solletro.MyFile;

public class RandomGenes {

	public static void main(String[] args) {
		MyFile geneList = new MyFile("F:/Data/Human/genes_mutualRank/ENSG00000000003.txt");
		for (int counter = 0; counter < 500; counter++){
			int rndNumber = (int) (Math.random() * geneList.rowNames.length);
			System.out.println(geneList.rowNames[rndNumber]);
		}
	}
}
