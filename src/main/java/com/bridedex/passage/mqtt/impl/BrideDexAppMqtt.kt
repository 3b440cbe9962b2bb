/*
 * Runs the app side of the cloud MQTT link and routes what comes back to listeners. A login event
 * on the event bus opens the connection, and a logout event closes it. Data points are sent to the
 * "/download/point/data" suffix. Incoming messages on the user's response topic are parsed once to
 * read their method, then parsed again with a concrete type and fanned out. Each message goes both
 * to the matching callback list and, for attribute and online updates, to internal event-bus
 * events built per record. init must run first, because it is what registers for the login and
 * logout events that drive connecting.
 */
package com.bridedex.passage.mqtt.impl

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.velrivik.lib.mqtt.MqttSendCallback
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSUser
import com.bridedex.core.event.TSEvent
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.event.TSEventObserver
import com.bridedex.core.https.utils.NetworkUtils
import com.bridedex.core.utils.SPHelper
import com.bridedex.core.utils.TSLogger
import com.bridedex.passage.mqtt.ITSmartAppMqtt
import com.bridedex.passage.mqtt.entity.AddDeviceResultBean
import com.bridedex.passage.mqtt.entity.DeviceOnlineStatus
import com.bridedex.passage.mqtt.entity.FirmwareUpdateResult
import com.bridedex.passage.mqtt.entity.MqttData
import com.bridedex.passage.mqtt.entity.MqttDataRec
import com.bridedex.passage.mqtt.entity.MqttMethod
import com.bridedex.passage.mqtt.entity.MqttResponse
import com.bridedex.passage.mqtt.interfaces.AttributeUpdateCallback
import com.bridedex.passage.mqtt.interfaces.ChildAddDelCallback
import com.bridedex.passage.mqtt.interfaces.FirmwareUpdateCallback
import com.bridedex.passage.mqtt.interfaces.OnlineStatusCallback
import java.lang.reflect.Type

internal class BrideDexAppMqtt : BrideDexBaseMqtt(), ITSmartAppMqtt, TSEventObserver {

    /**
     * Makes init and release idempotent, so bus registration and base setup happen once and
     * release only undoes an initialized instance.
     */
    private var isInit = false

    /**
     * Set by connectCloud and read by reConnectRunnable, so a reconnect reuses the client id from
     * the last connect.
     */
    private var mClientId: String? = null
    /**
     * Replaced on each login event and read by reConnectRunnable for the current token.
     */
    private var mUser: TSUser? = null

    /**
     * Listener lists filled through the add methods, which skip duplicates by equals, and iterated
     * in the receive handlers.
     */
    private val mAttributeUpdateCallbackList = mutableListOf<AttributeUpdateCallback>()
    private val mOnlineStatusCallbackList = mutableListOf<OnlineStatusCallback>()
    private val mFirmwareUpdateCallbackList = mutableListOf<FirmwareUpdateCallback>()
    private val mChildAddDelCallback = mutableListOf<ChildAddDelCallback>()


    /**
     * A reconnect needs both a remembered client id and a token from the last login user. A
     * missing client id logs "not logged in", and a missing token logs "expired or not logged in"
     * without connecting.
     */
    private val reConnectRunnable: Runnable = Runnable {
        TSLogger.i("mqtt 开始重新连接...")
        mClientId?.let { clientId ->
            (mUser?.tsToken?.token?.let { token ->
                connectCloud(clientId, token)
            })
                ?: TSLogger.w("token过期或用户未登录...")
        }
            ?: TSLogger.w("用户未登录...")
    }

    override fun getReConnectRunnable(): Runnable = reConnectRunnable

    /**
     * Registering here means login events received before init are never seen, so no connection is
     * made for them.
     */
    override fun init(context: Context) {
        if (!isInit) {
            isInit = true
            super.init(context)
            TSEventBus.default.register("EVENT_TYPE_APP_LOGIN", this)
            TSEventBus.default.register("EVENT_TYPE_APP_LOGOUT", this)
        }
    }

    override fun release() {
        if (isInit) {
            isInit = false
            super.release()
            // Removes this observer from every event type it registered for.
            TSEventBus.default.unregister(this)
        }
    }

    /**
     * The client id is stored before connecting so a later reconnect uses the same one. The token
     * goes in twice, once prefixed with "app/" and once as is.
     */
    override fun connectCloud(clientId: String, token: String) {
        mClientId = clientId
        super.connect(
            BrideDexEnvironment.instance.getMqttHost(),
            clientId,
            "app/${token}",
            token
        )
    }

    override fun disconnectCloud() {
        super.disconnect()
    }

    override fun sendAppDataPoint(
        tbDevice: TSDevice,
        list: List<TSAttribute>,
        callback: MqttSendCallback?
    ) {
        // The device's gateway uid and extAddr fill the uid and mac arguments of the overload
        // below.
        val productId = tbDevice.productId
        val uid = tbDevice.gatewayUid
        val mac = tbDevice.extAddr
        this.sendAppDataPoint(productId, uid, mac, list, callback)
    }

    override fun sendAppDataPoint(
        productId: String,
        uid: String,
        mac: String,
        list: List<TSAttribute>,
        callback: MqttSendCallback?
    ) {
        // Both the mac-based and the MqttData-based overloads send to the same topic suffix.
        this.sendDataPoint(productId, uid, "/download/point/data", mac, list, callback)
    }


    override fun sendAppDataPoint(
        productId: String,
        uid: String,
        list: List<MqttData>,
        callback: MqttSendCallback?
    ) {
        this.sendDataPoint(productId, uid, "/download/point/data", list, callback)
    }

    override fun addAttributeUpdateCallback(callback: AttributeUpdateCallback) {
        // Adding a callback that is already present (by equals) does nothing, so repeated
        // registration never causes double delivery.
        if (!mAttributeUpdateCallbackList.contains(callback)) {
            (mAttributeUpdateCallbackList.add(callback))
        }
    }

    override fun removeAttributeUpdateCallback(callback: AttributeUpdateCallback) {
        // Removing a callback that was never added leaves the list unchanged.
        mAttributeUpdateCallbackList.remove(callback)
    }

    override fun addOnlineStatusCallback(callback: OnlineStatusCallback) {
        if (!mOnlineStatusCallbackList.contains(callback)) {
            (mOnlineStatusCallbackList.add(callback))
        }
    }

    override fun removeOnlineStatusCallback(callback: OnlineStatusCallback) {
        mOnlineStatusCallbackList.remove(callback)
    }

    override fun addFirmwareUpdateCallback(callback: FirmwareUpdateCallback) {
        if (!mFirmwareUpdateCallbackList.contains(callback)) {
            (mFirmwareUpdateCallbackList.add(callback))
        }
    }

    override fun addChildAddDelCallback(callback: ChildAddDelCallback) {
        if (!mChildAddDelCallback.contains(callback)) {
            (mChildAddDelCallback.add(callback))
        }
    }

    override fun removeChildAddDelCallback(callback: ChildAddDelCallback) {
        mChildAddDelCallback.remove(callback)
    }

    override fun removeFirmwareUpdateCallback(callback: FirmwareUpdateCallback) {
        mFirmwareUpdateCallbackList.remove(callback)
    }

    override fun subscribeCommonTopic() {
        // Does nothing when no user is logged in. For userId 42 it subscribes to
        // "42/business/response/v2" with the value 0.
        BrideDexCore.instance.tsUser?.let {
            val map = mutableMapOf<String, Int>()
            map["${it.userId}/business/response/v2"] = 0
            this.subscribeTopic(map)
        }
    }

    override fun unSubscribeCommonTopic() {
        BrideDexCore.instance.tsUser?.let {
            // Builds the same topic string as subscribeCommonTopic, so the two must change
            // together.
            this.unSubscribeTopic("${it.userId}/business/response/v2")
        }
    }

    override fun onConnectChange(code: Int, content: String?) {
        when (code) {
            // For these codes, the network being up means the broker link itself failed. The app
            // layer is told through EVENT_TYPE_MQTT_DISCONNECT and the base handler is skipped.
            // With no network, code 5 goes to the base handler instead.
            4, 5, 6, 32109 -> {
                if (NetworkUtils.isNetworkAvailable(mRefContext?.get())) {
                    //网络正常但mqtt连接异常，通知应用层
                    TSEventBus.default.post(TSEvent("EVENT_TYPE_MQTT_DISCONNECT"))
                } else {
                    super.onConnectChange(code, content)
                }
            }
            else -> {
                super.onConnectChange(code, content)
            }
        }
    }

    override fun onMqttReceive(topic: String?, bytes: ByteArray?) {
        // The base class sees every message, including ones with a blank topic or no payload,
        // before these are dropped.
        super.onMqttReceive(topic, bytes)
        if (topic.isNullOrBlank() || bytes == null) {
            return
        }


        //单独处理几个接口
        val methodType: Type = object : TypeToken<MqttResponse<Any>>() {}.type
        // The first parse only reads the method field, and each handler re-parses the bytes with
        // its own typed data. Malformed JSON makes Gson throw here. Methods with no branch below,
        // such as loginScan, path and totalMap, are ignored.
        val mqttResponse: MqttResponse<Any> = mGson.fromJson(String(bytes), methodType)
        when (mqttResponse.method) {
            MqttMethod.COMMAND.method -> {
                updateDataPoint(bytes)
            }

            MqttMethod.BIND.method -> {
                TSLogger.d("MqttMethod.BIND")
            }

            MqttMethod.SYNC_TIME.method -> {
                TSLogger.d("MqttMethod.SYNC_TIME")
            }

            MqttMethod.AREA.method -> {
                TSLogger.d("MqttMethod.AREA")
            }

            MqttMethod.UPGRADE_PROGRESS.method -> {
                firmwareUpdate(bytes)
            }

            MqttMethod.APPOINTMENT.method -> {
                TSLogger.d("MqttMethod.APPOINTMENT")
            }

            MqttMethod.VERSION.method -> {
                TSLogger.d("MqttMethod.VERSION")
            }

            MqttMethod.ONLINE.method -> {
                deviceOnline(bytes)
            }

            MqttMethod.ADD_CHILD_DEVICE_EVENT.method -> {
                addChildDeviceResult(bytes)
            }

            MqttMethod.DEL_CHILD_DEVICE_EVENT.method -> {
                // Add and delete child events go to the same handler, so ChildAddDelCallback
                // receives no indication of which one occurred.
                addChildDeviceResult(bytes)
            }
        }
    }

    /**
     * Every attribute callback receives the whole record list. Each record also becomes a TSDevice
     * carrying only its mac as extAddr plus the command map, posted as its own inner event. Three
     * records give one callback call per listener and three events.
     */
    private fun updateDataPoint(bytes: ByteArray) {
        val commandType: Type = object : TypeToken<MqttResponse<List<MqttDataRec>>>() {}.type
        mGson.fromJson<MqttResponse<List<MqttDataRec>>>(
            String(bytes),
            commandType
        ).data?.let {
            mAttributeUpdateCallbackList.forEach { callback ->
                callback.onDeviceAttributeUpdate(it)
            }
            (it as? List<MqttDataRec>)?.forEach { rec ->
                val d = TSDevice().apply {
                    extAddr = rec.mac
                }
                d.pointDataMap = rec.command
                TSEventBus.default.post(
                    TSEvent(
                        "EVENT_TYPE_DEVICE_ATTRIBUTE_UPDATE_INNER",
                        data = d
                    )
                )
            }
        }
    }

    /**
     * Delivers the decoded list to child add/delete listeners. A null data field means no listener
     * is called.
     */
    private fun addChildDeviceResult(bytes: ByteArray) {
        val addChildDeviceType: Type = object : TypeToken<MqttResponse<List<AddDeviceResultBean>>>() {}.type

        val fromJson: MqttResponse<List<AddDeviceResultBean>> = mGson.fromJson(String(bytes), addChildDeviceType)

        fromJson.data?.let {
            mChildAddDelCallback.forEach { callback ->
                callback.onResult(it)
            }
        }
    }


    /**
     * The data list goes to every firmware listener. The log line runs even when data is null.
     */
    private fun firmwareUpdate(bytes: ByteArray) {
        val mType: Type = object : TypeToken<MqttResponse<List<FirmwareUpdateResult>>>() {}.type

        val fromJson: MqttResponse<List<FirmwareUpdateResult>> = mGson.fromJson(String(bytes), mType)

        fromJson.data?.let {
            mFirmwareUpdateCallbackList.forEach { callback ->
                callback.onFirmwareUpdate(it)
            }
        }

        TSLogger.d("firmwareUpdate:${fromJson.data}")
    }

    /**
     * Each status entry becomes a TSDevice with only id and online set, posted as a separate inner
     * event after the whole list reaches the online listeners.
     */
    private fun deviceOnline(bytes: ByteArray) {
        val mType: Type = object : TypeToken<MqttResponse<List<DeviceOnlineStatus>>>() {}.type
        val fromJson: MqttResponse<List<DeviceOnlineStatus>> = mGson.fromJson(String(bytes), mType)
        fromJson.data?.let { status ->
            mOnlineStatusCallbackList.forEach { callback ->
                callback.onlineStatus(status)
            }
            (status as? List<DeviceOnlineStatus>)?.forEach {
                val d = TSDevice().also { device ->
                    device.id = it.deviceId
                    device.online = it.status
                }
                TSEventBus.default.post(
                    TSEvent(
                        "EVENT_TYPE_ONLINE_STATUS_UPDATE_INNER",
                        data = d
                    )
                )
            }
        }

        TSLogger.d("deviceOnline:${fromJson.data}")
    }

    override fun onEvent(event: TSEvent) {
        when (event.eventType) {
            "EVENT_TYPE_APP_LOGIN" -> {
                // The comparison inside reads the previous mUser, because the assignment happens
                // only after this block returns. Data that is not a TSUser sets mUser to null
                // without connecting.
                this.mUser = (event.data as? TSUser)?.let {
                    val tsToken = it.tsToken
                    // A new or changed token forces a fresh connect. Login mode 1 uses the userId
                    // as the client id, and any other mode uses the stored phone UUID.
                    if (tsToken != null && tsToken != this.mUser?.tsToken) {
                        //token不一样，就进行重连
                        if (it.tsToken.loginMode == 1) {
                            connectCloud(it.userId, it.tsToken.token)
                        } else {
                            connectCloud(SPHelper.instance.getPhoneUUID(), it.tsToken.token)
                        }
                    } else {
                        //如果token没变
                        if (!isConnect()) {
                            //token不变且连接断开，尝试连接
                            super.onConnectChange(10002, null)
                        }
                    }
                    it
                }
            }

            "EVENT_TYPE_APP_LOGOUT" -> {
                // Only the connection is closed. The event-bus registration stays, so a later
                // login reconnects.
                this.disconnectCloud()
                TSLogger.d("Log out and disconnect mqtt.")
            }
        }
    }
}
