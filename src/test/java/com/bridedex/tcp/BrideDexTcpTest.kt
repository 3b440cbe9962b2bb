/*
 * Talks to a TcpDevice over a local socket without the cloud. It connects through the BrideDexAP
 * client, scans the Wi-Fi list the device was built with, and sends a data point that the device
 * both acknowledges and reports back. Callbacks posted to the main looper only run when the test
 * idles it, so each step waits in idleUntil until its callback has fired.
 */
package com.bridedex.tcp

import android.os.Looper
import com.bridedex.core.entity.TSAttribute
import com.bridedex.tcp.interfaces.BrideDexTcp
import com.bridedex.tcp.interfaces.ICommandReceive
import com.bridedex.tcp.interfaces.ScanWifiListCallback
import com.bridedex.tcp.tcp.entity.ApWifiInfo
import com.bridedex.tcp.tcp.entity.TBLocalDevice
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.devices.TcpDevice
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrideDexTcpTest {

    @Test
    fun aLocalDeviceConnectsScansItsWifiAndTakesAPoint() {
        stubs.host.AndroidCAStoreProvider.install()
        val app = RuntimeEnvironment.getApplication()
        // The device serves this one access point; the scan must return exactly it, and
        // getWifiInfos must still hold it afterwards.
        val aps = JSONArray().put(JSONObject().put("ssid", "home").put("bssid", "00:11:22:33:44:55")
            .put("rssi", -40).put("auth", "WPA").put("frequency", 2412))
        // use closes the device when the block ends, even if an assertion throws.
        TcpDevice("uid-1", "product-1", aps).use { device ->
            val local = BrideDexTcp.getBrideDexAP()

            var connected: TBLocalDevice? = null
            local.connectLocalDevice(device.host, device.port) { connected = it }
            idleUntil { connected != null }
            val lamp = connected!!
            assertTrue(lamp.isConnect)
            assertEquals("uid-1", lamp.uid)
            assertEquals("product-1", lamp.productId)

            var wifi: List<ApWifiInfo>? = null
            local.startScanWifiList(lamp, object : ScanWifiListCallback {
                override fun scanWifiResult(list: List<ApWifiInfo>) {
                    wifi = list
                }

                override fun scanWifiFailed(errorCode: Int, message: String) {
                    throw AssertionError("scan failed: $errorCode")
                }
            })
            idleUntil { wifi != null }
            assertEquals("home", wifi!!.single().ssid)
            assertEquals("home", local.getWifiInfos().single().ssid)

            var reply: ICommandReceive? = null
            var reported: List<*>? = null
            // The observer gets the reported points untyped, so they are cast to a list here.
            lamp.addObserver { _, points -> reported = points as List<*> }
            local.sendDataPoint(lamp, listOf(TSAttribute.newBoolAttribute(1, true)), true) { reply = it }
            idleUntil { reply != null && reported != null }
            assertEquals(0, reply!!.result)
            val point = reported!!.single() as TSAttribute
            assertEquals(1, point.i)
            // A boolean true was sent but the report must carry index 1 with the value 1, so the
            // point comes back as a number.
            assertEquals(1, point.v)
            BrideDexTcp.release()
        }
    }

    /**
     * Polls done, advancing the main looper by 50 ms and sleeping 20 ms of real time each round so
     * work on other threads can progress. After 30 seconds of wall clock it stops and asserts, so
     * a timeout fails the test instead of hanging it.
     */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
