package com.quavilin.bluetoothlib.util;

/**
 * Byte helpers for the device frames. Shorts are two bytes, high byte first.
 */
public class ByteUtil {

	// 부호 없는 바이트를 대문자 16진수 두 자리로 (0x8A -> "8A")
	public static String byteToHex(byte b) {
		return String.format("%02X", b & 0xff);
	}

	public static short byteToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	public static byte[] shortToByte(short s) {
		byte[] b = new byte[2];
		b[0] = (byte) ((s >> 8) & 0xff);
		b[1] = (byte) (s & 0xff);
		return b;
	}
}
