/*
 * Reads a tab-separated table of features to transcripts, then, for each feature, loads up to topX
 * first-column names from each of its transcripts' files in transcriptFolderName. It then counts
 * how many names each pair of those transcripts shares. Features are handled one at a time, and
 * only the overlap table, keyed by the two transcript names joined, lives past each feature's
 * loop. At the end, each pair is written with its shared count and topX beside it.
 */
package solletro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TranscriptCompare {

	static String transcriptFolderName = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/";
	static String transcriptToFeatureFileName = "E:/UserData/04-06-2014/Transcripts/humanEnsemblToTranscript.txt";
	static String topXFileName = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/topX/";
	static String outputfileName = "E:/UserData/04-06-2014/Transcripts/transcriptsFriendsOverlapAll2.txt";
	/**
	 * Cap on the lines taken from each transcript file; it is also written as the second output
	 * column for every pair.
	 */
	static int topX = 5747;

	/**
	 * This method will compare top X list of transcripts and write the number of overlapping genes in friendlist
	 */
	public static void main(String args[]) {
		/*
		 * read the transcript to feature (exon/gene etc) file
		 */
		Hashtable<String, ArrayList<String>> featureTranscripts = new Hashtable<String, ArrayList<String>>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(transcriptToFeatureFileName)));
			String line = null;
			while ((line = reader.readLine()) != null){
				String eles[] = line.split("\t");
				if (eles[0] == null) continue;
				// Lines are grouped by column 0, and each line appends its column 1 transcript to
				// that feature's list.
				ArrayList<String> transcripts = featureTranscripts.get(eles[0]);
				if (transcripts == null) transcripts = new ArrayList<String>();
				transcripts.add(eles[1]);
				featureTranscripts.put(eles[0], transcripts);
			}
			System.out.println("Hashtable Size = "+featureTranscripts.size());
			reader.close();
		} catch (FileNotFoundException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
		
		/*
		 * For each feature (exon/gene etc) check top5 and the transcripts overlap
		 */
		Enumeration<String> geneKeys = featureTranscripts.keys();
		Hashtable<String, Integer> overlap = new Hashtable<String, Integer>();
		int n = 0;
		while(geneKeys.hasMoreElements()){
			// Progress is printed every 100 features, starting with the first (n is 0).
			if (n % 100 == 0){
			System.out.println("File  = "+n+"/"+featureTranscripts.size());
			}
			String geneKey = geneKeys.nextElement();
			ArrayList<String> transcripts = featureTranscripts.get(geneKey);
			Hashtable<String, Hashtable<String, Integer>> transcriptTop5Hash = new Hashtable<String, Hashtable<String, Integer>>();
			for (int t = 0; t < transcripts.size(); t++){
				Hashtable<String, Integer> file = new Hashtable<String, Integer>();
				String transcriptFileName = transcriptFolderName + transcripts.get(t) +".txt";
				File transcriptFile = new File(transcriptFileName);
				// Transcripts with no file are left out of transcriptTop5Hash, so they take part
				// in no pair for this feature.
				if (transcriptFile.exists()){
						try {
							BufferedReader reader = new BufferedReader(new FileReader(new File(transcriptFileName)));
							int counter = 0;
							String line = null;
							// Only the first column is stored, and repeated names collapse into
							// one Hashtable key, so a list can hold fewer than topX names.
							while((line = reader.readLine()) != null && counter < topX){
								String[] eles = line.split("\t");
								if (eles[0] == null) continue;
								file.put(eles[0], 0);
								counter++;
							}
							// If reading throws before this point, the transcript is left out, as
							// if it had no file.
							transcriptTop5Hash.put(transcripts.get(t), file);
							reader.close();
						} catch (FileNotFoundException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
				}
			}
			/*
			 * Now all top5's are available per gene Let's see how much they overlap.
			 */
			Enumeration<String> top5Keys = transcriptTop5Hash.keys();
			// Both joined orders of a pair are recorded, so each unordered pair is compared once;
			// transcripts T1, T2 and T3 give three comparisons, not six. Which order names the
			// pair follows Hashtable enumeration.
			Hashtable<String, Integer> finishedComparisons = new Hashtable<String, Integer>();
			while(top5Keys.hasMoreElements()){
				String top5Key = top5Keys.nextElement();
				Hashtable<String, Integer> top5Hash = transcriptTop5Hash.get(top5Key);
				Enumeration<String> compareToKeys = transcriptTop5Hash.keys();
				while(compareToKeys.hasMoreElements()){
					String compareToKey = compareToKeys.nextElement();
					// A transcript is never compared with itself; names equal when case is ignored
					// are also skipped.
					if(finishedComparisons.containsKey(top5Key+compareToKey) || compareToKey.equalsIgnoreCase(top5Key)) continue;
					Hashtable<String, Integer> compareHash = transcriptTop5Hash.get(compareToKey);
					finishedComparisons.put(top5Key+compareToKey, 0);
					finishedComparisons.put(compareToKey+top5Key, 0);
					Hashtable<String, Integer> combinedHash = new Hashtable<String, Integer>();
					combinedHash.putAll(top5Hash);
					combinedHash.putAll(compareHash);
					// Shared names are counted as |A| + |B| − |A ∪ B|: two lists of 5747 with a
					// union of 10000 share 11494 − 10000 = 1494.
					overlap.put(top5Key+compareToKey, top5Hash.size() + compareHash.size() - combinedHash.size());
				}
			}
			n++;
		}
		
		// One output row per pair key: column 0 holds the shared count and column 1 holds topX.
		MyFile output = new MyFile(overlap.size(), 2);
		Enumeration<String> comparisons = overlap.keys();
		// The loop stops at whichever runs out first, the pair keys or the output rows; row order
		// follows Hashtable enumeration and is not fixed.
		for (int x = 0; comparisons.hasMoreElements() && x < output.rowNames.length; x++){
			String comparison = comparisons.nextElement();
			int number = overlap.get(comparison);
			output.rowNames[x] = comparison;
			output.value[x][0] = number;
			output.value[x][1] = topX;
		}
		output.write(outputfileName);
	}

}
