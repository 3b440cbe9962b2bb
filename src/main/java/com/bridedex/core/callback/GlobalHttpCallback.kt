/*
 * Reads the status field of every response and then forwards it to the action's own callback. A
 * success from the token refresh endpoint puts the new token on each queued action and resubmits
 * it. A session-type status on any other request queues the action and starts a token refresh. A
 * kick or cancellation status, a rejected refresh, or too many attempts clears login info and
 * notifies kick observers. After release(), responses become failures and nothing is queued.
 */
package com.bridedex.core.callback

import com.bridedex.core.BrideDexCore
import com.bridedex.core.constant.TSErrorCode
import com.bridedex.core.entity.TSToken
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.utils.TSLogger
import org.json.JSONException
import org.json.JSONObject

internal class GlobalHttpCallback : HttpCallback {
    /**
     * Actions waiting to be replayed after the next successful refresh, each with its attempt
     * count. LinkedHashMap keeps them in the order they failed, so they are resubmitted in that
     * order. The map is emptied on replay, kick and release.
     */
    private val mActionMap: MutableMap<IHttpAction, Int> = LinkedHashMap()
    /**
     * Attempt counts kept across replays, so an action that keeps getting a session status is
     * kicked after 3 refreshes. An action's count goes once it gets any other answer.
     */
    private val mAttemptMap: MutableMap<IHttpAction, Int> = HashMap()
    /**
     * Becomes false after release(). From then on onFormatData reports a failure, and onFail drops
     * queued actions instead of forwarding.
     */
    private var init = true

    init {
        init = true
    }

    private fun doFormatCallback(action: IHttpAction, data: String?) = action.getCallback()?.onFormatData(action, data)

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        if (!init) {
            mActionMap.clear()
        } else {
            action.getCallback()?.onFail(action, message, code)
        }
    }

    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            if (init) {
                // A null body is parsed as an empty object, so status falls back to the FAIL code.
                val jsonObject = if (data != null) JSONObject(data) else JSONObject()
                val status = jsonObject.optInt("status", TSErrorCode.FAIL.code)
                val msg = jsonObject.optString("message")
                // The count is removed up front and is only written back, one higher, when the
                // status is a session one. Example: the third session failure reads 2 and stores
                // 3; the fourth reads 3 and kicks.
                val attempts = mAttemptMap.remove(action) ?: 0
                if (status == TSErrorCode.SUCCESS.code) {
                    doFormatCallback(action, data)
                    action.url?.let {
                        if (it.contains("/api/account/token/refresh")) {
                            val dataStr = jsonObject.optString("data")
                            // Skips a data field that is absent or JSON null, which optString
                            // yields as empty text or "null".
                            if (dataStr.isNotEmpty() && dataStr != "null") {
                                val tsToken = BrideDexCore.buildGson().fromJson(dataStr, TSToken::class.java)
                                if (tsToken != null) {
                                    handleCacheActions(tsToken)
                                }
                            }
                        }
                    }
                    return
                }

                if (status == TSErrorCode.SESSION_TIME_OUT.code ||  // 登录超时
                    status == TSErrorCode.REFRESH_TOKEN_FAILED.code ||  // 更新token失败
                    status == TSErrorCode.USER_NOT_LOGIN.code || status == TSErrorCode.USER_NOT_LOGIN2.code
                ) {
                    // A refresh call rejected with a session status cannot be fixed by refreshing
                    // again, so the user is kicked at once.
                    action.url?.let { url ->
                        if (url.contains("/api/account/token/refresh")) {
                            doFormatCallback(action, data)
                            doKick(msg, status)
                            return
                        }
                    }

                    // Queue the request for replay after a token refresh, at most 3 attempts
                    if (attempts < 3) {
                        mActionMap[action] = attempts + 1
                        mAttemptMap[action] = attempts + 1
                        // Each queued failure starts its own refresh call. The first successful
                        // one replays every queued action.
                        BrideDexCore.instance.tokenRefresh()
                    } else {
                        doFormatCallback(action, data)
                        doKick(msg, status)
                    }
                } else {
                    if (status == TSErrorCode.ACCOUNT_KICK.code || status == TSErrorCode.ACCOUNT_CANCELLATION.code) {
                        doFormatCallback(action, data)
                        doKick(msg, status)
                    } else {
                        doFormatCallback(action, data)
                    }
                }
            } else {
                onFail(action, "SDK resource released.", TSErrorCode.EXCEPTION.code)
            }
        } catch (e: JSONException) {
            TSLogger.e(e.toString())
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        }
    }

    private fun handleCacheActions(tsToken: TSToken) {
        fun IHttpAction.reRequest() {
            (getActionBuilder().heads() as MutableMap)["Authorization"] = tsToken.token
            submit()
        }
        mActionMap.forEach { it.key.reRequest() }
        mActionMap.clear()
    }

    private fun doKick(msg: String, code: Int) {
        // Queued and counted actions are dropped before login info is cleared, so nothing is
        // replayed once the user is signed out.
        mActionMap.clear()
        mAttemptMap.clear()
        BrideDexCore.instance.clearLoginInfo()
        BrideDexCore.instance.notifyKickObserver(msg, code)
    }

    fun release() {
        init = false
        mActionMap.clear()
        mAttemptMap.clear()
    }
}
