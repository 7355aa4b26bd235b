/*
 * Converts bytes to hex text, assembles little-endian 32-bit integers and reverses byte order.
 */
package com.sybenex.android.mop.cligate.util;

import java.nio.ByteBuffer;

public class ByteUtils {

	/**
	 * 바이트배열을 16진수 스트링으로 변환.
	 * @param data 변환할 바이트 배열
	 * @return 변환된 스트링
	 */
	public static String byteArrayToHex(byte[] data) {
		if((data == null) || (data.length == 0)) {
			return null;
		}
		
		StringBuffer buf = new StringBuffer(data.length * 2);
		
		for (int i=0; i<data.length; i++) {
			// Prefixing "0" and keeping the last two characters pads single-digit values: 0x0A
			// gives "0a" and 0xFF gives "ff".
			String x = "0".concat(Integer.toHexString(data[i] & 0xff)); 
			buf.append(x.substring(x.length() - 2));
		}
		
		return buf.toString();
	}
	
	/**
	 * 4바이트 배열을 Java에서 사용할수 잇는 정수로 변환.
	 */
	public static int getUnsignedInt32(byte[] data) {
		// Little-endian: data[0] is the lowest byte, so {0x01, 0x00, 0x01, 0x00} gives 65537.
		return ((data[0] & 0xFF) | (data[1] << 8) & 0xFFFF | (data[2] << 16) & 0xFFFFFF | (data[3] << 24) & 0xFFFFFFFF);
	}
	
	public static byte[] swap(byte[] rgszTarget) {
		ByteBuffer buf = ByteBuffer.allocate(rgszTarget.length);
		
		for (int i=rgszTarget.length; i>0; i--) {
			buf.put(rgszTarget[(i-1)]);
		}
		
		return buf.array();
	}
	
}
