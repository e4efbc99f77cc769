/*
 * Builds a microRNA-to-target table from web pages, then maps target names to Ensembl IDs over two
 * runs. When the ID table or the targets table is missing, getTargets downloads the miRBase index
 * of microRNAs and follows each one's TarBase link. It scrapes the target names and writes the
 * index, the targets table and a list of distinct target names. Once both files exist,
 * convertToEnsemblIDs swaps each name for its ID and writes a pair list with the target in the row
 * name and the microRNA in column 0, the layout ShonaMicroRNATargets2 reads. A humanToRat switch
 * instead rewrites the ID table through an ortholog table.
 */
package solletro;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Scanner;

public class ShonaMirBase {
	
	public static void main(String[] args){
		String indexBase ="http://www.mirbase.org/cgi-bin/mirna_summary.pl?org=hsa";
		String indexWriteName = "E:/researcher/03-11-2013/client/human/indexPageHuman.txt";
		String targetsWriteName = "E:/researcher/03-11-2013/client/human/targetsHuman.txt";
		String targetsWriteNameEnsemblIDs = "E:/researcher/03-11-2013/client/human/client/targetsEnsemblHuman.txt";
		String convertWriteName = "E:/researcher/03-11-2013/client/human/convertHumant.txt";
		String idtoEnsembleFileName = "E:/researcher/03-11-2013/client/human/HumanIDToRatEnsembl.txt";
		
    	boolean humanToRat = false;
    	// Maps column 0 of the ID table through the ortholog table and returns without downloading
    	// or converting.
    	if(humanToRat){
    		MyFile convert = new MyFile("E:/researcher/03-11-2013/client/human/HumanToRatOrthologs.txt",false);

    		Hashtable<String,String> humanToRatHash = new Hashtable<String,String>();

    		for(int x=0;x<convert.rowNames.length;x++){
    			// Rows with no ortholog are left out of the map.
    			if(convert.str[x][0]!=null){
    				humanToRatHash.put(convert.rowNames[x],convert.str[x][0]);
    			}
    		}
    		MyFile file = new MyFile(idtoEnsembleFileName,false);
    		for(int x=0; x<file.rowNames.length;x++){
    			if(file.str[x][0]!=null){
    				// IDs with no ortholog become null. The file is then overwritten in place.
    				file.str[x][0] = humanToRatHash.get(file.str[x][0]);
    			}
    		}
    		file.write(idtoEnsembleFileName);
            
    		return;
    	}
		
		
		File convertFileTest = new File(idtoEnsembleFileName);
		File targetsFileTest = new File(targetsWriteName);
		// Conversion needs both files; otherwise this run only gathers targets.
		if(convertFileTest.exists() && targetsFileTest.exists()){
			convertToEnsemblIDs(targetsWriteName,idtoEnsembleFileName,targetsWriteNameEnsemblIDs);
		}else{
			System.out.println("CONVERT FILE DOES NOT EXIST YET, GATHERING TARGET IDS");
			getTargets(indexBase,indexWriteName,targetsWriteName,convertWriteName);
		}			
	}
	/**
	 * Reads the ID table into a map from name to its column-0 ID; Hashtable rejects null, so each
	 * row needs a column-0 value.
	 */
	private static void convertToEnsemblIDs(String targetsWriteName,String idtoEnsembleFileName,String targetsWriteNameEnsemblIDs) {
		MyFile targets = new MyFile(targetsWriteName,false);
		
		Hashtable<String,String> convert = new Hashtable<String,String>();
		
		MyFile convertFile = new MyFile(idtoEnsembleFileName,false);	
		ArrayList<String[]> targetMiRNA = new ArrayList<String[]>();
		for(int x=0;x<convertFile.rowNames.length;x++){
			convert.put(convertFile.rowNames[x],convertFile.str[x][0]);
			System.out.println("convertFile.rowNames[x] = "+convertFile.rowNames[x]+" convertFile.str[x][0] ="+convertFile.str[x][0]);
		}
		for(int x=0; x<targets.rowNames.length;x++){
			for(int y=0;y<targets.colNames.length;y++){
				if(targets.str[x][y]!=null){
					// Spaces are removed before lookup.
					targets.str[x][y] = targets.str[x][y].replace(" ", "");
				}
				// Mapped cells are replaced by their ID and logged as an {ID, microRNA} pair;
				// unmapped and null cells become "", so the written table keeps only IDs.
				if(targets.str[x][y]!=null && convert.get(targets.str[x][y])!=null){
					System.out.println("targets.str[x][y] ="+targets.str[x][y]);
					targets.str[x][y]=convert.get(targets.str[x][y]);
					String[] targetVSmiRNA = new String[2];
					targetVSmiRNA[0] = targets.str[x][y];
					targetVSmiRNA[1] = targets.rowNames[x];
					targetMiRNA.add(targetVSmiRNA);
				}else{
					targets.str[x][y] = "";
				}			
			}		
		}
		// One row per pair, with the ID as row name and the microRNA in column 0; a target listed
		// under several microRNAs gives several rows.
		MyFile reformatted = new MyFile(targetMiRNA.size(),1,false);
		for(int x=0; x<targetMiRNA.size();x++){
			String[] eles = targetMiRNA.get(x);
			reformatted.rowNames[x] = eles[0];
			reformatted.str[x][0] = eles[1];
		}
		targets.write(targetsWriteNameEnsemblIDs);
		// Written beside the ID table, with "_reformatted" inserted before ".txt".
		reformatted.write(targetsWriteNameEnsemblIDs.replace(".txt","_reformatted.txt"));
		return;	

		
	}
	/**
	 * downloadPage returns null on failure and its results are used unchecked here, so a failed
	 * download ends the run with NullPointerException.
	 */
	private static void getTargets(String indexBase,String indexWriteName,String targetsWriteName,String convertWriteName){		
		String indexPage = downloadPage(indexBase);
		Hashtable<String,String> miRNALinks = new Hashtable<String,String>();		
	    String[] eles = indexPage.split("<td><a href=\"");
	    
	    for(int e =1; e<eles.length;e++){
	    	// Each piece after the first starts with a link: the text up to the first quote and
	    	// bracket is the path, and the text after it up to the next "<" is the name.
	    	String link = "http://www.mirbase.org/cgi-bin/"+eles[e].split("\">")[0];
	    	String name = eles[e].split("\">")[1].split("<")[0];
	    	// Names containing "MI00" are skipped; names are map keys, so a repeated name keeps
	    	// its last link.
	    	if(!name.contains("MI00")){
	    		miRNALinks.put(name, link);
	      	}	    	
	    }
	    System.out.println("nLink = "+miRNALinks.size());
	    MyFile indexFile = new MyFile(miRNALinks.size(),2,false);
	    Hashtable<String,ArrayList<String>> miTargets = new Hashtable<String,ArrayList<String>>();
	    int x = 0;
	    Enumeration<String> keys = miRNALinks.keys();
	    int maxTargets = 0;
	    // Every microRNA gets an index row, but only those whose page has a TarBase link get a
	    // targets entry.
	    while(keys.hasMoreElements()){
			String key = keys.nextElement();
			indexFile.rowNames[x] = key;
			indexFile.str[x][0] = miRNALinks.get(key);
			System.out.println("key= "+key);
			String rnaPage = downloadPage(indexFile.str[x][0]);
			System.out.println(rnaPage);
			ArrayList<String> targets = new ArrayList<String>();
			if(rnaPage.contains("TARBASE:<a href=\"")){
				System.out.println("Yippie!");
				// The href is HTML-escaped, so "&amp;" is turned back into "&" before downloading.
				String tarBaseLink = rnaPage.split("TARBASE:<a href=\"")[1].split("\">")[0].replace("&amp;","&");
				System.out.println("x = "+x+"/"+miRNALinks.size()+" linkie = "+tarBaseLink);
				String tarBasePage = downloadPage(tarBaseLink);
				String[] targetsEles = tarBasePage.split("align:middle;width:300px;;\">");
				for(int t =1;t<targetsEles.length;t++){
					// The target name is the text before the first species marker, without the
					// space before that marker, as convertToEnsemblIDs looks names up without spaces.
					String target = targetsEles[t].split("\\(rno\\)")[0].split("\\(hsa\\)")[0].split("\\(Homo sapiens\\)")[0].trim();
					System.out.println("target = "+target);
					// Candidates still holding table markup or a parenthesis are dropped.
					if(target.contains("</td><td")||target.contains("("))
						continue;
					targets.add(target);
				}
				// The longest list sets the targets table width; shorter rows leave their trailing
				// cells null.
				if(maxTargets<targets.size()){
					maxTargets = targets.size();
				}
				miTargets.put(key, targets);	
			}
		    x++;
		}	    
		MyFile targetsFile = new MyFile(miTargets.size(),maxTargets,false);
		Enumeration<String> miKeys = miTargets.keys();
		x=0;
		// Collects each distinct target name once for the list written to convertWriteName, each
		// with value 0.
		Hashtable<String,Integer> convert = new Hashtable<String,Integer>();
		while(miKeys.hasMoreElements()){
			String key = miKeys.nextElement();
			targetsFile.rowNames[x] = key;
			ArrayList<String> targets = miTargets.get(key);
			for(int t=0;t<targets.size();t++){
				System.out.println("t = "+t+" targets.size() = "+targets.size());
				targetsFile.str[x][t] = targets.get(t);
				convert.put(targets.get(t), 0);
			}
			x++;
		}
		MyFile convertFile = new MyFile(convert.size(),2);
		Enumeration<String> cKeys = convert.keys();
		x=0;
		while(cKeys.hasMoreElements()){
			String key = cKeys.nextElement();
			convertFile.rowNames[x] = key;
			convertFile.value[x][0] = 0;
			x++;
		}
		convertFile.write(convertWriteName);
		targetsFile.write(targetsWriteName);
		indexFile.write(indexWriteName);
	}	
	/**
	 * Reads the page as UTF-8 line by line, appending a newline after each line, and closes the
	 * scanner in finally; any exception, such as a malformed URL or a read failure, returns null.
	 */
	public static String downloadPage (String url){
		try {
			URL pageURL = new URL(url);
			StringBuilder text = new StringBuilder();
			Scanner scanner =new Scanner(pageURL.openStream(), "utf-8");
			try{
				while (scanner.hasNextLine()){
					text.append(scanner.nextLine() + "\n");
				}
			}
			finally{
				scanner.close();
			}
			return text.toString();
		}
		catch (Exception ex){
			return null; 
		} 
	}

}
