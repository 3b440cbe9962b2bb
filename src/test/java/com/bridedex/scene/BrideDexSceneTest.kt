/*
 * Runs scenes, linkages and timing tasks against the hosts from Hosts.start, for a lamp and a
 * motion sensor bound into the account's first family. A scene that switches the lamp on is added,
 * listed and executed, and success is read from the lamp's state on the host rather than from the
 * SDK. A linkage from the sensor to the same command is added, checked and switched off. A timing
 * task is saved and then edited to disabled without losing its id, cron or command.
 */
package com.bridedex.scene

import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.utils.GsonUtils
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.scene.entity.TSLinkage
import com.bridedex.scene.entity.TSLinkageActionSent
import com.bridedex.scene.entity.TSLinkageConditionSent
import com.bridedex.scene.entity.TSScene
import com.bridedex.scene.entity.TSSceneActionSent
import com.bridedex.scene.entity.TSTimingTask
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIns
import testing.Hosts

@RunWith(RobolectricTestRunner::class)
class BrideDexSceneTest {

    /**
     * Reads power_onoff's v straight from the host's device row. The state object's monitor is
     * held, so the read cannot run alongside other code synchronized on that object.
     */
    private fun poweredOn(s: StandIns, deviceId: String) = synchronized(s.state()) {
        s.state().row("devices", deviceId).getAsJsonObject("pointDataMap").getAsJsonObject("power_onoff").get("v").asBoolean
    }

    @Test
    fun addsListsAndRunsASceneAndSwitchesALinkage() {
        val s = Hosts.start()
        try {
            Hosts.initCloud(s)
            Hosts.login(s, "jack@example.com")
            val family = Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!!.first()
            val lamp = Hosts.bind(s, family.id, "lamp_rgbcw", "a4c1380000e1")
            val sensor = Hosts.bind(s, family.id, "sensor_body", "a4c1380000e2")
            val scenes = BrideDexScene.instance

            val on = TSSceneActionSent().apply {
                deviceId = lamp
                // The command is the JSON of a one-element attribute list (index 1, true); the
                // linkage and the timing task reuse the same text below.
                command = GsonUtils.builder().toJson(listOf(TSAttribute.newBoolAttribute(1, true)))
                delay = 0
            }
            Hosts.call<JsonObject> { scenes.sceneAdd(family.id, "Evening", "1", null, null, null, listOf(on), it) }
            val scene = Hosts.page<TSScene> { scenes.sceneList(family.id, 1, 20, it) }.single()
            assertEquals("Evening", scene.sceneName)
            // The test waits on the host's device state after this call rather than trusting the
            // reply alone.
            Hosts.call<JsonObject> { scenes.sceneExecute(scene.id, 0, it) }
            Hosts.await { poweredOn(s, lamp) }
            assertTrue(poweredOn(s, lamp))

            // The sensor condition is input index 4 reading true, with both the index and the
            // value sent as strings.
            val motion = TSLinkageConditionSent().apply {
                deviceId = sensor
                inputIndex = "4"
                inputValue = "true"
            }
            val light = TSLinkageActionSent().apply {
                deviceId = lamp
                command = on.command
                delay = 0
            }
            Hosts.call<JsonObject> { scenes.linkageAdd(family.id, "Motion", "1", 1, listOf(motion), listOf(light), it) }
            val linkage = Hosts.page<TSLinkage> { scenes.linkageList(family.id, 1, 20, it) }.single()
            assertEquals(1, linkage.enable)
            // The stored action must keep the device, the exact command text and the delay as
            // sent.
            assertEquals(listOf(Triple(lamp, on.command, 0)), linkage.linkageActions.map { Triple(it.deviceId, it.command, it.delay) })
            // Switching with 0 must show up as enable 0 on the next list.
            Hosts.call<JsonObject> { scenes.linkageSwitch(linkage.id, 0, it) }
            assertEquals(0, Hosts.page<TSLinkage> { scenes.linkageList(family.id, 1, 20, it) }.single().enable)

            Hosts.call<JsonObject> { scenes.timingTaskSave(lamp, "0 0 7 * * ?", on.command, 1, it) }
            val task = Hosts.call<List<TSTimingTask>> { scenes.timingTaskList(lamp, it) }!!.single()
            // Only the enable argument is given. The nulls must leave cron and command unchanged,
            // which the comparison below checks together with the unchanged id.
            Hosts.call<JsonObject> { scenes.timingTaskEdit(task.id, null, null, 0, it) }
            val edited = Hosts.call<List<TSTimingTask>> { scenes.timingTaskList(lamp, it) }!!.single()
            assertEquals(listOf(task.id, "0 0 7 * * ?", on.command, 0), listOf(edited.id, edited.cron, edited.command, edited.enable))
        } finally {
            Hosts.releaseCloud()
            s.stop()
        }
    }
}
