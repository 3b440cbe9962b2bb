package com.velrivik.devicelist

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMember
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.velrivik.base.view.InputLayoutView
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.ui.configure.ActivityNetFirst
import com.velrivik.devicelist.ui.configure.ActivityScanWifi
import com.velrivik.devicelist.ui.configure.BluetoothResetActivity
import com.velrivik.devicelist.ui.configure.EditDeviceActivity
import com.velrivik.devicelist.ui.configure.searchBleDevice.BleSearchActivity
import com.velrivik.devicelist.ui.scan.ActivityScanFail
import com.velrivik.devicelist.ui.scan.ActivityScanQr
import com.velrivik.devicelist.ui.scan.ActivityScanSuccess
import com.velrivik.lidot.user.ui.family.QrAddMemberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast
import stubs.cloud.Json
import stubs.devices.BleLamp
import testing.Hosts
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScanQrTest {

    /** A code as the app's share codes are made: Base64 of the JSON after a "?". */
    private fun code(json: String) = "https://app.example/qr?" + Base64.getEncoder().encodeToString(json.toByteArray())

    /** The scan screen, opened from the device tab's scan button. */
    private fun scanner(): ActivityScanQr {
        Screens.grant()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val home = Screens.home()
        home.findViewById<View>(R.id.image_scan).performClick()
        return Screens.next(home) as ActivityScanQr
    }

    /** Puts the code in front of the phone's camera. */
    private fun showToCamera(scan: ActivityScanQr, text: String) =
        QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320).let { m -> showToCamera(scan, 320) { x, y -> m[x, y] } }

    /** One preview frame (NV21) of [size] squared, dark where [dark] says. */
    private fun showToCamera(scan: ActivityScanQr, size: Int, dark: (Int, Int) -> Boolean) {
        val helper = ActivityScanQr::class.java.getDeclaredField("mCaptureHelper").apply { isAccessible = true }.get(scan)
        val camera = helper.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(helper) as Camera
        camera.parameters = camera.parameters.apply { setPreviewSize(size, size) }
        val frame = ByteArray(size * size * 3 / 2) { 128.toByte() }
        for (y in 0 until size) for (x in 0 until size) frame[y * size + x] = if (dark(x, y)) 0 else 255.toByte()
        shadowOf(camera).invokePreviewCallback(frame)
    }

    /** A TV's login code seen by the camera: the scan result screen logs the TV in with this account. */
    @Test
    fun aTvLoginCodeLogsTheTvIn() {
        val (s, _) = Screens.signIn()
        try {
            val scan = scanner()
            showToCamera(scan, code("""{"common":{"companyId":"1","type":2},"payload":{"inviteId":"tv-42"}}"""))
            val result = Screens.next(scan) as ActivityScanSuccess
            result.findViewById<View>(R.id.btn_login_on_tv).performClick()
            assertTrue(Screens.toasted("Logged in on the TV"))
            assertNotNull(s.state().row("tvLogins", "tv-42"))
        } finally {
            Screens.stop(s)
        }
    }

    /** A family's QR code, as its QR screen shows it, seen by another account's camera: the scan result screen joins that account to the family; a code for no invite fails as invalid. */
    @Test
    fun aFamilyInvitationCodeJoinsTheFamily() {
        val (s, _) = Screens.signIn("bob@example.com")
        try {
            val home = Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!!.single()
            val self = Hosts.call<List<TSFamilyMember>> { BrideDexHome.getInstance().familyMemberList(home.id, it) }!!.single()
            val shown = Robolectric.buildActivity(QrAddMemberActivity::class.java, Intent().putExtra("family", home).putExtra("self", self)).setup()
            val image = shown.get().findViewById<ImageView>(R.id.image_qr)
            Hosts.await { image.drawable != null }
            val qr = (image.drawable as BitmapDrawable).bitmap
            shown.close()
            val ann = Hosts.login(s, "ann@example.com")
            Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }
            val scan = scanner()
            // A frame at each quarter turn of the phone, the clear background showing white (the scan
            // stops at the first read; one angle misses about one code in ten).
            val w = qr.width
            for (turn in 0..3) showToCamera(scan, w) { x, y ->
                val (u, v) = listOf(x to y, y to w - 1 - x, w - 1 - x to w - 1 - y, w - 1 - y to x)[turn]
                qr.getPixel(u, v) ushr 24 != 0
            }
            (Screens.next(scan) as ActivityScanSuccess).findViewById<View>(R.id.btn_login_on_tv).performClick()
            assertTrue(Screens.toasted("You joined the family"))
            assertTrue(synchronized(s.state()) { s.state().where("members", "userId", ann.userId).any { Json.str(it, "familyId") == home.id } })

            // A family code whose invite does not exist: the fail screen says the code is invalid.
            val again = scanner()
            showToCamera(again, code("""{"common":{"companyId":"1","type":3},"payload":{"inviteId":"no-such-invite"}}"""))
            val asked = Screens.next(again) as ActivityScanSuccess
            asked.findViewById<View>(R.id.btn_login_on_tv).performClick()
            val fail = Screens.next(asked) as ActivityScanFail
            assertEquals(fail.getString(R.string.net_scan_qr_invalid), fail.findViewById<TextView>(R.id.tv_qr_error).text.toString())
        } finally {
            Screens.stop(s)
        }
    }

    /** A code that is no share code goes to the scan-fail screen, which shows what was read. */
    @Test
    fun anUnknownCodeShowsTheFailScreen() {
        val (s, _) = Screens.signIn()
        try {
            val scan = scanner()
            showToCamera(scan, "just some text")
            val fail = Screens.next(scan) as ActivityScanFail
            assertEquals("just some text", fail.findViewById<TextView>(R.id.tv_qr_error).text.toString())
        } finally {
            Screens.stop(s)
        }
    }

    /** A cellular device's code binds it on the bind screen: line type 241 by its own route, honeycomb (1) by the set-up route. */
    @Test
    fun cellularDeviceCodesBindTheDevice() {
        val (s, _) = Screens.signIn()
        try {
            for ((mac, lineType) in listOf("A4C1380000D4" to 241, "A4C1380000D6" to 1)) {
                ShadowToast.reset()
                val device = s.addDevice("sensor_body", mac)
                val scan = scanner()
                showToCamera(scan, code("""{"common":{"companyId":"1","type":1},"payload":{"productId":"sensor_body","mac":"$mac","lineType":$lineType}}"""))
                Screens.next(scan)
                assertTrue(Screens.toasted("Device added"))
                assertNotNull(Json.str(device, "familyId"))
            }
        } finally {
            Screens.stop(s)
        }
    }

    /** A Bluetooth lamp's code: after the reset step the search lists only the scanned lamp of two nearby, which is bound and named. */
    @Test
    fun aBluetoothLampCodeBindsAndNamesThatLamp() {
        val (s, _) = Screens.signIn()
        try {
            BluetoothAdapter.getDefaultAdapter().enable()
            val lamps = listOf("A4C13800C0E1", "A4C13800C0E2").map { s.addDevice("lamp_rgbcw", it).also { d -> BleLamp(d) } }
            val scan = scanner()
            showToCamera(scan, code("""{"common":{"companyId":"1","type":1},"payload":{"productId":"lamp_rgbcw","mac":"A4C13800C0E2","lineType":6}}"""))
            val reset = Screens.next(scan) as BluetoothResetActivity
            Hosts.await { reset.findViewById<View>(R.id.text_next).isEnabled }
            reset.findViewById<View>(R.id.text_next).performClick()
            val search = Screens.next(reset) as BleSearchActivity
            Screens.tapRow(search.window.decorView, Json.str(lamps[1], "deviceName"))
            val edit = Screens.next(search) as EditDeviceActivity
            edit.findViewById<InputLayoutView>(R.id.input_device_name).getInput().setText("Desk lamp")
            edit.findViewById<View>(R.id.btn_confirm).performClick()
            Hosts.await { synchronized(s.state()) { Json.str(lamps[1], "deviceName") == "Desk lamp" } }
            assertNotNull(Json.str(lamps[1], "familyId"))
            assertNull(Json.str(lamps[0], "familyId"))
        } finally {
            Screens.stop(s)
        }
    }

    /** A Wi-Fi product's code picked from the album opens the Wi-Fi step, whose network comes from the Wi-Fi list. */
    @Test
    fun aWifiProductCodeFromThePhotoAlbumOpensTheWifiStep() {
        val (s, _) = Screens.signIn()
        try {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
            val scan = scanner()
            scan.findViewById<View>(R.id.tv_photo_album).performClick()
            val pick = shadowOf(scan).nextStartedActivityForResult.also { shadowOf(scan).nextStartedActivity }
            val m = QRCodeWriter().encode(code("""{"common":{"companyId":"1","type":1},"payload":{"productId":"curtain","mac":"A4C1380000D5","lineType":0}}"""),
                BarcodeFormat.QR_CODE, 300, 300)
            val png = File.createTempFile("album", ".png")
            ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).apply {
                for (x in 0 until 300) for (y in 0 until 300) setRGB(x, y, if (m[x, y]) 0 else 0xFFFFFF)
            }, "png", png)
            shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            val first = Screens.next(scan) as ActivityNetFirst
            assertEquals("curtain", first.intent.getStringExtra("productId"))

            val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
            shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2-PSK]", -50, 2437)))
            first.findViewById<View>(R.id.tv_change_wifi).performClick()
            val list = Screens.next(first) as ActivityScanWifi
            RuntimeEnvironment.getApplication().sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            Screens.tapRow(list.window.decorView, "HomeNet")
            assertTrue(list.isFinishing)
            shadowOf(first).receiveResult(shadowOf(first).nextStartedActivityForResult.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
            assertEquals("HomeNet", first.findViewById<InputLayoutView>(R.id.input_layout_account).getText())
        } finally {
            Screens.stop(s)
        }
    }

    /** A secured network with no password typed: the Wi-Fi step keeps Next off until one is typed. */
    @Test
    fun anEmptyWifiPasswordKeepsNextOff() {
        val first = Screens.launch(ActivityNetFirst::class.java, Intent().putExtra("productId", "curtain"))
        val next = first.findViewById<TextView>(R.id.text_next)
        first.findViewById<InputLayoutView>(R.id.input_layout_account).getInput().setText("HomeNet")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(next.isEnabled)
        first.findViewById<InputLayoutView>(R.id.input_layout_password).getInput().setText("s3cret-pass")
        Hosts.await { next.isEnabled }
        assertTrue(next.isEnabled)
        com.velrivik.base.utils.DialogUtil.dismissDialog()
    }
}
