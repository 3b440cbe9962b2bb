package com.velrivik.lidot.app

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velrivik.lidot.app.ui.HomePageActivity
import com.velrivik.lidot.user.ui.loginregister.ActivityLogin
import com.velrivik.base.utils.DialogUtil
import com.velrivik.devicelist.Screens
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StandIns
import testing.Hosts

/**
 * The app's start: MyApp (the manifest's application, created by Robolectric), then the manifest's
 * launcher, against the stand-ins; prints what the screen it opens shows. The README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var standIns: StandIns

    @Before
    fun pointAtStandIns() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        standIns = Hosts.start()
        Hosts.initCloud(standIns)
    }

    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun stop() {
        // The screens and their static dialogs end with this test, so nothing they registered outlives it.
        DialogUtil.dismissDialog()
        DialogUtil.dismissLoading()
        screens.forEach { it.close() }
        Hosts.releaseCloud()
        standIns.stop()
    }

    private fun start(type: Class<out Activity>, intent: Intent): Activity =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).also { screens += it }.setup().get()

    /** The launcher, then the screen it opens. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        Hosts.await { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    @Test
    fun loggedOutWelcomeOpensLogin() {
        val screen = launch()
        println("Screen ${screen.javaClass.simpleName}: ${Screens.texts(screen.window.decorView)}")
        assertTrue(screen is ActivityLogin)
    }

    @Test
    fun storedSessionOpensHomeWithTheFamilysDevices() {
        val user = Hosts.login(standIns, "bob@example.com")
        val familyId = standIns.state().first("members", "userId", user.userId).get("familyId").asString
        val lamp = standIns.state().row("devices", Hosts.bind(standIns, familyId, "lamp_rgbcw", "A4C138000001"))

        val screen = launch()
        Hosts.await { lamp.get("deviceName").asString in Screens.texts(screen.window.decorView) }
        println("Screen ${screen.javaClass.simpleName}: ${Screens.texts(screen.window.decorView)}")
        assertTrue(screen is HomePageActivity)
        assertTrue(lamp.get("deviceName").asString in Screens.texts(screen.window.decorView))
    }
}
