package Tests;

import solletro.ElementOfSortList;
import solletro.Timer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class MergeFileSorter {

	
	public static void main(String[] args){
		Timer timer = new Timer();
		
		try{
			String folderName = "F:/Data/HTseqTest/bigHTseqTestAligned/";
			//Sorted file is one that will not be merged
			File folder = new File(folderName);
			String[] files = folder.list();
			
			BufferedReader[] reader = new BufferedReader[files.length];
			//Initiate all readers
			for (int f=0;f<files.length;f++){
				reader[f] = new BufferedReader(new FileReader(new File(folderName+files[f])));	
			}
			System.out.println("All readers have been initiated");
			timer.print();
			
			ElementOfSortList startOfList = null;
			//Add initial elements to list
			for (int f=0;f<files.length;f++){
				if (!files[f].contains("sorted")){
					//Read first line to get started
					String line = reader[f].readLine();
					if (line==null){
						reader[f].close();
					}
					else{
						//If no first element of file then make first element
						if (startOfList == null){
							startOfList = new ElementOfSortList(null, null, line, reader[f]);
						}
						//Otherwise add it to the existing list
						else{
							startOfList = startOfList.addToList(line, reader[f]);
						}
					}
				}
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(folderName+"sorted"+".txt")));
			int counter = 0;
			while (startOfList.next!=null){
				//Write first element
				writer.write(startOfList.line+"\n");
				counter++;
				//Read next element
				startOfList = startOfList.readNext();
				//Good measure to keep track of how well it is going
				if (counter%1000000==0)
					System.out.println(counter+" Lines written & runtime = "+timer.getS()+" seconds Memory usage = "+timer.getMemory()+" mb");
			}
			//Only the last reader is left: write the rest of it
			while (startOfList.line!=null){
				writer.write(startOfList.line+"\n");
				startOfList.readLastElement();
			}
			writer.close();
			
		}
		catch (Exception e){
			System.out.println("Exception = "+e);
		}
		timer.print();
	}
	
}
