package solletro;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import net.sf.samtools.util.BlockCompressedInputStream;

/**
 * Reads the alignments of a BAM file one by one, each as its first eight SAM fields: QNAME, FLAG,
 * RNAME, POS, MAPQ, CIGAR, RNEXT and PNEXT.
 */
public class BamReader {

	private static final String OPS = "MIDNSHP=X";
	private BlockCompressedInputStream bgzf;
	private HashMap<Integer, String> refmap = new HashMap<Integer, String>();

	public BamReader(String fileName) throws IOException {
		bgzf = new BlockCompressedInputStream(new File(fileName));
		if (!new String(read(4)).equals("BAM\1")) {
			bgzf.close();
			throw new IOException("This is not a bam File = " + fileName);
		}
		// Header text, then the reference names (each followed by its length)
		read(BytesHelper.toInt(read(4)));
		int nRef = BytesHelper.toInt(read(4));
		for (int i = 0; i < nRef; i++) {
			byte[] name = read(BytesHelper.toInt(read(4)));
			refmap.put(i, new String(name, 0, name.length - 1));
			read(4);
		}
	}

	private byte[] read(int length) throws IOException {
		byte[] bytes = new byte[length];
		int done = 0;
		while (done < length) {
			int n = bgzf.read(bytes, done, length - done);
			if (n <= 0)
				throw new IOException("Unexpected end of BAM file");
			done += n;
		}
		return bytes;
	}

	private String refName(int refID) {
		String name = refmap.get(refID);
		return name == null ? "*" : name;
	}

	/** The next alignment, or null at the end of the file (and on every call after it). */
	public String[] getNextRecord() {
		if (bgzf == null)
			return null;
		try {
			byte[] size = new byte[4];
			if (bgzf.read(size, 0, 4) <= 0) {
				bgzf.close();
				bgzf = null;
				return null;
			}
			ByteBuffer buf = ByteBuffer.wrap(read(BytesHelper.toInt(size))).order(ByteOrder.LITTLE_ENDIAN);
			int refID = buf.getInt();
			int pos = buf.getInt();
			int lReadName = buf.get() & 0xff;
			int mapq = buf.get() & 0xff;
			buf.getShort();
			int nCigarOp = buf.getShort() & 0xffff;
			int flag = buf.getShort() & 0xffff;
			buf.getInt();
			int nextRefID = buf.getInt();
			int nextPos = buf.getInt();
			buf.getInt();
			String qname = new String(buf.array(), 32, lReadName - 1);
			buf.position(32 + lReadName);
			StringBuilder cigar = new StringBuilder();
			for (int i = 0; i < nCigarOp; i++) {
				int op = buf.getInt();
				cigar.append(op >>> 4).append(OPS.charAt(op & 0xf));
			}
			String rnext = nextRefID == -1 ? "*" : nextRefID == refID ? "=" : refName(nextRefID);
			return new String[] { qname, "" + flag, refName(refID), "" + (pos + 1), "" + mapq,
					cigar.length() == 0 ? "*" : cigar.toString(), rnext, "" + (nextPos + 1) };
		} catch (IOException e) {
			e.printStackTrace();
			bgzf = null;
			return null;
		}
	}
}
