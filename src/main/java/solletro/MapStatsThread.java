/*
 * Worker that reads one correlation file, takes the result of sortCol(0), and writes ten summary
 * values into the row of the shared table that matches the file's first column name. setParameters
 * must be called before start. From then until run finishes, working marks the thread busy, which
 * the pool's polling relies on.
 */
package solletro;

import java.util.Hashtable;

public class MapStatsThread extends Thread{
	volatile boolean working = false;
	String fN;
	MyFile same;
	Hashtable<String,Integer> sameNames;
	MapStatsThread(){
		
	}
	MapStatsThread(int ID){
		
	}
	public void run(){
		working = true;
		getStats();
		working = false;
	}
	public void setParameters(String fN, MyFile same, Hashtable<String,Integer> sameNames){
		this.fN = fN; this.same=same;this.sameNames=sameNames;
		// Busy from here on, before start, so the polling loops never take a started slot as free.
		working = true;
	}
	public void getStats(){
		MyFile current = new MyFile(fN);
		boolean other = false;
		double lowestCor = 1, highestCor = 0,totalCor=0;
		double top5Cor = 0;
		double exonTopCor = 0,exonTop5Cor=0,exonCor=0;

		current = current.sortCol(0);
		// A column name missing from the index yields a null Integer, and unboxing it throws
		// NullPointerException.
		int sameCol = sameNames.get(current.colNames[0]);
		for (int x = 0; x < current.rowNames.length;x++){
			totalCor+=current.value[x][0];
			if (lowestCor > current.value[x][0]) lowestCor = current.value[x][0];
			//High correlation is not itself
			if (highestCor < current.value[x][0] && current.value[x][0] !=1) highestCor = current.value[x][0];

			String colName = current.colNames[0].split("-")[0];
			String rowName = current.rowNames[x].split("-")[0];
			// Counts the leading run of rows whose name prefix before the first dash matches the
			// column's. After the first mismatch, other stays true and the run stops.
			if (!other){
				if (rowName.compareTo(colName) == 0){
					same.value[sameCol][0]++;
					exonTopCor+=current.value[x][0];
				}
				else other = true;
			}
			
			if (rowName.compareTo(colName) == 0){
				exonCor+=current.value[x][0];	
				same.value[sameCol][2]++;
			}
			// With 200 rows, only rows 0 to 9 count as the top 5%, since x < 10.
			if (x < current.rowNames.length*.05){
				top5Cor += current.value[x][0];
				if (rowName.compareTo(colName) == 0){
					same.value[sameCol][1]++;
					exonTop5Cor+=current.value[x][0];
				}
			}

		}
		// Each average divides by a count gathered above; a zero count gives NaN or infinity in
		// double arithmetic.
		same.value[sameCol][3] = exonTopCor/same.value[sameCol][0];
		same.value[sameCol][4] = exonTop5Cor/same.value[sameCol][1];
		same.value[sameCol][5] = exonCor/same.value[sameCol][2];
		same.value[sameCol][6] = lowestCor;
		same.value[sameCol][7] = highestCor;
		same.value[sameCol][8] = totalCor/current.rowNames.length;
		same.value[sameCol][9] = top5Cor/(current.rowNames.length*.05);
	}
}
