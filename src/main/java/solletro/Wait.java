/*
 * Prints a message, sleeps thirty seconds, then prints again.
 */
package solletro;

public class Wait {

	public static void main(String[] args) {
		try {
			System.out.println("Asleep");
			Thread.sleep(30000);
			System.out.println("Awake");
		} catch (InterruptedException e) {e.printStackTrace();}
	}

}
