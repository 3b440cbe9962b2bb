/*
 * One Robolectric test covers the family's room list and a room's device list. It binds a lamp and
 * a gateway into the Bedroom room and shows FragmentFamilyRoom in a HomeHost. It opens the room,
 * then renames, moves and deletes the lamp, each action starting from a long click on the lamp's
 * row. It finally deletes the gateway and checks that no loading dialog is left up.
 */
package com.velrivik.devicelist

import android.view.View
import com.velrivik.base.view.InputLayoutView
import com.velrivik.bridedex.devicelist.R
import com.velrivik.devicelist.ui.device.FragmentFamilyRoom
import com.velrivik.devicelist.ui.device.RoomDeviceListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.cloud.Json
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class RoomDeviceListTest {

    /** The family's rooms; a room opens its device list, where a device is renamed, moved and deleted. */
    @Test
    fun aRoomsDevicesAreRenamedMovedAndDeleted() {
        val (s, user) = Screens.signIn()
        try {
            val familyId = Screens.familyId(s, user)
            // "Bedroom" is taken from the rooms already in s.state(), and its id is given to both
            // binds below.
            val room = s.state().first("rooms", "roomName", "Bedroom")
            val lamp = Screens.bind(s, familyId, "lamp_rgbcw", "A4C1380000C1", Json.str(room, "id"))
            val gateway = Screens.bind(s, familyId, "gateway", "A4C1380000C2", Json.str(room, "id"))
            // The device tab posts the family it shows; the room list loads on that.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(com.velrivik.base.bean.FamilyEvent())
            // The sticky event is posted before the fragment is shown, so the room list can load
            // on it.
            val rooms = Robolectric.buildActivity(HomeHost::class.java).setup().get().apply { show(FragmentFamilyRoom()) }
            Hosts.await { Screens.find(rooms.window.decorView, "Bedroom") != null }
            (Screens.find(rooms.window.decorView, "Bedroom")!!.parent.parent as View).findViewById<View>(R.id.image_icon).performClick()
            val list = Screens.next(rooms) as RoomDeviceListActivity
            // The device list's title must be the room's name.
            assertEquals("Bedroom", list.findViewById<android.widget.TextView>(R.id.text_title).text)

            // Waits for the device's name to show, then climbs the view tree from the name to the
            // row that is a direct child of the RecyclerView. It long-clicks that row, and the
            // rename, move and delete actions follow. It defaults to the lamp.
            fun select(d: com.google.gson.JsonObject = lamp) {
                Hosts.await { Screens.find(list.window.decorView, Json.str(d, "deviceName")) != null }
                var card: View = Screens.find(list.window.decorView, Json.str(d, "deviceName"))!!
                while (card.parent !is androidx.recyclerview.widget.RecyclerView) card = card.parent as View
                card.performLongClick()
            }
            select()
            list.findViewById<View>(R.id.text_rename).performClick()
            Hosts.await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).getInput().setText("Bed lamp")
            Screens.clickOnDialog(R.id.text_confirm)
            // The dialog's confirm only counts once the lamp's stored name becomes "Bed lamp".
            Hosts.await { synchronized(s.state()) { Json.str(lamp, "deviceName") == "Bed lamp" } }
            assertEquals("Bed lamp", Json.str(lamp, "deviceName"))

            select()
            list.findViewById<View>(R.id.text_move).performClick()
            // Move opens the move-to-room route rather than acting in place.
            assertTrue(Hosts.opens("/user/MoveToRoomActivity"))

            // Delete is clicked without selecting again after the move, and tv_content2 on the
            // dialog goes ahead with it.
            list.findViewById<View>(R.id.text_delete).performClick()
            Screens.clickOnDialog(R.id.tv_content2)
            // Deleting unbinds the lamp, which clears familyId from its row.
            Hosts.await { synchronized(s.state()) { Json.str(lamp, "familyId") == null } }
            assertNull(Json.str(lamp, "familyId"))

            // A mesh gateway is not unbound from this list, so deleting it leaves no loading up.
            Hosts.await { Screens.find(list.window.decorView, Json.str(lamp, "deviceName")) == null }
            // The gateway is selected only once the deleted lamp has left the list.
            select(gateway)
            list.findViewById<View>(R.id.text_delete).performClick()
            Screens.clickOnDialog(R.id.tv_content2)
            // The check passes when no loading dialog exists or when the one that exists is
            // hidden.
            assertTrue(com.velrivik.base.utils.DialogUtil.getLoading()?.isShowing != true)
        } finally {
            Screens.stop(s)
        }
    }
}
