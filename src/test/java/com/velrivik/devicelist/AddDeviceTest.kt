/*
 * Robolectric tests drive the add-device flows end to end: choosing a product and a nearby BLE
 * lamp through to naming and Wi-Fi setup, adding several mesh lamps under a gateway, the add view
 * model's loading flag, and Wi-Fi provisioning of an already bound lamp. Each test signs in with
 * Screens.signIn, moves from screen to screen with Screens.next, and waits with Hosts.await until
 * the rows in s.state() change. Each test stops with Screens.stop in finally, so a failed
 * assertion still ends the session. nearby must run before any screen scans, so that the lamps are
 * already present.
 */
package com.velrivik.devicelist

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import android.widget.TextView
import com.bridedex.device.BrideDexDevice
import com.bridedex.core.entity.TSDevice
import com.velrivik.base.HttpUICallback
import com.velrivik.base.view.InputLayoutView
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.ui.configure.EditDeviceActivity
import com.velrivik.devicelist.ui.configure.WifiSettingActivity
import com.velrivik.devicelist.ui.configure.deviceType.DeviceTypeWithScanActivity
import com.velrivik.devicelist.ui.configure.searchBleDevice.AddMultipleMeshDeviceActivity
import com.velrivik.devicelist.ui.configure.searchBleDevice.BleSearchActivity
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.cloud.Json
import stubs.devices.BleLamp
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {

    /**
     * Calls Screens.grant and enables the default Bluetooth adapter, then adds one lamp_rgbcw row
     * per MAC and wraps each row in a BleLamp. The rows come back in MAC order. With no MACs, as
     * in aBoundLampGetsItsWifiOverBle, it only does the setup and returns an empty list.
     */
    private fun nearby(s: stubs.StandIns, vararg macs: String): List<com.google.gson.JsonObject> {
        Screens.grant()
        BluetoothAdapter.getDefaultAdapter().enable()
        return macs.map { s.addDevice("lamp_rgbcw", it).also { d -> BleLamp(d) } }
    }

    /** Add device: the product chosen, the lamp found over BLE, bound through the cloud, named, then on to its Wi-Fi setup. */
    @Test
    fun aLampFoundNearbyIsBoundNamedAndSetUp() {
        val (s, _) = Screens.signIn()
        try {
            // One MAC was passed, so index 0 is the only lamp.
            val lamp = nearby(s, "A4C13800C0DE")[0]
            val home = Screens.home()
            // The add button is clicked only once it is visible, so the click comes after the home
            // screen has shown it.
            Hosts.await { home.findViewById<View>(R.id.image_add).visibility == View.VISIBLE }
            home.findViewById<View>(R.id.image_add).performClick()
            val types = Screens.next(home) as DeviceTypeWithScanActivity
            Hosts.await { Screens.find(types.window.decorView, "RGBCW Bulb") != null }
            // The type screen's own nearby scan runs its 10 s before the product is chosen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
            Screens.tapRow(types.window.decorView, "RGBCW Bulb")
            val search = Screens.next(types) as BleSearchActivity
            Screens.tapRow(search.window.decorView, Json.str(lamp, "deviceName"))
            // The lamp's row is read under the state's lock, as every check on shared rows here
            // is. A familyId on the row means the bind has gone through before the name screen is
            // used.
            Hosts.await { synchronized(s.state()) { Json.str(lamp, "familyId") != null } }
            val edit = Screens.next(search) as EditDeviceActivity
            edit.findViewById<InputLayoutView>(R.id.input_device_name).getInput().setText("Hall lamp")
            edit.findViewById<View>(R.id.btn_confirm).performClick()
            // The confirm click alone proves nothing, so the test waits until the stored
            // deviceName becomes "Hall lamp".
            Hosts.await { synchronized(s.state()) { Json.str(lamp, "deviceName") == "Hall lamp" } }
            val wifi = Screens.next(edit)
            assertTrue(wifi is WifiSettingActivity)
            // The Wi-Fi screen must carry the bound lamp's id in its "deviceId" extra.
            assertEquals(Json.str(lamp, "id"), wifi.intent.getStringExtra("deviceId"))
        } finally {
            Screens.stop(s)
        }
    }

    /** Several lamps of one product go to the multiple-add screen, which adds the chosen one under a gateway. */
    @Test
    fun lampsFoundTogetherAreAddedUnderAGateway() {
        val (s, user) = Screens.signIn()
        try {
            // The gateway is bound in the user's family before any lamp exists, so it can be
            // offered as a parent later.
            val gateway = Screens.bind(s, Screens.familyId(s, user), "gateway", "A4C1380000F0")
            val lamps = nearby(s, "A4C13800C0D1", "A4C13800C0D2")
            // The two lamps are given different names; only lamps[0]'s name is tapped in the
            // search.
            lamps[1].addProperty("deviceName", "Second bulb")
            // The family device list is requested before the search opens, and its result goes
            // into a fresh MutableLiveData that nothing reads.
            BrideDexDevice.getInstance().familyDeviceList(Screens.familyId(s, user), null, null, object : HttpUICallback<List<TSDevice>>(MutableLiveData()) {})
            // The search screen is launched directly, skipping the type screen. Its
            // "singleDeviceType" extra is the productSubClasses row for lamp_rgbcw, parsed by Gson
            // into a TSProductSubClassify.
            val search = Screens.launch(BleSearchActivity::class.java, Intent().putExtra("singleDeviceType",
                com.google.gson.Gson().fromJson(s.state().first("productSubClasses", "productId", "lamp_rgbcw"), com.bridedex.device.entity.TSProductSubClassify::class.java)))
            Hosts.await { Screens.find(search.window.decorView, Json.str(lamps[0], "deviceName")) != null }
            Screens.tapRow(search.window.decorView, Json.str(lamps[0], "deviceName"))
            val multiple = Screens.next(search) as AddMultipleMeshDeviceActivity
            // On the multiple-add screen, lamps are picked by extAddr, not by name.
            Screens.tapRow(multiple.window.decorView, Json.str(lamps[1], "extAddr"))
            multiple.findViewById<View>(R.id.tv_multiple_add).performClick()
            Hosts.await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
            // The latest dialog lists gateways, and the gateway is chosen by its deviceName.
            Screens.tapRow(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, Json.str(gateway, "deviceName"))
            Hosts.await { synchronized(s.state()) { Json.str(lamps[1], "familyId") != null } }
            // The added lamp's parentUid must equal the gateway's gatewayUid.
            assertEquals(Json.str(gateway, "gatewayUid"), Json.str(lamps[1], "parentUid"))
            assertTrue(Hosts.opens("/main/HomePageActivity"))
        } finally {
            Screens.stop(s)
        }
    }

    /** Several lamps added under a gateway at once: the loading shown meanwhile ends when the gateway reports them. */
    @Test
    fun loadingEndsWhenSeveralLampsJoinAGateway() {
        val (s, user) = Screens.signIn()
        try {
            val gateway = Screens.bind(s, Screens.familyId(s, user), "gateway", "A4C1380000F0")
            val lamps = listOf(s.addDevice("lamp_rgbcw", "A4C13800C0D1"), s.addDevice("lamp_rgbcw", "A4C13800C0D2"))
            val loaded = MutableLiveData<List<TSDevice>>()
            BrideDexDevice.getInstance().familyDeviceList(Screens.familyId(s, user), null, null, object : HttpUICallback<List<TSDevice>>(loaded) {})
            // The view model is built only after the device list has arrived.
            Hosts.await { loaded.value != null }
            // AddDviceVm is made directly, with no screen around it.
            val vm = com.velrivik.devicelist.vm.add.AddDviceVm()
            // Both lamps' extAddr values are queued first. addMeshChildDevice then adds them under
            // the gateway's gatewayUid.
            vm.addMeshDevices(lamps.map { Json.str(it, "extAddr") })
            vm.addMeshChildDevice(Json.str(gateway, "gatewayUid"))
            Hosts.await { vm.loadingShow.value == false }
            assertEquals(false, vm.loadingShow.value)
            // Every lamp, not just one, must have a familyId once loading ends.
            assertTrue(synchronized(s.state()) { lamps.all { Json.str(it, "familyId") != null } })
        } finally {
            Screens.stop(s)
        }
    }

    /** Wi-Fi setup of a bound lamp: linked over BLE it gets the MQTT URL and the Wi-Fi credentials, then reports it joined. */
    @Test
    fun aBoundLampGetsItsWifiOverBle() {
        val (s, user) = Screens.signIn()
        try {
            val lamp = Screens.bind(s, Screens.familyId(s, user), "lamp_rgbcw", "A4C13800C0DF")
            // No MACs are passed, so this only grants and enables Bluetooth. The already bound
            // lamp is wrapped on the next line instead.
            nearby(s)
            BleLamp(lamp)
            val loaded = MutableLiveData<List<TSDevice>>()
            BrideDexDevice.getInstance().familyDeviceList(Screens.familyId(s, user), null, null, object : HttpUICallback<List<TSDevice>>(loaded) {})
            Hosts.await { loaded.value != null }
            // The screen opens as it would after adding, with the lamp's id and isAdd set to true.
            val wifi = Screens.launch(WifiSettingActivity::class.java, Intent().putExtra("deviceId", Json.str(lamp, "id")).putExtra("isAdd", true))
            // The test waits for cons_wifi to show before typing the network name and password.
            Hosts.await { wifi.findViewById<View>(R.id.cons_wifi).visibility == View.VISIBLE }
            wifi.findViewById<InputLayoutView>(R.id.input_layout_account).getInput().setText("HomeNet")
            wifi.findViewById<InputLayoutView>(R.id.input_layout_password).getInput().setText("s3cret-pass")
            wifi.findViewById<TextView>(R.id.text_next).performClick()
            // A wifiName of "HomeNet" on the lamp's row shows that the credentials reached it.
            Hosts.await { synchronized(s.state()) { Json.str(lamp, "wifiName") == "HomeNet" } }
            assertEquals("HomeNet", Json.str(lamp, "wifiName"))
        } finally {
            Screens.stop(s)
        }
    }
}
