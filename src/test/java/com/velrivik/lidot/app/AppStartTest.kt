package com.velrivik.lidot.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.user.BrideDexUser
import com.velrivik.base.HttpUICallback
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import testing.Hosts

/**
 * The app's start: MyApp (the manifest's application, created by Robolectric), then the manifest's
 * launcher, against the stand-ins; prints what the first screen shows. The README's start command.
 * The login and home screens are not in the build yet, so the tests read the route Welcome asked
 * ARouter for from ARouter's own "no route" notice; once their route groups are registered, read
 * the started activity instead.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var standIns: StandIns

    @Before
    fun pointAtStandIns() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        standIns = Hosts.start()
        Hosts.pointAppAt(standIns)
    }

    @After
    fun stop() = standIns.stop()

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    private fun routeAskedFor(): String? {
        Hosts.await { ShadowToast.getTextOfLatestToast() != null }
        return Regex("Path = \\[(.*?)]").find(ShadowToast.getTextOfLatestToast() ?: "")?.groupValues?.get(1)
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun loggedOutWelcomeOpensLogin() {
        val welcome = launch()
        val route = routeAskedFor()
        println("Screen ${welcome.javaClass.simpleName}: ${texts(welcome.window.decorView)}; asked for $route")
        assertTrue(welcome is com.velrivik.lidot.app.ui.WelcomeActivity)
        assertTrue(route == "/user/ActivityForLogin")
    }

    @Test
    fun storedSessionOpensHome() {
        Hosts.register(standIns, BrideDexEnvironment.instance.companyId, "bob@example.com", MD5.encryptMD5("secret"))
        val session = MutableLiveData<TSUser>()
        BrideDexUser.getInstance().appLogin("bob@example.com", "secret", object : HttpUICallback<TSUser>(session) {})
        Hosts.await { session.value != null }

        launch()
        assertTrue(routeAskedFor() == "/main/HomePageActivity")
    }
}
