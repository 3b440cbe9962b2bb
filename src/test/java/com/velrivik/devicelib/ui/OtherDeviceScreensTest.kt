package com.velrivik.devicelib.ui

import android.view.View
import android.widget.RadioButton
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.devicelib.ui.centerControl.CenterControlDeviceActivity
import com.velrivik.devicelib.ui.centerControl.CenterControlSettingActivity
import com.velrivik.devicelib.ui.curtain.CurtainDetailActivity
import com.velrivik.devicelib.ui.gateway.GatewayDetailActivity
import com.velrivik.devicelib.ui.humanBodySensor.HumanBodySensorActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OtherDeviceScreensTest {

    /**
     * The curtain closes, the gateway shows its lost link, the sensor opens its settings, and the
     * centre control sets a line's type and is removed from its settings.
     */
    @Test
    fun curtainGatewaySensorAndCentreControlWorkAgainstTheirStandIns() {
        val sc = Screens().signIn("others@example.com")
        try {
            val curtain = sc.bind("curtain", "A4C1380000F1")
            val curtainScreen = sc.route<CurtainDetailActivity> { startCurtainActivity(it, curtain, false) }
            curtainScreen.findViewById<View>(R.id.btn_all_off).performClick()
            // The curtain's onoff point is awaited as "true" after the all-off button is tapped.
            Screens.await { sc.point(curtain, "onoff") == "true" }
            assertEquals("true", sc.point(curtain, "onoff"))

            val gateway = sc.bind("gateway", "A4C1380000F2")
            val gatewayScreen = sc.route<GatewayDetailActivity> { startGatewayActivity(it, gateway, false) }
            // The gateway starts online, so its main layout shows at once.
            assertEquals(View.VISIBLE, gatewayScreen.findViewById<View>(R.id.layout_main).visibility)
            sc.s.setOnline(gateway.gatewayUid, false)
            Screens.await { gatewayScreen.findViewById<View>(R.id.layout_offline).visibility == View.VISIBLE }
            assertEquals(View.GONE, gatewayScreen.findViewById<View>(R.id.layout_main).visibility)

            val sensor = sc.bind("sensor_body", "A4C1380000F3")
            val sensorScreen = sc.route<HumanBodySensorActivity> { startHumanBodySensorActivity(it, sensor, false) }
            assertEquals(View.VISIBLE, sensorScreen.findViewById<View>(R.id.layout_main).visibility)
            sensorScreen.findViewById<View>(R.id.tv_right1).performClick()
            // Only the started intent is checked: the sensor's settings receive the device's id as
            // the deviceId extra.
            assertEquals(sensor.id, shadowOf(sensorScreen).nextStartedActivityForResult.intent.getStringExtra("deviceId"))

            val centre = sc.bind("center_control", "A4C1380000F4")
            // Unlike the other screens, the centre control is started with the device id alone.
            val centreScreen = sc.route<CenterControlDeviceActivity> { startCenterDeviceDetailActivity(it, centre.id) }
            // The line type is tapped only once its radio group is enabled and the view model
            // holds the device.
            Screens.await { centreScreen.findViewById<View>(R.id.rg_l1).isEnabled && centreScreen.vm.tbDevice != null }
            centreScreen.findViewById<RadioButton>(R.id.rb_l1_other).performClick()
            Screens.await { sc.point(centre, "TypeL1") == "1" }
            assertEquals("1", sc.point(centre, "TypeL1"))
            centreScreen.findViewById<View>(R.id.tv_right1).performClick()
            // The settings screen is started without a result request, so it is read from
            // nextStartedActivity.
            val settings = sc.start<CenterControlSettingActivity>(shadowOf(centreScreen).nextStartedActivity)
            settings.findViewById<View>(R.id.text_delete_device).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
            // A JSON null familyId counts as unbound, and so does a missing row, so either outcome
            // of removal ends the wait.
            val familyOf = { synchronized(sc.s.state()) { sc.s.state().row("devices", centre.id)?.get("familyId")?.takeIf { !it.isJsonNull }?.asString } }
            Screens.await { familyOf() == null }
            assertEquals(null, familyOf())
        } finally {
            sc.stop()
        }
    }
}
