package debug

import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.utils.MD5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class MainActivityVMTest {

    @Test
    fun logsInAndOutAtTheCloud() {
        val standIns = Hosts.start()
        try {
            Hosts.pointAppAt(standIns)
            Hosts.register(standIns, BrideDexEnvironment.instance.companyId, "carol@example.com", MD5.encryptMD5("secret"))
            val vm = MainActivityVM()

            vm.login("carol@example.com", "secret")
            // await runs the main looper until the answer arrives or 30 s pass.
            Hosts.await { vm.loginLiveData.value != null }
            assertEquals(standIns.state().first("users", "email", "carol@example.com").get("id").asString, vm.loginLiveData.value?.userId)

            val token = BrideDexCore.instance.getTSToken()!!.token
            assertTrue(standIns.state().validToken(token))
            vm.logout()
            Hosts.await { vm.logoutLiveData.value != null }
            assertFalse(standIns.state().validToken(token))
        } finally {
            standIns.stop()
        }
    }
}
