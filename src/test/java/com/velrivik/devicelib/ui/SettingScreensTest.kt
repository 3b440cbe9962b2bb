package com.velrivik.devicelib.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.utils.MD5
import com.velrivik.base.view.InputLayoutView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.devicelib.ui.rgbcw.DeviceRGBCWDetailActivity
import com.velrivik.devicelib.ui.spliceLamp.SpliceLampActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class SettingScreensTest {

    /**
     * Fills the input dialog's field and confirms it. Both renaming and sharing use this dialog.
     */
    private fun type(dialog: android.app.Dialog, text: String) {
        dialog.findViewById<InputLayoutView>(R.id.input_content).input.setText(text)
        dialog.findViewById<TextView>(R.id.text_confirm).performClick()
    }

    /** The settings the detail screen's settings button opens. */
    private fun Screens.settingsOf(detail: Activity): DeviceSettingActivity {
        // This is an extension on Screens, so start records the settings controller in opened and
        // stop closes it with the rest.
        detail.findViewById<View>(R.id.btn_setting).performClick()
        return start(shadowOf(detail).nextStartedActivity)
    }

    /** Device settings rename the lamp, show its info, share it with another account and delete it. */
    @Test
    fun settingsRenameShowShareAndDeleteTheLamp() {
        val sc = Screens().signIn("owner@example.com")
        try {
            // A second account must exist for the share by account name to find someone.
            Hosts.register(sc.s, BrideDexEnvironment.instance.companyId, "friend@example.com", MD5.encryptMD5("secret"))
            val lamp = sc.bind("lamp_rgbcw", "A4C138000101")
            val settings = sc.settingsOf(sc.route<DeviceRGBCWDetailActivity> { startDeviceRGBDetailActivity(it, lamp, false) })
            settings.findViewById<View>(R.id.view_device_name).performClick()
            type(ShadowDialog.getLatestDialog(), "Porch")
            Screens.await { settings.findViewById<TextView>(R.id.text_device_name_value).text.toString() == "Porch" }
            assertEquals("Porch", synchronized(sc.s.state()) { sc.s.state().row("devices", lamp.id).get("deviceName").asString })

            settings.findViewById<View>(R.id.text_device_info).performClick()
            val info = sc.start<DeviceInfoActivity>(shadowOf(settings).nextStartedActivity)
            // The info screen's name field is expected to show the lamp's extAddr, and its model
            // field a fixed model string.
            Screens.await { info.findViewById<TextView>(R.id.text_device_name_value).text.toString() == lamp.extAddr }
            assertEquals("TB-A19", info.findViewById<TextView>(R.id.text_product_model_value).text.toString())

            settings.findViewById<View>(R.id.text_share_device).performClick()
            val share = sc.start<ShareDeviceListActivity>(shadowOf(settings).nextStartedActivity)
            share.titleBar.tv_right1!!.performClick()
            type(ShadowDialog.getLatestDialog(), "friend@example.com")
            // Counts the entries in the row's sharedWith array. One share gives 1.
            val shared = { synchronized(sc.s.state()) { sc.s.state().row("devices", lamp.id).getAsJsonArray("sharedWith").size() } }
            Screens.await { shared() == 1 }
            assertEquals(1, shared())

            settings.findViewById<View>(R.id.text_delete_device).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
            // A JSON null familyId or a missing row both count as deleted.
            val familyOf = { synchronized(sc.s.state()) { sc.s.state().row("devices", lamp.id)?.get("familyId")?.takeIf { !it.isJsonNull }?.asString } }
            Screens.await { familyOf() == null }
            assertEquals(null, familyOf())
        } finally {
            sc.stop()
        }
    }

    /**
     * Device settings update the firmware (progress from the lamp's stand-in), save a wake-up, set
     * the power-on state and the lamp-bead count.
     */
    @Test
    fun settingsUpdateFirmwareWakeUpPowerOnStateAndLampBeads() {
        val sc = Screens().signIn("owner2@example.com")
        try {
            val lamp = sc.bind("lamp_splice", "A4C138000102")
            val settings = sc.settingsOf(sc.route<SpliceLampActivity> { startSpliceLampActivity(it, lamp, false) })

            settings.findViewById<View>(R.id.text_wifi_firmware).performClick()
            val firmware = sc.start<FirmwareUpdateActivity>(shadowOf(settings).nextStartedActivity)
            // The update button shows only after the firmware check has answered, so it is awaited
            // before the tap.
            Screens.await { firmware.findViewById<View>(R.id.cl_update).visibility == View.VISIBLE }
            firmware.findViewById<View>(R.id.cl_update).performClick()
            Screens.await { ShadowToast.getTextOfLatestToast() == firmware.getString(R.string.device_list_more_update_sucess) }
            assertEquals(firmware.getString(R.string.device_list_more_update_sucess), ShadowToast.getTextOfLatestToast())

            settings.findViewById<View>(R.id.v_wake_up).performClick()
            val wake = sc.start<LightSettingActivity>(shadowOf(settings).nextStartedActivity)
            wake.findViewById<View>(R.id.text_save).performClick()
            Screens.await { sc.pointAt(lamp, 104) != null }
            assertTrue(sc.pointAt(lamp, 104) != null)

            settings.findViewById<View>(R.id.v_poweron_setting).performClick()
            // This screen is started for a result, so its answer is passed back to settings by
            // receiveResult before the point can change.
            val request = shadowOf(settings).nextStartedActivityForResult
            val reaction = sc.start<ElectricityReactionActivity>(request.intent)
            reaction.findViewById<View>(R.id.cons_last_state).performClick()
            reaction.findViewById<View>(R.id.tv_save).performClick()
            shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reaction).resultIntent)
            // Only a change away from "0" is checked for the point with index 108.
            Screens.await { sc.pointAt(lamp, 108) != "0" }
            assertTrue(sc.pointAt(lamp, 108) != "0")

            settings.findViewById<View>(R.id.text_lamp_bead_amount).performClick()
            val beads = ShadowDialog.getLatestDialog()
            // 80 beads in 8 segments. The ic_number point is awaited first and ic_segment is
            // asserted after it.
            beads.findViewById<EditText>(R.id.edt_ic_num).setText("80")
            beads.findViewById<EditText>(R.id.edt_segment_num).setText("8")
            beads.findViewById<View>(R.id.tv_confirm).performClick()
            Screens.await { sc.point(lamp, "ic_number") == "80" }
            assertEquals("80", sc.point(lamp, "ic_number"))
            assertEquals("8", sc.point(lamp, "ic_segment"))
        } finally {
            sc.stop()
        }
    }
}
