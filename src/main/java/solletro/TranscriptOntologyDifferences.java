package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps transcripts whose ontology descriptions are disjoint from at least one sibling transcript
 * of the same gene, then filters the input and pair files down to them.
 */
public class TranscriptOntologyDifferences {

	static String inputFile = "E:/UserData/04-06-2014/Transcripts/GeneToTranscriptToOntologyDEFONLYNoDups.txt";
	static String writeFile = "E:/UserData/04-06-2014/Transcripts/GeneToTranscriptToOntologyDEFONLYNoDupsDifferentOnly.txt";
	static String pairsFile = "E:/UserData/04-06-2014/Transcripts/transcriptsFriendsOverlapAll2.txt";
	static String pairsWriteFile = "E:/UserData/04-06-2014/Transcripts/transcriptsFriendsOverlapInteresting.txt";

	public static void main(String args[]) {
		// Maps gene to transcript to a set of descriptions. The Integer values are only markers.
		Hashtable<String, Hashtable<String, Hashtable<String, Integer>>> features = new Hashtable<String, Hashtable<String, Hashtable<String, Integer>>>();
		Hashtable<String, Integer> keepList = new Hashtable<String, Integer>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(inputFile)));
			String line = null;
			while ((line = reader.readLine()) != null){
				String eles[] = line.split("\t");
				Hashtable<String, Hashtable<String, Integer>> transcripts = features.get(eles[0]);
				if (transcripts == null) transcripts = new Hashtable<String, Hashtable<String, Integer>>();
				Hashtable<String, Integer> descriptions = transcripts.get(eles[1]);
				if (descriptions == null) descriptions = new Hashtable<String, Integer>();
				descriptions.put(eles[2], 0);
				transcripts.put(eles[1], descriptions);
				features.put(eles[0], transcripts);
			}
			reader.close();
			/*
			 * At this point, we have gene to transcript to ontology Description information
			 * we will now check what are the differences between transcripts in warios
			 */
			Enumeration<String> featureKeys = features.keys();
			while(featureKeys.hasMoreElements()){
				String featureKey = featureKeys.nextElement();
				Hashtable<String, Hashtable<String, Integer>> transcripts = features.get(featureKey);
				Enumeration<String> transcriptKeys = transcripts.keys();
				while(transcriptKeys.hasMoreElements()){
					String transcriptKey = transcriptKeys.nextElement();
					boolean overlaps = true;
					Hashtable<String, Integer> descriptions = transcripts.get(transcriptKey);
					Enumeration<String> innerKeys = transcripts.keys();
					while(innerKeys.hasMoreElements()){
						String innerKey = innerKeys.nextElement();
						// A transcript is not compared with itself.
						if(innerKey.compareTo(transcriptKey) == 0) continue;
						Hashtable<String, Integer> compareTo = transcripts.get(innerKey);
						int totalSize = descriptions.size() + compareTo.size();
						Hashtable<String, Integer> merge = new Hashtable<String, Integer>();
						merge.putAll(descriptions);
						merge.putAll(compareTo);
						// The merge keeps every entry only when the two sets share nothing: {a,b}
						// and {c} merge to 3 = 2 + 1, so the transcript counts as differing. Once
						// overlaps is false it stays false.
						if (merge.size() == totalSize){
							overlaps = false;
						}
					}
					// keepList is keyed by transcript alone, without its gene.
					if (!overlaps) keepList.put(transcriptKey, 1);
				}
			}
		} catch (FileNotFoundException e) {e.printStackTrace(); return;} catch (IOException e) {e.printStackTrace();}
		System.out.println("keepListSize = "+keepList.size());
		/*
		 * Now keepList will contain all transcripts that share no
		 * biological processes/Cellular Components/Molecular functions with at least one of their sisters
		 * We will write to an output file only file those lines from the input
		 */
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(writeFile)));
			BufferedReader reader = new BufferedReader(new FileReader(new File(inputFile)));
			String line = null;
			while ((line = reader.readLine()) != null){
				String[] eles = line.split("\t");
				// A second pass over the same input keeps every line whose transcript column is in
				// keepList.
				if (keepList.containsKey(eles[1])){
					writer.write(line+"\n");
				}
			}
			reader.close();
			writer.close();
		} catch (IOException e) {e.printStackTrace();}
		System.out.println("File written to: "+writeFile);
		int number = 0;
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(pairsWriteFile)));
			BufferedReader reader = new BufferedReader(new FileReader(new File(pairsFile)));
			String line = null;
			while ((line = reader.readLine()) != null){
				String[] eles = line.split("\t");
				// Pair names are two ENST ids joined together. Splitting "ENST1ENST2" gives "",
				// "1", "2", so the prefix is added back. A line without two ENST parts is skipped.
				if (eles.length == 0 || eles[0].split("ENST").length < 3){
					System.out.println("eles = null");
					continue;
				}
				String[] names = eles[0].split("ENST");
				names[1] = "ENST"+names[1];
				names[2] = "ENST"+names[2];
				//Only keep those comparisons/pairs that have different ontology pathways
				if (keepList.containsKey(names[1]) && keepList.containsKey(names[2])) {
					writer.write(line+"\n");
					number++;
				}
			}
			reader.close();
			writer.close();
		} catch (IOException e) {e.printStackTrace();}
		System.out.println("Number = "+number);
		System.out.println("File written to: "+pairsWriteFile);
	}
}
