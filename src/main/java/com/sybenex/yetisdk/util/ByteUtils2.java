/*
 * Byte helpers for the public-key blob: one reverses byte order, the other reads a 4-byte
 * little-endian int.
 */
package com.sybenex.yetisdk.util;

import java.nio.ByteBuffer;

public class ByteUtils2 {

    public static byte[] reverse(byte[] buffer) {
        ByteBuffer buf = ByteBuffer.allocate(buffer.length);
        for (int i = buffer.length; i > 0; i--)
            buf.put(buffer[i - 1]);
        return buf.array();
    }

    public static int readLittleEndianInt(byte[] buffer) {
        // Byte 0 is the lowest: {0x10, 0x01, 0, 0} gives 0x0110 = 272. Each mask drops the sign
        // extension above its byte.
        int value = buffer[0] & 0x000000FF;
        value |= buffer[1] << 8 & 0x0000FFFF;
        value |= buffer[2] << 16 & 0x00FFFFFF;
        value |= buffer[3] << 24 & 0xFFFFFFFF;
        return value;
    }
}
