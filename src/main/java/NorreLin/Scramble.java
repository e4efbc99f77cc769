package NorreLin;

import solletro.MyFile;

import java.util.ArrayList;

/**
 * Writes a copy of the matrix with each column's values randomly reordered within that column. Row
 * names stay in place.
 */
public class Scramble 
{

	public static void main(String[] args) 
	{

		String mapFileName = "H:/Data/Human/genecounts_totalExp_10percent_normalized.txt";
		
		String saveName = mapFileName.replace(".txt", "_scrambled.txt");
		MyFile map = new MyFile(mapFileName);
		
		//Scramble every column
		for(int y=0;y<map.colNames.length;y++)
		{
			if(y%100==0)
				System.out.println("column:" +y + "/" + map.colNames.length);
			scramble(map,y);
			
		}//for y
		
		System.out.println("Saving scrambled data");
		
		map.write(saveName);
		System.out.println("File saved to: " + saveName);
		System.out.println("Done!");
	}//main


	/**
	 * Scramble the content of a column in the correlation matrix
	 * @param map
	 * @param y
	 */
	private static void scramble(MyFile map, int y) 
	{
		// Copied into a list so each value can be drawn exactly once.
		ArrayList<Double> values = new ArrayList<Double>();
		for(int x=0;x<map.rowNames.length;x++)
			values.add(map.value[x][y]);
		
		
		int x =0;
		
		// Each draw removes one value, so the loop runs once per row and x never passes the last
		// row.
		while(values.size()!=0)
		{
			//Get random number
			double value = getRandomNumber(values);
			map.value[x][y] = value;
			x++;	
		}//while
	}//scramble
	
	private static double getRandomNumber(ArrayList<Double> values) 
	{
		double rndNumber = 0;
		// Math.random() is below 1, so the index stays within 0 to size-1.
		int rndEle = (int)(Math.random()* values.size());
		rndNumber = values.get(rndEle);
		values.remove(rndEle);
		return rndNumber;
	}//getRandomNumber

}//class
