/*
 * Drives the login, registration, password-reset, code-login and QQ sign-in screens under
 * Robolectric against a StandIns server that Hosts starts before each test and stops after it.
 * Control passes from screen to screen as a user's would: a click makes a screen start its next
 * activity, started takes that intent off the shadow's queue and launches the activity with it,
 * and returnResult hands a finished child's result to its parent for screens started for a result.
 * The slide captcha is solved by finding the gap in the served picture, and SMS codes are read
 * back from the server. A flow counts as finished when the router is asked for the home path, and
 * the server's user rows are then checked.
 */
package com.velrivik.lidot.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.constant.Environment
import com.bridedex.core.utils.MD5
import com.bridedex.other.BrideDexOther
import com.bridedex.user.BrideDexUser
import com.bridedex.user.entity.TSImageCode
import com.velrivik.base.BaseApplication
import com.google.android.material.textfield.TextInputLayout
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.lidot.app.ui.HomePageActivity
import com.velrivik.lidot.user.ui.loginregister.ActivityForgetPswFirst
import com.velrivik.lidot.user.ui.loginregister.ActivityForgetPswSecond
import com.velrivik.lidot.user.ui.loginregister.ActivityForgetPswThird
import com.velrivik.lidot.user.ui.loginregister.ActivityLogin
import com.velrivik.lidot.user.ui.loginregister.ActivityLoginDetails
import com.velrivik.lidot.user.ui.loginregister.ActivityRegisterFirst
import com.velrivik.lidot.user.ui.loginregister.ActivityRegisterSecond
import com.velrivik.lidot.user.ui.loginregister.ActivityRegisterThird
import com.velrivik.lidot.user.ui.loginregister.ActivityVerCodeLoginFist
import com.velrivik.lidot.user.ui.loginregister.SelectCountryRegionActivity
import com.velrivik.lidot.user.ui.personalcenter.ActivityBindThirdAccountFirst
import com.velrivik.lidot.user.ui.personalcenter.ActivityBindThirdAccountSecond
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.lidot.user.ui.loginregister.ActivityVerCodeLoginSecond
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import testing.Hosts
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO

/** The login and registration screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class LoginRegisterTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so each test has a server of its own.
     */
    private lateinit var standIns: StandIns

    @Before
    fun setUp() {
        standIns = Hosts.start()
        // The SDKs these screens use, started as MyApp.initCloud starts them.
        val app = RuntimeEnvironment.getApplication()
        BrideDexCore.instance.init(app, Environment.RELEASE, true)
        // Sits between the core's init and the user, other, light and authorize inits; setUp keeps
        // that order.
        Hosts.pointAppAt(standIns)
        BrideDexUser.getInstance().init(app)
        BrideDexOther.getInstance().init(app)
        BrideDexLight.getInstance().init()
        AuthorizePlatformFactory.init(app, false)
    }

    @After
    fun tearDown() {
        // Runs after a failing test too, so a server from one test never outlives it.
        standIns.stop()
    }

    /**
     * setup() takes the activity through create, start, resume and visible; a null intent gives
     * Robolectric's default one.
     */
    private fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The screen a screen started, and the intent that started it. */
    private fun <A : Activity> started(from: Activity, type: Class<A>): Pair<Intent, A> {
        // Screens often start the next one only after a server call returns, so this polls instead
        // of reading at once; peek leaves the intent queued for the line below, which removes it.
        Hosts.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // An implicit intent has no component, so this also fails when a screen opened something
        // other than the expected activity.
        assertEquals(type.name, intent.component?.className)
        // The intent is returned as well because returnResult needs the request the parent made.
        return intent to start(type, intent)
    }

    private fun <A : Activity> next(from: Activity, type: Class<A>): A = started(from, type).second

    /**
     * Goes through InputLayoutView's own setText, so the screen's listeners on that field see the
     * text.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<InputLayoutView>(id).setText(text)

    private fun click(a: Activity, id: Int) {
        // performClick runs the listener at once; any server work it begins is waited for by the
        // callers.
        a.findViewById<View>(id).performClick()
    }

    /** What a person does with the slide captcha: finds the gap in the picture and slides to it. */
    private fun slideTo(image: TSImageCode): Int {
        // srcImage holds the background as base64; it is decoded and read with ImageIO to get
        // per-pixel colours.
        val bg = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(image.srcImage)))
        // milliY counts thousandths of the height, with a tenth of the height added; for a
        // 200-pixel-high picture and milliY 300 the row is 60 + 20 = 80.
        val row = image.milliY * bg.height / 1000 + bg.height / 10
        // The reference row lies in the other half from the sampled row: row 80 of 200 is in the
        // top half, so the bottom row 199 is used; a row past the middle compares with row 0.
        val clear = if (row > bg.height / 2) 0 else bg.height - 1
        // The first column whose pixel differs from the reference row is taken as the gap's edge;
        // if none differs, first throws and the test fails.
        val x = (0 until bg.width).first { bg.getRGB(it, row) != bg.getRGB(it, clear) }
        // Turned back into thousandths of the width, e.g. column 120 of a 400-pixel picture gives
        // 300.
        return x * 1000 / bg.width
    }

    /** The router opened the screen of a path. */
    private fun routeAskedFor(path: String) = Hosts.opens(path)

    /**
     * Reaching home is judged only by this router request, not by a started HomePageActivity.
     */
    private fun homeRequested() = routeAskedFor("/main/HomePageActivity")

    /** Waits for a screen started for a result to finish and hands its result to the screen that started it. */
    private fun returnResult(from: Activity, request: Intent, to: Activity) {
        // Waits for finish() to be called; the result code and data are set before it and are read
        // from the shadow afterwards.
        Hosts.await { to.isFinishing }
        // receiveResult runs the parent's onActivityResult with the very intent the parent
        // started, which is how the parent's request code is matched.
        shadowOf(from).receiveResult(request, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    }

    /** Fills the slide captcha on a screen whose VM fetched it. */
    private fun passCaptcha(vm: com.velrivik.lidot.user.vm.GetSmsCodeVM) {
        // The captcha comes from the server after get-code, so this waits for the LiveData; the !!
        // below relies on it.
        Hosts.await { vm.slideVerificationCodeLiveData.value != null }
        // The solved offset goes straight to the VM's check, without a slider view.
        vm.slideCodeCheck(slideTo(vm.slideVerificationCodeLiveData.value!!))
    }

    /** The login screen's button [id] asks the router for the country picker, where the first country is confirmed. */
    private fun pickCountry(login: ActivityLogin, id: Int, type: Int) {
        // The click only asks the router; no activity start is recorded, so the picker is started
        // by hand below.
        click(login, id)
        // Hosts.opens reports whether the router was asked for this path.
        assertTrue(routeAskedFor("/user/SelectCountryRegionActivity"))
        // The start the router makes for that route, with the extras RouterRuler hands it.
        login.startActivityForResult(Intent(login, SelectCountryRegionActivity::class.java).putExtra("TYPE", type), 100)
        // Also asserts that the start just made really is the picker, and keeps the intent for
        // returnResult.
        val (pick, picker) = started(login, SelectCountryRegionActivity::class.java)
        // The list loads from the server; confirming before it arrives would act on an empty list.
        Hosts.await { picker.vm.countryListLiveData.value != null }
        click(picker, R.id.btn_confirm)
        // The picker's confirm opens a dialog, and its text_confirm accepts the country.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        // The login screen reacts to this result by opening the flow's next screen, which the
        // caller then takes with next or started.
        returnResult(login, pick, picker)
    }

    @Test
    fun registeringEndsAtHome() {
        val account = "bob@example.com"
        val login = start(ActivityLogin::class.java)
        // The register button goes through the country picker before the first register screen
        // opens.
        pickCountry(login, R.id.btn_register, SelectCountryRegionActivity.COUNTRY_REGION_REGISTER)

        val first = next(login, ActivityRegisterFirst::class.java)
        // The country picked first is China, where a phone number serves as the account too.
        assertEquals(first.getString(R.string.user_please_input_phone_or_email),
            first.findViewById<View>(R.id.input_layout_account).findViewById<TextInputLayout>(R.id.layout_input_password).hint)
        type(first, R.id.input_layout_account, account)
        // Get-code brings up the slide captcha; once it passes, the code is sent and the second
        // screen opens.
        click(first, R.id.btn_get_code)
        passCaptcha(first.vm)
        val second = next(first, ActivityRegisterSecond::class.java)
        // Typing the whole code is enough to move on: no button is tapped before the third screen
        // opens.
        second.findViewById<EditText>(R.id.et_sms_code).setText(standIns.code(account, 0))
        val third = next(second, ActivityRegisterThird::class.java)
        type(third, R.id.input_layout_password, "secret1")
        click(third, R.id.btn_sure)
        Hosts.await { homeRequested() }

        assertTrue(homeRequested())
        // The signed-in user must be the row the server created for this email.
        assertEquals(BrideDexCore.instance.tsUser?.userId, standIns.state().first("users", "email", account).get("id").asString)
    }

    @Test
    fun qqSignInIsBoundToAnAccountThenGoesHome() {
        val account = "erin@example.com"
        // With the QQ app present the QQ button takes the QQ sign-in path.
        Hosts.installQQ()
        val login = start(ActivityLogin::class.java)
        pickCountry(login, R.id.image_qq_login, SelectCountryRegionActivity.COUNTRY_REGION_QQ)
        // Approves the QQ request from the login screen, with the nickname the server will store.
        Hosts.approveQQ(standIns, login, "QQ Erin")
        // No account has this QQ yet: it is bound to a new account, made with the code.
        val first = next(login, ActivityBindThirdAccountFirst::class.java)
        type(first, R.id.input_layout_account, account)
        click(first, R.id.btn_get_code)
        passCaptcha(first.vm)
        // As on registration, the full code alone completes the bind, with no tap.
        next(first, ActivityBindThirdAccountSecond::class.java).findViewById<EditText>(R.id.et_sms_code).setText(standIns.code(account, 7))
        Hosts.await { homeRequested() }
        // The approved nickname is stored on the new account's thirds list, its first entry.
        assertEquals("QQ Erin", standIns.state().first("users", "email", account)["thirds"].asJsonArray[0].asJsonObject["thirdName"].asString)
        // ...and the app is signed in as that account before home opens.
        assertTrue(BrideDexCore.instance.isLogged())
        assertEquals(standIns.state().first("users", "email", account)["id"].asString, BrideDexCore.instance.tsUser?.userId)

        // Signing in with it again goes straight home.
        pickCountry(login, R.id.image_qq_login, SelectCountryRegionActivity.COUNTRY_REGION_QQ)
        Hosts.await { shadowOf(login).peekNextStartedActivity() != null }
        // This time the login screen starts HomePageActivity itself instead of asking the router.
        assertEquals(HomePageActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun passwordLoginEndsAtHome() {
        val account = "carol@example.com"
        // Puts the account on the server with the MD5 of the password, under the environment's
        // company id.
        Hosts.register(standIns, BrideDexEnvironment.instance.companyId, account, MD5.encryptMD5("secret1"))
        val login = start(ActivityLogin::class.java)
        click(login, R.id.btn_login)
        val details = next(login, ActivityLoginDetails::class.java)
        type(details, R.id.input_layout_account, account)
        type(details, R.id.input_layout_password, "secret1")
        // Ticks the policy box before logging in, as every login in this file does.
        click(details, R.id.cb_policy)
        click(details, R.id.btn_login)
        Hosts.await { homeRequested() }

        assertTrue(homeRequested())
        assertEquals(BrideDexCore.instance.tsUser?.userId, standIns.state().first("users", "email", account).get("id").asString)
    }

    @Test
    fun forgottenPasswordIsResetAndLogsIn() {
        val account = "dave@example.com"
        Hosts.register(standIns, BrideDexEnvironment.instance.companyId, account, MD5.encryptMD5("secret1"))
        // Starts at the login details screen directly, with no login screen below it.
        val details = start(ActivityLoginDetails::class.java)
        type(details, R.id.input_layout_account, account)
        // Nothing is typed on the first reset screen, so its get-code uses the account typed here.
        click(details, R.id.tv_login_forget_psw)
        val (forgot, first) = started(details, ActivityForgetPswFirst::class.java)
        click(first, R.id.btn_get_code)
        passCaptcha(first.vm)
        val (enterCode, second) = started(first, ActivityForgetPswSecond::class.java)
        second.findViewById<EditText>(R.id.et_sms_code).setText(standIns.code(account, 2))
        val (newPassword, third) = started(second, ActivityForgetPswThird::class.java)
        type(third, R.id.input_layout_password, "secret2")
        click(third, R.id.btn_sure)
        // Results go back innermost first; each returnResult also waits for that child to finish,
        // so second must finish after third's result before the next line can pass, and first
        // likewise.
        returnResult(second, newPassword, third)
        returnResult(first, enterCode, second)
        // With the reset chain closed, the details screen logs in and asks for home.
        returnResult(details, forgot, first)
        Hosts.await { homeRequested() }

        assertTrue(homeRequested())
        // The stored hash is compared ignoring letter case.
        assertTrue(MD5.encryptMD5("secret2").equals(standIns.state().first("users", "email", account).get("password").asString, true))
    }

    @Test
    fun codeLoginEndsAtHome() {
        val phone = "13800138000"
        // The account is a phone number this time, for the SMS code login.
        Hosts.register(standIns, BrideDexEnvironment.instance.companyId, phone, MD5.encryptMD5("secret1"))

        val details = start(ActivityLoginDetails::class.java)
        click(details, R.id.text_sms_login)
        val first = next(details, ActivityVerCodeLoginFist::class.java)
        type(first, R.id.input_layout_account, phone)
        click(first, R.id.btn_get_code)
        passCaptcha(first.vm)

        val second = next(first, ActivityVerCodeLoginSecond::class.java)
        second.findViewById<EditText>(R.id.et_sms_code).setText(standIns.code(phone, 7))
        // A wrong code never sets loginResult to true, so it shows here as a timeout, before home
        // is checked.
        Hosts.await { second.vm.loginResult.value == true }
        Hosts.await { homeRequested() }

        assertTrue(homeRequested())
        // The token kept by the core must be one the server issued and still holds as valid.
        assertTrue(standIns.state().validToken(BrideDexCore.instance.getTSToken()!!.token))
    }

    @Test
    fun emptyAccountShowsItsMessage() {
        val details = start(ActivityLoginDetails::class.java)
        // Clears the account field; the policy box is ticked below so only the account check can
        // fail.
        type(details, R.id.input_layout_account, "")
        click(details, R.id.cb_policy)
        click(details, R.id.btn_login)
        // The toast may come after the click's work, so this waits before comparing its text.
        Hosts.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(details.getString(R.string.user_login_account_empty), ShadowToast.getTextOfLatestToast())
    }
}
