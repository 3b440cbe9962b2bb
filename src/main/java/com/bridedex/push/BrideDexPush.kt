package com.bridedex.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.bridedex.core.BrideDexCore
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.event.TSEvent
import com.bridedex.core.event.TSEventBus
import com.bridedex.core.event.TSEventObserver
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.utils.TSLogger
import com.bridedex.push.interfaces.ITSmartPush
import com.bridedex.push.interfaces.OnNotificationListener
import com.google.gson.JsonObject

/**
 * Cloud push: registers this install with the push service, tells the server its device id
 * (/push/app/init) once registered and on every login, and keeps the listener that
 * TSMessageReceiver hands each push to.
 */
class BrideDexPush private constructor() : ITSmartPush, TSEventObserver {

    companion object {
        val instance: ITSmartPush by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BrideDexPush() }
    }

    private var application: Application? = null
    private var channelId = "bridedex_push"
    private var channelName = "Push"
    private var channelDescription = ""

    override var onNotificationListener: OnNotificationListener? = null

    /**
     * privacy: the user has accepted the privacy policy, so the device may register for push.
     * The notification channel is made from the channel values set before this call.
     */
    override fun init(application: Application, privacy: Boolean) {
        this.application = application
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.description = channelDescription
            (application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        TSEventBus.default.register("EVENT_TYPE_APP_LOGIN", this)
        if (privacy) {
            PushServiceFactory.getCloudPushService().register(application, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    appPushInit()
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    TSLogger.e("push register failed: $errorCode $errorMessage")
                }
            })
        }
    }

    /**
     * Sends the device id to the server for the logged-in user; does nothing before both exist.
     */
    override fun appPushInit() {
        val deviceId = getDeviceId()
        if (deviceId.isEmpty() || !BrideDexCore.instance.isLogged()) {
            return
        }
        BrideDexCore.instance.appPushInit(getAliAppID(), deviceId, callback = object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                TSLogger.e("push init failed: $code $message")
            }
        })
    }

    override fun onEvent(event: TSEvent) {
        if (event.eventType == "EVENT_TYPE_APP_LOGIN") {
            appPushInit()
        }
    }

    /**
     * The app key from the manifest's meta-data "com.alibaba.app.appkey"; empty before init or
     * when it is missing.
     */
    override fun getAliAppID(): String {
        val app = application ?: return ""
        return app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("com.alibaba.app.appkey")?.toString() ?: ""
    }

    override fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    override fun setChannelDescription(channelDescription: String) {
        this.channelDescription = channelDescription
    }

    override fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    override fun release() {
        TSEventBus.default.unregister(this)
        onNotificationListener = null
    }

    /**
     * The id the push service gave this install; empty before it has registered.
     */
    override fun getDeviceId(): String {
        return PushServiceFactory.getCloudPushService().deviceId ?: ""
    }
}
