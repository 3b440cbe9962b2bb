package com.velrivik.devicelist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bridedex.home.BrideDexHome
import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.bridedex.devicelist.R
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.cloud.Json
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class FragmentDeviceTest {

    /** The device tab: the family and its rooms as tabs, its weather, the Bluetooth banner, an invitation accepted. */
    @Test
    fun theDeviceTabShowsTheFamilyAndTakesAnInvitation() {
        val (s, user) = Screens.signIn()
        try {
            val familyId = Screens.familyId(s, user)
            val set = MutableLiveData<JsonObject>()
            BrideDexHome.getInstance().setFamilyGPSLocation(familyId, "121.44", "31.19", null, null, object : HttpUICallback<JsonObject>(set) {})
            Hosts.await { set.value != null }
            Hosts.register(s, "1", "bob@example.com", "x")
            val bobs = s.state().first("users", "email", "bob@example.com")
            val bobsHome = s.state().first("members", "userId", Json.str(bobs, "id"))
            val invite = s.state().insert("members", Json.obj("familyId", Json.str(bobsHome, "familyId"), "userId", user.userId,
                "userType", 1, "pending", true, "senderId", Json.str(bobs, "id")))

            val host = Screens.home()
            Hosts.await { Screens.texts(host.window.decorView).let { t -> t.any { it.endsWith("℃") } && "Living room" in t } }
            val shown = Screens.texts(host.window.decorView)
            assertTrue(shown.toString(), shown.containsAll(listOf("My Home", "All", "Groups", "Shared", "Living room", "Bluetooth is off")))
            assertTrue(shown.any { it.endsWith("℃") })

            host.findViewById<View>(R.id.text_title).performClick()
            Hosts.await { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
            val families = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_device_list)
            families.measure(0, 0)
            families.layout(0, 0, 1000, 1000)
            families.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            Screens.clickOnDialog(R.id.text_confirm)
            Hosts.await { synchronized(s.state()) { !invite.has("pending") } }
            assertFalse(invite.has("pending"))
        } finally {
            Screens.stop(s)
        }
    }
}
