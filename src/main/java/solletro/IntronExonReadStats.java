/*
 * Walks the count files of one folder; per file it sums per-gene read columns and counts genes
 * passing fixed thresholds, and once a short separator line appears it reads the rest as a summary
 * whose figures go straight into the fragment and read-total lists. A file whose gene lines never
 * list more than one exon entry is only tallied, one with more intronic than exonic reads or under
 * 1,000,000 reads in its four main sums is only printed, and the rest are appended to the
 * per-sample lists. main then averages the first 2120 stored samples and prints the means.
 */
package solletro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class IntronExonReadStats {

	
	/**
	 * From here to postGeneAmbiNumber, the lists, plus the counts-per and intronMostly lists, grow
	 * only for kept samples, so index g names the same sample in each.
	 */
	static ArrayList<Double> geneExon = new ArrayList<Double>();
	static ArrayList<Double> geneIntron = new ArrayList<Double>();
	static ArrayList<Double> geneExonAmbi = new ArrayList<Double>();
	static ArrayList<Double> geneIntronAmbi = new ArrayList<Double>();
	static ArrayList<Double> ambiOnly = new ArrayList<Double>();
	static ArrayList<Double> ambiMostly = new ArrayList<Double>();
	static ArrayList<Double> genesExpressed = new ArrayList<Double>();
	
	static ArrayList<Double> preGene = new ArrayList<Double>();
	static ArrayList<Double> postGene = new ArrayList<Double>();
	static ArrayList<Double> preGeneAmbi = new ArrayList<Double>();
	static ArrayList<Double> preGeneAmbiNumber = new ArrayList<Double>();
	static ArrayList<Double> postGeneAmbi = new ArrayList<Double>();
	static ArrayList<Double> postGeneAmbiNumber = new ArrayList<Double>();
	
	static ArrayList<Double> countsPerExonAmbi = new ArrayList<Double>();
	static ArrayList<Double> countsPerIntronAmbi = new ArrayList<Double>();
	static ArrayList<Double> intronMostly = new ArrayList<Double>();
	/**
	 * Filled in the same kept-sample branch as the lists above; a sample whose summary gave no
	 * usable On average value stores NaN.
	 */
	static ArrayList<Double> avgExonsExpressed = new ArrayList<Double>();
			
	/**
	 * These seven lists are appended while each summary line is parsed, before the sample is
	 * judged, so they include dropped samples and their indices need not match g.
	 */
	static ArrayList<Double> fragmentLength = new ArrayList<Double>();
	static ArrayList<Double> fragmentSTDev = new ArrayList<Double>();
	static ArrayList<Double> totalReads = new ArrayList<Double>();
	
	static ArrayList<Double> uniqueMapsToExon = new ArrayList<Double>();
	static ArrayList<Double> ambiguousMapToExon = new ArrayList<Double>();
	static ArrayList<Double> uniqueMapsToIntron = new ArrayList<Double>();
	static ArrayList<Double> ambiguousMapToIntron = new ArrayList<Double>();
	
	
	
	static int fails = 0;
	/**
	 * Grows once per gene line with fewer than 14 columns and once per exon entry without a comma,
	 * so one file can add several.
	 */
	static int filesWithFails = 0;
	static int filesWithoutFails = 0;
	
	/**
	 * Counts one-exon samples; multiExonCount counts only kept samples, so dropped multi-exon
	 * samples are in neither.
	 */
	static int oneExonOnlyCount = 0;
	static int multiExonCount = 0;
	
	/**
	 * Sum over kept samples of genes with over 1000 intronic reads and over ten times their unique
	 * exonic reads.
	 */
	static int intron1000 = 0;
	static int intron1000Counter = 0;
	
    public static void main(String[] args) {

		String folderName = "F:/CountsApril2014/";

		File folder = new File(folderName);
		String[] files= folder.list();
		
		
		
		// Summed over every read file, kept or not: column 12 of each special gene line, and how
		// many such lines were seen.
		double specialPostGenes = 0;
		double specialPostGenesCounter = 0;
		
		for(int f=0; f< files.length; f++){ //Loop through all files
			String fileName = folderName + files[f];
				
		// Files with "transcript", "Simple" or "TheFileYouWant" in the name are not read.
		if(!fileName.contains("transcript") & !fileName.contains("Simple") & !fileName.contains("TheFileYouWant")){
				if(f%20==0){
					System.out.println("File: "+f+"/"+files.length);
				}
				
				Double geneExonS = 0.0;
				Double geneIntronS = 0.0;
				Double geneExonAmbiS = 0.0;
				Double geneIntronAmbiS = 0.0;
				Double ambiOnlyS = 0.0;
				Double ambiMostlyS = 0.0;
				
				Double preGeneS= 0.0;
				Double postGeneS = 0.0;
				Double preGeneAmbiS = 0.0;
				Double preGeneAmbiNumberS = 0.0;
				Double postGeneAmbiS = 0.0;
				Double postGeneAmbiNumberS = 0.0;
				
				Double countsPerExonAmbiS = 0.0;
				Double countsPerIntronAmbiS = 0.0;
				Double intronMostlyS = 0.0;
				// Cleared as soon as any gene line's column 14 splits into more than one
				// space-separated token.
				boolean oneExonOnly = true;
				
				double genesExpressedS = 0.0;
				// NaN remains when the file has no On average line or its value contains ï.
				Double avgExonsExpressedS = Double.NaN;
				int intron1000S = 0;
				
				
				try {
					
					BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
					String line = null;
					
					boolean fail = false;
					
					boolean last = false;
					while( (line=reader.readLine()) != null ) { 		
					
						// FastSeq's header line is no gene
						if (line.startsWith("Gene name\t")){
							continue;
						}
						// Any line under three characters, e.g. an empty line, switches to summary
						// parsing for the rest of this file.
						if (line.length() < 3 ){ //Treshold for start of summary box
							last = true;
						}					
						
						if(last==true){ //Read out stats (Last box)
							
							System.out.println(line);
							String[] eles = null;
							
							if(line.contains("On average:")){
								eles = line.split("\t");
								if(!eles[1].contains("ï")){
									avgExonsExpressedS = Double.parseDouble(eles[1]);
								}
								
							}
							if(line.contains("Avg fragment length:")){
								eles = line.split("\t");
								// Column 1 goes to fragmentLength and column 3 to fragmentSTDev,
								// added or skipped together so the two stay the same length.
								if(!eles[1].contains("ï")){
									fragmentLength.add(Double.parseDouble(eles[1]));
									fragmentSTDev.add(Double.parseDouble(eles[3]));
								}
							}
							// Each of these figures comes from tab column 1 and is appended at
							// once, whatever later happens to the sample.
							if(line.contains("Total number of reads")){
								eles = line.split("\t");
								totalReads.add(Double.parseDouble(eles[1]));
							}
							
							if(line.contains("Number of reads uniquely mapping to exons of genes")){
								eles = line.split("\t");
								uniqueMapsToExon.add(Double.parseDouble(eles[1]));
							}
							
							if(line.contains("Number of reads ambiguously mapping to exons of genes")){
								eles = line.split("\t");
								ambiguousMapToExon.add(Double.parseDouble(eles[1]));								
							}
							if(line.contains("Number of reads uniquely mapping to introns of genes")){
								eles = line.split("\t");
								uniqueMapsToIntron.add(Double.parseDouble(eles[1]));
							}
							if(line.contains("Number of reads ambiguously mapping to introns of genes")){
								eles = line.split("\t");
								ambiguousMapToIntron.add(Double.parseDouble(eles[1]));
							}
						}else{ //Read out gene counts												
			
							String[] eles = line.split("\t");
							
							// Lines of the two listed identifiers only feed the special post-gene
							// total and are left out of all per-sample sums and counts.
							if(line.contains("ENSG00000256642") || line.contains("ENSG00000264063") ){ //Speciality gene, only its post gene counts are kept
								
								specialPostGenes = specialPostGenes + Double.parseDouble(eles[12]);
								specialPostGenesCounter++;
								
								
							} else { //Normal gene
				
								// Columns 1 to 4 are parsed in order into the unique-exon,
								// ambiguous-exon, unique-intron and ambiguous-intron counts.
								double geneExonT = Double.parseDouble(eles[1]);
								double geneExonAmbiT = Double.parseDouble(eles[2]);
								double geneIntronT = Double.parseDouble(eles[3]);
								double geneIntronAmbiT = Double.parseDouble(eles[4]);
								
								geneExonS = geneExonS + geneExonT;							
								geneIntronS = geneIntronS + geneIntronT;
								geneExonAmbiS = geneExonAmbiS + geneExonAmbiT;
								geneIntronAmbiS = geneIntronAmbiS + geneIntronAmbiT;
								
								if(geneExonT > 10){ //how many genes are highly expressed (not including ambiguous)
									genesExpressedS++;
								}
								
								// A gene with 0 unique and 10 ambiguous exon reads counts here and
								// in ambiMostly too, since 10 > 10 × 0 and 10 ≥ 10.
								if(geneExonT==0 && geneExonAmbiT>=10){	//number of genes where all exon reads are ambiguous
									ambiOnlyS++;
								}
								
								// E.g. 2 unique and 25 ambiguous counts (25 > 20 and 25 ≥ 10); 2
								// unique and 20 ambiguous does not.
								if(geneExonAmbiT > 10* geneExonT & geneExonAmbiT>=10){
									ambiMostlyS++;
								}
								
								// E.g. 50 exonic and 501 intronic reads count, 500 do not; with
								// zero exonic reads any positive intronic count qualifies.
								if(geneIntronT > 10 * geneExonT){
									intronMostlyS++;
									
									if(geneIntronT>1000){
										intron1000S++;
									}
									
								}
								
								preGeneS = preGeneS + Double.parseDouble(eles[10]);							
								postGeneS = postGeneS + Double.parseDouble(eles[12]);
								// Column 11 is a pair like (7,2): split on the comma with brackets
								// removed, it adds 7 here and 2 to preGeneAmbiNumberS.
								preGeneAmbiS = preGeneAmbiS + Double.parseDouble(eles[11].split(",")[0].replace("(", ""));	
								preGeneAmbiNumberS = preGeneAmbiNumberS + Double.parseDouble(eles[11].split(",")[1].replace(")", ""));
								
								// Pre-gene counts are already added; only column 13 and later are
								// skipped.
								if(eles.length < 14){	//The line is missing the post gene info --> broken
									filesWithFails++;
								}else{
									postGeneAmbiS = postGeneAmbiS + Double.parseDouble(eles[13].split(",")[0].replace("(", ""));	
									postGeneAmbiNumberS = postGeneAmbiNumberS + Double.parseDouble(eles[13].split(",")[1].replace(")", ""));
									
									if(eles.length > 14){
										// Token 0 is never parsed; later tokens are used only when
										// token 1 is longer than three characters.
										String[] exonEles = eles[14].split(" ");
										
										if(exonEles.length > 1 && exonEles[1].length()>3){
											for(int e = 1; e < exonEles.length;e++){
												// For an entry x(6,3), the text between ( and the
												// comma gives 6, the text between comma and ) gives
												// 3, adding 6/3 = 2.
												double nAmbiCounts = Double.parseDouble(exonEles[e].split(",")[0].split("\\(")[1]);
												
												if(exonEles[e].split(",").length <= 1){
													System.out.println("error: The following cell only has 1 element after splitting on , :" + exonEles[e]);
													filesWithFails++;
													
												}else{
													double nFeatures  = Double.parseDouble(exonEles[e].split(",")[1].split("\\)")[0]);
													
													if(nFeatures != 0){
														countsPerExonAmbiS = countsPerExonAmbiS + (nAmbiCounts / nFeatures);	//Count how many times it maps ambigiouly over how many exons
													}
												}
											}
										}
										// Set whenever a second token exists, even if the length
										// test above skipped the entries.
										if(exonEles.length > 1){
											oneExonOnly = false;
										}
	
										if(eles.length > 15){				
											
											String[] intronEles = eles[15].split(" ");
											
											if(intronEles.length > 1 && intronEles[1].length()>3){
												for(int e = 1; e < intronEles.length;e++){
													double nAmbiCounts = Double.parseDouble(intronEles[e].split(",")[0].split("\\(")[1]);
													double nFeatures  = Double.parseDouble(intronEles[e].split(",")[1].split("\\)")[0]);
													
													if(nFeatures != 0){
														countsPerIntronAmbiS = countsPerIntronAmbiS + (nAmbiCounts / nFeatures);	//Count how many times it maps ambigiouly over how many introns
													}
												}
											}
										}
									}
								}
							}
						}					
					}
					reader.close();
					if(fail == true){
						filesWithFails++;
					}else{
						filesWithoutFails++;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached even after an IOException, so a partly read file is judged on the sums
				// gathered before the error.
				if(oneExonOnly){
					oneExonOnlyCount++;
					System.out.println("OneExonOnly = " + fileName + " oneExonOnlyCount = " + oneExonOnlyCount + "/" + (multiExonCount+oneExonOnlyCount));
				}else{
					// E.g. exon 600,000, intron 200,000 and ambiguous 100,000 each total
					// 1,000,000, not below the limit, with intron ≤ exon, so the sample is kept.
					if(geneIntronS> geneExonS || (geneExonS + geneIntronS + geneExonAmbiS + geneIntronAmbiS < 1000000)){
						System.out.println("geneIntronT = " + geneExonS + " geneExonT = " + geneIntronS + " SUM = " + (geneExonS + geneIntronS + geneExonAmbiS + geneIntronAmbiS));
						
					}else{				
						geneExon.add(geneExonS);
						geneIntron.add(geneIntronS);
						geneExonAmbi.add(geneExonAmbiS);
						geneIntronAmbi.add(geneIntronAmbiS);				
						
						preGene.add(preGeneS);
						postGene.add(postGeneS);
						preGeneAmbi.add(preGeneAmbiS);
						preGeneAmbiNumber.add(preGeneAmbiNumberS);
						postGeneAmbi.add(postGeneAmbiS);
						postGeneAmbiNumber.add(postGeneAmbiNumberS);
						intronMostly.add(intronMostlyS);
	
						countsPerExonAmbi.add(countsPerExonAmbiS);
						countsPerIntronAmbi.add(countsPerIntronAmbiS);	
						
						ambiOnly.add(ambiOnlyS);
						ambiMostly.add(ambiMostlyS);
						
						genesExpressed.add(genesExpressedS);				
						avgExonsExpressed.add(avgExonsExpressedS);
						intron1000 += intron1000S;
						
						multiExonCount++;
					}
				}
			}
		}
	
							
		double intronVSexonExp = 0.0;
		double samples = 0.0;
		
		double ambiOnlyS = 0.0;
		double ambiMostlyS =0.0;
		
		double preGeneS = 0.0;
		double postGeneS= 0.0;
		double intronMostlyS = 0.0;
		
		double genesExpressedAvg = 0.0;
		
		
		
		System.out.println("/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////");
		double exonTotal = 0;
	
		// Only the first 2120 kept samples are used; for an index past the list end the first get
		// throws, the catch prints it, and nothing is summed, so samples counts only existing
		// indices.
		for(int g=0; g<2120;g++){
		
	try {

		System.out.println("geneExon = " + geneExon.get(g)
				+ " geneIntron = " + geneIntron.get(g)
				+ " geneExonAmbi = " + geneExonAmbi.get(g)
				+ " geneIntronAmbi = " + geneIntronAmbi.get(g)
				+ " preGene = " + preGene.get(g)
				+ " postGene = " + postGene.get(g)
				+ " preGeneAmbi = " + preGeneAmbi.get(g)
				+ " preGeneAmbiNumber = " + preGeneAmbiNumber.get(g)
				+ " postGeneAmbi = " + postGeneAmbi.get(g)
				+ " postGeneAmbiNumber = " + postGeneAmbiNumber.get(g)
				
				+ " countsPerExon " + geneExon.get(g)
				+ " countsPerIntron " + geneIntron.get(g)
				+ " countsPerIntronAmbi " + countsPerIntronAmbi.get(g)
				+ " countsPerExonAmbi = " + countsPerExonAmbi.get(g)
				
				+ " average exons mapped = " + avgExonsExpressed.get(g)
				+ " genesExpressed = " + genesExpressed.get(g)
		
		);
		
		// Kept samples have intron sums no larger than exon sums, so with a positive exon sum the
		// ratio is at most 1; two zero sums give NaN and make the mean NaN.
		double intronVSexonRatio = geneIntron.get(g) / geneExon.get(g);
		intronVSexonExp= intronVSexonExp + intronVSexonRatio;
		samples++;
		System.out.println("intronVSexonRatio = " + intronVSexonRatio + " " + geneIntron.get(g) + " " + geneExon.get(g));
		
		
		double ambi = ambiOnly.get(g);
		ambiOnlyS = ambiOnlyS + ambi;	
		System.out.println("Number of genes to which reads only map ambiguously (exons) = " + ambi);
		
		double ambiM = ambiMostly.get(g);
		ambiMostlyS = ambiMostlyS+ambiM;
		System.out.println("Number of genes to which reads mostly(10* more & minimum 10) map ambiguously (exons) = " + ambiM);

	
		double pre = preGene.get(g);
		preGeneS = preGeneS + pre;
		System.out.println("Number of reads that map before the gene = " + pre);
		
		double post = postGene.get(g);
		postGeneS = postGeneS + post;
		System.out.println("Number of reads that map after the gene = " + post);

		double intronM = intronMostly.get(g);
		intronMostlyS = intronMostlyS + intronM;

		// Pooled exon total, so the VSexon lines below are ratios of pooled sums, not means of
		// per-sample ratios.
		exonTotal = exonTotal + geneExon.get(g);

		genesExpressedAvg = genesExpressedAvg + genesExpressed.get(g);
		
	} catch (Exception e){
		System.out.println("Error: " + e);
	}
}
		
		for(int g=0; g<genesExpressed.size();g++){
			System.out.println(genesExpressed.get(g));
		}
		
		System.out.println();
		System.out.println("samplesCounted = " + samples);
		// With no summed samples these divisions yield NaN rather than an error.
		System.out.println("ambiOnly = " + ambiOnlyS / samples);
		System.out.println("intronVSexonRatio = " + (intronVSexonExp /samples));
		System.out.println("preGene = " +(preGeneS / samples));	
		System.out.println("postGene = " +(postGeneS / samples));	
		
		System.out.println("preGeneVSexon = " +(preGeneS / exonTotal));	
		System.out.println("postGeneVSexon = " +(postGeneS / exonTotal));	
		
		System.out.println("ambiOnlyS = " + (ambiOnlyS / samples));
		
		
		System.out.println("intronMostyS = " + (intronMostlyS / samples) + " (Number of genes to which at least 10 fold more reads map to the intron then the exon region");
		System.out.println();
				
		System.out.println("Speciality Genes post region counts (ENSG00000256642 ENSG00000264063) = " + (specialPostGenes / specialPostGenesCounter) * 2);		
		// intron1000 counts genes of the kept samples only.
		System.out.println("introns with 10 fold higher intronic expression and more then 1000 = " + (intron1000 / samples));
		System.out.println("ambiMostlyS, exons with 10 fold higher ambiguous expression and more then 10 = "+ (ambiMostlyS / samples));
		System.out.println();

		System.out.println("genesExpressedAvg = " + (genesExpressedAvg /samples));
		
		System.out.println("fails = " + fails + " files with fails = " + filesWithFails + " files withOutFails = " + filesWithoutFails);
	}
}
