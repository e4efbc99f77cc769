package solletro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Builds one table from the tab-separated log files, with one column per file and one row per log
 * line. It then lists the files whose uniquely mapped percentage is under badCutoff.
 */
public class GetMapped {
	public static void main (String[]args){
		Timer timer = new Timer();
		
		//The collection of Log.final.out files
		String folderName = "E:/jdoe/03-08-2013/downloadPubmed/OldLogs/";

		
		File files = new File(folderName);
		String[] fileNames= files.list();
		
		String resultName = "E:/jdoe/03-08-2013/downloadPubmed/OldLogsSummary.txt";
		String badMappingName = "E:/jdoe/03-08-2013/downloadPubmed/OldLogsBadmapping.txt";

		double badCutoff = 60; //Cut off for the percentage mapped reads

		
		int totalN = 0;

		
		//Count all .final.out files in folder
		for(int i=0; i< fileNames.length; i++){ //Loop through all files
			String fileName = folderName + fileNames[i]; 

			if ( fileName.contains (".final.out") ){	//its the log file
				totalN++;
			}
		}

		System.out.println ("totalN = " + totalN);
		
		// The column count comes from the first loop, so both loops must use the same ".final.out"
		// test; logs may have at most 31 lines.
		MyFile result = new MyFile (31,totalN,false);
		
		int col = 0; //keep track of column number

		for(int i=0; i< fileNames.length; i++){ //Loop through all files
			BufferedReader file = null;								
			String fileName = folderName + fileNames[i]; 

			if ( fileName.contains (".final.out") ){	//its the log file				
				// "S1_Log.final.out" gives the column name "S1_".
				result.colNames[col] = fileNames[i].replace("Log.final.out", "");
				
				try {									
					file = new BufferedReader(new FileReader(fileName));		
					String line = file.readLine();
					int lineX = 0;
					
					while(line!=null){	//while the end of the file has not been reached
						String[] elements = line.split("\t");
						
						if(elements.length > 0){	//line is not empty
							// Row labels come from the first file with a line at that position, so
							// all logs must list the same labels in the same order.
							if(result.rowNames[lineX]==null){
								result.rowNames[lineX] = elements[0];
							}
							if(elements.length > 1){
								result.str[lineX][col] = elements[1];
							}
						}
						
						line = file.readLine();
						lineX++;
					}
					file.close();

					// col only advances after a whole file is read; after an IOException the next
					// file reuses that column.
					col++;
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();  
				}						
				
			}
		}
		
		
		result.write(resultName);
		
		// Row 0 doubles as "not found", which the warning below reports; if several rows match,
		// the last wins.
		int row = 0;
		for(int x=0; x < result.rowNames.length; x++){
			if(result.rowNames[x] != null && result.rowNames[x].contains("Uniquely mapped reads %")){
				row = x;
			}
		}
		if(row == 0){
			System.out.println("ROW = 0 AND IT SHOULDNT BE! Row = " + row);
		}
		
		BufferedWriter badFile = null;
		
        try {
            badFile = new BufferedWriter(new FileWriter(badMappingName));
            for(int y=0; y < result.colNames.length; y++){
            		String cel = result.str[row][y];
            		// a log that could not be read leaves its column empty
            		if (cel == null) continue;
            		// "85.20%" becomes 85.20 before the comparison with badCutoff.
            		String ele = cel.replace("%", "");
            		double number = Double.parseDouble(ele);
            		if ( number < badCutoff ){
            			// Each low sample is written with 0 in the second column.
            			badFile.write (result.colNames[y] + "\t0" + "\n");
            			
            		}
            }           
        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closing in finally flushes what was written even when the loop stops early.
            if (badFile != null) try {
            	badFile.close();
            } 
            catch (IOException e) {
            	e.printStackTrace();
            }
        }
        timer.print();
        
		System.out.println("Done");
	}


}
