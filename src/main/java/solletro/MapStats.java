/*
 * Computes per-exon statistics over every file in one folder with a pool of worker threads. The
 * first file's row names become the rows of a shared ten-column table, and a name-to-row index is
 * built from them. Each file goes to a free slot found by polling, where a new MapStatsThread is
 * started. Once all files are dispatched, the main thread polls until no slot is busy, then writes
 * the table.
 */
package solletro;

import java.io.File;
import java.util.Hashtable;

public class MapStats {
	/**
	 * Number of worker slots; finishedThread and waitThreads scan exactly this many entries.
	 */
	static int nThreads = 18;
	public static void main(String[] args) {
		Timer timer = new Timer();
		System.out.println("start");
		String writeName = "G:/Data/Human/exonMapStats.txt";
	
		String folder = "G:/Data/Human/exonMap/";

		System.out.println("start22");
		File files = new File(folder);
		System.out.println("start23");
		String[] fileNames = files.list();
		System.out.println("start24");
		String tempFileName = folder + fileNames[0];
		MyFile tempFile = new MyFile(tempFileName);
		System.out.println("start3");
		
		double tAvgCor = 0, t5AvgCor=0;
		MyFile same = null;
		Hashtable<String,Integer> sameNames = new Hashtable<String,Integer>();
		if (same == null){
			same = new MyFile(tempFile.rowNames.length,10);
			same.rowNames = tempFile.rowNames;
			same.colNames[0] = "StrongestExons";
			same.colNames[1] = "Top5%Exons";
			same.colNames[2] = "TotalExons";
			same.colNames[3] = "TopExonCor";
			same.colNames[4] = "Top5%ExonCor";
			same.colNames[5] = "ExonCor";
			same.colNames[6] = "lowestCor";
			same.colNames[7] = "highestCor";
			same.colNames[8] = "avgCor";
			same.colNames[9] = "top5avgCor";
			for (int x = 0; x < same.rowNames.length;x++) sameNames.put(same.rowNames[x], x);
		}
		
		System.out.println("start2");
		MapStatsThread[] threads = new MapStatsThread[nThreads];
		// These placeholder threads are never started, so working stays false and every slot reads
		// as free on the first scan.
		for (int i = 0; i<threads.length;i++) threads[i] = new MapStatsThread(i);
		System.out.println("start3");
		
		//Loop through all exons
		for (int i = 0; i < fileNames.length;i++){
			String fN = folder + fileNames[i];
			
			if (i%100==0)System.out.println("File: " + i + "/" + fileNames.length + " fileName = " + fN);
			if (i%100==0) timer.print();
			int tN = finishedThread(threads);
			// A Thread can be started only once, so each file gets a new object in the freed slot.
			threads[tN] = new MapStatsThread(tN);
			threads[tN].setParameters(fN, same, sameNames);
			threads[tN].start();
		}
		waitThreads(threads);
		same.write(writeName,0,3);
		System.out.println("Average cor = " + tAvgCor/fileNames.length  + " average top5Cor = " + t5AvgCor );
	}
	/**
	 * Sleeps 10 ms per pass and returns only after a full pass finds no slot working.
	 */
	private static void waitThreads(MapStatsThread[] threads) {
		boolean running = true;
		while(running){
			running=false;
			for (int i = 0; i< threads.length;i++){
				if (threads[i].working) running = true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Cycles round the slots, sleeping 10 ms before each check, and returns the first index whose
	 * thread is not working. It blocks until one frees.
	 */
	private static int finishedThread(MapStatsThread[] threads) {
		int n=0;
		while(true){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (n>=nThreads) n=0;
			if (!threads[n].working) return n;
			n++;
		}
	}

	
}
