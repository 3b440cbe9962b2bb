/*
 * Sets up the app's cloud, push, BLE, authorization, map and lighting libraries at process start,
 * and tears several of them down again. initCloud returns early when the process name is unknown
 * or ends in ":channel", so only the main process stores myApp and runs the inits. Core init comes
 * first, then the kick observer, then each module. A kick posts a logout event and opens login
 * with the code and message. A tapped push opens MessageTransferActivity with fields parsed from
 * its JSON extras. releaseCloud releases the core modules, push, BLE and authorization, and
 * WelcomeActivity calls it when it closes without moving on.
 */
package com.velrivik.lidot.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.velrivik.base.AMapManager
import com.velrivik.base.BaseApplication
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.authorize.AuthorizePlatformFactory
import com.velrivik.messagecenter.entity.TBPushMessageBodyEntity
import com.velrivik.messagecenter.ui.MessageTransferActivity
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.BrideDexSchedule
import com.bridedex.core.BrideDexCore
import com.bridedex.core.constant.Environment
import com.bridedex.core.observer.TSKickObserver
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.other.BrideDexOther
import com.bridedex.passage.BrideDexPassage
import com.bridedex.push.BrideDexPush
import com.bridedex.push.interfaces.OnNotificationListener
import com.bridedex.scene.BrideDexScene
import com.bridedex.tcp.interfaces.BrideDexTcp
import com.bridedex.user.BrideDexUser
import com.soldaren.blelib.BleDeviceManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MyApp : BaseApplication() {
    companion object {
        /**
         * Assigned only after the process checks in initCloud pass. Reading it in the ":channel"
         * process, or before initCloud runs, throws UninitializedPropertyAccessException.
         */
        lateinit var myApp: MyApp
    }

    override fun initCloud() {
        super.initCloud()
        // Null when the process list is unavailable or has no entry for this pid; then
        // initialization is skipped entirely, as in ":channel".
        val processName = getProcessName(this)
        // Skip initialization in the ":channel" service process
        processName ?: return
        if (processName.endsWith(":channel")) {
            return
        }
        myApp=this
        // Core is initialized with the RELEASE environment before any other module or observer is
        // set up.
        BrideDexCore.instance.init(this, Environment.RELEASE, true)
        BrideDexCore.instance.subscribeKickObserver(object :TSKickObserver{
            override fun responseKick(message: String?, code: Int) {
                // Kicked out: broadcast logout and go to the login page
                val bundle = Bundle()
                // The kick code travels under the key "kikt" and the text under "message", both in
                // the bundle passed to the login screen.
                bundle.putInt("kikt", code)
                bundle.putString("message", message)
                val event = XgEvent()
                event.action = Constant.EVENT_ACTION_FOR_LOGIN_OUT
                EventBus.getDefault().post(event)
                // Uses the application instance as context, not an activity.
                RouterRuler.getInstance().startLoginActivity(myApp, bundle)

            }

        })
        BrideDexPassage.init(this)
        BrideDexTcp.init(this)  //tcp
        BrideDexUser.getInstance().init(this)
        BrideDexHome.getInstance().init(this)

        BrideDexDevice.getInstance().init(this)

        BrideDexScene.instance.init(this)

        BrideDexOther.getInstance().init(this)

        BrideDexPush.instance.init(this,true)
        // A tapped push opens the screen for pushed messages with what its extra map holds: messageType
        // (0 a family invite) and the message body (id, msgType, text, url).
        BrideDexPush.instance.onNotificationListener = object : OnNotificationListener {
            override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
                // A null extra string returns before anything opens; text that is not valid JSON
                // makes the JSONObject constructor throw JSONException.
                val extras = JSONObject(extraMap ?: return)
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context. messageType falls back to -1 when absent. The same extra string is
                // parsed a second time by Gson into the body entity.
                startActivity(Intent(myApp, MessageTransferActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("PUSH_MESSAGE_TYPE", extras.optInt("messageType", -1))
                    .putExtra("PUSH_MESSAGE_TITLE", title)
                    .putExtra("PUSH_MESSAGE", Gson().fromJson(extraMap, TBPushMessageBodyEntity::class.java)))
            }

            // These callbacks are empty, so only a tapped notification leads to any action.
            override fun onMessage(context: Context?, messageId: String?, appId: String?, title: String?, content: String?, traceInfo: String?) {}
            override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String?>?) {}
            override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {}
            override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String?>?,
                                                     openType: Int, openActivity: String?, openUrl: String?) {}
            override fun onNotificationRemoved(context: Context?, messageId: String?) {}
        }

        BleDeviceManager.instance.init(this)
        AuthorizePlatformFactory.init(this, false)

        AMapManager.getInstance().init(this, true)
        BrideDexLight.getInstance().init()

        BrideDexLightGroup.instance.init()

        BrideDexSchedule.instance.init()


    }

    override fun releaseCloud() {
        super.releaseCloud()

        BrideDexPassage.release()
        BrideDexTcp.release()
        BrideDexUser.getInstance().release()
        BrideDexHome.getInstance().release()
        BrideDexDevice.getInstance().release()
        BrideDexScene.instance.release()
        BrideDexOther.getInstance().release()

        BrideDexPush.instance.release()

        BleDeviceManager.instance.release(this)
        AuthorizePlatformFactory.release()

    }

    /**
     * Returns the name of the current process, or null if it cannot be found.
     */
    private fun getProcessName(cxt: Context): String? {
        // A missing service, or one that is not an ActivityManager, gives null instead of a cast
        // exception.
        val am: ActivityManager = cxt.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null
        val runningApps = am.runningAppProcesses ?: return null
        // Looks for the entry whose pid is this process's own. A match with an empty name is
        // ignored, so the method then falls through to null.
        for (proInfo in runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (!TextUtils.isEmpty(proInfo.processName)) {
                    return proInfo.processName
                }
            }
        }
        return null
    }


}
