/*
 * Times a loop of one hundred million iterations, each allocating a fresh 64-element double array
 * and adding into it, then prints elapsed milliseconds.
 */
package solletro;

public class Jesse {
	public static void main(String args[]){
		double start = System.nanoTime();

		long job = 100000000;
		int total = 0;
		for (int i=0;i<job;i++){
			double test[] = new double[64];
			
			test[0] = 1+test[0];
			test[0] = 9+test[0];
			test[0] = 1+test[0];
			
			test[i%64] = test[0] +  test[i%64];
		}
		double end = System.nanoTime();
		System.out.println("Total runtime = " + ((end-start)/1000000) + " ms" + " total =" + total);
	}

}
