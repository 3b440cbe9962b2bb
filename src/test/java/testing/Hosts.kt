package testing

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.bridedex.core.utils.SPHelper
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

    /** Points SPHelper's stored URLs (after BrideDexCore.init) and the light URL at the stand-ins. */
    fun pointAppAt(s: StandIns) {
        SPHelper.instance.setDomainUrl(s.domainUrl())
        SPHelper.instance.setUserUrl(s.userUrl())
        SPHelper.instance.setDeviceUrl(s.deviceUrl())
        SPHelper.instance.setCloudUrl(s.cloudUrl())
        SPHelper.instance.setMqttUrl(s.mqttUrl())
        SPHelper.instance.put("com.bridedex.core.SP_URL_LIGHT", s.lightUrl())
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

    /** Runs the main looper until the condition holds or 10 s pass. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
