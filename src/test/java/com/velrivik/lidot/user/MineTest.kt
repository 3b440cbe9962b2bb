/*
 * Runs the mine tab and the screens it leads to (personal centre, account and safety, language,
 * about, guides, feedback, voice linking, message centre and tapped pushes) against a StandIns
 * server, with a user signed in by Hosts.login in setUp. Screens are chained like a user would: a
 * tap makes a screen start an activity, next takes that intent and starts the activity with it,
 * and records parent and intent in opened so done can hand the child's result back later. Results
 * are checked both on the views and on the server's JSON rows, read by rows under the state's lock
 * as deep copies. Where the app would use another app (camera, crop, album, browser, installer,
 * notification tap), the test does that part itself.
 */
package com.velrivik.lidot.user

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSUser
import com.bridedex.core.constant.FileConstant
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.other.entity.TSAppUpgradePackage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.DownloadService
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.ui.fragment.FragmentMine
import com.velrivik.lidot.user.ui.personalcenter.ActivityAccountAndSafe
import com.velrivik.lidot.user.ui.personalcenter.ActivityBindPhoneOrEmailFirst
import com.velrivik.lidot.user.ui.personalcenter.ActivityBindPhoneOrEmailSecond
import com.velrivik.lidot.user.ui.personalcenter.ActivityConfirmDeleteAccount
import com.velrivik.lidot.user.ui.personalcenter.ActivityModifyPsw
import com.velrivik.lidot.user.ui.personalcenter.ActivityModifyPswSecond
import com.velrivik.lidot.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.lidot.user.ui.personalcenter.ActivityUnbindThirdAccount
import com.velrivik.lidot.user.ui.personalcenter.UpgradeActivity
import com.velrivik.lidot.user.ui.personalcenter.ActivityAbout
import com.velrivik.lidot.user.ui.personalcenter.ActivityFeedback
import com.velrivik.lidot.user.ui.personalcenter.ActivityLanguage
import com.velrivik.lidot.user.ui.personalcenter.ActivityProductGuide
import com.velrivik.lidot.user.ui.personalcenter.ActivityUserGuide
import com.velrivik.lidot.user.ui.personalcenter.FeedbackSelectDeviceActivity
import com.velrivik.lidot.user.ui.personalcenter.ProductListActivity
import com.velrivik.lidot.user.ui.voice.AlexaActivity
import com.velrivik.lidot.user.ui.voice.AlexaCongratulationActivity
import com.velrivik.lidot.user.ui.voice.VoiceServiceActivity
import com.velrivik.lidot.user.vm.AlexaConnectVm
import com.velrivik.messagecenter.ui.MessageCenterActivity
import com.velrivik.messagecenter.ui.MessageListActivity
import com.velrivik.messagecenter.ui.MessageSettingActivity
import com.velrivik.messagecenter.ui.MessageTransferActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.StandIns
import stubs.voice.AccountLinking
import testing.Hosts
import java.io.File
import com.velrivik.bridedex.messagecenter.R as MR

/** The mine tab's screens (personal centre, guides, feedback, voice, message centre) against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * A new server in each setUp, stopped in tearDown.
     */
    private lateinit var s: StandIns
    /**
     * Its userId keys every lookup of this user's rows on the server.
     */
    private lateinit var user: TSUser
    /**
     * Maps each screen started by next to the screen that started it and the intent used, so done
     * can send the child's result to the right parent; filled only by next.
     */
    private val opened = mutableMapOf<Activity, Pair<Activity, Intent>>()

    @Before
    fun setUp() {
        // FileProvider keeps the folders it resolved for the whole JVM; a new process starts without them.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // The server comes first, then the cloud SDKs pointed at it, then the login that needs
        // both.
        s = Hosts.start()
        Hosts.initCloud(s)
        user = Hosts.login(s, "mine@example.com")
    }

    @After
    fun tearDown() {
        // The dialog helper keeps the last dialog for the whole run; it goes with this test's screens.
        DialogUtil.dismissDialog()
        DialogUtil.dismissLoading()
        // The cloud is released before its server goes away.
        Hosts.releaseCloud()
        s.stop()
    }

    private fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The intent of the screen [from] opened last. */
    private fun started(from: Activity): Intent {
        // The start can come after a server call returns, so this polls; nextStartedActivity then
        // removes the intent from the queue.
        Hosts.await { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** The screen [from] opened, started with the intent it was given. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A {
        val intent = started(from)
        assertEquals(type.name, intent.component?.className)
        // Recorded so done can find the parent and the request intent later.
        return start(type, intent).also { opened[it] = from to intent }
    }

    /** Hands [child]'s result to the screen that opened it, once it has finished. */
    private fun done(child: Activity) {
        // Waits for finish(); the child sets its result before it.
        Hosts.await { child.isFinishing }
        // getValue throws for a child that was not opened through next.
        val (parent, intent) = opened.getValue(child)
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    private fun tap(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
    }

    /** The first row showing [text] in the lists of [a], once it is there. */
    private fun row(a: Activity, text: String): View = checkNotNull(Hosts.row(a.window.decorView, text)) { "no row $text" }

    /**
     * Locks the state object, as the message-centre test does around its insert; the deep copies
     * stay fixed after the lock is released.
     */
    private fun rows(table: String, field: String, value: String) =
        synchronized(s.state()) { s.state().where(table, field, value).map { it.deepCopy() } }

    /**
     * Null when the intent carries no web page URL.
     */
    private fun web(intent: Intent) = intent.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL)

    /** The user's row on the cloud stand-in. */
    private fun me() = rows("users", "id", user.userId!!).single()

    /** The mine tab in a plain activity, as the home page will hold it. */
    private fun mine(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so the AppCompat activity and the fragment's views are
        // created with an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        val host = controller.setup().get()
        // commitNow adds the fragment synchronously, so its views can be found as soon as this
        // returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FragmentMine()).commitNow()
        return host
    }

    /** The row [id] of the mine tab opens [type]. */
    private fun <A : Activity> fromMine(id: Int, type: Class<A>): A = mine().let { tap(it, id); next(it, type) }

    private fun routeAskedFor(path: String) = Hosts.opens(path)

    /**
     * Clicks text_confirm on whichever dialog was shown last; with no dialog shown it fails.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()

    /** What the camera or the crop screen does: writes a picture where it was asked to. */
    private fun picture(uri: Uri) = RuntimeEnvironment.getApplication().contentResolver.openOutputStream(uri)!!.use {
        // An 8x8 JPEG is enough: only that a picture was written to the uri matters.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    @Test
    fun mineTabShowsTheUserAndItsUnreadDotAndDownloadsAnUpgrade() {
        // The app reports V 1.0 below, so version 2 published for the project is newer and sets
        // the new-version dot.
        s.publishApp(BrideDexEnvironment.instance.getProjectId(), 2, "2.0", 0, "Faster")
        val host = mine()
        // All three views are waited for at once, whatever order they fill in.
        Hosts.await { host.findViewById<View>(R.id.image_mine_share_dot).visibility == View.VISIBLE
            && host.findViewById<TextView>(R.id.text_mine_phone_number).text.isNotEmpty()
            && host.findViewById<View>(R.id.iv_new_version_dot).visibility == View.VISIBLE }
        assertEquals("mine@example.com", host.findViewById<TextView>(R.id.text_mine_phone_number).text.toString())
        assertEquals("V 1.0", host.findViewById<TextView>(R.id.text_mine_app_version_value).text.toString())
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.iv_new_version_dot).visibility)

        tap(host, R.id.text_mine_app_version)
        val upgrade = next(host, UpgradeActivity::class.java)
        // The download service, bound by the upgrade screen.
        val app = RuntimeEnvironment.getApplication()
        // The package the mine tab passed to the upgrade screen; its apkUrl is what the service
        // downloads.
        val pkg = upgrade.intent.getParcelableExtra<TSAppUpgradePackage>("upgradePackage")!!
        // onBind with download_url starts the download, and the binder it returns is registered so
        // the upgrade screen's bindService gets it.
        val service = Robolectric.buildService(DownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java),
            service.onBind(Intent().putExtra("download_url", pkg.apkUrl)))
        confirm()
        // When the download ends, an ACTION_VIEW intent to install the file is started from the
        // application.
        Hosts.await { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The saved file holds exactly what the server serves for version 2.0.
        assertEquals("package 2.0", File(FileConstant.getUpgradePackageDir(app), "new.apk").readText())

        // A download that fails shows so on its dialog.
        start(UpgradeActivity::class.java, upgrade.intent)
        val failing = Robolectric.buildService(DownloadService::class.java).create().get()
        // A bare binder is registered first, so the dialog binds with no download running yet.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), failing.DownloadBinder())
        confirm()
        // Runs the queued main-thread work, including the bind callback, before the failing
        // download begins.
        shadowOf(Looper.getMainLooper()).idle()
        // The .missing suffix makes a URL the server does not serve, so the download fails.
        failing.onBind(Intent().putExtra("download_url", pkg.apkUrl + ".missing"))
        // iv_connect_status on the download dialog is what shows the failure.
        Hosts.await { ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_connect_status).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_connect_status).visibility)
    }

    @Test
    fun personalCentreTakesAnAvatarRenamesAndLogsOut() {
        // With the permission granted the take-photo path runs with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The phone's shared storage, with its public folders in it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Public folders are made under shared storage, and the Pictures folder created, so the
        // photo can be written there.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        val centre = fromMine(R.id.cl_user_info, ActivityPersonalCenter::class.java)
        tap(centre, R.id.cl_personal_avatar)
        // Chooses taking a photo in the avatar dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_take_photo).performClick()
        // The camera is asked first and the crop screen second; for each, the picture is written
        // to the EXTRA_OUTPUT uri and RESULT_OK comes back with no data, so the screen reads the
        // picture from the uri it handed out.
        for (action in listOf(MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP")) {
            val asked = started(centre)
            assertEquals(action, asked.action)
            picture(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)
            shadowOf(centre).receiveResult(asked, Activity.RESULT_OK, null)
        }
        // The upload is done once the server adds headImgUrl to the user's appUserInfo.
        Hosts.await { me()["appUserInfo"].asJsonObject.has("headImgUrl") }
        assertTrue(me()["appUserInfo"].asJsonObject.has("headImgUrl"))

        tap(centre, R.id.cl_personal_nickname)
        // Types into the dialog's inner field, not the InputLayoutView itself.
        ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).input.setText("Bob")
        confirm()
        Hosts.await { centre.findViewById<TextView>(R.id.text_personal_nickname).text.toString() == "Bob" }
        assertEquals("Bob", me()["userName"].asString)

        ShadowLog.clear()
        tap(centre, R.id.tv_personal_logout)
        confirm()
        // Logout, once confirmed, asks the router for the login screen.
        Hosts.await { routeAskedFor(com.velrivik.base.utils.RouterRuler.ROUTER_PATH_LOGIN_ACTIVITY) }
        assertFalse(BrideDexCore.instance.isLogged())
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        val centre = fromMine(R.id.cl_user_info, ActivityPersonalCenter::class.java)
        tap(centre, R.id.cl_personal_nickname)
        val dialog = ShadowDialog.getLatestDialog()
        // Only spaces, which the screen must treat as empty.
        dialog.findViewById<InputLayoutView>(R.id.input_content).input.setText("  ")
        confirm()
        assertEquals(centre.getString(R.string.user_personal_nick_name_empty), ShadowToast.getTextOfLatestToast())
        // The dialog stays open after the refusal.
        assertTrue(dialog.isShowing)
        // The server never received a blank name, whether or not a name is stored.
        assertFalse(me().has("userName") && me()["userName"].asString.isBlank())
    }

    @Test
    fun accountBindsAPhoneChangesThePasswordAndIsDeleted() {
        val centre = fromMine(R.id.cl_user_info, ActivityPersonalCenter::class.java)
        tap(centre, R.id.tv_personal_account_and_safe)
        val safe = next(centre, ActivityAccountAndSafe::class.java)
        // The account was registered in China, whose accounts show the phone row.
        assertEquals(View.VISIBLE, safe.findViewById<View>(R.id.tv_account_phone_bg).visibility)
        tap(safe, R.id.tv_account_phone_bg)
        val first = next(safe, ActivityBindPhoneOrEmailFirst::class.java)
        // Unlike registration, get-code here opens the code screen with no captcha.
        first.findViewById<InputLayoutView>(R.id.input_layout_account).setText("13800138000")
        tap(first, R.id.btn_get_code)
        val second = next(first, ActivityBindPhoneOrEmailSecond::class.java)
        // The full code alone completes the bind.
        second.findViewById<EditText>(R.id.et_sms_code).setText(s.code("13800138000", 3))
        // The code screen's result goes to the first bind screen, then the first one's to the
        // safety screen, which then shows the number.
        done(second)
        done(first)
        assertEquals("13800138000", safe.findViewById<TextView>(R.id.tv_account_phone_num).text.toString())
        assertEquals("13800138000", me()["phone"].asString)

        tap(safe, R.id.tv_account_modify_psw_bg)
        val psw = next(safe, ActivityModifyPsw::class.java)
        tap(psw, R.id.tv_send_sms_code)
        // Waits until the server has issued a code for the bound phone, since sending takes a
        // server call.
        Hosts.await { s.code("13800138000", 1) != null }
        // The full code alone opens the new-password screen.
        psw.findViewById<EditText>(R.id.et_sms_code).setText(s.code("13800138000", 1))
        val newPsw = next(psw, ActivityModifyPswSecond::class.java)
        newPsw.findViewById<InputLayoutView>(R.id.input_layout_password).setText("secret12")
        tap(newPsw, R.id.btn_sure)
        // New-password then code screen finish in turn, each result going to its parent.
        done(newPsw)
        done(psw)
        // The stored hash is lowercased before it is compared with the MD5 of the new password.
        assertEquals(MD5.encryptMD5("secret12"), me()["password"].asString.lowercase())

        tap(safe, R.id.tv_account_delete_account_bg)
        val delete = next(safe, ActivityConfirmDeleteAccount::class.java)
        ShadowLog.clear()
        tap(delete, R.id.tv_confirm_delete_account)
        // Deleting the account, like logging out, ends with the router asked for the login screen.
        Hosts.await { routeAskedFor(com.velrivik.base.utils.RouterRuler.ROUTER_PATH_LOGIN_ACTIVITY) }
        // The server has no row left for the user.
        assertTrue(rows("users", "id", user.userId!!).isEmpty())
    }

    @Test
    fun aThirdPartySignInIsBoundToTheAccountAndUnbound() {
        // The account page's QQ button, with the QQ app on the phone: the QQ account approves and is bound.
        Hosts.installQQ()
        val safe = start(ActivityAccountAndSafe::class.java)
        // Waits for the loaded not-bound text so the tap acts on a loaded state.
        Hosts.await { safe.findViewById<TextView>(R.id.tv_account_qq_num).text.toString() == safe.getString(R.string.user_personal_not_bind_yet) }
        tap(safe, R.id.tv_account_qq_bg)
        // Approving here binds the QQ account to the signed-in user with this nickname.
        Hosts.approveQQ(s, safe, "QQ Mine")
        Hosts.await { safe.findViewById<TextView>(R.id.tv_account_qq_num).text.toString() == "QQ Mine" }
        assertEquals("QQ Mine", me()["thirds"].asJsonArray.single().asJsonObject["thirdName"].asString)
        // Once bound, the same row opens the unbind screen.
        tap(safe, R.id.tv_account_qq_bg)
        val unbind = next(safe, ActivityUnbindThirdAccount::class.java)
        tap(unbind, R.id.tv_confirm_unbind)
        // The safety screen gets the unbind result and reloads the row's text.
        done(unbind)
        Hosts.await { safe.findViewById<TextView>(R.id.tv_account_qq_num).text.toString() == safe.getString(R.string.user_personal_not_bind_yet) }
        assertEquals(0, me()["thirds"].asJsonArray.size())
    }

    @Test
    fun languageChangesAndStaysChanged() {
        val language = fromMine(R.id.text_mine_language, ActivityLanguage::class.java)
        tap(language, R.id.text_ru)
        (language as BaseActivity<*>).mTitleBar.tv_right2!!.performClick()

        assertEquals(Languages.RUSSIAN, BrideDexLanguage.getInstance().getLanguage())
        // The next screen comes up in the language picked.
        val about = start(ActivityAbout::class.java)
        assertEquals("ru", about.resources.configuration.locales[0].language)
    }

    @Test
    fun aboutOpensTheAgreementPage() {
        val about = fromMine(R.id.text_mine_about, ActivityAbout::class.java)
        tap(about, R.id.tv_user_protocol)
        val page = started(about)
        // The agreement link points at the protocol page the server serves.
        assertTrue(web(page)!!.endsWith("/files/protocol-1.html"))
        // The page closes cleanly (its web view is looked up before it is taken out).
        Robolectric.buildActivity(CommonWebPageActivity::class.java, page).setup().destroy()
    }

    @Test
    fun userGuideLeadsFromAProductToItsGuidePage() {
        val guide = start(ActivityUserGuide::class.java)
        // The guide goes category, product list, product guide, web page; rows are matched by the
        // text the server serves.
        row(guide, "Getting started").performClick()
        val products = next(guide, ProductListActivity::class.java)
        row(products, "RGBCW Bulb").performClick()
        val productGuide = next(products, ActivityProductGuide::class.java)
        row(productGuide, "Using the RGBCW Bulb").performClick()
        assertTrue(web(started(productGuide))!!.contains("/files/guide-"))
    }

    @Test
    fun feedbackIsUploadedWithProductDeviceAndPicture() {
        // Hosts.call waits on the SDK callback and hands back its result; the user's first family
        // is used.
        val family = Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!![0]
        Hosts.bind(s, family.id!!, "lamp_rgbcw", "A4C1380000AA")
        // Fetching the family's devices fills the SDK's local device list, read back at the end of
        // this test.
        Hosts.call<List<com.bridedex.core.entity.TSDevice>> { BrideDexDevice.getInstance().familyDeviceList(family.id!!, null, null, it) }
        val feedback = start(ActivityFeedback::class.java)
        tap(feedback, R.id.tv_feedback_type)
        // Confirms the feedback type dialog with its current choice.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        feedback.findViewById<EditText>(R.id.et_feedback_topic).setText("Colour")
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("Red looks orange")
        tap(feedback, R.id.tv_feedback_product)
        val products = next(feedback, ProductListActivity::class.java)
        row(products, "RGBCW Bulb").performClick()
        // The product and device pickers each return their choice to the feedback screen through
        // done.
        done(products)
        tap(feedback, R.id.tv_feedback_device)
        val devices = next(feedback, FeedbackSelectDeviceActivity::class.java)
        row(devices, "RGBCW Bulb").performClick()
        done(devices)
        // The album answers with a picture.
        val picture = File(feedback.cacheDir, "picked.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The feedback screen has exactly one list; its first cell opens the album.
        Hosts.lists(feedback.window.decorView).single().getChildAt(0).performClick()
        val album = started(feedback)
        assertEquals(Intent.ACTION_PICK, album.action)
        // The album answers RESULT_OK with the file's uri as data.
        shadowOf(feedback).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        tap(feedback, R.id.btn_feedback_submit)
        // A successful submit finishes the screen.
        Hosts.await { feedback.isFinishing }
        assertTrue(feedback.isFinishing)

        // Exactly one feedback row for this user, carrying the text, product, device and one file.
        val saved = rows("feedback", "userId", user.userId!!).single()
        assertEquals("Red looks orange", saved["describe"].asString)
        assertEquals("lamp_rgbcw", saved["productId"].asString)
        assertEquals(BrideDexDevice.getInstance().getDeviceList(family.id!!).single().id, saved["deviceId"].asString)
        assertEquals(1, saved["files"].asJsonArray.size())
    }

    @Test
    fun alexaIsLinkedAskedAndUnlinked() {
        // A separate linking server for the Alexa flow, stopped in finally below.
        val linking = AccountLinking.start()
        try {
            // Both stored URLs point at the linking server, so both calls the screen makes go
            // there.
            SPHelper.instance.put(AlexaConnectVm.SP_URL_LWA, linking.url())
            SPHelper.instance.put(AlexaConnectVm.SP_URL_ALEXA_API, linking.url())
            val voice = fromMine(R.id.cl_mine_voice, VoiceServiceActivity::class.java)
            tap(voice, R.id.text_alexa)
            val alexa = next(voice, AlexaActivity::class.java)
            tap(alexa, R.id.text_link_alexa)
            // No Alexa app here: the browser shows the consent page, and the person agrees.
            val consent = started(alexa).dataString!!
            // A redirect that does not bring back the state the link was issued with links nothing.
            val forged = start(AlexaActivity::class.java, Intent(Intent.ACTION_VIEW,
                Uri.parse(linking.consent(consent.replace(Regex("state=[^&]*"), "state=2")))))
            // The forged redirect leaves the status at 2, the value the unlinked screen shows at
            // the end of this test.
            assertEquals(2, forged.vm.skillLinkStatus.value)
            // Agreeing with the real state gives the redirect the app gets back, opened as an
            // ACTION_VIEW intent.
            val redirect = linking.consent(consent)
            val back = start(AlexaActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
            assertEquals(AlexaCongratulationActivity::class.java.name, started(back).component?.className)

            // Opened again, the screen finds the skill linked.
            val again = start(AlexaActivity::class.java)
            // A fresh screen with no intent finds the skill linked and opens the congratulations
            // screen itself.
            val linked = next(again, AlexaCongratulationActivity::class.java)
            tap(linked, R.id.text_unlink)
            confirm()
            Hosts.await { linked.isFinishing }
            // Unlinking finishes that screen with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(linked).resultCode)
            val status = start(AlexaActivity::class.java)
            Hosts.await { status.vm.skillLinkStatus.value != null }
            assertEquals(2, status.vm.skillLinkStatus.value)
        } finally {
            // The linking server stops even when an assertion above fails.
            linking.stop()
        }
    }

    @Test
    fun messageCentreListsReadsOpensAndDeletes() {
        // Inserted under the state's lock as an unread message with a web jump.
        synchronized(s.state()) {
            s.state().insert("systemMessages", Gson().fromJson("""{"userId":"${user.userId}","title":"Offer","content":"New lamps",
                "time":"2024-01-01 10:00:00","jumpMode":"1","jumpUrl":"https://h5.cloud.example/offer","isRead":0}""", JsonObject::class.java))
        }
        val centre = fromMine(R.id.cl_mine_message_center, MessageCenterActivity::class.java)
        // The unread message lights the system-message dot.
        Hosts.await { centre.findViewById<View>(MR.id.image_system_message_dot).visibility == View.VISIBLE }
        tap(centre, MR.id.cl_system_message)
        val list = next(centre, MessageListActivity::class.java)
        row(list, "Offer").performClick()
        assertEquals("https://h5.cloud.example/offer", web(started(list)))
        // Opening the message opens its jumpUrl, and afterwards every system message of this user
        // is read.
        assertTrue(rows("systemMessages", "userId", user.userId!!).all { it["isRead"].asInt == 1 })

        list.tvRight2.performClick()
        // Select-all counts 2: the inserted message and one more of this user's, the one left
        // after the delete below.
        tap(list, MR.id.tv_select_all_message_on_footer)
        assertEquals(list.getString(MR.string.list_text_delete_with_count, 2), list.findViewById<TextView>(MR.id.tv_delete_message_on_footer).text.toString())
        // A second select-all clears the selection, so only Offer is picked next.
        tap(list, MR.id.tv_select_all_message_on_footer)
        row(list, "Offer").findViewById<View>(MR.id.text_message_select).performClick()
        tap(list, MR.id.tv_delete_message_on_footer)
        Hosts.await { rows("systemMessages", "title", "Offer").isEmpty() }
        assertEquals(1, rows("systemMessages", "userId", user.userId!!).size)

        val settings = start(MessageSettingActivity::class.java)
        Hosts.await { settings.findViewById<Switch>(MR.id.switch_message_family).isChecked }
        // Hosts.tap toggles the switch, and the server then holds homeSwitch 1.
        Hosts.tap(settings.findViewById<Switch>(MR.id.switch_message_family))
        Hosts.await { rows("users", "id", user.userId!!).single()["messageSwitch"].asJsonObject["homeSwitch"].asInt == 1 }
        assertEquals(1, rows("users", "id", user.userId!!).single()["messageSwitch"].asJsonObject["homeSwitch"].asInt)
    }

    @Test
    fun aTappedPushOpensTheInviteAndTheSystemMessagePage() {
        // The owner's first family is where the invite comes from.
        Hosts.login(s, "owner@example.com")
        val home = Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!![0]
        Hosts.call<JsonObject> { BrideDexHome.getInstance().addFamilyAccMember(home.id!!, "mine@example.com", "Mine", 1, it) }
        // Signs back in as the invited user so the push reaches this account.
        Hosts.call<TSUser> { BrideDexCore.instance.appLogin("mine@example.com", "secret", it) }
        // The invite is this user's member row still marked pending.
        val invite = rows("members", "userId", user.userId!!).single { it.has("pending") }["id"].asString

        tapPush("owner@example.com invites you to join My Home")
        // Tapping the push opens the invite; confirming accepts it and the pending mark is
        // removed.
        confirm()
        Hosts.await { !rows("members", "id", invite).single().has("pending") }
        // After accepting, no family in the user's list has flag 2.
        assertTrue(Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!!.none { it.flag == 2 })

        // The message centre is open before the system message arrives, and its recorded start is
        // read for the offer URL.
        val centre = start(MessageCenterActivity::class.java)
        s.systemMessage(user.userId!!, "Offer", "New lamps", "https://h5.cloud.example/offer")
        tapPush("New lamps")
        assertEquals("https://h5.cloud.example/offer", web(started(centre)))
    }

    /** Taps the notification showing [text] and starts the screen the app opens for it. */
    private fun tapPush(text: String) {
        val app = RuntimeEnvironment.getApplication()
        // Set inside the await lambda, which polls the notification manager until the notification
        // with this text appears.
        var shown: Notification? = null
        Hosts.await {
            shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
            shown != null
        }
        // Sends the notification's content intent, which starts an activity from the application.
        shown!!.contentIntent.send()
        Hosts.await { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        // Both pushes in these tests go through MessageTransferActivity.
        assertEquals(MessageTransferActivity::class.java.name, opened?.component?.className)
        // Starting it with the push's intent opens either the invite dialog or the system message
        // page.
        start(MessageTransferActivity::class.java, opened)
    }
}
