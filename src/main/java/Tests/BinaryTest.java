/*
 * Reads a BGZF-compressed BAM file one alignment at a time, turning each record's fixed fields
 * into tab-separated SAM-style text and printing timed progress. Before that, main prints the
 * UTF-8 bytes of a sample string in binary. The calls must run in order (isBAM, then parseHeader,
 * then getReferences), because each one reads the stream section that follows the previous one.
 * After that, each getNextRecord call takes one alignment. The static refmap turns reference
 * indices into names, and the static block_size tracks how many bytes of the current record are
 * still unread.
 */
package Tests;

import solletro.BytesHelper;
import solletro.Timer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;

import net.sf.samtools.util.BlockCompressedInputStream;

public class BinaryTest {


	static String inputName = "F:/Data/HTseqTest/bigHTseqTestAligned.out.bam";
	static String outputName = "E:/UserC/04-01-2014/GeneCounter/ExampleOutput.txt";
	/**
	 * Maps reference index to name, with -1 mapped to "*". It is null until getReferences fills
	 * it, and getNextRecord looks names up in it.
	 */
	static HashMap<Integer, String> refmap = null;
	/**
	 * Bytes left in the record being decoded. getNextRecord sets it, and every reader that
	 * consumes record bytes lowers it, including getVal and its helpers.
	 */
	static int block_size = 0;
	
	public static void main(String[] args){
		String inputText = "this is plain text";
		String outputText = null;
		try {
			byte[] infoBin = inputText.getBytes("UTF-8");
			System.out.println(Arrays.toString(infoBin));
			for (byte b : infoBin)
				System.out.println("c:"+(char)b+"-> "+Integer.toBinaryString(b));
			// Holds the byte array's default Object string (type and identity hash), so the
			// printed value is not inputText.
			outputText = infoBin.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println("OutputText = "+outputText);
		
		Timer timer = new Timer();
		// Binary test
		try {
			File bamIS = new File(inputName);
			BlockCompressedInputStream bgzf = new BlockCompressedInputStream(bamIS);

			// isBAM seeks to offset 0 and consumes the four magic bytes, which leaves the stream
			// at the header length field.
			if (isBAM(bgzf)){

				// Parse Header
				String header = parseHeader(bgzf);
				System.out.println("Header = " + header);

				// Get References
				getReferences(bgzf);

				// Start getting records
				for(int i=0;i<100000000;i++){
					if (i%1000000==0){
						System.out.println("Next record: "+i+" seconds: "+timer.getS());
					}
					
					String res = getNextRecord(bgzf);
					if (res==null)
						break;
				}

			}
			else{
				System.out.println("This is not a bam File = "+inputName);
				bgzf.close();
			}

			System.out.println("Done.");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a 4-byte length, then that many bytes as header text. On IOException it prints a
	 * message and returns "".
	 */
	private static String parseHeader(BlockCompressedInputStream bgzf) {
		String header = "";
		try{
			// 4 bytes: Int text length
			byte[] bytes = new byte[4];
			bgzf.read(bytes);
			int headerTextLength = BytesHelper.toInt(bytes);
	
			
			System.out.println("headerTextLength = "+headerTextLength);
			
			// Length: Char[headerTextLength]
			bytes = new byte[headerTextLength];
			bgzf.read(bytes);
			header = new String(bytes);
		}
		catch(IOException ie){
			System.out.println("Error in Parsing Header");
			
		}
		return header;
	}
	
	private static boolean isBAM(BlockCompressedInputStream bgzf){
		try {
			// Check BAM header 4 bytes: BAM\1
			bgzf.seek(0);
			byte[] arr = new byte[4];
			bgzf.read(arr);
			String magic = new String(arr);
			// "\1" is the Java octal escape for character code 1. Any other four bytes give false.
			return magic.equals("BAM\1");
		} catch (IOException ie){
			ie.printStackTrace();
			return false;
		}
	}
	
	private static void getReferences(BlockCompressedInputStream bgzf){
		try{
			
			byte[] buffer = new byte[4];
			bgzf.read(buffer);
			int n_ref = BytesHelper.toInt(buffer);
	
			refmap = new HashMap<Integer,String>(n_ref);
			refmap.put(-1, "*");
	
			// For each of n_ref: 4 bytes - int length of reference name (l_name);
			// l_name bytes - char name of reference; 4 bytes - int length of reference sequence
			for(int i=0; i<n_ref; i++){
				bgzf.read(buffer);
				int l_name = BytesHelper.toInt(buffer);
				// l_name counts the trailing NUL, so a 4-character name has l_name 5 and 4 bytes
				// are read here.
				byte[] name = new byte[l_name - 1];
				bgzf.read(name);
				System.out.println(i+"-->"+new String(name));
				refmap.put(i, new String(name));
	
				// Consumes that NUL plus the 4-byte reference length, which is discarded.
				bgzf.read(new byte[5]); // Null terminator of the name and reference length
			}
		}
		catch(IOException ie){
			System.out.println("Error in getting references");
		}
	}
	
	/**
	 * Reads the 4-byte block_size and the 32 fixed bytes in one read. It then takes the name,
	 * CIGAR, packed sequence and qualities straight from the stream and skips what remains. It
	 * returns null if fewer than 36 bytes arrive or any exception escapes.
	 */
	public static String getNextRecord(BlockCompressedInputStream bgzf){
		String line = "";
		try{
        
        // **** Alignment
        byte[] shorty = new byte[2];
        byte[] buffer = new byte[32+4]; //4 bytes block_size plus 32 bytes of fixed fields
        // 4 bytes -- block_size
        if (bgzf.read(buffer)!=36){
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        block_size = buf.getInt();    	
        // 4 bytes -- refID
        int refID = buf.getInt();
        
        String RNAME = null;
        if ((RNAME=refmap.get(refID)) == null)
            RNAME = "*";
         // 4 bytes -- pos
        int POS = buf.getInt() + 1;

        // 1 bytes -- Length of read_name
        int l_read_name = buf.get() & 0xff;
        // 1 bytes -- MAPQ: mapping quality
        int MAPQ = buf.get() & 0xff;
        // 2 bytes -- BAI Index bin
        buf.get();buf.get();
        
        // 2 bytes -- Number of CIGAR operations
        buf.get(shorty);
        // Joins two little-endian bytes as unsigned: 0x03, 0x00 gives 3 operations.
        int n_cigar_op = ((shorty[1]&0xff)<<8)+(shorty[0]&0xff);

        // 2 bytes -- FLAG; same as flag in SAM format
        buf.get(shorty);
        int FLAG = ((shorty[1]&0xff)<<8)+(shorty[0]&0xff);

        // 4 bytes -- length of read/query/sequence
        int l_seq = buf.getInt();

        // 4 bytes -- refID of next segment in template
        int next_refID = buf.getInt();
        
        String RNEXT = null;
        if (refID == next_refID)
            RNEXT = "=";
        else if ((RNEXT=refmap.get(next_refID)) == null)
            RNEXT = "*";
        // 4bytes -- pos of next segment in template
        int PNEXT = buf.getInt() + 1;

        // 4 bytes -- template length, skipped
        buf.getInt();
        // block_size excludes its own 4 bytes, so subtracting the 32 fixed bytes leaves name,
        // CIGAR, sequence, quality and tags.
        block_size -= 32;
        
        // l_read_name bytes -- QNAME (read_name)
        byte[] read_name = new byte[l_read_name-1];
        // Reads the name without its NUL, and the next read discards the NUL. The full l_read_name
        // is subtracted.
        bgzf.read(read_name);
        bgzf.read(new byte[1]);
        String QNAME = new String(read_name);
        block_size -= l_read_name;
        
        // n_cigar_op unsigned 32-bit CIGAR objects in (0...28), op in (4...0)
        String CIGAR = "";
        byte[] cigar = new byte[4];
        int cig,op,len;
        for (int i=0;i<n_cigar_op;i++){
            bgzf.read(cigar);
            cig = BytesHelper.toInt(cigar);
            // Length sits in the upper 28 bits and the operation in the low 4: 800 gives len 50,
            // op 0, which appends "50M".
            len = (cig>>4)&0xfffffff;
            op = cig&0xf;
            CIGAR+=len;
            CIGAR+=getOp(op,bgzf);
        }
        // An empty CIGAR is written as *
        if (CIGAR.length()<1)
            CIGAR = "*";
        block_size -= 4*n_cigar_op;

        // Next is a packed sequence in 4-bit IUPAC (ACGT)
        // (l_seq+1)/2 bytes -- seq
        try{
            System.out.println("blocksize = "+block_size);
            // Two bases per byte, rounded up: l_seq 51 takes 26 bytes.
            int len2 = (l_seq+1)/2;
            bgzf.read(new byte[len2]);
            block_size -= len2;
        }
        catch(Exception e){System.out.println(e);}
        
        // ASCII of base quality score plus 33
        String QUAL = "*";
        if (l_seq!= 0){
            // absent stays true only if every quality byte is 0xFF, and then QUAL stays "*".
            boolean absent = true;
            byte[] qual = new byte[l_seq];
            bgzf.read(qual);
            for(int i=0;i<qual.length;i++){
                if(qual[i] != (byte)0xFF)
                    absent = false;
                qual[i] = (byte)((qual[i]+33) &0xFF);
            }
            if (!absent)
                QUAL = new String(qual);
        }
        block_size -= l_seq;

        // Build the record line
        line += QNAME;
        line += "\t"+FLAG;
        line += "\t"+RNAME;
        line += "\t"+POS;
        line += "\t"+MAPQ;
        line += "\t"+CIGAR;
        line += "\t";
        line += "\t";
        line += "\t";
        line += "\t";

        // The remaining block_size is tag data. For example, 200 − 32 − 20 (name) − 8 (two ops) −
        // 26 − 51 leaves 63 bytes to skip.
        try{
            // Skip the tags
            bgzf.read(new byte[block_size]);
            return line;
        }
        catch(Exception e){System.out.println(e);return line;}
		}
		catch(Exception e){return null;}
	}
	
	/**
	 * Matches by thresholds: 0 gives '=', 1 'A', 2 'C', 3–4 'G', 5–8 'T', and anything above 8
	 * gives 'N'.
	 */
	private static char getBase(int val,BlockCompressedInputStream bgzf){
		if (val <= 0)
			return ('=');
		else if (val <= 1)
			return ('A');
		else if (val <= 2)
			return ('C');
		else if (val <= 4)
			return ('G');
		else if (val <= 8)
			return ('T');
		else
			return ('N');
	}

	/**
	 * Codes 0–7 give M, I, D, N, S, H, P and =. Any other code gives 'X'.
	 */
	private static char getOp(int val,BlockCompressedInputStream bgzf){
		switch(val){
		case 0:
			return('M');
		case 1:
			return('I');
		case 2:
			return('D');
		case 3:
			return('N');
		case 4:
			return('S');
		case 5:
			return('H');
		case 6:
			return('P');
		case 7:
			return('=');
		default:
			return('X');
		}
	}

	/**
	 * Reads one tag value typed by val_type[0] and lowers block_size by the bytes consumed. For
	 * 'B' it reads a subtype byte and a 4-byte count, then recurses once per element, so two
	 * unsigned bytes give "C,1,2". An unknown type returns null.
	 */
	private static String getVal(byte[] val_type,BlockCompressedInputStream bgzf){
		String ans = null;
		byte[] buffer = null;
		int num=0;

		try{
			switch(val_type[0]){
			case 'A':
				buffer = new byte[1];
				bgzf.read(buffer);
				block_size--;
				ans = new String(buffer);
				break;
			case 'c':
				buffer = new byte[1];
				bgzf.read(buffer);
				block_size--;
				num = buffer[0];
				ans = ""+num;
				break;
			case 'C':
				buffer = new byte[1];
				bgzf.read(buffer);
				block_size--;
				num = buffer[0]&0xff;
				ans = ""+num;
				break;
			case 's':
				buffer = new byte[2];
				bgzf.read(buffer);
				block_size -= 2;
				ans = ""+BytesHelper.shortToInt(buffer);
				break;
			case 'S':
				buffer = new byte[2];
				bgzf.read(buffer);
				block_size -= 2;
				ans = ""+BytesHelper.shortToUint(buffer);
				break;
			case 'i':
				buffer = new byte[4];
				bgzf.read(buffer);
				block_size -= 4;
				ans = ""+BytesHelper.toInt(buffer);
				break;
			case 'I':
				buffer = new byte[4];
				bgzf.read(buffer);
				block_size -= 4;
				ans = ""+BytesHelper.toUint(buffer);
				break;
			case 'f':
				buffer = new byte[4];
				// Subtracts read's return value, so a short read counts only the bytes actually
				// read.
				block_size -= bgzf.read(buffer);
				ans = ""+(Float.intBitsToFloat(BytesHelper.toInt(buffer)));
				break;
			case 'Z':
				ans = getNullTerminatedString(bgzf);
				break;
			case 'H':
				ans = getHexString(bgzf);
				break;
			case 'B':
				byte[] c = new byte[1];
				block_size -= bgzf.read(c);
				ans = new String(c);
				byte[] byt = new byte[4];
				block_size -= bgzf.read(byt);
				int len = BytesHelper.toInt(byt);
				for (int i=0;i<len;i++){
					ans += (",");
					ans += getVal(c,bgzf);
				}
				break;
			}
		}
		catch(Exception e){}
		return(ans);
	}

	/**
	 * Reads byte by byte until a zero byte or end of stream. Every byte, terminator included, is
	 * counted against block_size.
	 */
	private static String getNullTerminatedString(BlockCompressedInputStream bgzf){
		byte[] buffer = new byte[1];
		String ans = "";

		try{
			while(bgzf.read(buffer)>0){
				block_size--;
				if (buffer[0] == (byte)0)
					return(ans);
				ans+=((char)buffer[0]);
			}
		}
		catch(Exception e){}
		return(ans);
	}

	/**
	 * Emits the high nibble, then the low nibble, as hex and stops at the first zero nibble: 0x3A,
	 * 0x50 gives "3a5".
	 */
	private static String getHexString(BlockCompressedInputStream bgzf){
		byte[] buffer = new byte[1];
		String ans = "";
		int val = 0;

		try{
			while(bgzf.read(buffer)>0){
				block_size--;
				val = (buffer[0]>>4)&0xf;
				if (val == 0)
					return(ans);
				ans += (Integer.toHexString(val));
				val = buffer[0]&0xf;
				if (val == 0)
					return(ans);
				ans += (Integer.toHexString(val));
			}
		}
		catch(Exception e){}
		return(ans);
	}
}
