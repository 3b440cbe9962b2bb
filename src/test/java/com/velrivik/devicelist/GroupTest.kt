/*
 * One Robolectric test covers light groups. It binds three named lamps and creates a group called
 * "Study" from two of them through the groupable and select screens. It then reopens the select
 * screen with that group's GroupBean to add the third lamp, and opens the group from the home
 * screen. Group membership is checked through the deviceIds array of the "groups" row in
 * s.state().
 */
package com.velrivik.devicelist

import android.content.Intent
import android.view.View
import com.bridedex.home.BrideDexHome
import com.velrivik.base.HttpUICallback
import com.velrivik.base.view.InputLayoutView
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.ui.group.GroupableDevicesActivity
import com.velrivik.devicelist.ui.group.SelectGroupableDeviceActivity
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.entity.GroupBean
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.cloud.Json
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class GroupTest {

    /** The device tab's groups: two lamps made a group, the group edited to take a third, then opened. */
    @Test
    fun aGroupIsCreatedEditedAndOpened() {
        val (s, user) = Screens.signIn()
        try {
            val familyId = Screens.familyId(s, user)
            // The index gives each lamp its own MAC: Desk gets A4C13800E0E0, Shelf gets …E0E1, and
            // Porch gets …E0E2.
            val lamps = listOf("Desk", "Shelf", "Porch").mapIndexed { i, name ->
                Screens.bind(s, familyId, "lamp_rgbcw", "A4C13800E0E$i").also { it.addProperty("deviceName", name) }
            }
            val home = Screens.home()
            // The test waits for the "Add group" entry, which shows only after the home screen has
            // loaded.
            Hosts.await { Screens.find(home.window.decorView, "Add group") != null }
            Screens.find(home.window.decorView, "Add group")!!.performClick()
            val groupable = Screens.next(home) as GroupableDevicesActivity
            // Tapping a lamp on the groupable screen opens the select screen. Desk is then tapped
            // again there to pick it.
            Screens.tapRow(groupable.window.decorView, "Desk")
            val select = Screens.next(groupable) as SelectGroupableDeviceActivity
            Screens.tapRow(select.window.decorView, "Desk")
            Screens.tapRow(select.window.decorView, "Shelf")
            select.findViewById<View>(R.id.btn_confirm).performClick()
            Hosts.await { ShadowDialog.getLatestDialog()?.isShowing == true }
            // The name dialog's input sets the new group's name, which is later used to find its
            // row.
            ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).getInput().setText("Study")
            Screens.clickOnDialog(R.id.text_confirm)
            Hosts.await { s.state().first("groups", "groupName", "Study") != null }
            val group = s.state().first("groups", "groupName", "Study")
            // Only Desk and Shelf were picked, so the group holds 2 devices.
            assertEquals(2, group.getAsJsonArray("deviceIds").size())

            val beans = MutableLiveData<List<GroupBean>>()
            // The group list is fetched to get a GroupBean, because the edit screen takes one in
            // its "groupBean" extra. The first bean is used.
            BrideDexLightGroup.instance.groupList(BrideDexHome.getInstance().currFamily().id, object : HttpUICallback<List<GroupBean>>(beans) {})
            Hosts.await { beans.value != null }
            val edit = Screens.launch(SelectGroupableDeviceActivity::class.java, Intent().putExtra("groupBean", beans.value!![0]))
            // Only Porch is tapped, and the group must grow from 2 to 3 devices.
            Screens.tapRow(edit.window.decorView, "Porch")
            edit.findViewById<View>(R.id.btn_confirm).performClick()
            Hosts.await { synchronized(s.state()) { group.getAsJsonArray("deviceIds").size() == 3 } }
            assertEquals(3, group.getAsJsonArray("deviceIds").size())

            Screens.tapRow(home.window.decorView, "Study")
            assertTrue(Hosts.opens("/device/GroupRGBCWDetailActivity"))
        } finally {
            Screens.stop(s)
        }
    }
}
