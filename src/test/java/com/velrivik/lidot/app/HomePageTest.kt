package com.velrivik.lidot.app

import android.Manifest
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.lidot.app.ui.HomePageActivity
import com.velrivik.lidot.user.ui.family.MoveToRoomActivity
import org.greenrobot.eventbus.EventBus
import com.velrivik.devicelist.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import testing.Hosts

/** The home page, signed in with a lamp in the family, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KilledProcess::class])
class HomePageTest {
    private lateinit var s: StandIns
    private lateinit var lamp: JsonObject
    private lateinit var screen: ActivityController<HomePageActivity>
    private lateinit var home: HomePageActivity

    private fun name() = synchronized(s.state()) { lamp.get("deviceName").asString }

    private fun tap(id: Int) = home.findViewById<View>(id).performClick()

    private fun dialog(): View {
        Hosts.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    @Before
    fun open() {
        s = Hosts.start()
        Hosts.initCloud(s)
        val user = Hosts.login(s, "home@example.com")
        val familyId = s.state().first("members", "userId", user.userId).get("familyId").asString
        lamp = s.state().row("devices", Hosts.bind(s, familyId, "lamp_rgbcw", "A4C138000002"))
        screen = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        home = screen.get()
        Hosts.await { name() in Screens.texts(home.window.decorView) }
    }

    @After
    fun close() {
        // The dialogs are static and the page keeps its registrations until it is destroyed: both
        // end with this test, so a later test's answers find neither.
        DialogUtil.dismissDialog()
        DialogUtil.dismissLoading()
        screen.close()
        Hosts.releaseCloud()
        s.stop()
    }

    @Test
    fun tabsSwitchAndTheUnreadDotShows() {
        val fragments = home.supportFragmentManager
        assertFalse(fragments.findFragmentByTag("device")!!.isHidden)
        for ((tab, tag) in listOf(R.id.tab_group to "group", R.id.tab_schedule to "schedule", R.id.tab_mine to "mine")) {
            tap(tab)
            shadowOf(home.mainLooper).idle()
            assertEquals(listOf(tag), listOf("device", "group", "schedule", "mine").filter { !fragments.findFragmentByTag(it)!!.isHidden })
        }
        assertTrue(home.findViewById<View>(R.id.tv_text_for_mine_tab).isSelected)
        // The tabs' first requests, made before the family was chosen, showed no error once the schedules came.
        val schedules = fragments.findFragmentByTag("schedule")!!.requireView().findViewById<View>(R.id.frame_empty_view)
        Hosts.await { schedules.visibility == View.VISIBLE }
        assertEquals(0, ShadowToast.shownToastCount())
        // Binding the lamp left a device message unread; the Mine tab reports it.
        Hosts.await { home.findViewById<View>(R.id.image_icon_notice).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.image_icon_notice).visibility)
    }

    @Test
    fun theScanButtonAsksForTheCameraThenOpensTheScanner() {
        tap(R.id.image_scan)
        // First time: the app explains; the person agrees, and then grants the system's request.
        val explanation = dialog()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.CAMERA)
        app.clearNextStartedActivities()
        explanation.findViewById<View>(R.id.text_cancel).performClick()
        Hosts.await { app.peekNextStartedActivity() != null }
        assertEquals("com.velrivik.devicelist.ui.scan.ActivityScanQr", app.nextStartedActivity.component!!.className)
    }

    /** A long press on a card opens the selection bar: the device is renamed, moved and deleted from it. */
    @Test
    fun theSelectionBarRenamesMovesAndDeletesADevice() {
        fun select() {
            var card: View = Screens.find(home.window.decorView, name())!!
            while (card.parent !is RecyclerView) card = card.parent as View
            card.performLongClick()
            Hosts.await { home.findViewById<View>(R.id.ll_device_top).visibility == View.VISIBLE }
        }
        select()
        tap(R.id.text_rename)
        val input = dialog()
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(input)!!.setText("Desk lamp")
        input.findViewById<View>(R.id.text_confirm).performClick()
        Hosts.await { name() == "Desk lamp" }
        assertEquals("Desk lamp", name())

        Hosts.await { home.findViewById<View>(R.id.ll_device_top).visibility == View.GONE && "Desk lamp" in Screens.texts(home.window.decorView) }
        select()
        tap(R.id.text_move)
        val move = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MoveToRoomActivity::class.java.name, move.component!!.className)
        assertEquals(listOf(lamp.get("id").asString), move.extras!!.getSerializable("deviceIds"))

        tap(R.id.text_delete)
        dialog().findViewById<View>(R.id.tv_content2).performClick()
        Hosts.await { synchronized(s.state()) { !lamp.has("familyId") } }
        assertFalse(synchronized(s.state()) { lamp.has("familyId") })
    }

    @Test
    fun logoutClosesHomeAndBackTwiceLeavesTheApp() {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(home.getString(R.string.home_text_exit_app_with_double_click), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            throw AssertionError("the second back did not leave the app")
        } catch (left: KilledProcess.Killed) {
            assertTrue(home.isFinishing)
        }

        val again = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        EventBus.getDefault().post(XgEvent().apply { action = Constant.EVENT_ACTION_FOR_LOGIN_OUT })
        assertTrue(again.isFinishing)
    }
}
