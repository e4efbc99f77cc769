/*
 * Reads one matrix file and prints the sum and mean of all its cells, and how many cells are
 * positive, negative or exactly zero. n counts every cell, so the three tallies add up to n unless
 * some cell is NaN.
 */
package solletro;

public class ShonaMapStats {

	public static void main(String[] args) {
		MyFile map = new MyFile("E:/userA/03-09-2013/personB/SolleTroMap/personBMapSeparateNormalization2.txt");
		
		double total = 0;
		double n = 0;
		double nSmall = 0;
		double nBig = 0;
		double nZero = 0;
		
		for (int x = 0; x < map.rowNames.length; x++) {
			for (int y = 0; y < map.colNames.length; y++) {
				total += map.value[x][y];
				
				n++;
				
				if (map.value[x][y] > 0) {
					nBig++;
				}
				
				if (map.value[x][y] < 0) {
					nSmall++;
				}
				
				if (map.value[x][y] == 0) {
					nZero++;
				}
				
			}
		}
		
		double average = total / n;
		System.out.println("total = "+total+" n ="+n+" Average = "+average);
		System.out.println("nBig = "+nBig+" nSmall ="+nSmall+"nZero = "+nZero+" n = "+n);
	}
}
