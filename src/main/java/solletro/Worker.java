/*
 * Runnable that counts the lines it reads from a given BufferedReader, printing progress every
 * million lines, and then sets done[0].
 */
package solletro;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Worker for multithreading reading time test
 */

public class Worker implements Runnable {
	private String command;

	/**
	 * The array is passed in, so the creator can see the finish flag.
	 */
	boolean done[];
	int counter = 0;
	BufferedReader inputStream = null;
	int id = 0;
	
	public Worker(BufferedReader reader, boolean done[], int id){
		inputStream = reader;
		this.done = done;
		this.id = id;
	}

	/**
	 * This constructor sets only command, for toString.
	 */
	public Worker(String s){
		this.command=s;
	}

	@Override
	public void run() {
		try {
			String line = null;
			while ((line = inputStream.readLine()) != null){
				if (counter % 1000000 == 0){
					System.out.println("Thread : "+id+" has read"+counter+" lines");
				}
				counter++;
			}
			if (line == null) done[0] = true;
		} catch (IOException e) {e.printStackTrace();}
	}

	private void processCommand() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {e.printStackTrace();}
	}

	@Override
	public String toString(){
		return this.command;
	}
}
