/*
 * Declares what a push implementation provides: setup from an Application with a privacy flag, a
 * notification listener, channel settings, a device ID and release.
 */
package com.bridedex.push.interfaces

import android.app.Application

interface ITSmartPush {

    fun init(application: Application, privacy: Boolean)

    fun appPushInit()

    var onNotificationListener: OnNotificationListener?

    fun getAliAppID(): String

    fun setChannelName(channelName: String)

    fun setChannelDescription(channelDescription: String)

    fun setChannelId(channelId: String)

    fun release()

    fun getDeviceId(): String
}
