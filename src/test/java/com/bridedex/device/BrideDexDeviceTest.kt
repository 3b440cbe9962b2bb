/*
 * Exercises BrideDexDevice against the hosts from Hosts.start, using the first family of a freshly
 * logged-in account. The tests cover binding and listing, renaming with a device observer, sending
 * a data point over the app's MQTT connection and getting it reported back, offline status,
 * reconnecting after the broker drops the app, parceling a struct point, and the cached list after
 * an unbind with the network gone. Each cloud test logs in through loggedIn and waits for MQTT
 * where it uses it. Each one ends with Hosts.releaseCloud and stop in finally, so the next test
 * starts from a released SDK.
 */
package com.bridedex.device

import android.net.ConnectivityManager
import android.os.Parcel
import com.bridedex.core.BrideDexCore
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.observer.TSDeviceObserver
import com.bridedex.device.observer.TSPointDataObserver
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom
import com.bridedex.passage.BrideDexPassage
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import com.google.gson.JsonObject
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StandIns
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexDeviceTest {

    /**
     * A getter rather than a stored value, so each use calls getInstance again instead of holding
     * one instance across tests.
     */
    private val devices get() = BrideDexDevice.getInstance()

    /**
     * Initialises the cloud, logs the account in and returns the first listed family. first()
     * throws on an empty list, so every caller relies on a new account already having a family.
     */
    private fun loggedIn(s: StandIns, account: String): TSFamily {
        Hosts.initCloud(s)
        Hosts.login(s, account)
        return Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!!.first()
    }

    /**
     * A null roomId lists every device of the family; a room id narrows the list to that room, as
     * the last test checks.
     */
    private fun list(familyId: String, roomId: String? = null) =
        Hosts.call<List<TSDevice>> { devices.familyDeviceList(familyId, roomId, null, it) }!!

    @Test
    fun bindsListsRenamesAndControlsALampOverMqtt() {
        val s = Hosts.start()
        try {
            val family = loggedIn(s, "gina@example.com")
            val mqtt = BrideDexPassage.getBrideDexAppMqtt()
            Hosts.await { mqtt.isConnect() }
            // Only the device is created on the host here; binding is done below through the SDK's
            // own bindDevice, so that call is under test.
            val uid = Hosts.device(s, "lamp_rgbcw", "a4c1380000f1")

            Hosts.call<JsonObject> { devices.bindDevice(family.id, null, uid, null, null, 0, it) }
            val lamp = list(family.id).single()
            assertEquals(uid, lamp.gatewayUid)

            val names = mutableListOf<String>()
            // Subscribed before the rename so that names records each pushed update of the lamp.
            // It holds one entry right after the rename and two by the end, so the later data
            // point also reaches this observer.
            devices.subscribeDeviceObserver(lamp.id, object : TSDeviceObserver {
                override fun responseDevice(device: TSDevice) {
                    names.add(device.deviceName)
                }
            })
            Hosts.call<JsonObject?> { devices.deviceModifyName(family.id, lamp.id, "Desk lamp", it) }
            assertEquals(listOf("Desk lamp"), names)
            assertEquals("Desk lamp", s.state().row("devices", lamp.id).get("deviceName").asString)

            var reported: Map<String, TSAttribute>? = null
            // Filtered to power_onoff; the test asserts that the point sent below with index 1
            // comes back under that name.
            devices.subscribePointDataObserver(object : TSPointDataObserver {
                override fun responsePointData(deviceId: String, map: Map<String, TSAttribute>) {
                    reported = map
                }
            }, lamp.id, listOf("power_onoff"))
            var sent: Int? = null
            // sent takes the result code of the publish; the test expects 0.
            mqtt.sendAppDataPoint(devices.getDeviceByDeviceId(lamp.id)!!, listOf(TSAttribute.newBoolAttribute(1, true))) {
                sent = it.result
            }
            Hosts.await { reported != null }

            assertEquals(0, sent)
            assertTrue(reported!!.getValue("power_onoff").getAsBool())
            // Checks the device's own cached pointDataMap as well as the observer's map, so the
            // report must be applied to the cached device and not only passed on.
            assertTrue(devices.getDeviceByDeviceId(lamp.id)!!.pointDataMap.getValue("power_onoff").getAsBool())
            assertEquals(2, names.size)
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun aLampPoweredOffShowsOfflineToTheAppsObservers() {
        val s = Hosts.start()
        try {
            val family = loggedIn(s, "hank@example.com")
            Hosts.await { BrideDexPassage.getBrideDexAppMqtt().isConnect() }
            val id = Hosts.bind(s, family.id, "lamp_rgbcw", "a4c1380000f2")
            val lamp = list(family.id).single()
            // A freshly bound lamp lists as online, 1.
            assertEquals(1, lamp.online)
            var status: List<DeviceOnlineStatus>? = null
            BrideDexPassage.getBrideDexAppMqtt().addOnlineStatusCallback(object : OnlineStatusCallback {
                override fun onlineStatus(list: List<DeviceOnlineStatus>) {
                    status = list
                }
            })

            // Taking the gateway offline on the host must reach the app twice: as a status list
            // naming only this device, and as online 0 on both the device and its deviceFields.
            s.setOnline(lamp.gatewayUid, false)
            Hosts.await { devices.getDeviceByDeviceId(id)?.online == 0 }

            assertEquals(id, status?.single()?.deviceId)
            assertEquals(0, devices.getDeviceByDeviceId(id)?.deviceFields?.online)
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun reconnectsWhenTheBrokerDropsTheAppAndControlsTheLampAgain() {
        val s = Hosts.start()
        try {
            val family = loggedIn(s, "jill@example.com")
            val mqtt = BrideDexPassage.getBrideDexAppMqtt()
            Hosts.await { mqtt.isConnect() }
            val id = Hosts.bind(s, family.id, "lamp_rgbcw", "a4c1380000f6")
            list(family.id)

            // Another client under the app's id takes its session over, so the broker drops the app.
            val token = BrideDexCore.instance.getTSToken()!!.token
            // Uses the app's phone UUID as the client id with app/token credentials, which is what
            // lets the new client take the session over. The test then waits first for the
            // disconnect and then for the SDK to reconnect on its own.
            MqttClient("tcp://" + s.mqttUrl(), SPHelper.instance.getPhoneUUID(), MemoryPersistence()).run {
                connect(MqttConnectOptions().apply {
                    userName = "app/$token"
                    password = token.toCharArray()
                })
                disconnect()
                close()
            }
            Hosts.await { !mqtt.isConnect() }
            Hosts.await { mqtt.isConnect() }
            // The list is reloaded after reconnecting and before sending. Success is judged only
            // by the cached power point turning true.
            list(family.id)
            mqtt.sendAppDataPoint(devices.getDeviceByDeviceId(id)!!, listOf(TSAttribute.newBoolAttribute(1, true)))
            Hosts.await { devices.getDeviceByDeviceId(id)!!.pointDataMap.getValue("power_onoff").getAsBool() }

            assertTrue(devices.getDeviceByDeviceId(id)!!.pointDataMap.getValue("power_onoff").getAsBool())
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun aDeviceHandedToAScreenKeepsItsStructPoint() {
        // Needs no cloud: a struct point with index 20 holding one bool is parceled and read back,
        // and the nested bool must survive.
        val device = TSDevice().apply {
            pointDataList = listOf(TSAttribute.newStructAttribute(20, listOf(TSAttribute.newBoolAttribute(1, true))))
        }
        // setDataPosition(0) rewinds the parcel so the read starts at the written object.
        val parcel = Parcel.obtain().apply { writeParcelable(device, 0); setDataPosition(0) }
        val back = parcel.readParcelable<TSDevice>(TSDevice::class.java.classLoader)!!
        assertEquals(true, back.pointDataList.single().asStructList?.single()?.asBool)
    }

    @Test
    fun theCachedListFollowsUnbindsAndStandsInWhileOffline() {
        val s = Hosts.start()
        try {
            val family = loggedIn(s, "ivy@example.com")
            val room = Hosts.call<List<TSFamilyRoom>> { BrideDexHome.getInstance().familyRoomList(family.id, it) }!!.first()
            val kept = Hosts.bind(s, family.id, "lamp_rgbcw", "a4c1380000f3", room.id)
            Hosts.bind(s, family.id, "curtain", "a4c1380000f4")
            val sensor = Hosts.bind(s, family.id, "sensor_body", "a4c1380000f5")
            list(family.id)
            // The sensor's gatewayUid comes from the cached list loaded just above, so list must
            // run before getDeviceByDeviceId.
            Hosts.call<JsonObject?> { devices.unbindDevice(family.id, devices.getDeviceByDeviceId(sensor)!!.gatewayUid, it) }

            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            // Empty capabilities on the active network make it look offline, so both lists below
            // must come from the cache. Three devices were bound and one unbound, which leaves 2.
            // The room filter leaves only the lamp that was bound into that room.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())

            assertEquals(2, list(family.id).size)
            assertEquals(listOf(kept), list(family.id, room.id).map { it.id })
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }
}
