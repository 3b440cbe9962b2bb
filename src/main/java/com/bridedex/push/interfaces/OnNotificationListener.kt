/*
 * Callbacks for push events, assigned through ITSmartPush.onNotificationListener: messages, shown
 * notifications, opens, clicks with no action, in-app receipt and removal.
 */
package com.bridedex.push.interfaces

import android.content.Context

interface OnNotificationListener {

    /**
     * Every parameter is nullable, so implementations must handle a missing context or field.
     */
    fun onMessage(context: Context?, messageId: String?, appId: String?, title: String?, content: String?, traceInfo: String?)
    fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String?>?)
    /**
     * Here extraMap is a String, as in onNotificationOpened, while onNotification and
     * onNotificationReceivedInApp pass a Map.
     */
    fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?)
    fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?)
    fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String?>?, openType: Int, openActivity: String?, openUrl: String?)
    fun onNotificationRemoved(context: Context?, messageId: String?)
}
