package com.bridedex.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class BrideDexCoreTest {

    @Test
    fun loginSendsTheCredentialsAndKeepsTheUserTheServerReturns() {
        stubs.host.AndroidCAStoreProvider.install()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"status":0,"data":[]}"""))
        server.enqueue(MockResponse().setBody("""{"status":0,"data":{"token":"t1","refreshToken":"r1","loginMode":0}}"""))
        server.enqueue(MockResponse().setBody("""{"status":0,"data":{"userId":"u1","userName":"alice","email":"a@b.c"}}"""))
        server.start()

        BrideDexCore.instance.init(RuntimeEnvironment.getApplication(), Environment.RELEASE, false)
        SPHelper.instance.setDomainUrl(server.url("/domain/").toString())
        SPHelper.instance.setUserUrl(server.url("/user/").toString())

        var user: TSUser? = null
        BrideDexCore.instance.appLogin("alice", "secret", object : HttpFormatCallback<TSUser>() {
            override fun onSuccess(action: IHttpAction, data: TSUser?) {
                user = data
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                throw AssertionError("login failed: $code $message")
            }
        })
        val deadline = System.currentTimeMillis() + 10_000
        while (user == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }

        assertEquals("/domain/domain/register/get", server.takeRequest().path)
        val login = server.takeRequest()
        assertEquals("/user/api/account/login", login.path)
        val body = JSONObject(login.body.readUtf8())
        assertEquals("alice", body.getString("userName"))
        assertEquals(MD5.encryptMD5("secret"), body.getString("password"))
        val selfInfo = server.takeRequest()
        assertEquals("/user/api/account/selfInfo/get", selfInfo.path)
        assertEquals("t1", selfInfo.getHeader("Authorization"))
        assertEquals("u1", user?.userId)
        assertEquals("u1", BrideDexCore.instance.tsUser?.userId)
        assertEquals("t1", BrideDexCore.instance.getTSToken()?.token)
        server.shutdown()
    }
}
