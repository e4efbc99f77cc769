/*
 * Builds ints from an array's first four or two bytes, lowest byte first; unsigned forms mask off
 * sign extension, and shortToInt narrows through a short cast.
 */
package solletro;

/**
 * Little-endian number conversions, as the BAM format stores its numbers.
 */
public class BytesHelper {

	public static int toInt(byte[] bytes) {
		return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
	}

	public static long toUint(byte[] bytes) {
		return toInt(bytes) & 0xffffffffL;
	}

	public static int shortToInt(byte[] bytes) {
		return (short) shortToUint(bytes);
	}

	public static int shortToUint(byte[] bytes) {
		return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
	}
}
