/*
 * Measures elapsed wall time in milliseconds since construction or the last reStart, and reports
 * memory in use as total heap minus free heap.
 */
package solletro;

public class Timer {
	double start = 0;
	private double current = 0;
	public Timer() {
		reStart();
	}

	public void start() {
		reStart();
	}


	public double getMemory () {
		Runtime runtime = Runtime.getRuntime();

		// Calculate the used memory
		double mb = 1048576.0;
		// Divides by 1048576 (2^20) to give megabytes.
		double memory = (runtime.totalMemory() - runtime.freeMemory()) / mb;
		return memory;
	}
	
	public double getMemoryBytes () {
		Runtime runtime = Runtime.getRuntime();

		// Calculate the used memory
		double memory = (runtime.totalMemory() - runtime.freeMemory());
		return memory;
	}

	
	public void printMemory () {
		Runtime runtime = Runtime.getRuntime();

		// Calculate the used memory
		double mb = 1048576.0;
		double memory = (runtime.totalMemory() - runtime.freeMemory()) / mb;
		System.out.println("Used Memory:" + memory + " mb");
	}

	public void reStart() {
		// nanoTime divided by 1000000 is long division, so start and each reading are whole
		// milliseconds.
		start = System.nanoTime()/1000000;
	}

	public double getTime() {
		return System.nanoTime()/1000000;
	}

	public void print() {
		printTime();
	}

	public double getS() {
		return runTime()/1000;
	}
	
	public void printS() {
		System.out.println("Current runtime = " + (runTime()/1000) + "sec");
	}
	
	public void printTime() {
		System.out.println("Current time = " + runTime() + "ms");
		System.out.println("Current time = " + (runTime()/1000) + "sec");
		// Runtime is a double, so minutes and hours are fractions, not rounded down.
		System.out.println("Current time = " + ((runTime()/1000)/60) + "min");
		System.out.println("Current time = " + (((runTime()/1000)/60)/60) + "hour");
	}
	
	public void printMinuts() {
		System.out.println("Current time = " + ((runTime()/1000)/60) + "min");
	}
	
	public double getMin() {
		return (runTime()/1000)/60;
	}

	/**
	 * Also stores the reading in current; the result counts from the last reStart.
	 */
	public double runTime() {
		current = System.nanoTime()/1000000;
		return current - start;
	}
}
