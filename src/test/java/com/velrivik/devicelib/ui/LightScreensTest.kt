package com.velrivik.devicelib.ui

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.devicelib.ui.rgbcw.DeviceRGBCWDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class LightScreensTest {

    /** The RGBCW screen's mode tabs, colour, brightness and power reach the lamp over MQTT, and its reports come back. */
    @Test
    fun rgbcwControlsReachTheLampAndItsStateComesBack() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val sc = Screens().signIn()
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C1380000B1")
            val screen = sc.open<DeviceRGBCWDetailActivity>("device" to lamp).get()
            val power = screen.findViewById<SwitchCompat>(R.id.sw_power)
            power.isPressed = true
            power.performClick()
            Hosts.await { sc.point(lamp, "power_onoff") == "true" }
            Hosts.await { screen.findViewById<View>(R.id.vp_mode).visibility == View.VISIBLE }
            val warm = screen.findViewById<View>(R.id.rb_warm_mode)
            warm.performClick()
            Hosts.await { sc.point(lamp, "work_mode") == "4" }
            assertEquals("4", sc.point(lamp, "work_mode"))
            assertTrue(warm.isSelected)

            screen.findViewById<View>(R.id.rb_color_mode).performClick()
            Hosts.await { sc.point(lamp, "work_mode") == "2" }
            val before = sc.point(lamp, "color_data")
            val recommend = screen.findViewById<RecyclerView>(R.id.recommend_list)
            Hosts.await { recommend.findViewHolderForAdapterPosition(1) != null }
            recommend.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            Hosts.await { sc.point(lamp, "color_data") != before }
            assertTrue(sc.point(lamp, "color_data") != before)

            screen.setBrightness(40)
            Hosts.await { sc.point(lamp, "brightness") == "40" }
            assertEquals("40", sc.point(lamp, "brightness"))

            power.performClick()
            Hosts.await { sc.point(lamp, "power_onoff") == "false" }
            Hosts.await { screen.findViewById<View>(R.id.tv_not_open).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_not_open).visibility)
        } finally {
            sc.stop()
        }
    }
}
