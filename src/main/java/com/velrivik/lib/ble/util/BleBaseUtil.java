package com.velrivik.lib.ble.util;

import com.velrivik.lib.ble.entity.ParsedUuid;
import com.velrivik.lib.itv.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BleBaseUtil {

    /**
     * Reads the advertising fields of a scan record (length, type, data; a zero length ends it):
     * 16-, 32- and 128-bit service UUIDs (types 2 to 7, little-endian), the local name (8, 9), the
     * 16-bit service data (0x16) and the manufacturer data (0xFF). A field that runs past the end
     * throws.
     */
    public static ParsedUuid parseData(byte[] scanRecord) {
        ParsedUuid parsed = new ParsedUuid();
        int at = 0;
        while (at < scanRecord.length && scanRecord[at] != 0) {
            int length = scanRecord[at] & 0xFF;
            int type = scanRecord[at + 1] & 0xFF;
            if (at + 1 + length > scanRecord.length) {
                throw new IllegalArgumentException("field at " + at + " runs past the record");
            }
            byte[] data = Arrays.copyOfRange(scanRecord, at + 2, at + 1 + length);
            switch (type) {
                case 0x02:
                case 0x03:
                    addUuids(parsed, data, 2);
                    break;
                case 0x04:
                case 0x05:
                    addUuids(parsed, data, 4);
                    break;
                case 0x06:
                case 0x07:
                    addUuids(parsed, data, 16);
                    break;
                case 0x08:
                case 0x09:
                    parsed.localName = new String(data, StandardCharsets.UTF_8);
                    break;
                case 0x16:
                    parsed.serviceData = data;
                    break;
                case 0xFF:
                    parsed.manufacturer = data;
                    break;
                default:
                    break;
            }
            at += 1 + length;
        }
        return parsed;
    }

    /**
     * Short UUIDs sit in the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
     */
    private static void addUuids(ParsedUuid parsed, byte[] data, int size) {
        for (int at = 0; at + size <= data.length; at += size) {
            long msb = 0;
            long lsb = 0;
            if (size == 16) {
                for (int i = 0; i < 8; i++) {
                    lsb |= (data[at + i] & 0xFFL) << (8 * i);
                    msb |= (data[at + 8 + i] & 0xFFL) << (8 * i);
                }
            } else {
                long value = 0;
                for (int i = 0; i < size; i++) {
                    value |= (data[at + i] & 0xFFL) << (8 * i);
                }
                msb = (value << 32) | 0x1000L;
                lsb = 0x800000805F9B34FBL;
            }
            parsed.uuids.add(new UUID(msb, lsb));
        }
    }

    /**
     * Lower-case hex, as Tools.bytesToHexString.
     */
    public static String bytes2HexString(byte[] bytes) {
        return Tools.bytesToHexString(bytes);
    }
}
