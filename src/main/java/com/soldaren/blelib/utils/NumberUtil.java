/*
 * Static helpers converting between big-endian byte arrays and numbers, hex text, BCD digits and
 * dotted version strings.
 */
package com.soldaren.blelib.utils;

import java.util.Objects;

public class NumberUtil {

    /**
     * Big-endian: (short)0x1234 gives {0x12, 0x34}; the mask drops the sign bits that the shift of
     * the promoted int carries.
     */
    public static byte[] shortToByteArray(short sh) {
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            //从高地址开始移位
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((sh >>> offset) & 0xff);
        }
        return b;
    }

    /**
     * Big-endian, exactly four bytes: {0,0,1,2} gives 258, and four 0xFF bytes give -1.
     */
    public static int bs2int(byte[] bytes){
        Objects.requireNonNull(bytes,"bytes is null");
        if(bytes.length !=4){
            throw new NumberFormatException("bytes's length must be four ");
        }
        int m = 0;
        for (int i = 0; i < bytes.length; i++) {
            m = m << 8|(bytes[i]& 0xff);
        }
        return m;
    }

    /**
     * Same as bs2int but built in a long, so the result stays in 0..4294967295; four 0xFF bytes
     * give 4294967295.
     */
    public static long bs2int2(byte[] bytes){
        Objects.requireNonNull(bytes,"bytes is null");
        if(bytes.length !=4){
            throw new NumberFormatException("bytes's length must be four ");
        }
        long m = 0;
        for (int i = 0; i < bytes.length; i++) {
            m = m << 8|(bytes[i]& 0xff);
        }
        return m;
    }

    public static short bs2short(byte[] bytes){
        Objects.requireNonNull(bytes,"bytes is null");
        if(bytes.length !=2){
            throw new NumberFormatException("bytes's length must be four ");
        }
        short m = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The cast back to short keeps the two bytes signed: {0xFF, 0xFE} gives -2.
            m = (short) (((short)( m<<8)) |(bytes[i]& 0xff));
        }
        return m;
    }

    //将byte[]数组转化为String类型(十六进制)
    public static String bytesPrintString(byte[] bytes) {
        StringBuffer sb = new StringBuffer("");
        if (bytes == null) {
            return sb.toString();
        }
        if(bytes.length == 0) {
            return sb.toString();
        }
        // Each byte prints as two lowercase hex digits with a 0x prefix and a trailing ", ", so
        // {0x0A, 0xFF} gives "0x0a, 0xff, "; null or empty input gives "".
        for (int i = 0; i < bytes.length; i++) {
            int tmp = bytes[i] & 0xFF;
            String str_tmp = Integer.toHexString(tmp);
            if (str_tmp.length() == 1) {
                sb.append("0x0").append(str_tmp).append(", ");
            } else {
                sb.append("0x").append(str_tmp).append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Each byte gives two decimal nibble digits, and one leading zero is dropped: {0x01, 0x23}
     * gives "123".
     */
    public static String bcd2Str(byte[] bytes){
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        String str = temp.toString().substring(0, 1).equalsIgnoreCase("0") ?
                temp.toString().substring(1) : temp.toString();
        return str;
    }

    /**
     * Takes two hex characters per byte, so an odd final character is ignored: "0AFF" gives {0x0A,
     * (byte)0xFF}.
     */
    public static byte[] str2hexbyte(String s) {
        byte[] bytes = new byte[s.length() / 2];
        int offset = 0;
        for (int i = 0; i < bytes.length; i++) {
            int nextOffset = offset + 2;
            bytes[i] = (byte) Integer.parseInt(s.substring(offset, nextOffset), 16);
            offset = nextOffset;
        }
        return bytes;
    }

    public static byte[] strVer2bytes(String str){
        String[] dtmVerString = str.split("\\.");
        byte[] dtmVer =new byte[4];
        if(dtmVerString.length==3){
            for (int i = 0; i < 3; i++) {
                dtmVer[i+1] = Byte.valueOf(dtmVerString[i]);
            }
        }else if (dtmVerString.length==4){
            for (int i = 0; i < 4; i++) {
                dtmVer[i] = Byte.valueOf(dtmVerString[i]);
            }
        }
        return dtmVer;
    }

    public static String bytesVer2Str(byte[] bytes){
        // Reverses strVer2bytes: a zero first byte prints three parts, so {0,1,2,3} gives "1.2.3".
        return bytes[0]==0 ? bytes[1]+"."+bytes[2]+"."+bytes[3]:bytes[0]+"."+bytes[1]+"."+bytes[2]+"."+bytes[3];
    }

    /**
     * Big-endian: 258 gives {0,0,1,2}.
     */
    public static byte[] int2byte(int res) {
        byte[] targets = new byte[4];
        targets[3] = (byte) (res & 0xff);// 最低位
        targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[0] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }

    /**
     * Keeps only the low 16 bits, big-endian: 0x12345 gives {0x23, 0x45}.
     */
    public static byte[] short2byte(int res) {
        byte[] targets = new byte[2];
        targets[1] = (byte) (res & 0xff);// 最低位
        targets[0] = (byte) ((res >> 8) & 0xff);// 次低位
        return targets;
    }
}
