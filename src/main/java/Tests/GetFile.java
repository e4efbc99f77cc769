/*
 * Copies one named file from an input folder to an output folder through NIO file channels and
 * prints the destination path.
 */
package Tests;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class GetFile {
	static String outputFolder = "E:/UserC/04-06-2014/getFile/";
	static String inputFolder = "H:/Data/Human/transcriptsAmbi10Percc_mutualRank/";
	static String fileName = "ENST00000482035.txt";
	
	public static void main(String[] args){
		File toMove = new File(inputFolder+fileName);
		File outputName = new File(outputFolder+fileName);
		
		try {
			copyFileUsingFileChannels(toMove, outputName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("File written to: "+ outputFolder+fileName);
		
	}
	
	/**
	 * Transfers the whole source, from position 0 up to its current size, into dest, which
	 * FileOutputStream creates or truncates. The finally block closes whichever channels were
	 * opened, even if the transfer throws.
	 */
	private static void copyFileUsingFileChannels(File source, File dest) throws IOException {
	    FileChannel inputChannel = null;
	    FileChannel outputChannel = null;
	    try {
	        inputChannel = new FileInputStream(source).getChannel();
	        outputChannel = new FileOutputStream(dest).getChannel();
	        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
	    } finally {
	        if (inputChannel != null)
	            inputChannel.close();
	        if (outputChannel != null)
	            outputChannel.close();
	    }
	}

}
