/*
 * Removes from a run table every row whose name appears in an exclusion list and writes the
 * remaining rows with the same header.
 */
package solletro;

import java.util.Enumeration;
import java.util.Hashtable;

public class Exclude {
	public static void main(String[] args) {
		MyFile exclude=new MyFile("E:/Jdoe/03-08-2013/downloadPubmed/OldLogsBadmapping.txt", false);
		MyFile include=new MyFile("E:/Jdoe/03-08-2013/downloadPubmed/SraRunInfo_RNAseq_10Mspots_CDN_AIllumina.txt", true, true, false, 0,0);
		String outputFileName="E:/Jdoe/03-08-2013/downloadPubmed/SraRunInfo_RNAseq_10Mspots_CDN_smallerThan60%MappingRemoved.txt";
		
		// Rows are keyed by name, so a repeated name keeps only its last row.
		Hashtable<String, String[]> includeHash=new Hashtable<String, String[]>();
		for (int x=0; x<include.rowNames.length; x++){
			includeHash.put(include.rowNames[x], include.str[x]);
		}
		for (int x=0; x<exclude.rowNames.length; x++){
			includeHash.remove(exclude.rowNames[x]);
		}
		MyFile output=new MyFile(includeHash.size(), include.colNames.length, false);
		output.colNames=include.colNames;
		output.firstField=include.firstField;
		// Rows come out in Hashtable key order rather than input order; x fills every slot because
		// the output was sized to the remaining key count.
		Enumeration<String> keys=includeHash.keys();
		int x=0;
		while (keys.hasMoreElements()){
			String key=keys.nextElement();
			output.rowNames[x]=key;
			output.str[x]=includeHash.get(key);
			x++;
		}
		output.write(outputFileName);
	}
}
