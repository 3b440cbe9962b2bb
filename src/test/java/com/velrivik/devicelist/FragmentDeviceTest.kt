/*
 * One Robolectric test covers the home screen's device tab, with the Places shadow answering place
 * lookups from its known list. It sets the family's GPS position, registers bob, and inserts a
 * pending membership of the user in bob's family. It then checks the tab's texts, changes the
 * place through FamilyLocationActivity and its search screen, and accepts the invitation through
 * the title's popup and a dialog. Places.known is cleared in finally, so the two places do not
 * leak into other tests.
 */
package com.velrivik.devicelist

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bridedex.home.BrideDexHome
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.bridedex.devicelist.R
import com.velrivik.lidot.user.ui.family.FamilyLocationActivity
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.cloud.Json
import testing.Hosts
import testing.Places

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Places::class])
class FragmentDeviceTest {

    /** The device tab: the family and its rooms as tabs, its weather and place (a new one once saved), the Bluetooth banner, an invitation accepted. */
    @Test
    fun theDeviceTabShowsTheFamilyAndTakesAnInvitation() {
        // Xuhui's coordinates, 31.19 and 121.44, are the ones set on the family below, so its
        // place resolves to Shanghai.
        Places.known += listOf(Places.Place("Xuhui", 31.19, 121.44, "Shanghai", "Shanghai", "China"),
            Places.Place("West Lake", 30.2431, 120.15, "Hangzhou", "Zhejiang", "China"))
        val (s, user) = Screens.signIn()
        try {
            val familyId = Screens.familyId(s, user)
            val set = MutableLiveData<JsonObject>()
            // Longitude comes before latitude here: "121.44", then "31.19".
            BrideDexHome.getInstance().setFamilyGPSLocation(familyId, "121.44", "31.19", null, null, object : HttpUICallback<JsonObject>(set) {})
            Hosts.await { set.value != null }
            Hosts.register(s, "1", "bob@example.com", "x")
            val bobs = s.state().first("users", "email", "bob@example.com")
            val bobsHome = s.state().first("members", "userId", Json.str(bobs, "id"))
            // The invitation is a members row for the user in bob's family, with userType 1,
            // senderId bob, and pending set to true.
            val invite = s.state().insert("members", Json.obj("familyId", Json.str(bobsHome, "familyId"), "userId", user.userId,
                "userType", 1, "pending", true, "senderId", Json.str(bobs, "id")))

            val host = Screens.home()
            // The test waits until a temperature ending in ℃, "Living room" and "Shanghai" are all
            // shown, then checks the full list of texts.
            Hosts.await { Screens.texts(host.window.decorView).let { t -> t.any { it.endsWith("℃") } && "Living room" in t && "Shanghai" in t } }
            val shown = Screens.texts(host.window.decorView)
            assertTrue(shown.toString(), shown.containsAll(listOf("My Home", "Shanghai", "All", "Groups", "Shared", "Living room", "Bluetooth is off")))
            assertTrue(shown.any { it.endsWith("℃") })

            host.findViewById<View>(R.id.tv_location).performClick()
            val map = Screens.next(host) as FamilyLocationActivity
            map.findViewById<View>(R.id.text_location).performClick()
            // peek leaves the started intent in place, so Screens.next can still open the search.
            // The intent is kept to return its result later.
            val pick = shadowOf(map).peekNextStartedActivityForResult().intent
            val search = Screens.next(map)
            search.findViewById<EditText>(R.id.et_search).setText("west")
            Screens.tapRow(search.window.decorView, "West Lake")
            // Robolectric does not pass a result between activities by itself, so the search's
            // result code and intent are handed to the map screen by hand.
            shadowOf(map).receiveResult(pick, shadowOf(search).resultCode, shadowOf(search).resultIntent)
            map.mTitleBar.tv_right2!!.performClick()
            Hosts.await { "Hangzhou" in Screens.texts(host.window.decorView) }
            assertTrue(Screens.texts(host.window.decorView).toString(), "Hangzhou" in Screens.texts(host.window.decorView))

            host.findViewById<View>(R.id.text_title).performClick()
            Hosts.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
            // The popup's list is measured and laid out by hand, so that view holders exist before
            // position 1 is clicked.
            val families = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_device_list)
            families.measure(0, 0)
            families.layout(0, 0, 1000, 1000)
            families.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            Screens.clickOnDialog(R.id.text_confirm)
            // Accepting the invitation removes the "pending" property from its row.
            Hosts.await { synchronized(s.state()) { !invite.has("pending") } }
            assertFalse(invite.has("pending"))
        } finally {
            Places.known.clear()
            Screens.stop(s)
        }
    }
}
