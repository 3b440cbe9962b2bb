package com.velrivik.devicelib

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.BrideDexHome
import com.bridedex.passage.BrideDexPassage
import com.google.gson.JsonObject
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StandIns
import testing.Hosts

/**
 * What the device-screen tests share: the app's SDKs restarted against the stand-ins, a
 * signed-in account, devices bound as the device list binds them, and screens opened with the
 * extras the device list gives them.
 */
class Screens(val s: StandIns = Hosts.start()) {
    lateinit var user: TSUser
    lateinit var familyId: String

    /** Restarts the app's SDKs against the stand-ins, signs a new account in and waits for MQTT. */
    fun signIn(account: String = "lamps@example.com"): Screens {
        Hosts.initCloud(s)
        Hosts.register(s, BrideDexEnvironment.instance.companyId, account, MD5.encryptMD5("secret"))
        user = call<TSUser> { BrideDexCore.instance.appLogin(account, "secret", it) }!!
        familyId = s.state().first("members", "userId", user.userId).get("familyId").asString
        call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }
        await { BrideDexPassage.getBrideDexAppMqtt().isConnect() }
        return this
    }

    /**
     * Binds a device the maker made to the family and returns it as the device list holds it, after
     * fetching its product's light components as the device list does before it opens the screen.
     */
    fun bind(productId: String, mac: String): TSDevice {
        val record = s.addDevice(productId, mac)
        await { synchronized(s.state()) { record.get("online").asInt == 1 } }
        val id = call<JsonObject> {
            BrideDexDevice.getInstance().bindDevice(familyId, null, record.get("gatewayUid").asString, null, null, 0, it)
        }!!.get("id").asString
        call<ComponentEntity> { BrideDexLight.getInstance().getProductComponentInfo(productId, it) }
        return call<List<TSDevice>> { BrideDexDevice.getInstance().familyDeviceList(familyId, null, null, it) }!!
            .first { it.id == id }
    }

    /** A point of the device as its stand-in holds it. */
    fun point(device: TSDevice, name: String): String? = synchronized(s.state()) {
        s.state().row("devices", device.id)?.getAsJsonObject("pointDataMap")?.getAsJsonObject(name)?.get("v")?.asString
    }

    /** The point with this index, as the device's stand-in holds it. */
    fun pointAt(device: TSDevice, index: Int): String? = synchronized(s.state()) {
        s.state().row("devices", device.id)?.getAsJsonObject("pointDataMap")?.entrySet()
            ?.map { it.value.asJsonObject }?.firstOrNull { it.get("i").asInt == index }?.get("v")?.toString()
    }

    /** The screens a test opened, closed again at its end so nothing they registered outlives it. */
    val opened = mutableListOf<ActivityController<*>>()

    /** Opens a screen with the intent another screen started it with. */
    inline fun <reified A : Activity> start(intent: Intent?): A =
        Robolectric.buildActivity(A::class.java, intent).setup().also { opened.add(it) }.get()

    /** Opens the screen that the app's router starts, as the device list does through RouterRuler. */
    inline fun <reified A : Activity> route(go: RouterRuler.(Context) -> Unit): A {
        val app = RuntimeEnvironment.getApplication()
        RouterRuler.getInstance().go(app)
        await { shadowOf(app).peekNextStartedActivity() != null }
        return start<A>(shadowOf(app).nextStartedActivity)
    }

    inline fun <reified A : Activity> open(vararg extras: Pair<String, Any>): ActivityController<A> {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        extras.forEach { (k, v) ->
            when (v) {
                is TSDevice -> intent.putExtra(k, v)
                is String -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                is Int -> intent.putExtra(k, v)
            }
        }
        return Robolectric.buildActivity(A::class.java, intent).setup().also { opened.add(it) }
    }

    fun stop() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        Hosts.releaseCloud()
        s.stop()
    }

    companion object {
        /** Runs the main looper until the condition holds or 30 s pass (screens wait on several hosts in turn). */
        fun await(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 30_000
            while (!condition() && System.currentTimeMillis() < deadline) Hosts.await { condition() }
        }

        /** Runs an SDK call that must succeed and returns its data (a failure shows its code, from whichever thread it comes). */
        inline fun <reified T> call(crossinline start: (HttpFormatCallback<T>) -> Unit): T? = Hosts.call(start)
    }
}
