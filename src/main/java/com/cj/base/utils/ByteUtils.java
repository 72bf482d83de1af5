/*
 * Static helpers for byte-level work: hex formatting of byte arrays, widening signed byte, short
 * and int values to their unsigned values, and XOR checksums over a byte array.
 */
package com.cj.base.utils;

public class ByteUtils {

	public static String byteToHex(byte[] b) {
		return byteToHex(b, "");
	}

	/**
	 * byte数组转hex
	 * 
	 * @param sperator
	 *            数据之间的分隔符
	 */
	public static String byteToHex(byte[] bytes, String sperator) {
		StringBuilder s = new StringBuilder("");
		int len = bytes.length;
		for (int n = 0; n < len; n++) {
			// Masking with 0xFF turns a negative byte into 0..255, so -1 becomes 255 and prints as
			// ff. One-digit results get a leading 0, so {1, 11} with " " gives 1 -> "01" and 11 ->
			// "b" -> "0b", which is "01 0b".
			String strHex = Integer.toHexString(bytes[n] & 0xFF);
			s.append(strHex.length() == 1 ? "0" + strHex : strHex).append(
					n < len - 1 ? sperator : "");
			
		}
		return s.toString().trim();
	}
	
	public static void main(String[] args) {			
		byte[] bytes = new byte[]{1,3,11,15,23,55};	
		System.out.println(ByteUtils.byteToHex(bytes, " "));
	}
	
	/**
	 * 无符号16进制转10进制 < 0x0000000000000000ff << OX0000000000000000ff >> <
	 * 0xff >> < 255 >
	 */
	public static int getUnsignedByte(byte data) {
		// 与运算, 两个都为1时, 则结果为1
		// & : and
		// | : or
		// ^ : xor
		// among two bytes,as long as there are two 1 then we got 1
		return data & 0xFF;
	}

	/**
	 * 无符号16进制转10进制 < 0xFFFF << OXFFFF >> < 0xffff> < 65535>
	 */
	public static int getUnsignedShort(short data) {
		return data & 0xFFFF;
	}

	/**
	 * 无符号16进制转10进制
	 */
	public static long getUnsignedInt(int data) {
		return data & 0xFFFFFFFFL;
	}

	/*
	 * 异或运算
	 */
	public static byte getXor(byte[] data) throws Exception {
		byte xor = 0;
		if (data == null) {
			throw new Exception("data error");
		} else if (data.length == 1) {
			return data[0];
		} else {
			// The result starts from the first byte and XORs each later byte into it, so {1, 2, 3}
			// gives 1^2^3 = 0. An empty array fails here on data[0].
			xor = data[0];
		}

		for (int i = 1; i < data.length; i++) {
			xor = (byte) (data[i] ^ xor);
		}
		return xor;
	}

	@SuppressWarnings("unused")
	public static byte getXorExceptLastOne(byte[] data) throws Exception {
		byte xor = 0;
		if (data == null) {
			throw new Exception("data error");
		} else if (data.length == 1) {
			return 0;
		} else {
			xor = data[0];
		}

		// The loop stops before the last byte, so {1, 2, 3} gives 1^2 = 3, and a single byte gives
		// 0.
		for (int i = 1; i < (data.length - 1); i++) {
			xor = (byte) (data[i] ^ xor);
		}
		return xor;
	}


}
