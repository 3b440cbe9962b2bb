/*
 * Extends the Alibaba push SDK's MessageReceiver and relays every event to the
 * OnNotificationListener held by BrideDexPush.instance, keeping the SDK's arguments in the same
 * order. Most overrides pass their arguments straight through; onMessage instead unpacks the
 * CPushMessage into separate fields first.
 */
package com.bridedex.push

import android.content.Context
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.bridedex.push.interfaces.OnNotificationListener

/**
 * 阿里推送推送监听器 监听推送消息 打开推送 等
 *
 */
class TSMessageReceiver : MessageReceiver() {
    /**
     * The listener is read from BrideDexPush.instance on every callback, not cached. A listener set
     * or replaced later is picked up, and while it is null the event is silently dropped.
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onNotificationOpened(context, title, summary, extraMap)
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onNotificationRemoved(context, messageId)
    }

    /**
     * Here extraMap arrives as a map, while the opened and clicked callbacks receive it as a
     * single String, so the listener must handle both forms.
     */
    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onNotification(context, title, summary, extraMap)
    }

    /**
     * If message is null, the listener is still called, with all five fields null, because each
     * field is read through a safe call.
     */
    override fun onMessage(context: Context?, message: CPushMessage?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onMessage(context,
                message?.messageId, message?.appId,
                message?.title, message?.content,
                message?.traceInfo)
    }

    /**
     * This goes through its own listener method rather than onNotificationOpened, so the listener
     * receives the two events separately.
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onNotificationClickedWithNoAction(context, title, summary, extraMap)
    }

    /**
     * openType, openActivity and openUrl are passed through untouched; this receiver does not act
     * on them itself.
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        val onNotificationListener: OnNotificationListener? = BrideDexPush.instance.onNotificationListener
        onNotificationListener?.onNotificationReceivedInApp(context, title, summary, extraMap, openType, openActivity, openUrl)
    }
}
