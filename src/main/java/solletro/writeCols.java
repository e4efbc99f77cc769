/*
 * Needs exactly three arguments. It loads the map, takes the columns named in the comma-separated
 * id list, writes them out, then calls timer.getMemory().
 */
package solletro;

public class writeCols {
	public static void main(String[] args){
		Timer timer = new Timer();
		if (args.length != 3){
			System.out.println("This script requires exactly 3 arguments \n1. the filename of the map \n2. the name you wish to save the output to\n3. comma seperated list containing ID's of the genes you wish to recover");
			return;
		}
		MyFile file = new MyFile (args[0]);
		MyFile output = file.getCols(args[2]);
		output.write(args[1], 100);
		timer.getMemory();
	}
}
