/*
 * Scores, for each transcript row of an exon table, how strongly its exons rank one another in
 * per-exon correlation files. Rows are sorted so that the transcripts of a gene, named by the text
 * before the first hyphen, are adjacent; a gene change resets the exon set and the file cache. For
 * each exon its file is loaded and sorted by column 0, and the top 5% of rows are checked for the
 * transcript's other exons. Counts, summed correlations and ranks are averaged over the exons
 * found and written one row per transcript.
 */
package solletro;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class TranscriptCoExp {

	/**
	 * When true, the exon set is narrowed to the exons shared by all transcripts of a gene, and
	 * only the gene's last row is scored.
	 */
	static boolean allTranscripts = false;
	
	public static void main(String[] args) {
		Timer timer = new Timer();
		String exonFile = "E:/Analyst/03-08-2013/Homo_sapiens.GRCh37.70TranscriptsExonNumbers.txt";
		String directory = "G:/Data/Human/exonMap/";
		String writeFile = "G:/Data/Human/transcriptExonSolleTro.txt";
		
		MyFile exons = new MyFile(exonFile,false,false,false,0,0);
		
		exons.sortRowNames();
		String prevName = "";
		String nextName = "";
		Hashtable<String, MyFile> geneFiles = new Hashtable<String, MyFile>();
		// Shares the sorted rowNames array with exons, so output row x matches input row x.
		MyFile same = new MyFile(exons.rowNames.length,10);
		same.rowNames = exons.rowNames;
		same.colNames[0] = "StrongestExons";
		same.colNames[1] = "Top5%Exons";
		same.colNames[2] = "TopExonCor";
		same.colNames[3] = "Top5%ExonCor";
		same.colNames[4] = "TotalExons";
		same.colNames[5] = "ExonCor";
		same.colNames[6] = "lowestCor";
		same.colNames[7] = "nTranscripts";
		same.colNames[8] = "avgCor";
		same.colNames[9] = "top5avgCor";
		
		Hashtable<String, Integer> presentExons = new Hashtable<String, Integer>();
		// transcripts of the current gene seen before this row
		double nTranscripts =0;
		
		for(int x=0;x<exons.rowNames.length;x++) {
			System.out.println("x = " + x +"/" + exons.rowNames.length);
			String geneName = exons.rowNames[x].split("-")[0];
			if(x+1<exons.rowNames.length) {
				nextName = exons.rowNames[x+1].split("-")[0];
			}
			// A new gene resets the cached files and the exon set; each transcript row then has its
			// own exons. Cells are read up to the first null, and "exon 3" becomes "Gene-Exon3".
			if(prevName.compareTo(geneName) != 0 ) {
				geneFiles.clear();
				prevName = geneName;
				nTranscripts = 0;
				presentExons.clear();
				for(int e=0;e<exons.str[x].length && exons.str[x][e] != null;e++) {
					String exonFn = geneName + "-" + exons.str[x][e].replace("exon ", "Exon");
					presentExons.put(exonFn, 1);
				}
				if(allTranscripts) {
					if(nextName.compareTo(geneName) == 0) {
						continue;
					}
				}
			} else {
				if (allTranscripts) { 
					
					nTranscripts++;
					Hashtable<String, Integer> tempExons = new Hashtable<String,Integer>();
					for(int e=0;e<exons.str[x].length && exons.str[x][e] != null;e++) {
						String exonFn = geneName + "-" + exons.str[x][e].replace("exon ", "Exon");
						if(presentExons.containsKey(exonFn)) {
							tempExons.put(exonFn, 1);
						}
					}	
					// Keeps only exons present both in this row and in all earlier rows of the
					// gene.
					presentExons = tempExons;
	
					if(nextName.compareTo(geneName) == 0) {
						continue;
					}
				} else {
					nTranscripts++;
					presentExons.clear();
					for(int e=0;e<exons.str[x].length && exons.str[x][e] != null;e++) {
						presentExons.put(geneName + "-" + exons.str[x][e].replace("exon ", "Exon"), 1);
					}
				}
			}
			double n = 0;
			double rank = 0;
			double nTop5 = 0;
			double rankTop5 = 0;
			double nCor = 0;
			double nTop5Cor = 0;
			double totalExons = 0;
			
			Hashtable<String, Integer> transcriptExons = new Hashtable<String, Integer>();
			
			Enumeration<String> eKeys = presentExons.keys();
			while(eKeys.hasMoreElements()) {
				String eKey = eKeys.nextElement();
				String exonFn = eKey.replace("exon ", "Exon");
				System.out.println("exonFN = " +exonFn);
				transcriptExons.put(exonFn,1);
			}
			
			
			eKeys = presentExons.keys();
			while(eKeys.hasMoreElements()) {
				String eKey = eKeys.nextElement();
				String exonFn = eKey.replace("exon ", "Exon");
				// Exon files are cached per gene; a name with no file, with or without a "_"
				// suffix, is skipped and does not add to totalExons.
				if(!geneFiles.containsKey(exonFn)) {
					String fileName = directory+exonFn+".txt";
					
					File file = new File(fileName);
					if(!file.exists()) {
						fileName = directory+exonFn +"_" + ".txt";
						file = new File(fileName);
						if(!file.exists()) {
							System.out.println(fileName);
							continue;
						}
					}
					MyFile geneExon = new MyFile(fileName);
					
					geneExon = geneExon.sortCol(0);
					
					geneFiles.put(exonFn, geneExon);
				}
				MyFile exon = geneFiles.get(exonFn);
				boolean other = false;
				// Scans from rank 1 up to 5% of the rows: with 200 rows, ranks 1 to 9.
				for(int xE=1;xE<exon.rowNames.length*0.05;xE++) {
					String topGene = exon.rowNames[xE].replace("*", "");
					// n, nCor and rank cover only the unbroken leading run of the transcript's
					// exons; the first other name ends the run, while the top-5% counts go on.
					if(!other) {
						if(transcriptExons.containsKey(topGene)) {
							
							n += 1;
							nCor += exon.value[xE][0];
							rank += xE;
						} else {
							other = true;
						}
					}
					if(transcriptExons.containsKey(topGene)) {
						nTop5Cor += exon.value[xE][0];
						rankTop5 += xE;
						nTop5++;
					}
				}
				totalExons += 1.0;
			}
			// Rows with no exon files keep their prior values; columns 8 and 9 are never set here,
			// column 6 holds the average top-5% rank and column 4 is the exon count less one.
			if (totalExons != 0) {
				same.value[x][0] = n/totalExons;
				same.value[x][1] = nTop5/totalExons;
				same.value[x][2] = nCor/totalExons;
				same.value[x][3] = nTop5Cor/totalExons;
				same.value[x][4] = (totalExons-1);
				same.value[x][5] = rank/totalExons;
				same.value[x][6] = rankTop5/totalExons;
				same.value[x][7] = nTranscripts;
			}
		}
		
		same.write(writeFile);
		timer.print();
	}

}
