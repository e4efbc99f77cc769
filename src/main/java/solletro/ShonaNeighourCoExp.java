/*
 * Counts, for each miRNA column of a co-expression map, how many of its top-ranked features lie
 * near it on the genome, and adds neighbour counts made from genome positions alone. Gene and
 * miRNA positions are read from two tables, grouped by chromosome, and findClose tallies every
 * feature within 10,000 and 100,000 bp of each gene into a Neighbour per gene. Map names are then
 * normalised so they match gene names. For each map column whose name is both a miRNA and a gene,
 * the first topX rows of the column-sorted map are tested with isClose, and one output row is
 * written per such miRNA.
 */
package solletro;

import java.util.Enumeration;
import java.util.Hashtable;

public class ShonaNeighourCoExp {

	/**
	 * Flank, in bp, added to each side of a region for the "close" test; it also keys the
	 * Neighbour counters.
	 */
	static double closeDistance = 10000;
	/**
	 * Wider flank for the "semi-close" test, also used as a counter key.
	 */
	static double semiClose = 100000; 
	/**
	 * Number of leading rows of each sorted map column that are tested; it is written as "total
	 * features Tested" whatever number of them had a known chromosome.
	 */
	static int topX = 27;
	
	public static void main (String[] args) {
		MyFile miRNA = new MyFile("E:/Analyst/03-09-2013/Collab/RatGTF/Rattus_norvegicus.Rnor_5.0.71-coding-miRNA.txt",
				false, false, false, 0,0);
		MyFile genes = new MyFile("E:/Analyst/03-09-2013/Collab/RatGTF/Rattus_norvegicus.Rnor_5.0.71-coding.txt",
				false, false, false, 0,0);
		MyFile map = new MyFile("E:/Analyst/03-09-2013/Collab/SolleTroMap/CollabMapSeparateNormalization2.txt");
	
		String output= "E:/Analyst/03-09-2013/Collab/RatGTF/miRNAcoExpression0_1PercentGenes.txt";
		// Chromosome (column 0 of the gene table) to gene name to {start, end}.
		Hashtable<String, Hashtable<String, double[]>> genome = new Hashtable<String, Hashtable<String, double[]>>();
		Hashtable<String, double[]> genesHash = new Hashtable<String, double[]>();
		// Gene name to chromosome; a map name missing here is skipped both as a miRNA and as a
		// feature.
		Hashtable<String, String> genesChromHash = new Hashtable<String, String>();
		Hashtable<String, double[]> miRNAHash = new Hashtable<String, double[]>();
		
		// Positions are read as start (column 2) and end (column 3). Names are stored as read.
		for(int x=0;x<miRNA.rowNames.length;x++) {
			String name = miRNA.rowNames[x];
			double[] pos = new double[2];
			pos[0] = Double.parseDouble(miRNA.str[x][2]);
			pos[1] = Double.parseDouble(miRNA.str[x][3]);
			miRNAHash.put(name,pos);
		}
		
		for(int x=0;x<genes.rowNames.length;x++) {
			// A name of more than three hyphenated parts is cut to its first three, so "a-b-c-d"
			// becomes "a-b-c".
			if(genes.rowNames[x].split("-").length > 3) {
				String[] splitName = genes.rowNames[x].split("-");
				genes.rowNames[x] = splitName[0] + "-" + splitName[1] + "-" + splitName[2]; 
			}
			String chr = genes.str[x][0];
			String name = genes.rowNames[x];
			double[] pos = new double[2];
			pos[0] = Double.parseDouble(genes.str[x][2]);
			pos[1] = Double.parseDouble(genes.str[x][3]);
			
			// Only chromosome tables are built from the gene table, so findClose compares genes
			// only with genes of the same chromosome.
			Hashtable<String,double[]> chromHash = genome.get(chr);
			if (chromHash == null) {
				chromHash = new Hashtable<String,double[]>();
			}
			chromHash.put(name,pos);
			genesChromHash.put(name, chr);			
			genesHash.put(name,pos);
			genome.put(chr,chromHash);
		}
		Hashtable<String, Neighbour> neighbourHash = new Hashtable<String, Neighbour>();
		
		Enumeration<String> chrKeys = genome.keys();
		System.out.println("genomeSize = " + genome.size());
		while(chrKeys.hasMoreElements()) {
			String chrKey = chrKeys.nextElement();
			Hashtable<String,double[]> chrom = genome.get(chrKey);
			
			Enumeration<String> genesKeys = chrom.keys();
			while(genesKeys.hasMoreElements()) {
				String genesKey = genesKeys.nextElement();
				double[] reg = chrom.get(genesKey);
				// Both calls fill the same Neighbour, under separate distance keys.
				findClose(neighbourHash, miRNAHash, genesKey, reg, chrom, closeDistance);
				findClose(neighbourHash, miRNAHash, genesKey, reg, chrom, semiClose);
			}
		}
		
		// Sized to twice the miRNA count; only the first outputX rows are filled below.
		MyFile outputFile = new MyFile(miRNAHash.size()*2,12);
		outputFile.colNames[0] = "Within features 10.000 bp";	
		outputFile.colNames[1] = "Within features 100.000 bp";
		outputFile.colNames[2] = "features Same chromosome";
		outputFile.colNames[3] = "total features Tested";
		outputFile.colNames[4] = "miRNAs Within 10.000 bp";
		outputFile.colNames[5] = "miRNAs Within 100.000 bp";
		outputFile.colNames[6] = "miRNAs Same chromosome";
		outputFile.colNames[7] = "miRNAs Tested";
		outputFile.colNames[8] = "Features close";
		outputFile.colNames[9] = "Features semi-close";
		outputFile.colNames[10] = "miRNAs close";
		outputFile.colNames[11] = "miRNAs semi-close";
		
		// Names are lowercased and "*" is dropped from the third part, so "Rno-miR-21*" becomes
		// "rno-mir-21". Names with fewer than two hyphens stay as they are.
		for(int y=0;y<map.colNames.length;y++) {
			if(map.colNames[y].split("-").length > 2) {
				String[] splitName = map.colNames[y].toLowerCase().split("-");
				map.colNames[y] = splitName[0] + "-" + splitName[1] + "-" + splitName[2].replace("*", "") ; 
			}
		}
		for(int y=0;y<map.rowNames.length;y++) {
			if(map.rowNames[y].split("-").length > 2) {
				String[] splitName = map.rowNames[y].toLowerCase().split("-");
				map.rowNames[y] = splitName[0] + "-" + splitName[1] + "-" + splitName[2].replace("*", "") ; 
			}
		}
		
		// Next free output row; it advances only for miRNAs that pass both lookups below.
		int outputX = 0;
		for(int y=0;y<map.colNames.length;y++) {

			String name = map.colNames[y];
			if (miRNAHash.containsKey(name)) {
			
				// The miRNA name is looked up in the gene chromosome table, so a miRNA absent from
				// the gene table gets no output row.
				String oriChr = genesChromHash.get(name);
				if(oriChr != null) {
					double[] oriReg = miRNAHash.get(name);
					// The map rows reordered by column y; its first topX row names are the
					// features tested.
					MyFile col = map.sortCol(y);
					
					int nClose = 0;
					int nSemiClose = 0;
					int sameChrom = 0;
					int miRNAnClose = 0;
					int miRNAnSemiClose= 0;
					int miRNAsameChrom = 0;
					int nMiRNA = 0;
					
					for(int x=0;x<topX;x++) {
						String chr = genesChromHash.get(col.rowNames[x]); 
						if(chr != null) {
							double[] region = genesHash.get(col.rowNames[x]);
							// Distance is only tested on the miRNA's own chromosome; features
							// elsewhere count only towards nMiRNA.
							if(chr.compareTo(oriChr)==0) {
								boolean close = isClose(oriReg,region,closeDistance);
								if (close) {									
									nClose++;
									if(miRNAHash.containsKey(col.rowNames[x])) {
										miRNAnClose++;
									}
								}
								close = isClose(oriReg,region,semiClose);
								if (close) {									
									nSemiClose++;
									if(miRNAHash.containsKey(col.rowNames[x])) {
										miRNAnSemiClose++;
									}
								}
								sameChrom++;	
								// A feature that is itself a miRNA adds to the miRNA counters as
								// well as the feature counters.
								if(miRNAHash.containsKey(col.rowNames[x])) {
									miRNAsameChrom++;
								}
							}
							if(miRNAHash.containsKey(col.rowNames[x])) {
								nMiRNA++;
							}
						}
					}
					
					outputFile.rowNames[outputX] = name;
					outputFile.value[outputX][0] = nClose;
					outputFile.value[outputX][1] = nSemiClose;
					outputFile.value[outputX][2] = sameChrom;
					outputFile.value[outputX][3] = topX;
					outputFile.value[outputX][4] = miRNAnClose;
					outputFile.value[outputX][5] = miRNAnSemiClose;
					outputFile.value[outputX][6] = miRNAsameChrom;
					outputFile.value[outputX][7] = nMiRNA;
					
					Neighbour neighbour = neighbourHash.get(name);
					if(neighbour != null) {
						int nFeaturesClose = 0;
						// A distance with no count in the Neighbour reads as 0; if the miRNA has
						// no Neighbour at all, columns 8 to 11 are left unset.
						if(neighbour.counter.get(closeDistance) != null) {
							nFeaturesClose = neighbour.counter.get(closeDistance);	
						}
						outputFile.value[outputX][8] = nFeaturesClose;
						
						int nFeaturesSemiClose = 0;
						if(neighbour.counter.get(semiClose) != null) {
							nFeaturesSemiClose = neighbour.counter.get(semiClose);	
						}
						outputFile.value[outputX][9] =nFeaturesSemiClose;
						
						int nMicroRNAClose = 0;
						if(neighbour.microRNAcounter.get(closeDistance) != null) {
							nMicroRNAClose = neighbour.microRNAcounter.get(closeDistance);	
						}
						outputFile.value[outputX][10] = nMicroRNAClose;
						
						int nMicroRNASemiClose = 0;
						if(neighbour.microRNAcounter.get(semiClose) != null) {
							nMicroRNASemiClose = neighbour.microRNAcounter.get(semiClose);	
						}
						outputFile.value[outputX][11] = nMicroRNASemiClose;
					}
				
					outputX++;
				}
			}
		}
		
		outputFile.write(output);
	}
	
	/**
	 * Compares one gene region with every region of its chromosome and adds 1 per hit under the
	 * given distance, plus 1 more in the miRNA counter when the hit is a miRNA. The gene overlaps
	 * its own region, so it is counted among its own neighbours. The Neighbour is fetched or
	 * created and put back, so repeated calls accumulate.
	 */
	private static void findClose(Hashtable<String, Neighbour> neighbourHash, Hashtable<String, double[]> miRNAHash,
			String gene, double[] reg, Hashtable<String, double[]> chrom, double distance) {

		Neighbour neighbour = neighbourHash.get(gene);
		if (neighbour == null) {
			neighbour = new Neighbour();
		}
		Enumeration<String> keys = chrom.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();
			double[] geneReg = chrom.get(key);
			if(isClose(reg,geneReg,distance)) {
				if(miRNAHash.containsKey(key)) {
					neighbour.add1(distance,true);
				}
				neighbour.add1(distance,false);
			}
		}
		neighbourHash.put(gene, neighbour);
		
	}

	/**
	 * True when region overlaps oriReg widened by distance on both sides, with strict bounds.
	 * Example: oriReg {1000, 2000}, distance 10000: a region starting at 11999 is close, one
	 * starting at 12000 is not; on the left its end must exceed -9000.
	 */
	private static boolean isClose(double[] oriReg, double[] region, double distance) {
		double oriStart = oriReg[0];
		double oriEnd = oriReg[1];
		double start =  region[0];
		double end = region[1];
		if(start < oriEnd+distance && end > oriStart-distance) {
			return true;
		}
		return false;
	}

}
