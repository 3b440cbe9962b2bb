/*
 * Drives BleDeviceManager against a BleLamp built from a device added on the host. It scans until
 * the lamp's MAC appears in manufacturer data, connects, sends a brightness point and gets it back
 * as an attribute report. It then counts how often packages reach a data listener and hears the
 * drop when Bluetooth is switched off. Listeners are registered on the shared manager and none is
 * removed here, so listeners from earlier steps keep receiving callbacks in later ones.
 */
package com.soldaren.blelib

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.bridedex.core.entity.TSAttribute
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.DeviceAttributeChangeListener
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.velrivik.lib.ble.callbacks.BleScanCallback
import com.velrivik.lib.ble.entity.BleDevice
import com.velrivik.lib.ble.util.BleBaseUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.devices.BleLamp
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BleDeviceManagerTest {

    @Test
    fun aLampIsScannedConnectedSentAPointAndReportsIt() {
        val standIns = Hosts.start()
        val ble = BleDeviceManager.instance
        try {
            BleLamp(standIns.addDevice("lamp_rgbcw", "a4c1380000b1"))

            // Found as DeviceControlVM finds its lamp: by the MAC in the manufacturer data.
            var found: BleDevice? = null
            ble.registerBleScanCallback(object : BleScanCallback {
                override fun onBleScan(device: BleDevice?) {
                    val maker = BleBaseUtil.parseData(device!!.scanRecord).manufacturer
                    // Bytes 6 to 11 of the manufacturer data, six bytes, become 12 hex characters,
                    // which are compared with the lamp's MAC written without separators.
                    if (BleBaseUtil.bytes2HexString(maker.copyOfRange(6, 12)) == "a4c1380000b1") found = device
                }

                override fun onBleScanError(error: String?) = throw AssertionError(error)

                override fun onBleScanFinish() {}
            })
            BleManager.instance().startScan(10)
            Hosts.await { found != null }
            BleManager.instance().stopScan()

            var connected = false
            ble.registerDeviceBleConnectStatusListener(object : DeviceBleConnectStatusListener {
                override fun onStatusChange(state: Int, addr: String) {
                    // Recomputed on each callback, so a later status other than connected for this
                    // address sets it back to false.
                    connected = state == BleDeviceManager.STATE_CONNECTED && addr == "a4c1380000b1"
                }
            })
            val reports = mutableListOf<Map<String, TSAttribute>>()
            ble.registerDeviceAttributeChangeListener(object : DeviceAttributeChangeListener {
                override fun onAttributeChange(attributeMap: Map<String, TSAttribute>) {
                    reports.add(attributeMap)
                }
            })
            ble.connect(found!!.mac, "a4c1380000b1")
            Hosts.await { connected }
            assertTrue(ble.isConnected())

            ble.updateAttribute(listOf(TSAttribute.newByteAttribute(7, 30)))
            // Index 7 with byte 30 must come back under brightness as the string 30. Any report
            // may carry it, and the last report that has brightness must agree.
            Hosts.await { reports.any { it["brightness"]?.v == "30" } }
            assertEquals("30", reports.lastOrNull { "brightness" in it }?.get("brightness")?.v)

            // A version reply reaches a data listener as often as a point report does, not twice as
            // often (each package counted as one object; the app may resend a query).
            val seen = java.util.IdentityHashMap<BlePackage, Int>()
            ble.registerReceiveDeviceDataListener(object : ReceiveDeviceDataListener {
                override fun onDataReceive(dataArray: BlePackage) {
                    seen[dataArray] = (seen[dataArray] ?: 0) + 1
                }
            })
            ble.updateAttribute(listOf(TSAttribute.newByteAttribute(7, 40)))
            ble.sendData(0x91, ByteArray(0))
            // The highest delivery count of any package with that cmd, or null until one arrives.
            fun times(cmd: Int) = seen.filterKeys { it.cmd == cmd }.values.maxOrNull()
            // Both counts must exist before they are compared; the comparison needs them equal,
            // not both 1.
            Hosts.await { times(131) != null && times(0x91) != null }
            assertEquals(times(131), times(0x91))

            // Bluetooth switched off: every connect-status listener hears which lamp dropped.
            var dropped: String? = null
            ble.registerDeviceBleConnectStatusListener(object : DeviceBleConnectStatusListener {
                override fun onStatusChange(state: Int, addr: String) {
                    dropped = addr
                }
            })
            // Set directly so the broadcast has an address to report, independent of the earlier
            // connect.
            ble.connectedDeviceAddr = "a4c1380000b1"
            // Sent as the platform's adapter state change with STATE_OFF, which the manager must
            // turn into a status callback naming the dropped address.
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
            Hosts.await { dropped != null }
            assertEquals("a4c1380000b1", dropped)
        } finally {
            standIns.stop()
        }
    }
}
