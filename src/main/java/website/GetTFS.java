/*
 * Collects the first tab-separated field of every line in a GO annotation file that mentions both
 * "transcript" and "factor". It writes those names, each only once, as a single comma-separated
 * line and prints how many there are.
 */
package website;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GetTFS {

	public static void main(String[] args) {
		String inputFileName = "K:/Data/Mouse/transcriptsAmbi10Percent_mutualRank/meta/GOAnnotation.txt";
		String writeName = "K:/Data/Mouse/transcriptsAmbi10Percent_mutualRank/meta/transcriptionFactors.txt";
		int n = 0;
		String line = null;
		String tfsLine = null;
		Hashtable <String, Integer> tfs = new Hashtable <String, Integer>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(inputFileName)));
			while ((line = reader.readLine()) != null){
				// The match is a case-insensitive substring test, so "Transcription Factor" passes
				// because "transcription" contains "transcript".
				if (line.toLowerCase().contains("transcript") && line.toLowerCase().contains("factor")){
					// Keying the Hashtable by name keeps each name once, however many lines match
					// it.
					tfs.put(line.split("\t")[0], 0);
				}
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		Enumeration<String> keys = tfs.keys();
		while (keys.hasMoreElements()){
			String key = keys.nextElement();
			if (tfsLine == null){
				tfsLine = key;
			}else {
				tfsLine += "," + key;
			}
			n++;
		}
		System.out.println(tfsLine);
		System.out.println(n+" transcription factors in this file");
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(writeName)));
			// With no matching line, tfsLine stays null and an empty file is written.
			if (tfsLine != null)
				writer.write(tfsLine);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("File written to: "+writeName);
	}
}
