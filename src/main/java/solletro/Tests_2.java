/*
 * Prints the value 100 through both the array reference and the Hashtable entry, as they hold the
 * same array, then prints 0, as add changes only its own copy of the int.
 */
package solletro;

import java.util.Hashtable;

public class Tests_2 {

	public static void main(String[] args) {
		 
		Hashtable<Integer, int[]> test = new Hashtable<Integer, int[]>();
		
		int[] in = new int[2];
		in[0] = 1;
		in[1] = 100;
		int[] pointer = in;
		test.put(1,in);
		System.out.println("pointer = " + pointer[1] + " test.get(0) = " + test.get(1)[1]);
		
		int a = 0;
		add(a);
		System.out.println(a);
	}
	
	public static void add(int a) {
		a++;
	}
}
