package com.velrivik.devicelib.ui

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.devicelib.service.MusicRecordService
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.devicelib.ui.rgbcw.DeviceRGBCWDetailActivity
import com.velrivik.devicelib.ui.rgbiccw.DeviceRGBICCWDetailActivity
import com.velrivik.devicelib.ui.spliceLamp.SpliceLampActivity
import com.velrivik.devicelib.vm.BaseLightVM
import com.velrivik.devicelib.vm.SceneVM
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.sin
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class LightScreensTest {

    /** The RGBCW screen's mode tabs, colour, a saved DIY scene, brightness and power reach the lamp over MQTT, and its reports come back. */
    @Test
    fun rgbcwControlsReachTheLampAndItsStateComesBack() {
        val sc = Screens().signIn()
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C1380000B1")
            // A DIY scene saved as the scene editor saves a new one, its id left for the cloud to fill in.
            val diyId = Screens.call<Int> { BrideDexLight.getInstance().lightDiySave(null, "Sunset", SceneVM().getCommand(0, "0132"), listOf(SceneInfoBean()), it) }!!
            val screen = sc.route<DeviceRGBCWDetailActivity> { startDeviceRGBDetailActivity(it, lamp, false) }
            val power = screen.findViewById<SwitchCompat>(R.id.sw_power)
            powerOn(screen)
            Screens.await { sc.point(lamp, "power_onoff") == "true" }
            // The lamp's report of its power came back: the mode pages show.
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vp_mode).visibility)
            val warm = screen.findViewById<View>(R.id.rb_warm_mode)
            warm.performClick()
            Screens.await { sc.point(lamp, "work_mode") == "4" }
            assertEquals("4", sc.point(lamp, "work_mode"))
            assertTrue(warm.isSelected)

            screen.findViewById<View>(R.id.rb_color_mode).performClick()
            Screens.await { sc.point(lamp, "work_mode") == "2" }
            val before = sc.point(lamp, "color_data")
            val recommend = screen.findViewById<RecyclerView>(R.id.recommend_list)
            Screens.await { recommend.findViewHolderForAdapterPosition(1) != null }
            recommend.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            Screens.await { sc.point(lamp, "color_data") != before }
            assertTrue(sc.point(lamp, "color_data") != before)

            screen.findViewById<View>(R.id.rb_scene_mode).performClick()
            Screens.await { screen.findViewById<View>(R.id.rv_diy_list) != null }
            Hosts.row(screen.findViewById(R.id.rv_diy_list), "Sunset")!!.performClick()
            Screens.await { sc.point(lamp, "diy_id") == "$diyId" }
            assertEquals("$diyId", sc.point(lamp, "diy_id"))

            screen.setBrightness(40)
            Screens.await { sc.point(lamp, "brightness") == "40" }
            assertEquals("40", sc.point(lamp, "brightness"))

            Hosts.tap(power)
            Screens.await { sc.point(lamp, "power_onoff") == "false" }
            assertEquals("false", sc.point(lamp, "power_onoff"))
        } finally {
            sc.stop()
        }
    }

    /**
     * Music mode: the microphone (Robolectric's AudioRecord, playing a loud tone) feeds the music
     * service's FFT, and the colour it works out reaches the lamp at the full brightness the loudness asks for.
     */
    @Test
    fun musicModeTurnsTheMicrophoneIntoLampColour() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var t = 0
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                for (k in 0 until size) data[offset + k] = (16000 * sin(2 * PI * 440 * t++ / 44100)).toInt().toShort()
                return size
            }
        })
        val sc = Screens().signIn()
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C1380000B2")
            val screen = sc.route<DeviceRGBCWDetailActivity> { startDeviceRGBDetailActivity(it, lamp, false) }
            powerOn(screen)
            screen.findViewById<View>(R.id.rb_music_mode).performClick()
            Screens.await { sc.point(lamp, "work_mode") == "1" }
            // What the screen does once the microphone is granted and the lamp is linked.
            screen.vm.startRecord(screen)
            val started = shadowOf(screen.application).nextStartedService
            assertEquals(MusicRecordService::class.java.name, started.component!!.className)
            val service = Robolectric.buildService(MusicRecordService::class.java, started).create().startCommand(0, 1)
            try {
                Screens.await { sc.point(lamp, "app_music_color") != "8388608" }
                // The lamp's music colour, dark red, at the full brightness the loud tone asks for.
                assertEquals(0xFF0000, sc.point(lamp, "app_music_color")!!.toInt())
            } finally {
                service.destroy()
            }
            // The lamp's own Piano style, tapped before its dialog was ever opened, goes out with
            // the fewest keys.
            screen.findViewById<View>(R.id.tv_music_device).performClick()
            Hosts.row(screen.findViewById(R.id.recycler_device_pick_style), "Piano")!!.performClick()
            Screens.await { sc.point(lamp, "music_mode") == "4" }
            assertEquals("2", sc.point(lamp, "music_segment"))
        } finally {
            ShadowAudioRecord.clearSource()
            sc.stop()
        }
    }

    /** The RGBIC screen: the warm tab, and a colour given to every segment, reach the strip. */
    @Test
    fun rgbicSegmentsAndModesReachTheStrip() {
        val sc = Screens().signIn()
        try {
            val strip = sc.bind("lamp_rgbiccw", "A4C1380000C1")
            val screen = sc.route<DeviceRGBICCWDetailActivity> { startRGBICCWDeviceDetailActivity(it, strip, false) }
            powerOn(screen)
            screen.findViewById<View>(R.id.rb_warm_mode).performClick()
            Screens.await { sc.point(strip, "work_mode") == "4" }
            assertEquals("4", sc.point(strip, "work_mode"))
            screen.findViewById<View>(R.id.rb_color_mode).performClick()
            screen.findViewById<View>(R.id.tv_all_whole).performClick()
            clickSecondRecommendedColour(screen)
            Screens.await { !sc.point(strip, "color_segment").isNullOrEmpty() }
            assertTrue(sc.point(strip, "color_segment")!!.contains("00" + recommendedHex(screen)))
        } finally {
            sc.stop()
        }
    }

    /** A colour picked before any segment is chosen is a harmless mistake: the screen asks for a segment and sends nothing. */
    @Test
    fun aColourWithNoSegmentChosenAsksForOne() {
        val sc = Screens().signIn()
        try {
            val strip = sc.bind("lamp_rgbiccw", "A4C1380000C2")
            val screen = sc.route<DeviceRGBICCWDetailActivity> { startRGBICCWDeviceDetailActivity(it, strip, false) }
            powerOn(screen)
            clickSecondRecommendedColour(screen)
            Screens.await { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(screen.getString(R.string.device_select_segment), ShadowToast.getTextOfLatestToast())
            assertEquals("", sc.point(strip, "color_segment"))
        } finally {
            sc.stop()
        }
    }

    /** The splice lamp screen: a colour for the whole lamp reaches it, and the scene tab switches its mode. */
    @Test
    fun spliceLampColourAndModesReachTheLamp() {
        val sc = Screens().signIn()
        try {
            val lamp = sc.bind("lamp_splice", "A4C1380000D1")
            val screen = sc.route<SpliceLampActivity> { startSpliceLampActivity(it, lamp, false) }
            powerOn(screen)
            screen.findViewById<View>(R.id.tv_all_whole).performClick()
            clickSecondRecommendedColour(screen)
            Screens.await { !sc.point(lamp, "color_segment").isNullOrEmpty() }
            assertTrue(sc.point(lamp, "color_segment")!!.contains("00" + recommendedHex(screen)))
            screen.findViewById<View>(R.id.rb_scene_mode).performClick()
            Screens.await { sc.point(lamp, "work_mode") == "3" }
            assertEquals("3", sc.point(lamp, "work_mode"))
        } finally {
            sc.stop()
        }
    }

    /** Waits, as a user does, for the screen to show the lamp's state from the cloud: that late answer would undo an earlier tap. */
    private fun loaded(screen: BaseActivity<*>) = Screens.await { (screen.vm as BaseLightVM).deviceDetailLiveData.value != null }

    private fun powerOn(screen: BaseActivity<*>) {
        val power = screen.findViewById<SwitchCompat>(R.id.sw_power)
        loaded(screen)
        Hosts.tap(power)
        Screens.await { screen.findViewById<View>(R.id.vp_mode).visibility == View.VISIBLE }
    }

    private fun clickSecondRecommendedColour(screen: Activity) {
        val recommend = screen.findViewById<RecyclerView>(R.id.recommend_list)
        Screens.await { recommend.findViewHolderForAdapterPosition(1) != null }
        recommend.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    }

    private fun recommendedHex(screen: Activity): String {
        val adapter = screen.findViewById<RecyclerView>(R.id.recommend_list).adapter as MySingleColorAdapter
        return ColorUtils.intColorToHexRGB(adapter.getData()[1].colourValue.toInt())!!.lowercase()
    }
}
