/*
 * Exercises the light SDK directly, without screens. Each test starts its own server through Hosts
 * and signs a new account in with signIn. It then calls BrideDexLightGroup or BrideDexSchedule and
 * checks both the returned beans and, for commands, the lamp row the server keeps. Requests go
 * through ask and paged schedule lists through Hosts.page. Each test stops its server in finally,
 * so a failed assertion does not leave it running.
 */
package com.velrivik.tsmartlightlib

import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.core.utils.SPHelper
import com.bridedex.device.BrideDexDevice
import com.google.gson.JsonObject
import com.velrivik.tsmartlightlib.constant.TSLConstant
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.DeviceCmdBean
import com.velrivik.tsmartlightlib.entity.GroupBean
import com.velrivik.tsmartlightlib.entity.ScheduleBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandIns
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexLightTest {

    /** Runs one request through the SDK and waits for its answer; a failure fails the test. */
    private inline fun <reified T> ask(crossinline request: (HttpFormatCallback<T>) -> Unit): T? = Hosts.call(request)

    /**
     * Starts the cloud as MyApp.initCloud does (core, then the three light modules), signs a new
     * account in, asks the light host for its domain as the login screen does, and returns the
     * account's home.
     */
    private fun signIn(s: StandIns): String {
        BrideDexCore.instance.init(RuntimeEnvironment.getApplication(), Environment.RELEASE, true)
        Hosts.pointAppAt(s)
        BrideDexLight.getInstance().init()
        BrideDexLightGroup.instance.init()
        BrideDexSchedule.instance.init()
        Hosts.register(s, BrideDexEnvironment.instance.companyId, "light@example.com", MD5.encryptMD5("secret"))
        val user = ask<TSUser> { BrideDexCore.instance.appLogin("light@example.com", "secret", it) }!!
        // Uses country "1" when the user has none. The returned domain must be the one the SDK
        // stored under SP_URL_LIGHT.
        val domain = ask<String> { BrideDexLight.getInstance().getDomain(user.country ?: "1", it) }
        assertEquals(domain, SPHelper.instance.getString(TSLConstant.SP_URL_LIGHT, null))
        // Reads the home id from the server's members row for this user, since this class never
        // initialises the home module.
        return s.state().first("members", "userId", user.userId).get("familyId").asString
    }

    @Test
    fun aLightGroupIsCreatedListedExecutedAndRenamed() {
        val s = Hosts.start()
        try {
            val familyId = signIn(s)
            // The returned row is the server's own, so online and pointDataMap are later read from
            // it under the lock.
            val lamp = s.addDevice("lamp_rgbcw", "A4C1380000AA")
            val uid = lamp.get("gatewayUid").asString
            ask<JsonObject> { BrideDexDevice.getInstance().bindDevice(familyId, null, uid, null, null, 0, it) }
            val deviceId = lamp.get("id").asString
            Hosts.await { synchronized(s.state()) { lamp.get("online")?.asInt == 1 } }

            // The same value 10 is passed here and to addGroup below.
            val bean = DeviceBean(deviceId, lamp.get("extAddr").asString, uid, 10)
            val added = ask<JsonObject?> {
                BrideDexLightGroup.instance.addGroup(familyId, "Desk", LightComponent.RGBCW_MESH, 10, mutableListOf(bean), it)
            }!!
            // The group id comes from the id field of addGroup's raw JSON reply.
            val groupId = added.get("id").asString

            val groups = ask<List<GroupBean>> { BrideDexLightGroup.instance.groupList(familyId, it) }!!
            assertEquals(listOf("Desk"), groups.map { it.groupName })
            assertEquals(listOf(deviceId), groups[0].devices!!.map { it.deviceId })

            val command = BrideDexCore.buildGson().toJson(listOf(LightAttributeName.newBrightnessAttribute(50)))
            ask<JsonObject> { BrideDexLightGroup.instance.groupExecute(groupId, command, it) }
            // Reads brightness from the lamp's pointDataMap under the lock. The server applies the
            // group command asynchronously, hence the wait.
            val brightness = { synchronized(s.state()) { lamp.getAsJsonObject("pointDataMap").getAsJsonObject("brightness").get("v").asInt } }
            Hosts.await { brightness() == 50 }
            assertEquals(50, brightness())

            // Renames with null as the third argument, and the detail check confirms the lamp is
            // still a member.
            ask<JsonObject> { BrideDexLightGroup.instance.groupEdit(groupId, "Desk lamps", null, it) }
            val group = ask<GroupBean> { BrideDexLightGroup.instance.groupDetail(groupId, it) }!!
            assertEquals("Desk lamps", group.groupName)
            assertEquals(listOf(deviceId), group.devices!!.map { it.deviceId })
        } finally {
            s.stop()
        }
    }

    @Test
    fun aScheduleIsSavedListedAndSwitchedOff() {
        val s = Hosts.start()
        try {
            val familyId = signIn(s)
            val cmd = DeviceCmdBean().apply {
                // No device with this id is bound in this test. The schedule is saved with the
                // command as given.
                deviceId = "lamp-1"
                command = BrideDexCore.buildGson().toJson(listOf(LightAttributeName.newBrightnessAttribute(20)))
            }
            ask<JsonObject> {
                // 0x1F sets the five low bits of week.
                BrideDexSchedule.instance.scheduleSave(null, familyId, "Wake up", 0x1F, "07:30", mutableListOf(cmd), null, it)
            }
            val saved = list(familyId).single()
            assertEquals("Wake up", saved.scheduleName)
            assertEquals(0x1F, saved.week)
            assertEquals("07:30", saved.timeStr)
            assertEquals(1, saved.enable)
            // The stored command comes back as attributes, and its only index must be brightness's
            // typeCmd.
            assertEquals(listOf(LightAttributeName.brightness.typeCmd), saved.deviceCmdList!!.single().attributeList.map { it.i })

            ask<JsonObject> { BrideDexSchedule.instance.scheduleEnable(saved.id!!, 0, it) }
            // Lists again so enable is read from the server rather than from the earlier bean.
            assertEquals(0, list(familyId).single().enable)
        } finally {
            s.stop()
        }
    }

    /**
     * Lists the family's schedules through Hosts.page with arguments 1 and 50. Each call queries
     * the server afresh.
     */
    private fun list(familyId: String) = Hosts.page<ScheduleBean> { BrideDexSchedule.instance.scheduleList(familyId, 1, 50, it) }
}
