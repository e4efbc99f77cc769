/*
 * Compares microRNA levels between sample groups with the expression of their target genes.
 * calculate reads a microRNA-to-target table and strips suffixes from the microRNA names. It
 * normalizes both count tables and sums each run of groupSize columns through getAVGs. For every
 * ordered pair of groups in which a microRNA rises by more than minFC, targetExp records each
 * target gene's fold change over the same pair; calculate then summarizes these per target and per
 * microRNA, and can write the tables. main runs it once with writing on, or, when all is set,
 * sweeps the thresholds and uses statsAvg to report the setting with the smallest mean fold
 * change.
 */
package solletro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ShonaMicroRNATargets2 {
		/**
		 * Columns per sample group in getAVGs: group g covers columns g*groupSize to
		 * g*groupSize+groupSize-1, so with 3, columns 3, 4 and 5 form group 1.
		 */
		static int groupSize=3;
		/**
		 * A group whose biggest-to-smallest value ratio exceeds this is marked -1 and left out of
		 * every comparison.
		 */
		static int maxDif=10000000;
		/**
		 * A group pair is compared only when the microRNA level in the second group is more than
		 * minFC times that in the first; the sweep in main reassigns these static thresholds.
		 */
		static int minFC = 2;
		static double minMicroRNAExpression = 0.005;
		/**
		 * targetExp reads this static field directly rather than a parameter, so the sweep must
		 * assign it before each calculate call.
		 */
		static double minGeneExpression = 0.014;
		static boolean write =false;
		static boolean all=false;
	public static void main(String[] args) {
			MyFile targets = new MyFile("E:/researcher/03-11-2013/client/targetsEnsembl_reformatted.txt",false);
			MyFile miRNAs = new MyFile("E:/researcher/03-10-2013/client/known_miRNA_counts.txt");
			MyFile genes = new MyFile("E:/researcher/03-10-2013/client/All_counts_rn5.txt");
			String microRNATargetExpressionFolder = "E:/researcher/03-11-2013/client/targetExpression/";
			if(all==false){
				calculate(groupSize,maxDif, minFC,minMicroRNAExpression,minGeneExpression,true,targets,miRNAs, genes ,microRNATargetExpressionFolder);
			}
			String smallest="";
			// Only settings with an average below 10 are remembered; a NaN average, as statsAvg
			// gives when no microRNA has data, never compares lower, so it is never kept.
			double smallestAvg=10;
			if(all){
				for(int nF=1;nF<5;nF++){
					System.out.println("nF = " + nF);
					minFC = nF;
					for(int nM=1;nM<100;nM+=10){
						System.out.println("nF = " + nF +" nM = "+nM);
						minMicroRNAExpression = nM/100.;
						// nG steps 1, 11, ..., 991, so minGeneExpression goes from 0.01 to 9.91;
						// nM gives 0.01 to 0.91 and nF gives minFC 1 to 4, for 4*10*100 = 4000
						// calls.
						for(int nG=1;nG<1000;nG+=10){
							minGeneExpression = nG/100.;
							// The same MyFile objects are passed each time, and calculate rewrites
							// miRNAs' row names and calls normalize on genes and miRNAs on every
							// call.
							MyFile all = calculate(groupSize,maxDif, minFC,minMicroRNAExpression,minGeneExpression,write,targets,miRNAs, genes ,microRNATargetExpressionFolder);
							double[] stats = statsAvg(all);
							double avg = stats[0];
							double n = stats[1];
							double nDown = stats[2];
							double nTot = stats[3];
							String line = "avg = "+avg+" n = "+n+" nDown = "+nDown+" nTot = "+nTot+" minFC = " + minFC +" microExp = "+minMicroRNAExpression+" minGeneExpression "+minGeneExpression;
							if(n!=0)
								System.out.println(line);
							if(avg<smallestAvg){
								smallest = line;
								smallestAvg = avg;
							}
						}
					}
				}
				System.out.println("");
				System.out.println(smallest);
			}	
	}
	/**
	 * Averages column 0 over rows whose column 0 is nonzero and sums columns 3 and 4 over the same
	 * rows, giving {avg, rowCount, sumCol3, sumCol4}; e.g. column 0 values 0.8, 1.2 and 0 give avg
	 * 1.0 and rowCount 2. With no nonzero row, 0/0 leaves result[0] as NaN.
	 */
	private static double[] statsAvg(MyFile all) {
		double[] result = new double[4];
		int n = 0;
		for(int x=0; x < all.rowNames.length;x++){
			if(all.value[x][0]!=0){
				result[0]+= all.value[x][0];
				result[2]+= all.value[x][3];
				result[3]+= all.value[x][4];
				n++;
			}
		}
		result[1] = n;
		result[0] /= n;
		return result;
	}
	/**
	 * Returns allOutput, one row per microRNA of miRNAs that has targets, in miRNAs row order,
	 * with its fold-change summary; with write set it also writes per-microRNA tables, the summary
	 * and the list of every recorded comparison.
	 */
	private static MyFile calculate(int groupSize,int maxDif, int minFC, double minMicroRNAExpression,double minGeneExpression,boolean write, MyFile targets, MyFile miRNAs,MyFile genes, String microRNATargetExpressionFolder) {
		
		Hashtable<String,Hashtable<String,Integer>> targetHash = new Hashtable<String,Hashtable<String,Integer>>();
		Hashtable<String,Integer> count = new Hashtable<String,Integer>();
		Hashtable<String,Integer> antiCount = new Hashtable<String,Integer>();
		Hashtable<String,Integer> restCount = new Hashtable<String,Integer>();
		
		// Each targets row holds a target in its row name and the microRNA in column 0; a
		// microRNA's targets gather in one table, with repeats collapsing to one key. Only count's
		// keys are read later, as the set of microRNAs with targets.
		for(int x = 0; x < targets.rowNames.length;x++){
			String target = targets.rowNames[x];
			String microRNA = targets.str[x][0];
			Hashtable<String,Integer> targetList = targetHash.get(microRNA);
			if(targetList==null)
				targetList = new Hashtable<String,Integer>();
			targetList.put(target, 0);
			targetHash.put(microRNA, targetList);	
			count.put(microRNA,0);
			antiCount.put(microRNA, 0);
			restCount.put(microRNA, 0);	
		}
		
		for(int x = 0; x<miRNAs.rowNames.length; x++){
			// Lowercases and strips suffixes before the names are looked up in count;
			// "-maturestar" must go before "-mature", since the other order would turn
			// "mir-1-maturestar" into "mir-1star".
			miRNAs.rowNames[x] = miRNAs.rowNames[x].toLowerCase().replace("-maturestar", "").replace("-mature", "").replace("-3p", "").replace("-5p", "");
		}
		genes.normalize();
		miRNAs.normalize();
		
		MyFile genesAvg = getAVGs(genes);
		// getAVGs reuses its input's rowNames array, so miRNAs.rowNames[x] and
		// miRNAsAvg.rowNames[x] name the same microRNA.
		MyFile miRNAsAvg = getAVGs(miRNAs);
		
		Hashtable<String,Integer> genesIndex = genesAvg.makeRowHash();
		int allOutputRow = 0;
		
		// Sized for every microRNA; rows past the last one filled keep null names and zero values.
		MyFile allOutput= new MyFile(miRNAsAvg.rowNames.length,5);
		allOutput.colNames[0] = "avgTargetGenes";
		allOutput.colNames[1] = "avgTargetValidComparisons";
		allOutput.colNames[2] = "%targetUP";
		allOutput.colNames[3] = "%targetDown";
		allOutput.colNames[4] = "nTargets";
		
		ArrayList<String[]> targetsDown = new ArrayList<String[]>();
		
		for(int x = 0; x<miRNAsAvg.rowNames.length; x++){
			if(count.containsKey(miRNAsAvg.rowNames[x])){
					Hashtable<String,Integer> microRNATargets = targetHash.get(miRNAs.rowNames[x]);		
					// One row per target and groups*groups columns, e.g. 16 for 4 groups; a pair
					// with g equal to c has ratio 1 or NaN and never passes a minFC of 1 or more,
					// so pairs use at most 12 and the last column stays free for the per-target
					// average.
					MyFile output = new MyFile(microRNATargets.size(),miRNAsAvg.colNames.length*miRNAsAvg.colNames.length);
					Enumeration<String> keys = microRNATargets.keys();
					int xOut = 0;
					while(keys.hasMoreElements()){
						String key = keys.nextElement();
						output.rowNames[xOut] = key;
						xOut++;
					}
					Hashtable<String,Integer> outputRowIndex = output.makeRowHash();
					int outputCol = 0;
					double[] averages = miRNAsAvg.value[x];
					double[] groupAvgs = new double[13];
					double[] groupAvgsCount = new double[13];
					int teller = 0;
					int teller2 = 0;
					// compare every pair of groups (g, c) in which the microRNA is expressed enough
					for(int g = 0; g<averages.length;g++){
						// -1 marks a group that getAVGs rejected for its spread.
						if(averages[g]!=-1){
							for(int c = 0; c <averages.length; c++){
								// Both groups must be usable and at least one must reach
								// minMicroRNAExpression.
								if(averages[c]!=-1 && (!(averages[c] < minMicroRNAExpression) || !(averages[g] < minMicroRNAExpression))){
									// The lines keyed on "-98" only print diagnostics and fill
									// counters that are printed; they do not change output or
									// allOutput.
									if(miRNAsAvg.rowNames[x].contains("-98") && averages[g] < .005){
										System.out.println("averages[c] = "+averages[c]+"  averages[g] = "+averages[g]);
										teller2++;
									}
									// Ratio of c over g: with g 0.02, c 0.05 and minFC 2, the
									// ratio 2.5 passes and the pair gets the next output column. A
									// zero g with a nonzero c gives Infinity, which passes.
									if(averages[c]/averages[g] > minFC){
										double before=0;
										if(miRNAsAvg.rowNames[x].contains("-98"))
											before = output.value[1][outputCol];
										// targetExp fills column outputCol in place and appends to
										// targetsDown; outputCol advances only for passing pairs,
										// so columns follow pair order, not group numbers.
										output = targetExp(microRNATargets,genesAvg,genesIndex,g,c,output,outputCol,outputRowIndex,miRNAsAvg.rowNames[x],targetsDown);
										if(miRNAsAvg.rowNames[x].contains("-98") &&output.value[1][outputCol]-before != 0){
											groupAvgs[c/3] +=output.value[1][outputCol];
											groupAvgsCount[c/3]++;
											teller++;
										}
										
										outputCol++;
									}
								}
							}
						}
					}
					if(miRNAsAvg.rowNames[x].contains("-98")){
						System.out.println("teller = "+teller);
						System.out.println("teller2 = "+teller2);
						
						for(int xx = 0; xx<groupAvgs.length;xx++){
							System.out.println("xx = "+xx+" avg = "+groupAvgs[xx]/groupAvgsCount[xx]+" n = "+groupAvgsCount[xx]);
						}
					}
					double microRNAn = 0;
					double microRNATot = 0;
					double microRNACompN = 0;
					double microRNACompTot = 0;
					double countsUP = 0;
					double countsDown = 0;
					double countsN = 0;
					
					// A zero entry counts as no comparison, so a fold change of exactly 0 is left
					// out. E.g. entries 0.5, 2 and 0 give n 2, total 2.5, average 1.25, one up and
					// one down; an entry of exactly 1 counts in countsN only.
					for(int xt=0; xt< output.rowNames.length; xt++){
						double n = 0;
						double total = 0;
						for(int y =0;y<output.colNames.length;y++){
							if(output.value[xt][y]!=0){
								// Entries above 100, or NaN, are printed but still counted.
								if(!(output.value[xt][y]<=100)){
									System.out.println("output.value[xt][y] = "+output.value[xt][y]+" x ="+xt+" y = "+y);
								}
								total+=output.value[xt][y];
								n++;
								if(output.value[xt][y]>1)
									countsUP++;
								if(output.value[xt][y]<1)
									countsDown++;
								countsN++;
							}
						}	
						if(n!=0){
							double avg = total/n;
							output.value[xt][output.colNames.length-1] = avg;
							microRNATot+= avg;
							microRNAn++;
							microRNACompTot+=total;
							microRNACompN+=n;	
						}
					}
					
					allOutput.rowNames[allOutputRow] = miRNAsAvg.rowNames[x];
					// Column 0 averages the per-target averages and column 1 pools every
					// comparison: targets averaging 1.25 over 2 comparisons and 0.5 over 1 give
					// 0.875 and 3.0/3 = 1.0. Columns 2 and 3 hold fractions from 0 to 1.
					if(microRNAn!=0){
						allOutput.value[allOutputRow][0] = microRNATot/microRNAn;
						allOutput.value[allOutputRow][1] = microRNACompTot/microRNACompN;
						allOutput.value[allOutputRow][2] = countsUP/countsN;
						allOutput.value[allOutputRow][3] = countsDown/countsN;
						allOutput.value[allOutputRow][4] = countsN;
					}
					// The row advances even when no target had data, leaving that row at zero so
					// statsAvg skips it.
					allOutputRow++;
					if(write){
						// Turns "*" into "_STAR" in the file name.
						output.write(microRNATargetExpressionFolder+ miRNAsAvg.rowNames[x].replace("*", "_STAR")+".txt");
					}
			}
		}	
		if(write){
			allOutput.write(microRNATargetExpressionFolder+"ALLtARGETeXPRESSIOn.txt");
		}
		
		// Row 0 holds the settings; entry i goes to row i + 1.
		MyFile regTargets = new MyFile(targetsDown.size()+1,4,false);
		regTargets.rowNames[0] = "Minumum fold change = "+minFC+" minimum normalized microRNA expression: " + minMicroRNAExpression +" minimum nomralized gene expression: "+minGeneExpression;
		regTargets.firstField = "MicroRNA";
		regTargets.colNames[0] = "Target";
		regTargets.colNames[1] = "Group 1";
		regTargets.colNames[2] = "Group 2";
		regTargets.colNames[3] = "Fold change(target)";
		
		// Each targetsDown entry is {microRNA, gene, group c+1, group g+1, fold change}.
		for(int x =1; x<regTargets.rowNames.length; x++){
			String[] eles = targetsDown.get(x-1);
			regTargets.rowNames[x] = eles[0];
			regTargets.str[x][0] = eles[1];
			regTargets.str[x][1] = eles[2];
			regTargets.str[x][2] = eles[3];
			regTargets.str[x][3] = eles[4];
		}
		if(write){
			regTargets.write(microRNATargetExpressionFolder+"TargetsDownRegulated.txt");
		}
		return allOutput;
	}
	
	
	/**
	 * True only for a single digit 0 to 9, alone or followed by "*": "7" and "7*" match, "10" and
	 * "7a" do not.
	 */
	private static boolean isStemloopName(String name){
		for(int x=0; x<10; x++){
			String stem = Integer.toString(x);
			if(name.compareTo(stem)==0)
				return true;
			stem = stem + "*";
			if(name.compareTo(stem)==0)
				return true;
		}
		return false;
	}
	
	
	
	/**
	 * For one group pair, writes each target gene's fold change, its group c sum over its group g
	 * sum, into column outputCol of output and logs each one in targetsDown, whether above or
	 * below 1. A gene is used only if either group value exceeds the static minGeneExpression and
	 * its group g value is nonzero. Returns the same output it was given.
	 */
	private static MyFile targetExp(Hashtable<String, Integer> microRNATargets,MyFile genesAvg,Hashtable<String, Integer> genesIndex, int g, int c,MyFile output, int outputCol,Hashtable<String,Integer> outputRowIndex, String microRNA,ArrayList<String[]> targetsDown){
		Enumeration<String> keys = microRNATargets.keys();
		double totalFC = 0;
		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			if(key.compareTo("")==0)
				continue;
			// Every non-empty target must be a row of the gene table: get returns null otherwise
			// and unboxing it throws NullPointerException.
			int row = genesIndex.get(key);
			if(genesAvg.value[row][g] > minGeneExpression || genesAvg.value[row][c] > minGeneExpression){
				if(genesAvg.value[row][g]!=0){
					double fc = genesAvg.value[row][c]/genesAvg.value[row][g];
					if(microRNA.contains("-98") && genesAvg.value[row][g]<0.007){
						System.out.println("fold Change "+fc+" genesAvg.value[row][c] = "+genesAvg.value[row][c]+" row = "+row+" rowName = "+key+" c = "+c+" genesAvg.value[row][g] = "+genesAvg.value[row][g]+" g = "+g);
					}
					output.value[outputRowIndex.get(key)][outputCol] = fc;
					String[] targetStrings = new String[5];
					targetStrings[0] = microRNA;
					targetStrings[1] = genesAvg.rowNames[row];
					// Group numbers are stored 1-based, c first.
					targetStrings[2] = Integer.toString(c+1);
					targetStrings[3] = Integer.toString(g+1);
					targetStrings[4] = Double.toString(fc);
					targetsDown.add(targetStrings);
				}
			}
		}	
		return output;
	}
	
	
	// sums each group of groupSize columns; a group whose spread exceeds maxDif is marked -1
	private static MyFile getAVGs(MyFile genes){
		// One output column per group; the input column count must be a multiple of groupSize, as
		// a partial last group would be written past the last output column. E.g. 6 columns with
		// groupSize 3 give 2 columns, the sums of columns 0-2 and 3-5.
		MyFile output = new MyFile(genes.rowNames.length,genes.colNames.length/groupSize);
		// Shares the input's rowNames array rather than copying it.
		output.rowNames = genes.rowNames;
		output.firstField = genes.firstField;
		for(int x = 0; x< genes.rowNames.length; x++){
			double[] averages= new double[genes.rowNames.length/groupSize];
			double average = 0;
			int group = 0;
			double smallest=-1;
			double biggest=0;
			for(int y=0; y<genes.colNames.length;y++){
				// A new group starts at each multiple of groupSize after 0; the finished group is
				// stored and the trackers reset.
				if(y%groupSize==0 && y>0){
					// The spread is the group's biggest value over its smallest. For example,
					// 10,20,30 gives 30/10. The values 5,0,5 give 5/0, which is Infinity, so the
					// group is -1. All zeros give NaN, which fails the test and keeps the sum 0.
					if(biggest/smallest>maxDif){
						output.value[x][group] = -1;
					}
					else{
						output.value[x][group] = average;
					}
					average = 0;
					smallest = -1;
					biggest = 0;
					group++;
				}
				average+= genes.value[x][y];
				// smallest starts at -1 so the first value of each group always sets it.
				if(genes.value[x][y]<smallest||smallest==-1){
					smallest = genes.value[x][y];
				}
				if(genes.value[x][y]>biggest){
					biggest = genes.value[x][y];
				}
			}
			// Stores the last group, which the loop never closes.
			if(biggest/smallest>maxDif){
				output.value[x][group] = -1;
			}
			else{
				output.value[x][group] = average;
			}
			average = 0;
			smallest = -1;
			biggest = 0;
			group++;
		}
		return output;
	}
}
