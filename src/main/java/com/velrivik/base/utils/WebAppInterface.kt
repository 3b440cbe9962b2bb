/*
 * Bridges a WebView page to native app state. One shared instance holds a context, the current
 * device and the WebView, and its JavaScript-exposed methods read these to answer the page or to
 * act. Callers must run init, setDeviceId and setWebView before the page calls in: getAuthInfo and
 * the cookbook handler read the context and device, and token replies go to the stored WebView.
 * Steps that touch the WebView, the activity stack or a toast are posted to a main-looper handler
 * rather than run on the bridge thread. A successful cookbook result becomes device data points
 * that are sent, and then the page is closed.
 */
package com.velrivik.base.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.velrivik.base.CommonWebPageActivity
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.device.BrideDexDevice
import com.bridedex.passage.BrideDexPassage
import com.bridedex.user.BrideDexUser

import org.json.JSONException
import org.json.JSONObject

class WebAppInterface {

    /**
     * These keys look up the id and type for each attribute that getCookBookInfo sends, in the
     * device's point data map.
     */
    companion object {
        private const val SMART_COOKING = "Smart_Cooking"
        private const val COOKBOOK_ID = "CookBook_Id"
        private const val COOKBOOK_NAME = "CookBook_Name"

        /**
         * SYNCHRONIZED lazy mode means concurrent first access creates one instance, so every
         * caller shares the state below.
         */
        @JvmStatic
        val instance: WebAppInterface by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WebAppInterface()
        }
    }

    /**
     * Bound to the main looper, so posted blocks run on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * lateinit, so reading it before init throws. That affects getAuthInfo when a device is set,
     * and the failure branch of getCookBookInfo.
     */
    private lateinit var mContext: Context

    /**
     * Stays null if setDeviceId finds no match. getAuthInfo then returns an empty string and
     * getCookBookInfo sends nothing.
     */
    private var tbDevice: TSDevice? = null

    private var mWebView: WebView? = null

    fun init(context: Context) {
        mContext = context
    }

    fun setDeviceId(deviceId: String) {
        tbDevice = BrideDexDevice.getInstance().getDeviceByDeviceId(deviceId)
    }

    fun setWebView(webView: WebView) {
        mWebView = webView
    }

    /**
     * Reads the key from the manifest's application meta-data. Returns null when the meta-data is
     * absent, the key is missing or the package lookup fails.
     */
    private fun getAppKey(context: Context): String? {
        var appKey: String? = null
        val appInfo: ApplicationInfo
        try {
            appInfo = context.applicationContext.packageManager
                .getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            if (appInfo.metaData != null) {
                appKey = appInfo.metaData.getString("com.velrivik.bridedex.platform.appkey")
            } else {
                Log.e(
                    "WebAppInterface",
                    "AndroidManifest.xml need to add: <application > <meta-data " +
                            " android:name=\"com.velrivik.bridedex.appkey\"" + " " +
                            " android:value=\"xxxx\"/> " + " </application>"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appKey
    }

    /**
     * Same lookup as getAppKey but for the secret entry, with the same null outcomes.
     */
    private fun getSecretKey(context: Context): String? {
        var secretKey: String? = null
        val appInfo: ApplicationInfo
        try {
            appInfo = context.applicationContext.packageManager
                .getApplicationInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
            if (appInfo.metaData != null) {
                secretKey = appInfo.metaData.getString("com.velrivik.bridedex.platform.appsecret")
            } else {
                Log.e(
                    "WebAppInterface",
                    "AndroidManifest.xml need to add: <application > <meta-data " +
                            " android:name=\"com.velrivik.bridedex.appsecret\"" + " " +
                            " android:value=\"xxxx\"/> " + " </application>"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return secretKey
    }

    /**
     * The JSON is built by string concatenation, so a null key appears as the text null, e.g.
     * {"productId":"p1","appKey":"null",...}. With no device the page gets "".
     */
    @JavascriptInterface
    fun getAuthInfo(): String {
        var auth = ""
        if (tbDevice != null) {
            auth = "{\"productId\":\"" + tbDevice?.productId +
                    "\",\"appKey\":\"" + getAppKey(mContext) +
                    "\",\"secretKey\":\"" + getSecretKey(mContext) +
                    "\",\"isInternalApp\":true}"
        }
        return auth
    }

    /**
     * With refresh false, the current token, or "" when there is no user, is passed to the page
     * function named by callback. For example, callback "onToken" and token "abc" evaluate
     * onToken("abc"). With refresh true, only a refresh is requested and no callback is evaluated
     * here.
     */
    @JavascriptInterface
    fun getToken(refresh: Boolean, callback: String) {
        if (refresh) {
            BrideDexUser.getInstance().tokenRefresh()
        } else {
            mHandler.post {
                val userInfo = BrideDexUser.getInstance().tsUser
                val token = userInfo?.tsToken ?: ""
                val text = "$callback(\"$token\")"

                mWebView?.evaluateJavascript(text) {
                    Log.i("WebAppInterface", it)
                }
            }
        }
    }

    /**
     * The close is posted so it runs on the UI thread, not the bridge thread.
     */
    @JavascriptInterface
    fun goback() {
        mHandler.post {
            ActivityManager.getManager().CloseActivity(CommonWebPageActivity::class.java)
        }
    }


    /**
     * Expects {"status":0,"data":{"cmd":..,"menuId":..,"menuName":..}}. A malformed string throws
     * JSONException to the caller. A missing status defaults to -1, which takes the toast branch.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getCookBookInfo(data: String) {
        val json = JSONObject(data)
        val status = json.optInt("status", -1)
        val message = json.optString("message")
        val cookbook = json.optJSONObject("data")
        if (status == 0) {
            if (tbDevice != null) {
                cookbook.let {
                    val smartCooking = it.optString("cmd")
                    val cookbookId = it.optString("menuId")
                    val cookbookName = it.optString("menuName")
                    // Only non-empty fields become attributes, each copying i and t from its point
                    // entry and setting v to the page's value. For example, only cmd set gives a
                    // one-item list.
                    val sendPoints = mutableListOf<TSAttribute>()
                    if (!TextUtils.isEmpty(smartCooking)) {
                        val smartCookingAttribute = TSAttribute.newTSAttribute()
                        tbDevice?.pointDataMap?.let { pointDataMap ->
                            smartCookingAttribute.i = pointDataMap[SMART_COOKING]?.i!!
                            smartCookingAttribute.t = pointDataMap[SMART_COOKING]?.t!!
                            smartCookingAttribute.v = smartCooking
                            sendPoints.add(smartCookingAttribute)
                        }
                    }

                    if (!TextUtils.isEmpty(cookbookId)) {
                        val smartCookingAttribute = TSAttribute.newTSAttribute()
                        tbDevice?.pointDataMap?.let { pointDataMap ->
                            smartCookingAttribute.i = pointDataMap[COOKBOOK_ID]?.i!!
                            smartCookingAttribute.t = pointDataMap[COOKBOOK_ID]?.t!!
                            smartCookingAttribute.v = cookbookId
                            sendPoints.add(smartCookingAttribute)
                        }
                    }

                    if (!TextUtils.isEmpty(cookbookName)) {
                        val smartCookingAttribute = TSAttribute.newTSAttribute()
                        tbDevice?.pointDataMap?.let { pointDataMap ->
                            smartCookingAttribute.i = pointDataMap[COOKBOOK_NAME]?.i!!
                            smartCookingAttribute.t = pointDataMap[COOKBOOK_NAME]?.t!!
                            smartCookingAttribute.v = cookbookName
                            sendPoints.add(smartCookingAttribute)
                        }
                    }
                    // The list is sent even when it is empty.
                    tbDevice?.let { device ->
                        BrideDexPassage.getBrideDexAppMqtt().sendAppDataPoint(device, sendPoints, null)
                    }
                }
            }
            // Runs for status 0 even with no device, so a success always closes the page.
            goback()
        } else {
            // Any nonzero status shows the message as a toast and leaves the page open.
            mHandler.post {
                SingleToast.show(mContext, message)
            }
        }
    }
}
