/*
 * Reads a GFF3 table and writes one line per miRNA primary transcript whose shortened name occurs
 * only once. A first pass counts each name over all rows and a second pass writes the rows whose
 * count is 1, so the full count must exist before any row is written.
 */
package solletro;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public class ShonaReformatGFF {
	
	public static void main (String[] args) {
		
		MyFile gff = new MyFile("E:/Analyst/03-09-2013/Collab/RatGTF/rno.gff3",false, false, false, 0, 0);
		String outputName = "E:/Analyst/03-09-2013/Collab/RatGTF/rnoGFF3Reformatted.txt";
		Hashtable<String, Integer> count = new Hashtable<String,Integer>();
		
		for(int x =0;x<gff.rowNames.length;x++) {
			if(gff.str[x][7] != null) {
				if(gff.str[x][1].contains("miRNA_primary_transcript")) {
					// The name is the text after "Name=" up to the next ";", cut to its first
					// three hyphen parts; a name with fewer than three parts throws
					// ArrayIndexOutOfBoundsException.
					String ele = gff.str[x][7].split("Name=")[1];
					String name = ele.split(";")[0];
					String[] splitName = name.split("-");
					name = splitName[0] + "-" + splitName[1] + "-" + splitName[2] ; 
					if(count.get(name)==null) {
						count.put(name, 1);
					} else {
						count.put(name,count.get(name)+1);
					}
				}
			}
		}
		
		try{
			BufferedWriter outputStream = new BufferedWriter(new FileWriter(outputName));
			for(int x =0;x<gff.rowNames.length;x++) {
				if(gff.str[x][7] != null) {
					if(gff.str[x][1].contains("miRNA_primary_transcript")) {
						String ele = gff.str[x][7].split("Name=")[1];
						String name = ele.split(";")[0];
						String[] splitName = name.split("-");
						name = splitName[0] + "-" + splitName[1] + "-" + splitName[2] ; 
						// Columns are name, row name, start, end and "start-end", from columns 2
						// and 3.
						String line = name + "\t" + gff.rowNames[x] + "\t" + gff.str[x][2] + "\t" + gff.str[x][3] + "\t" + gff.str[x][2] + "-" + gff.str[x][3] + "\n";
						// Names shared by several transcripts after shortening are dropped
						// completely.
						if(count.get(name)<=1) {
							outputStream.write(line);
						}
					}
				}
			}
			outputStream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		
	}
}
