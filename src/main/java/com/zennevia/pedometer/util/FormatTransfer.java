package com.zennevia.pedometer.util;

/**
 * Byte and hex-text conversions of the pedometer protocol. Hex text is unsigned, without "0x"
 * and without leading zeros; hex text of odd length is read as if a "0" led it.
 */
public class FormatTransfer {

	public static String toHexString(byte b) {
		// The mask keeps negative bytes to two digits: (byte) 0xC6 gives "c6", not "ffffffc6".
		// 0x07 gives "7".
		return Integer.toHexString(b & 0xFF);
	}

	/** Little-endian: b[0] is the low byte, b[1] the high byte. */
	public static short lBytesToShort(byte[] b) {
		// The masks stop sign extension. {0xFF, 0x7F} gives 32767 and {0x00, 0x80} gives -32768.
		return (short) ((b[0] & 0xFF) | ((b[1] & 0xFF) << 8));
	}

	/** Big-endian bytes of the hex text: "7c6" gives {0x07, 0xC6}. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Text that is not hex throws NumberFormatException. Empty text gives an empty array.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Two big-endian bytes: "2bc" gives {0x02, 0xBC}. */
	public static byte[] hexStringToWordBytes(String hex) {
		return toLength(hexStringToBytes(hex), 2);
	}

	/** Four big-endian bytes: "2710" gives {0, 0, 0x27, 0x10}. */
	public static byte[] hexStringToDWordBytes(String hex) {
		return toLength(hexStringToBytes(hex), 4);
	}

	private static byte[] toLength(byte[] bytes, int length) {
		byte[] result = new byte[length];
		int n = Math.min(length, bytes.length);
		// Bytes are right-aligned. Short input is led by zeros, and long input keeps its low-order
		// bytes: "123456" as a word gives {0x34, 0x56}.
		System.arraycopy(bytes, bytes.length - n, result, length - n, n);
		return result;
	}
}
