package solletro;

import java.io.File;

public class WaitSpace {

	static String folderName = null;

	/**
	 * Checks every 10 seconds and waits until the given download folder has at least
	 * 50000000000 bytes of usable space and contains no more than 20 files.
	 */
	public static void main(String[] args) {
		// args[0] is required and must name an existing directory. listFiles returns null
		// otherwise, and the loop would throw.
		folderName = args[0];
		File folder = new File(folderName);
		double minimumSpace = 50000000000d;
		while (folder.getUsableSpace() < minimumSpace || folder.listFiles().length > 20) {
			try {
				// This is integer division, so 53687091200 bytes prints as 50.
				System.out.println("Freespace = "+folder.getUsableSpace()/1024/1024/1024+" GigaByte");
				System.out.println("Files currently in download folder = "+folder.listFiles().length);
				Thread.sleep(10000);
			} catch (InterruptedException e) {e.printStackTrace();}
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {e.printStackTrace();}
	}
}
