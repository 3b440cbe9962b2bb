package testing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.callback.HttpPageDataCallback
import com.velrivik.base.BaseApplication
import com.bridedex.core.entity.TSUser
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.passage.BrideDexPassage
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.StandIns
import java.time.Duration

/**
 * What tests against the stand-ins share: the phone's host (CA store, a validated network), the
 * stand-ins themselves, the settings that point the app at them, and waiting on the main looper.
 */
object Hosts {

    /** Gives Robolectric the AndroidCAStore and a validated network, then starts the stand-ins. */
    fun start(): StandIns {
        stubs.host.AndroidCAStoreProvider.install()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        return StandIns.start(0, 0)
    }

    /** Points SPHelper's stored URLs (after BrideDexCore.init), the light URL and the QQ SDK's open API at the stand-ins. */
    fun pointAppAt(s: StandIns) {
        SPHelper.instance.setDomainUrl(s.domainUrl())
        SPHelper.instance.setUserUrl(s.userUrl())
        SPHelper.instance.setDeviceUrl(s.deviceUrl())
        SPHelper.instance.setCloudUrl(s.cloudUrl())
        SPHelper.instance.setMqttUrl(s.mqttUrl())
        SPHelper.instance.put("com.bridedex.core.SP_URL_LIGHT", s.lightUrl())
        RuntimeEnvironment.getApplication().getSharedPreferences("qq_stand_in", 0).edit().putString("graph_url", s.qqUrl()).apply()
    }

    /** Puts the QQ app on the phone, which the QQ SDK starts for a sign-in. */
    fun installQQ() {
        val qq = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            installPackage(PackageInfo().apply { packageName = qq.packageName })
            addActivityIfNotPresent(qq)
            addIntentFilterForActivity(qq, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** The QQ app's part of the sign-in [from] started: the QQ account [nickname] approves it, and its answer goes back. */
    fun approveQQ(s: StandIns, from: Activity, nickname: String) {
        await { shadowOf(from).peekNextStartedActivity() != null }
        val asked = shadowOf(from).nextStartedActivity
        check(asked.component?.packageName == "com.tencent.mobileqq") { "not QQ: $asked" }
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK,
            Intent().putExtra("key_response", s.qqSignIn(asked.getStringExtra("client_id"), nickname)))
    }

    /**
     * Restarts the app's SDKs (MyApp started them from the manifest, against the built-in hosts) the
     * app's own way, now pointed at the stand-ins; the MQTT client goes to the plain-TCP broker
     * through its SSL switch.
     */
    fun initCloud(s: StandIns) {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        app.releaseCloud()
        // Robolectric empties the main looper between tests, but the bus keeps its own queue and
        // observers for the whole JVM: start from an empty one, as a new process does.
        TSEventBus.default.release()
        // A session stored by an earlier test outlives it in the SDK's open database; the new
        // cloud does not know it, and the app's first requests with it would sign the next one out.
        BrideDexCore.instance.clearLoginInfo()
        pointAppAt(s)
        app.initCloud()
        BrideDexPassage.getBrideDexAppMqtt().setSSLContext(false)?.build()
    }

    /** Undoes initCloud's registrations that outlive a test (MQTT client, event observers, caches). */
    fun releaseCloud() {
        BrideDexPassage.release()
        BrideDexHome.getInstance().release()
        BrideDexDevice.getInstance().release()
    }

    /** A new account on the stand-in (password "secret"), logged in through BrideDexCore. */
    fun login(s: StandIns, account: String): TSUser {
        register(s, BrideDexEnvironment.instance.companyId, account, MD5.encryptMD5("secret"))
        return call<TSUser> { BrideDexCore.instance.appLogin(account, "secret", it) }!!
    }

    /** A device the maker made, once its stand-in is up and online; returns its uid. */
    fun device(s: StandIns, productId: String, mac: String): String {
        val d = s.addDevice(productId, mac)
        await { synchronized(s.state()) { d.get("online").asInt == 1 } }
        return d.get("gatewayUid").asString
    }

    /** A device the maker made, bound through BrideDexDevice to a family; returns its id. */
    fun bind(s: StandIns, familyId: String, productId: String, mac: String, roomId: String? = null): String {
        val uid = device(s, productId, mac)
        return call<JsonObject> { BrideDexDevice.getInstance().bindDevice(familyId, roomId, uid, null, null, 0, it) }!!
            .get("id").asString
    }

    /** What an SDK call handed its callback: the data, or the failure's code. */
    class Outcome<T> {
        var done = false
        var data: T? = null
        var failCode: Int? = null
    }

    /** Runs an SDK call and waits for its callback. */
    inline fun <reified T> outcome(crossinline start: (HttpFormatCallback<T>) -> Unit): Outcome<T> {
        val o = Outcome<T>()
        start(object : HttpFormatCallback<T>() {
            override fun onSuccess(action: IHttpAction, data: T?) {
                o.data = data
                o.done = true
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                o.failCode = code
                o.done = true
            }
        })
        await { o.done }
        check(o.done) { "no answer" }
        return o
    }

    /** Runs an SDK call that must succeed and returns its data. */
    inline fun <reified T> call(crossinline start: (HttpFormatCallback<T>) -> Unit): T? =
        outcome(start).also { check(it.failCode == null) { "failed: ${it.failCode}" } }.data

    /** Runs an SDK call for a page that must succeed and returns its rows. */
    inline fun <reified T> page(crossinline start: (HttpPageDataCallback<T>) -> Unit): List<T> {
        var rows: List<T>? = null
        start(object : HttpPageDataCallback<T>() {
            override fun onSuccess(action: IHttpAction, totalCount: Int, data: List<T>) {
                rows = data
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                throw AssertionError("failed: $code $message")
            }
        })
        await { rows != null }
        return checkNotNull(rows) { "no answer" }
    }

    /** Registers an account with the cloud stand-in the way the app does: a code, then the account. */
    fun register(s: StandIns, companyId: String, account: String, passwordMd5: String) {
        post(s.userUrl() + "/code/v2/getCode", JSONObject().put("companyId", companyId).put("userName", account).put("type", 0))
        post(s.userUrl() + "/api/account/register", JSONObject().put("companyId", companyId).put("userName", account)
            .put("password", passwordMd5).put("code", s.code(account, 0)).put("countryId", "1").put("os", "Android"))
    }

    private fun post(url: String, body: JSONObject) {
        val request = Request.Builder().url(url).post(body.toString().toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(request).execute().use { check(JSONObject(it.body!!.string()).getInt("status") == 0) }
    }

    /** The screens the router started in this test's app. */
    private val opened = mutableSetOf<String>()
    private var openedBy: Any? = null

    /** Whether the app's router opens the screen registered under this path (waits for it; read from the started intents). */
    fun opens(path: String): Boolean {
        val postcard = ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }
        if (openedBy !== RuntimeEnvironment.getApplication()) opened.clear()
        openedBy = RuntimeEnvironment.getApplication()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        await {
            generateSequence { app.nextStartedActivity }.forEach { opened.add(it.component?.className ?: "") }
            postcard.destination.name in opened
        }
        return postcard.destination.name in opened
    }

    /** Runs the main looper until the condition holds or 30 s pass. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** A finger's tap: pressed while it clicks and let go after, so later changes of the view don't read as the user's. */
    fun tap(v: View) {
        v.isPressed = true
        v.performClick()
        v.isPressed = false
    }

    /** The first row under [root] showing [text] (hidden text too), once its lists are laid out and show it. */
    fun row(root: View, text: String): View? {
        var row: View? = null
        await { row = lists(root).flatMap { rows(it) }.firstOrNull { text in texts(it) }; row != null }
        return row
    }

    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun lists(v: View): List<RecyclerView> = when (v) {
        is RecyclerView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
