/*
 * Prints each code in the code-to-name table that has no start position, together with its name,
 * then the number that do have one and both table sizes.
 */
package website;

import java.util.Enumeration;
import java.util.Hashtable;

public class Test {
	public static void main(String[] args) {
		String codeToEnsemblName = "F:/Data/Human/genes_mutualRank/meta/TolmarToEnsembl.txt"; 
		String startPositionsName = "F:/Data/Human/genes_mutualRank/meta/startPositions.txt";
		// readInHashTable returns an empty table if the file cannot be read, which then shows as
		// size 0.
		Hashtable <String, String> names = TopXpvalues.readInHashTable(codeToEnsemblName);
		Hashtable <String, String> startPos = TopXpvalues.readInHashTable(startPositionsName);
		Enumeration <String> keys = names.keys();
		int n = 0;
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (!startPos.containsKey(key)){
				System.out.println("key = "+key+" geneName ="+names.get(key));
			}else {
				n++;
			}
		}
		System.out.println(" n = "+n+" names.length = "+names.size()+" startPos.length = "+startPos.size());
	}
}
