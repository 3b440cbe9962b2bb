/*
 * Drives a full sign-in against the hosts from Hosts.start. It registers an account, logs in
 * through BrideDexCore and checks the user id and token against the host. It then expires the
 * host's tokens so the next getUserInfo must refresh and replay, forces tokenRefresh and reads the
 * user back from the DAO. Finally it points the device URL at a second host that keeps refusing
 * the session. Every step shares BrideDexCore's singleton state, so the order matters: the refresh
 * checks need the login, and the sign-out check must come last because it leaves the app logged
 * out.
 */
package com.bridedex.core

import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.dao.CoreDaoManager
import com.bridedex.core.entity.TSUser
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.BrideDexDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIns
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexCoreTest {

    /**
     * Wraps a result lambda in an HttpFormatCallback. Any onFail throws an AssertionError naming
     * the URL, code and message, so a failed request shows up as an error instead of just leaving
     * the result null.
     */
    private fun callback(result: (TSUser?) -> Unit) = object : HttpFormatCallback<TSUser>() {
        override fun onSuccess(action: IHttpAction, data: TSUser?) {
            result(data)
        }

        override fun onFail(action: IHttpAction, message: String?, code: Int) {
            throw AssertionError("${action.url} failed: $code $message")
        }
    }

    @Test
    fun logsInAgainstTheCloudAndRefreshesAStaleToken() {
        val standIns = Hosts.start()
        try {
            BrideDexCore.instance.init(RuntimeEnvironment.getApplication(), Environment.RELEASE, true)
            Hosts.pointAppAt(standIns)
            val companyId = BrideDexEnvironment.instance.companyId
            // The account is stored with the MD5 of the password, while appLogin below gets the
            // plain text. The login can only succeed if the SDK hashes the password the same way
            // before sending it.
            Hosts.register(standIns, companyId, "alice@example.com", MD5.encryptMD5("secret"))

            var user: TSUser? = null
            BrideDexCore.instance.appLogin("alice@example.com", "secret", callback { user = it })
            Hosts.await { user != null }

            val account = standIns.state().first("users", "email", "alice@example.com")
            assertEquals(account.get("id").asString, user?.userId)
            assertEquals(account.get("id").asString, BrideDexCore.instance.tsUser?.userId)
            // Kept so it can be compared with the token after the forced refresh.
            val first = BrideDexCore.instance.getTSToken()!!.token
            assertTrue(standIns.state().validToken(first))

            // A stale token: the next call gets the session code, the SDK refreshes and replays it.
            standIns.expireTokens()
            var again: TSUser? = null
            BrideDexCore.instance.getUserInfo(callback { again = it })
            Hosts.await { again != null }

            // After the replay the new token must differ from the first and be valid on the host.
            // The first token must be invalid, and the replayed call must return the same user.
            val refreshed = BrideDexCore.instance.getTSToken()!!.token
            assertNotEquals(first, refreshed)
            assertTrue(standIns.state().validToken(refreshed))
            assertFalse(standIns.state().validToken(first))
            assertEquals(user?.userId, again?.userId)

            // A refresh is stored as well, so the next start signs in with the new token.
            BrideDexCore.instance.tokenRefresh()
            // First waits until the in-memory token changes. clear() then empties the DAO session
            // cache, so loadAll reads the persisted row rather than a cached entity, and single()
            // also asserts that exactly one user row is stored.
            Hosts.await { BrideDexCore.instance.getTSToken()!!.token != refreshed }
            val stored = CoreDaoManager.instance.daoSession!!.run { clear(); tsUserDao.loadAll().single() }
            assertEquals(BrideDexCore.instance.getTSToken()!!.token, stored.tsToken?.token)

            // A host that knows no session keeps answering with the session code though each refresh
            // works: after three refreshes the caller gets that code and the app is signed out.
            val stale = StandIns.start(0, 0)
            try {
                // Only BrideDexDevice requests are redirected to the second host, and its answers
                // drive the three refresh rounds the comment above describes.
                SPHelper.instance.setDeviceUrl(stale.deviceUrl())
                // failed stays 0 until onFail runs, so the wait ends on the first failure. A
                // success is ignored and would leave the wait unmet.
                var failed = 0
                BrideDexDevice.getInstance().deviceMessageHasUnRead(object : HttpFormatCallback<Boolean?>() {
                    override fun onSuccess(action: IHttpAction, data: Boolean?) {}
                    override fun onFail(action: IHttpAction, message: String?, code: Int) { failed = code }
                })
                Hosts.await { failed != 0 }
                assertEquals(TSErrorCode.SESSION_TIME_OUT.code, failed)
                assertFalse(BrideDexCore.instance.isLogged())
            } finally {
                // Stopped in finally so a failed assertion does not leave the second host running.
                stale.stop()
            }
        } finally {
            standIns.stop()
        }
    }
}
