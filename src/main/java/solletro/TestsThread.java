/*
 * Times a loop that allocates two 64-int arrays and a string per step, adds the elapsed
 * nanoseconds to its own slot of a shared array and then sets finished.
 */
package solletro;

public class TestsThread extends Thread {
	int jobSize = 0;
 	double[] runTime;
 	boolean finished = false;
 	int threadNumber;
 	
	TestsThread(int job,double[] runTime,int threadNumber) {
		this.jobSize = job;
		this.runTime = runTime;
		this.threadNumber = threadNumber;
	}

	public void run() {
		
		double start = System.nanoTime();
		for(int l=0;l<jobSize;l++) {
			int[] testd = new int[64];
			int[] teste = new int[64];
			String name = l+"ssasdfsaeacvxczver";
			for(int b=0;b<1;b++) {
			}
		}
		
		double end = System.nanoTime();
		double difference = end - start;	
		// The slot is chosen by threadNumber, so each thread needs its own index for the sums to
		// stay separate.
		runTime[threadNumber] += difference;
		finished  = true;
	}
	
	
}
