/*
 * Reads a map file and writes it with rows and columns swapped: names trade places, and each
 * value[x][y] moves to value[y][x].
 */
package solletro;

public class Transpose {
	
	static String fileName = "L:/MicroArraySolleTroMaps/Mus_musculus_SolleTroMap.txt";
	static String outputName = "L:/MicroArraySolleTroMaps/Mus_musculus_SolleTroMap_Transposed.txt";

	public static void main(String args[]){
		MyFile map = new MyFile(fileName);
		MyFile tMap = transpose(map);
		tMap.write(outputName);
	} // End of Void main()
	
	public static MyFile transpose(MyFile map){
		// The new table is sized with the dimensions swapped, so a 3-row, 2-column map gives 2
		// rows and 3 columns.
		MyFile tMap = new MyFile(map.colNames.length, map.rowNames.length);
		// The name arrays are assigned, not copied, so both tables share them.
		tMap.rowNames = map.colNames;
		tMap.colNames = map.rowNames;
		System.out.println(map.colNames.length);
		System.out.println(map.rowNames.length);
		System.out.println(map.value.length);
		System.out.println(map.value[0].length);
		System.out.println(tMap.value.length);
		System.out.println(tMap.value[0].length);
		for (int x = 0; x < map.rowNames.length; x++){
			for (int y = 0; y < map.colNames.length; y++){
				tMap.value[y][x] = map.value[x][y];
			}
		}
		return tMap;
	}
}
