package NorreLin;

import solletro.MyFile;
import solletro.Timer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class sampleTypes {
	public static void main(String args[]) {
		Timer timer = new Timer();
		//html/text file contaiing samplenames
		String sampleNames = "E:/Researcher/GeneFriends2/Supplements/Supplements 1 included Samples genes.txt";
		//where we write
		String writeName = "E:/Researcher/GeneFriends2/Supplements/sampleTypesAll.txt";
		//get counts on words in sample descriptions
		getWordCounts(writeName);
		timer.print();
		System.out.println("Done!");
	}

	/**
	 * Count how often words occure and write them sorted by count
	 * @param writeName
	 */
	private static void getWordCounts(String writeName) {
		// Reads the same file that write() produces, with counts as row names and the description
		// in str[x][0].
		MyFile file = new MyFile(writeName, false);
		//get description of file
		Hashtable<String,Integer> words = new Hashtable<String,Integer>(); 
		//foreach line in description
		for ( int x = 1; x < file.rowNames.length; x++ ) {
			// Row 0 is skipped as the header. rowNames must hold integers or parseInt throws.
			if (file.rowNames[x] != null) { 
				//the number of samples with this description
				int number = Integer.parseInt(file.rowNames[x]);
				// Each word counts once per line but is weighted by that line's sample count.
				// "Liver, liver tissue" with 12 gives liver 12 and tissue 12.
				String eles[] =	file.str[x][0].split(" ");
				//array to contain words already counted
				Hashtable<String,Integer> alreadyCounted = new Hashtable<String,Integer>(); 
				//for each word in line
				for ( int e = 0; e < eles.length; e++) {
					//some cleaning of stuff
					String word = eles[e].toLowerCase().replaceAll("[.,()\"]","");
					//if it is not already counted for this sample, add it
					if (!alreadyCounted.containsKey(word)) {
						alreadyCounted.put(word, 0);
						//if the word already exists, add number over the exisiting value
						//else, make sure word exists
						if (words.containsKey(word)) {
							int currentCount = words.get(word); 
							words.put(word, currentCount + number);
						} else {
							words.put(word, number);
						}
					}
				}
			}
		}
		class Row {
			int count;
			String word;
			public Row(String key, Integer count) {
				this.word = key;
				this.count = count;
			}
		}
		//change to an array list for easy sorting
		ArrayList<Row> wordList = new ArrayList<Row>();
		//move each node to list
		Enumeration<String> keys = words.keys();
		while ( keys.hasMoreElements()) {
			String key = keys.nextElement();
			Row ele = new Row(key, words.get(key));
			wordList.add(ele);
		}
		// Sorts by count, descending. Ties keep the Hashtable enumeration order, which is
		// unspecified.
		Collections.sort(wordList, new Comparator<Row>(){
			@Override
			public int compare(Row row1, Row row2) {
				return (row2.count - row1.count);
			}
		});
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(writeName.replace(".txt", "-wordsRep.txt")));
			for ( int x =0; x < wordList.size(); x++) {
				Row row = wordList.get(x);
				String line = row.word + "\t" + row.count + "\n";
				writer.write(line);
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Save into two formats:
	 * 1:  number of occurances - sampleType
	 * 2:  sampleName - sample description - Study name
	 * @param meta
	 * @param writeName
	 */
	private static void write(ArrayList<String[]> meta, String writeName) {
		// Counts how many entries share each description (info[0]).
		Hashtable<String, Integer> sampleTypes = new Hashtable<String, Integer>();
		for (int x = 0; x < meta.size(); x++) {
			if (sampleTypes.containsKey(meta.get(x)[0])) {
				int number = sampleTypes.get(meta.get(x)[0]);
				sampleTypes.put(meta.get(x)[0], number + 1);
			} else {
				sampleTypes.put(meta.get(x)[0], 1);
			}
		}
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(writeName));
			Enumeration<String> sampleKeys = sampleTypes.keys();
			writer.write("Samples\tDescription\n");
			while (sampleKeys.hasMoreElements()) {
				String sampleKey = sampleKeys.nextElement();
				int occurances = sampleTypes.get(sampleKey);
				String line = occurances + "\t" + sampleKey + "\n";
				writer.write(line);
			}
			//Sample specific writing
			writer.close();
			writer = new BufferedWriter(new FileWriter(writeName.replace(".txt", "_perSample.txt")));
			writer.write("Sample\tTotalSamplesInStudy\tSampleReference\tStudyReference\tStudy Description\n");
			//loop through each index of meta
			for (int x = 0; x < meta.size(); x++) {
				String[] eles = meta.get(x);
				// The first column is the sample link with its SRA search prefix removed. The
				// total is the number of entries with the same description.
				String line = eles[1].replace("http://www.ncbi.nlm.nih.gov/sra/?term=", "") + "\t" + sampleTypes.get(meta.get(x)[0]) + "\t" + eles[1] +"\t"+ eles[2] + "\t" + eles[0] + 
					"\n";
				writer.write(line);
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("File written to:" + writeName);
		
	}

	/**
	 * harvest meta information from a page
	 * loop: information may be in a linked study page, so the search recurses into it
	 * This is a jumbled mess of exceptions and recursion
	 */
	private static boolean getMeta(  ArrayList<String[]> meta,  String initialLink, String find, String split, String split2, boolean found, String[] info) {
		// Returns true once the first matching line is handled, and false when no line matches or
		// the read fails. info is created on the first match with the page link in info[1] and
		// passed down, so recursion fills the same array.
		InputStream is = null;
		String line = null;
		try {
			URL url = new URL(initialLink);
			is = url.openStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			//read until there is no more data
			while ((line = br.readLine()) != null) {
				String link = null;
				//does line contain info
				if (line.matches(find)) {
					//get info
					link = line.replaceAll(split,"");
					// split and split2 are regular expressions, not literal text.
					link = link.replaceAll(split2, "");
					if ( info == null) {
						info = new String[3];
						info[1] = initialLink;
					}
				}
				//if there was link or description process
				if (link != null) {
					// A study link triggers a recursive read of that page for the abstract, and
					// then for the description if no abstract is found. info[2] gets the study
					// link. If found was already true, no recursion happens.
					if (link.contains("http://www.ncbi.nlm.nih.gov/Traces/sra?study=")) {
						boolean done = found;
						found = true;
						//if not found
						if (!done) {
							found = getMeta(meta, link,  "<span>Abstract:.*[\"T]>.*", "</STUDY_ABSTRACT></strong>", "<span>Abstract:.*[\"T]>", found, info );
							done = found;
							info[2] = link;
						}
						//if not found
						if ( !done) {
							//look for study description
							found = getMeta(meta, link,  "<span>Description:.*[\"N]>.*", "</STUDY_DESCRIPTION></strong>", "<span>Description:.*[\"N]>", found, info);
							info[2] = link;
						}
						//close buffer reader
						br.close();
						// Returns true here even if neither recursive search matched, and in that
						// case info is never added to meta.
						return true;
					} else {
						// Only this branch adds info to meta, so an entry appears once a
						// description or abstract is extracted.
						info[0] = link;
						meta.add(info);
						found = true;
					}
					System.out.println("Description:" + link);
					br.close();
					return true;
				}
			}
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}
}
