package com.velrivik.lib.itv;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte and hex helpers shared by the SDK.
 */
public class Tools {

    /**
     * Bytes as lowercase hex, two digits each: {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            builder.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return builder.toString();
    }

    /**
     * Hex text, in either case, back to bytes: "0AFF" gives {0x0A, (byte) 0xFF}. A trailing odd digit is dropped.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The low len bytes of value, big-endian: itob(0x0102, 2) gives {0x01, 0x02}.
     */
    public static byte[] itob(long value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (value >> (8 * (len - 1 - i)));
        }
        return bytes;
    }

    /**
     * One byte at off, unsigned: 0xFF gives 255.
     */
    public static int byte2Int1(byte[] src, int off) {
        return src[off] & 0xFF;
    }

    /**
     * One byte at off, signed: 0xFF gives -1.
     */
    public static int signedByte2Int1(byte[] src, int off) {
        return src[off];
    }

    /**
     * Two bytes at off, big-endian, unsigned: {0xFF, 0xFE} gives 65534.
     */
    public static int byte2Int2(byte[] src, int off) {
        return ((src[off] & 0xFF) << 8) | (src[off + 1] & 0xFF);
    }

    /**
     * Two bytes at off, big-endian, signed: {0xFF, 0xFE} gives -2.
     */
    public static int signedByte2Int2(byte[] src, int off) {
        return (short) byte2Int2(src, off);
    }

    /**
     * Four bytes at off, big-endian, signed.
     */
    public static int bytes2Int21(byte[] src, int off) {
        return (byte2Int2(src, off) << 16) | byte2Int2(src, off + 2);
    }

    /**
     * Four bytes at off, big-endian, unsigned: {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295.
     */
    public static long getUnsignedIntt(byte[] src, int off) {
        return bytes2Int21(src, off) & 0xFFFFFFFFL;
    }

    /**
     * Four bytes at off, big-endian, as an IEEE 754 float.
     */
    public static float byte2float(byte[] src, int off) {
        return Float.intBitsToFloat(bytes2Int21(src, off));
    }

    public static byte[] float2byte(float value) {
        return itob(Float.floatToIntBits(value), 4);
    }

    /**
     * UTF-8 bytes as text.
     */
    public static String bytesToString(byte[] src) {
        return new String(src, StandardCharsets.UTF_8);
    }

    /**
     * Text as UTF-8 bytes.
     */
    public static byte[] StringToByte(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * first followed by second.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
