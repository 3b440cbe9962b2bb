/*
 * Covers registration with the code the host issued and login through BrideDexUser, then a login
 * with the wrong password. After success, the user's id and country must match the host's account
 * and the SDK must report being logged in. After the refused login it must still need login.
 */
package com.bridedex.user

import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.constant.VerificationCodeType
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexUserTest {

    @Test
    fun registersWithTheCodeItWasSentAndLogsIn() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            val user = BrideDexUser.getInstance()
            Hosts.call<JsonObject> { user.getCode("carol@example.com", VerificationCodeType.REGISTER, it) }
            // The code is taken from the host rather than typed, so register only succeeds if
            // getCode above reached it.
            Hosts.call<JsonObject> { user.register(s.code("carol@example.com", 0), "carol@example.com", "secret", "2", it) }

            val me = Hosts.call<TSUser> { user.appLogin("carol@example.com", "secret", it) }

            assertEquals(s.state().first("users", "email", "carol@example.com").get("id").asString, me?.userId)
            assertEquals(me?.userId, user.tsUser?.userId)
            assertEquals("United States", user.tsUser?.country)
            // Both checks must hold at once: logged in and no longer needing login.
            assertTrue(user.isLogged() && !user.needLogin())
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun aWrongPasswordIsRefusedAndLeavesTheAppLoggedOut() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.register(s, BrideDexEnvironment.instance.companyId, "dan@example.com", MD5.encryptMD5("secret"))

            // outcome returns the failure rather than throwing, so its fail code can be compared.
            // The account was stored with the MD5 of a different password.
            val refused = Hosts.outcome<TSUser> { BrideDexUser.getInstance().appLogin("dan@example.com", "guess", it) }

            assertEquals(200109, refused.failCode)
            assertTrue(BrideDexUser.getInstance().needLogin())
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }
}
