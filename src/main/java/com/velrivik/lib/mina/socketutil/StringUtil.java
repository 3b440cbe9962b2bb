package com.velrivik.lib.mina.socketutil;

import com.velrivik.lib.itv.Tools;

import java.nio.charset.StandardCharsets;

/**
 * Reads the head of the frames that arrive from devices.
 */
public class StringUtil {

    /**
     * length bytes from offset as ASCII text: bytesToString(buf, 2, 0) gives a frame's "hd".
     */
    public static String bytesToString(byte[] src, int length, int offset) {
        return new String(src, offset, length, StandardCharsets.US_ASCII);
    }

    /**
     * Four bytes from offset as a big-endian int, a frame's total length.
     */
    public static int byte2Int(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
    }

    public static String bytesToHexString(byte[] src) {
        return Tools.bytesToHexString(src);
    }
}
