/*
 * One Robolectric test checks a lamp's card on the device tab. It binds a lamp and finds the card
 * through the parent of the view showing the lamp's name. It flips the power switch and sets the
 * brightness, each checked against the lamp's pointDataMap in s.state(). Finally it clicks the
 * card's parent and checks the route that opens.
 */
package com.velrivik.devicelist

import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import com.velrivik.bridedex.devicelist.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.cloud.Json
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class FragmentFamilyDeviceListTest {

    /** A lamp's card on the device tab: its switch and brightness reach the lamp over MQTT; a tap opens the page its component names. */
    @Test
    fun aCardSwitchesAndDimsTheLampAndOpensItsPage() {
        val (s, user) = Screens.signIn()
        try {
            val lamp = Screens.bind(s, Screens.familyId(s, user), "lamp_rgbcw", "A4C1380000B1")
            val name = Json.str(lamp, "deviceName")
            // Reads pointDataMap[n].v as a string under the state's lock, for example "true" for
            // power_onoff.
            fun point(n: String) = synchronized(s.state()) { lamp.getAsJsonObject("pointDataMap").getAsJsonObject(n).get("v").asString }
            val host = Screens.home()
            Hosts.await { Screens.find(host.window.decorView, name) != null }
            // The card is looked up again on each call, so each step uses the view that currently
            // shows the name.
            fun card() = Screens.find(host.window.decorView, name)!!.parent as View

            Hosts.tap(card().findViewById<SwitchCompat>(R.id.sw_power))
            Hosts.await { point("power_onoff") == "true" }
            assertEquals("true", point("power_onoff"))

            val bar = card().findViewById<SeekBar>(com.velrivik.base.R.id.seekbar_small)
            // Setting progress fires no tracking callback, so onStopTrackingTouch is called by
            // hand, as at the end of a drag; 40 must arrive as "40".
            bar.progress = 40
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
            Hosts.await { point("brightness") == "40" }
            assertEquals("40", point("brightness"))

            (card().parent as View).performClick()
            // The card leads to the RGBCW lamp's detail route.
            assertTrue(Hosts.opens("/device/DeviceRGBCWDetailActivity"))
        } finally {
            Screens.stop(s)
        }
    }
}
