package com.velrivik.devicelib.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrivik.base.view.InputLayoutView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.devicelib.ui.group.GroupRGBCWDetailActivity
import com.velrivik.devicelib.ui.group.GroupSettingActivity
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.LightComponent
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.DeviceBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class GroupScreensTest {

    /**
     * A group's power and colour go through the cloud to its lamp; its settings rename it and then
     * dissolve it, and the detail screen closes with them.
     */
    @Test
    fun groupControlsReachItsLampAndItsSettingsRenameAndDissolveIt() {
        val sc = Screens().signIn("groups@example.com")
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C1380000E1")
            val groupId = Screens.call<JsonObject?> {
                // The new group contains just the bound lamp, built from its id, extAddr and
                // gatewayUid. The returned JSON carries the group's id.
                BrideDexLightGroup.instance.addGroup(sc.familyId, "Desk", LightComponent.RGBCW_MESH, 10,
                    mutableListOf(DeviceBean(lamp.id, lamp.extAddr, lamp.gatewayUid, 10)), it)
            }!!.get("id").asString
            val screen = sc.route<GroupRGBCWDetailActivity> { startGroupRGBCWDetailActivity(it, "lamp_rgbcw", "Desk", groupId) }
            val power = screen.findViewById<SwitchCompat>(R.id.sw_power)
            Hosts.tap(power)
            Screens.await { sc.point(lamp, "power_onoff") == "true" }
            assertEquals("true", sc.point(lamp, "power_onoff"))
            val recommend = screen.findViewById<RecyclerView>(R.id.recommend_list)
            // The recommended list is bound asynchronously, so the item at position 1 may not
            // exist until the looper has run.
            Screens.await { recommend.findViewHolderForAdapterPosition(1) != null }
            recommend.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // The expected colour is read from the adapter's item at the tapped position, so the
            // check does not depend on which colours the list recommends.
            val picked = (recommend.adapter as MySingleColorAdapter).getData()[1].colourValue
            Screens.await { sc.point(lamp, "color_data") == picked }
            assertEquals(picked, sc.point(lamp, "color_data"))

            screen.findViewById<View>(R.id.btn_setting).performClick()
            // Settings are opened from the intent the detail screen started for a result.
            val settings = sc.start<GroupSettingActivity>(shadowOf(screen).nextStartedActivityForResult.intent)
            settings.findViewById<View>(R.id.iso_group_name).performClick()
            val rename = ShadowDialog.getLatestDialog()
            rename.findViewById<InputLayoutView>(R.id.input_content).input.setText("Desk lamps")
            rename.findViewById<TextView>(R.id.text_confirm).performClick()
            // Reads the group row under the state's monitor. It gives null after the group is
            // dissolved.
            val group = { synchronized(sc.s.state()) { sc.s.state().row("groups", groupId) } }
            Screens.await { group()?.get("groupName")?.asString == "Desk lamps" }
            assertEquals("Desk lamps", group()!!.get("groupName").asString)

            settings.findViewById<View>(R.id.text_delete_group).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
            Screens.await { group() == null && settings.isFinishing }
            assertNull(group())
            assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        } finally {
            sc.stop()
        }
    }
}
