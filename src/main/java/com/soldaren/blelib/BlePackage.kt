package com.soldaren.blelib

/**
 * One BLE frame as BlePackageUtil reads it: AA 55 | length (2, whole frame) | serial (2) |
 * flag (0x80 request, 0x40 ack) | cmd | payload | crc.
 */
class BlePackage {
    var head = 0
    var length = 0
    var serial = 0
    var flag = 0
    var cmd = 0
    var payload: ByteArray = ByteArray(0)
    var crc = 0
}
