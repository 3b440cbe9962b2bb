/*
 * Checks the message and app upgrade calls against the hosts from Hosts.start. The first test
 * produces one system, one family and one device message by logging in, adding a member and
 * binding a lamp. It reads each list and unread flag, marks all three kinds read, and then expects
 * every unread view to be empty or false. The second test publishes an app package on the host and
 * expects getAppUpgradePackage to offer it. It then downloads the apkUrl through downloadFile and
 * compares the saved file's text.
 */
package com.bridedex.other

import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.https.action.impl.DownloadAction
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.utils.MD5
import com.bridedex.device.BrideDexDevice
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.other.entity.TSAppUpgradePackage
import com.bridedex.other.entity.TSSystemMessage
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.Hosts
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BrideDexOtherTest {

    private val other get() = BrideDexOther.getInstance()

    @Test
    fun listsAndReadsSystemFamilyAndDeviceMessages() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.login(s, "kate@example.com")
            Hosts.register(s, BrideDexEnvironment.instance.companyId, "liam@example.com", MD5.encryptMD5("secret"))
            val home = BrideDexHome.getInstance()
            val family = Hosts.call<List<TSFamily>> { home.familyList(it) }!!.first()
            Hosts.call<JsonObject> { home.addFamilyAccMember(family.id, "liam@example.com", "Liam", 1, it) }
            Hosts.bind(s, family.id, "lamp_rgbcw", "a4c1380000d1")
            val devices = BrideDexDevice.getInstance()

            // Each list asks for page 1 with 20 rows and must hold exactly one message, whose
            // title is compared.
            assertEquals("Welcome", Hosts.page<TSSystemMessage> { other.systemMessageList(1, 20, it) }.single().title)
            assertEquals(true, Hosts.call<Boolean> { other.isMessageShow(it) })
            // The same call after marking read must come back empty, so with these arguments the
            // family list shows only unread messages.
            assertEquals("Invitation", Hosts.page<TSFamilyMessage> { home.familyMessageList(null, 0, 1, 20, it) }.single().title)
            assertEquals("Device added", Hosts.page<TSDeviceMessage> { devices.deviceMessageList(1, 20, null, null, it) }.single().title)
            assertEquals(true, Hosts.call<Boolean?> { devices.deviceMessageHasUnRead(it) })

            // Every mark-read call carries no message id (null for family and device messages),
            // and the checks below expect it to clear all messages of that kind.
            Hosts.call<JsonObject> { other.systemMessageMarkRead(it) }
            Hosts.call<JsonObject> { home.familyMessageMarkRead(null, it) }
            Hosts.call<JsonObject?> { devices.deviceMessageMarkRead(null, it) }

            assertTrue(Hosts.page<TSSystemMessage> { other.unReadSystemMessageList(1, 20, it) }.isEmpty())
            assertEquals(false, Hosts.call<Boolean> { other.isMessageShow(it) })
            assertTrue(Hosts.page<TSFamilyMessage> { home.familyMessageList(null, 0, 1, 20, it) }.isEmpty())
            assertEquals(false, Hosts.call<Boolean?> { devices.deviceMessageHasUnRead(it) })
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }

    @Test
    fun offersThePublishedAppPackageAndDownloadsIt() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.login(s, "mia@example.com")
            // Published for this environment's project id; versionCode 7 and upgradeType 1 are the
            // values the offer is compared with below.
            s.publishApp(BrideDexEnvironment.instance.getProjectId(), 7, "2.0.0", 1, "Faster start")

            val offer = Hosts.call<TSAppUpgradePackage> { other.getAppUpgradePackage(it) }!!
            assertEquals(7, offer.versionCode)
            assertEquals(1, offer.upgradeType)

            // saved is set by either onFinish or onFail. A failure stores text that is not a path,
            // so readText below then fails with the code and message in view instead of the wait
            // running on.
            var saved: String? = null
            other.downloadFile(RuntimeEnvironment.getApplication(), offer.apkUrl, object : DownloadCallback {
                override fun onStart(action: DownloadAction) {}
                override fun onProgress(action: DownloadAction, progress: Int) {}
                override fun onFinish(action: DownloadAction, path: String) {
                    saved = path
                }

                override fun onFail(action: DownloadAction, message: String?, code: Int) {
                    saved = "failed: $code $message"
                }
            })
            Hosts.await { saved != null }
            // The downloaded file must hold exactly the package text served for version 2.0.0.
            assertEquals("package 2.0.0", File(saved!!).readText())
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }
}
