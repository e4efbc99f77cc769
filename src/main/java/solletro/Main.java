/*
 * Starts the program by constructing a MyFile from one fixed path.
 */
package solletro;

public class Main {
	public static void main(String args[]){
		new MyFile("/media/7C4C2B3D4C2AF196/User/03-01-2013/testFiles/test 2.txt");
	}
	
}
