/*
 * Wraps an MQTT client into a base transport that subclasses drive: init builds the client from
 * the stored settings, connect supplies credentials, and this object receives the client's
 * connection and message callbacks. The setters only change stored fields, which reach the client
 * when build() replaces it; the reconnect flag and delay are the exception, being read on each
 * disconnect. After a disconnect, a reconnect runnable supplied by the subclass is scheduled on a
 * main-thread handler, and after a successful connection the subclass subscribes its common
 * topics. Outgoing data points are wrapped in a JSON envelope and published under productId/uid
 * plus a topic suffix, while incoming messages go unchanged to the registered receive callback.
 */
package com.bridedex.passage.mqtt.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.velrivik.lib.mqtt.MqttClientImpl
import com.velrivik.lib.mqtt.MqttCommand
import com.velrivik.lib.mqtt.MqttConnectCallback
import com.velrivik.lib.mqtt.MqttReceiveCallback
import com.velrivik.lib.mqtt.MqttSendCallback
import com.velrivik.lib.mqtt.utils.MqttSerialManager
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.event.TSEvent
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.utils.ITVGsonTypeAdapter
import com.bridedex.core.utils.SSLContextGenerator
import com.bridedex.core.utils.TSLogger
import com.bridedex.passage.mqtt.ITSmartBaseMqtt
import com.bridedex.passage.mqtt.entity.MqttCommon
import com.bridedex.passage.mqtt.entity.MqttData
import com.bridedex.passage.mqtt.entity.MqttMethod
import com.bridedex.passage.mqtt.entity.MqttResponse
import com.bridedex.passage.mqtt.interfaces.OnMqttReceiveCallback
import java.lang.ref.WeakReference

/**
 * mqtt连接初始化，以及通讯
 */
internal abstract class BrideDexBaseMqtt : ITSmartBaseMqtt, MqttConnectCallback, MqttReceiveCallback {

    /**
     * Held weakly so this object does not keep the context alive; release() clears it.
     */
    protected var mRefContext: WeakReference<Context>? = null
    protected val mGson by lazy {
        buildGson()
    }

    /**
     * 相关属性
     */
    private var mMqttClient: MqttClientImpl? = null
    private var mOnMqttReceiveCallback: OnMqttReceiveCallback? = null
    /**
     * These start at the companion defaults and are read when buildMqttClient runs, so a change
     * needs build() before it reaches the client.
     */
    private var mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT
    private var mCleanSession = DEFAULT_CLEAN_SESSION
    private var mSendDelay = DEFAULT_SEND_DELAY
    private var mAliveInterval = DEFAULT_ALIVE_INTERVAL
    /**
     * The automatic reconnect flag and delay are read live in onConnectChange, so they take effect
     * on the next disconnect without a rebuild.
     */
    private var mAutoReconnectDelay = DEFAULT_AUTO_RECONNECT_DELAY
    private var mAutomaticReconnect = DEFAULT_AUTOMATIC_RECONNECT
    private var mSSLContext = DEFAULT_SSL_CONTEXT

    /**
     * Created on the main looper, so reconnect runnables run on the main thread whatever thread
     * reports the disconnect.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * DEFAULT_AUTO_RECONNECT_DELAY is in seconds, because postDelayedRunnable multiplies it by
     * 1000 (5 becomes 5000 ms).
     */
    companion object {
        /**mqtt连接默认超时时间*/
        const val DEFAULT_CONNECTION_TIMEOUT = 15
        /**mqtt连接默认是否需要清理mqtt服务器session保存的数据*/
        const val DEFAULT_CLEAN_SESSION = true
        /**mqtt组包数据默认分发延迟*/
        const val DEFAULT_SEND_DELAY = 50L
        /**mqtt心跳包间隔*/
        const val DEFAULT_ALIVE_INTERVAL = 15
        /**mqtt自动重连等待时长*/
        const val DEFAULT_AUTO_RECONNECT_DELAY = 5
        /**mqtt连接默认是否自动重连*/
        const val DEFAULT_AUTOMATIC_RECONNECT = true
        /**mqtt连接默认是否采用SSL*/
        const val DEFAULT_SSL_CONTEXT = true
        
        /**
         * 构建Gson解析
         */
        protected fun buildGson(): Gson = with(GsonBuilder()) {
            registerTypeAdapterFactory(ITVGsonTypeAdapter.FACTORY)
            create()
        }
    }

    /**
     * 获取自动连接，以及初始化等runnable
     */
    protected abstract fun getReConnectRunnable(): Runnable

    /**
     * 订阅通用信息
     */
    protected abstract fun subscribeCommonTopic()

    /**
     * 取消订阅通用信息
     */
    protected abstract fun unSubscribeCommonTopic()

    override fun init(context: Context) {
        mRefContext = WeakReference(context)
        // The client is built here from whatever settings were stored before init.
        mMqttClient = buildMqttClient()
    }

    override fun release() {
        mRefContext?.clear()
        mRefContext = null
        // A null token removes every pending runnable and message, including a scheduled
        // reconnect, so nothing fires after release.
        mHandler.removeCallbacksAndMessages(null)
        // Unsubscribing runs before the client is released because it needs the client.
        unSubscribeCommonTopic()
        mMqttClient?.release()
    }

    override fun setConnectionTimeout(timeout: Int): BrideDexBaseMqtt {
        mConnectionTimeout = timeout
        return this
    }

    override fun setCleanSession(cleanSession: Boolean): BrideDexBaseMqtt {
        mCleanSession = cleanSession
        return this
    }

    override fun setSendDelay(sendDelay: Long): BrideDexBaseMqtt {
        mSendDelay = sendDelay
        return this
    }

    override fun setAliveInterval(alive: Int): BrideDexBaseMqtt {
        mAliveInterval = alive
        return this
    }

    override fun setAutomaticReconnect(reconnect: Boolean): BrideDexBaseMqtt {
        mAutomaticReconnect = reconnect
        return this
    }

    override fun setSSLContext(ssl: Boolean): BrideDexBaseMqtt {
        mSSLContext = ssl
        return this
    }

    override fun setAutoReconnectDelay(autoReconnectDelay: Int): BrideDexBaseMqtt {
        mAutoReconnectDelay = autoReconnectDelay
        return this
    }

    override fun build(): ITSmartBaseMqtt {
        // The old client is released first, and the new one picks up every setter value stored
        // since it was built.
        mMqttClient?.release()
        mMqttClient = buildMqttClient()
        return this
    }

    override fun isConnect(): Boolean {
        // Reports false when no client has been built.
        return if (mMqttClient == null) false else mMqttClient!!.isConnected()
    }

    override fun sendMqttData(topic: String, data: ByteArray, serial: String, qos: Int, sendCallback: MqttSendCallback?) {
        val command = MqttCommand().apply {
            ack = false
            this.topic = topic
            this.qos = qos
            this.serial = serial
            payload = data
            callback = MqttSendCallback {
                // 对于10002的Mqtt错误码需要手动通知上层服务MQTT服务断开（应用层）
                if (it != null && it.result == 10002) {
                    TSEventBus.default.post(TSEvent("EVENT_TYPE_MQTT_DISCONNECT"))
                }
                // The caller's callback still runs after the disconnect event has been posted.
                sendCallback?.onSendComplete(it)
            }
        }
        // When the safe call yields null, as it does with no client, the command is failed locally
        // with FAIL and the callback is called directly.
        mMqttClient?.publish(command) ?: apply {
            command.result = TSErrorCode.FAIL.code
            sendCallback?.onSendComplete(command)
        }
    }

    override fun subscribeTopic(topics: Map<String, Int>) {
        mMqttClient?.subscribeTopics(topics)
    }

    override fun unSubscribeTopic(topic: String) {
        mMqttClient?.unsubscribeTopic(topic)
    }

    override fun setOnMqttReceiveCallback(callback: OnMqttReceiveCallback) {
        mOnMqttReceiveCallback = callback
    }

    override fun onConnectChange(code: Int, s: String?) {
        // removeCallbacks matches by identity, so getReConnectRunnable must return the same
        // instance each time, or repeated disconnects would stack reconnects.
        removeRunnable(getReConnectRunnable())
        // A code of 0 with a null or empty message counts as a successful connection, and anything
        // else counts as a disconnect.
        if (code != 0 || !(s == null || s.isEmpty())) {//Mqtt断开连接
            TSLogger.i("mqtt ${ if(mAutomaticReconnect && mAutoReconnectDelay > 0) "即将重新连接" else "需外部重新连接" }...")
            // With automatic reconnect off, the delay is 0, postDelayedRunnable posts nothing, and
            // reconnecting is left to the caller.
            postDelayedRunnable(getReConnectRunnable(), if (mAutomaticReconnect) mAutoReconnectDelay else 0)
        } else {//Mqtt连接成功
            subscribeCommonTopic()
        }
    }

    override fun onMqttReceive(topic: String?, bytes: ByteArray?) {
        // Messages are dropped when no receive callback has been set.
        mOnMqttReceiveCallback?.onMqttReceive(topic, bytes)
    }

    /**
     * Synchronized so that concurrent connect calls do not interleave the disconnect and the
     * credential updates.
     */
    @Synchronized
    protected fun connect(host: String, clientId: String, userName: String, password: String) {
        // A changed password forces a disconnect and a fresh connect with the new credentials,
        // even while the client is connected.
        if (isConnect() && password == mMqttClient?.getmPassword()) {//Mqtt已连接
            TSLogger.i("已是连接状态，无需连接...")
            return
        }

        // With no client, nothing connects and only the logs below run.
        mMqttClient?.let {
            it.disconnect()
            it.setServerHost(host)
            it.setClientId(clientId)
            it.setUserName(userName)
            it.setPassword(password)
            it.connect()
        }

        TSLogger.i("mqtt-----------connect---当前进程ID:${Process.myPid()}")
        TSLogger.i("mqtt-----------connect---当前进程的用户ID:${Process.myUid()}")
        TSLogger.i("mqtt-----------connect---当前线程ID:${Thread.currentThread().id}")
        TSLogger.i("mqtt-----------connect---当前线程ID:${Process.myTid()}")
        TSLogger.i("mqtt-----------connect---应用主线程ID:${Looper.getMainLooper().thread.id}")
    }

    protected fun disconnect() {
        removeRunnable(getReConnectRunnable())
        mMqttClient?.disconnect()
    }

    protected fun sendDataPoint(productId: String, uid: String, topic: String, mac: String, dataPoints: List<TSAttribute>,
                                callback: MqttSendCallback?) {
        val data = arrayListOf<MqttData>().apply {
            add(MqttData().apply {
                this.mac = mac
                // All data points for one mac go into a single MqttData entry.
                cmd = 99
                command = dataPoints
            })
        }
        sendDataPoint(productId, uid, topic, data, callback)
    }

    protected fun sendDataPoint(productId: String, uid: String, topic: String, list: List<MqttData>,
                                callback: MqttSendCallback?) {
        // A blank productId or uid, or an empty list, yields PARAMETER_ERROR; without a callback,
        // the call does nothing.
        if (productId.isNotBlank() && uid.isNotBlank() && list.isNotEmpty()) {
            val response = MqttResponse<List<MqttData>>()
            response.method = MqttMethod.COMMAND.method
            response.common = MqttCommon().apply {
                this.timestamp = System.currentTimeMillis()
                // The envelope serial is reused as the MqttCommand serial, so a send result can be
                // matched to this message.
                this.serial = MqttSerialManager.getInstance().serial
                this.productId = productId
                this.uid = uid
            }
            response.data = list
            TSLogger.i("mqtt--sendDataPoint:${mGson.toJson(response)}")
            // The topic is productId/uid followed by the suffix: with "p1", "u1" and
            // "/download/point/data", it becomes "p1/u1/download/point/data". The payload is the
            // JSON string in UTF-8, sent at QoS 0.
            sendMqttData("${response.common.productId}/${response.common.uid}$topic",
                    mGson.toJson(response).toByteArray(), response.common.serial, 0, callback)
        } else if (callback != null) {
            val cmd = MqttCommand().apply {
                this.result = TSErrorCode.PARAMETER_ERROR.code
            }
            callback.onSendComplete(cmd)
        }
    }

    private fun postDelayedRunnable(runnable: Runnable, delay: Int) {
        // The delay is in seconds and converted to milliseconds; zero or a negative value
        // schedules nothing.
        if (delay > 0) {
            mHandler.postDelayed(runnable, delay * 1000L)
        }
    }

    private fun removeRunnable(runnable: Runnable) {
        mHandler.removeCallbacks(runnable)
    }

    /**
     * The host is read from BrideDexEnvironment at build time; with SSL off, a null socket factory
     * is passed.
     */
    private fun buildMqttClient(): MqttClientImpl {
        val mqttClient = MqttClientImpl.Builder()
                .setConnectionTimeout(mConnectionTimeout)
                .setCleanSession(mCleanSession)
                .setSendDelay(mSendDelay)
                .setServerHost(BrideDexEnvironment.instance.getMqttHost())
                .setAliveInterval(mAliveInterval)
                .openLog(BrideDexEnvironment.instance.isLog())
                .setSocketFactory(if (mSSLContext) SSLContextGenerator.trustServer().socketFactory else null)
                .build()
        // This object is registered for both callbacks, which routes client events into
        // onConnectChange and onMqttReceive.
        mqttClient.setConnectCallback(this)
        mqttClient.setReceiveCallback(this)
        return mqttClient
    }
}
