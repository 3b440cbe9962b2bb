/*
 * Checks that BlePackageUtil acknowledges a request it has parsed. A packed request goes through
 * onParsePackage so the registered callback records it. Its ack is then packed from that parsed
 * package and parsed the same way. The second recorded package must keep the request's serial and
 * command and have an empty payload.
 */
package com.soldaren.blelib

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class BlePackageUtilTest {

    @Test
    fun aRequestWithAPayloadIsAckedWithAWholeEmptyFrame() {
        val util = BlePackageUtil()
        val seen = mutableListOf<BlePackage>()
        util.registerBlePackageCallback(object : BlePackageUtil.BlePackageCallback {
            override fun onPackage(blePackage: BlePackage) {
                seen.add(blePackage)
            }
        })
        // A lamp's request: 2 [4], "joined the network".
        util.onParsePackage(util.onPacking(2, byteArrayOf(4)))
        val request = seen.single()

        // The ack is built from the parsed request rather than from raw bytes, which is how it can
        // carry the request's serial and cmd.
        val ack = util.onPackingAck(request)
        util.onParsePackage(ack)

        // One callback for the request and one for the ack, in that order.
        assertEquals(2, seen.size)
        val parsed = seen[1]
        assertEquals(9, parsed.length)
        assertEquals(0x40, parsed.flag)
        assertEquals(request.serial, parsed.serial)
        assertEquals(2, parsed.cmd)
        assertArrayEquals(ByteArray(0), parsed.payload)
    }
}
