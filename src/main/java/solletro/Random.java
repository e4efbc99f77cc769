/*
 * Writes a copy of a matrix in which each column's values are randomly permuted, along with a
 * matrix of the same shape and names filled with uniform random numbers.
 */
package solletro;

import java.util.ArrayList;

public class Random {
	
	public static void main(String[] args) {
		String fileName="/media/7C4C2B3D4C2AF196/UserA/04-03-2013/Results/Encode_results2_normalized.txt";
		String outputName="/media/7C4C2B3D4C2AF196/UserA/04-03-2013/Results/Encode_results2_normalized_Scrambled.txt";
		String randomName="/media/7C4C2B3D4C2AF196/UserA/04-03-2013/Results/Encodesize_Random.txt";
		
		MyFile file=new MyFile(fileName, true, true, true, 1000,0);
		MyFile random=new MyFile(file.rowNames.length, file.colNames.length);
		random.rowNames=file.rowNames;
		random.colNames=file.colNames;
		random.firstField=file.firstField;
		
		ArrayList<Double> temp=new ArrayList<Double>();
		for(int y=0; y<file.colNames.length; y++){
			System.out.println("y = "+y+"/"+file.colNames.length);
			//add all values for this col to temp;
			for(int x=0; x<file.rowNames.length; x++){
				temp.add(file.value[x][y]);
			}
			//scramble the values of this col and fill the random col;
			for(int x=0; x<file.rowNames.length; x++){
				int index=(int) (Math.random()*temp.size());
				if(temp.get(index)==null){
					System.out.println("y = "+y+" x = "+x+ "index = "+index+" temp.index = "+temp.get(index));
				}
				file.value[x][y]=temp.get(index);
				random.value[x][y]=Math.random();
				temp.remove(index);
				
			}
			
		}
		file.write(outputName);
		random.write(randomName);
		
	}

}
