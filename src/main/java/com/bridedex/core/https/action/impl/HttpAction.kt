/*
 * Sends one HTTP request built from an HttpActionBuilder and routes its result to a callback.
 * submit records the start time and, when a network is available, picks the Retrofit API method
 * from builder.method() and enqueues it with this object as the callback. onResponse reads the
 * body at once, then posts the outcome to the manager's handler so it is delivered no earlier than
 * delayTime after submit. doSuccess and doFailure send results to the global callback when the
 * builder has one, otherwise to the request's own callback.
 */
package com.bridedex.core.https.action.impl

import com.bridedex.core.https.HttpMethod
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.builder.IActionBuilder
import com.bridedex.core.https.builder.impl.HttpActionBuilder
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.https.utils.HttpUtils
import com.bridedex.core.https.utils.NetworkUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * des：请求任务类
 */
class HttpAction internal constructor(private val builder: HttpActionBuilder) : Callback<ResponseBody>,
    IHttpAction {

    override var url: String? = null
        private set
    override var content: String? = null
        private set
    override var code = 0
        private set

    private var call: Call<ResponseBody>? = null
    private var startTime: Long = 0

    override fun submit(): HttpAction {
        startTime = System.currentTimeMillis()

        if (NetworkUtils.isNetworkAvailable(BrideDexHttpManager.instance.context)) {
            // The call is created only here, so with no network it stays null and isCanceled
            // reports true.
            call = getCall(builder)
            call?.enqueue(this)
        } else {
            content = "No network."
            code = -1
            doFailure()
        }
        return this
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        url = response.raw().request.url.toString()
        // string() reads the whole body now, before the delayed post, so content already holds the
        // text when the delayed block runs.
        content = response.body()?.string()
        code = response.code()
        BrideDexHttpManager.instance.handler.postDelayed({
            if (response.isSuccessful) {
                // A successful response without a body still goes to doSuccess, with content and
                // code set to the no-content values.
                if (response.body() == null) {
                    content = "No content."
                    code = -2
                }
                doSuccess()
            } else {
                doFailure()
            }
        }, getDelay(builder.delayTime()))
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        content = t.message
        code = 1
        doFailure()
    }

    private fun getCall(builder: HttpActionBuilder): Call<ResponseBody>? {
        // POST and PUT send params as one body from HttpUtils.toRequestBody, while GET, DELETE and
        // the form variants pass params as they are. Any other method yields null, so nothing is
        // enqueued and no callback fires.
        return when (builder.method()) {
            HttpMethod.GET -> builder.api().get(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            HttpMethod.POST -> builder.api().post(
                builder.url(),
                builder.heads(),
                HttpUtils.toRequestBody(builder.params()),
                builder.tag()
            )
            HttpMethod.POST_FORM -> builder.api().postForm(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            HttpMethod.PUT -> builder.api().put(
                builder.url(),
                builder.heads(),
                HttpUtils.toRequestBody(builder.params()),
                builder.tag()
            )
            HttpMethod.PUT_FORM -> builder.api().putForm(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            HttpMethod.DELETE -> builder.api().delete(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            else -> null
        }
    }

    private fun doSuccess() {
        // The global callback takes precedence: when one is set, builder.callback() never receives
        // onFormatData.
        if (builder.globalCallback() == null) {
            val httpCallback = builder.callback()
            httpCallback?.onFormatData(this, content)
        } else {
            val globalCallback = builder.globalCallback()
            globalCallback?.onFormatData(this, content)
        }
    }

    private fun doFailure() {
        if (builder.globalCallback() == null) {
            val httpCallback = builder.callback()
            httpCallback?.onFail(this, content, code)
        } else {
            val globalCallback = builder.globalCallback()
            globalCallback?.onFail(this, content, code)
        }
    }

    override fun getCallback(): HttpCallback? {
        return builder.callback()
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun isExecuted(): Boolean {
        return call?.isExecuted ?: false
    }

    override fun isCanceled(): Boolean {
        return call?.isCanceled ?: true
    }

    override fun getActionBuilder(): IActionBuilder {
        return builder
    }

    // 距离 startTime 满 delayTime 还需等待的时长，已超过则为 1ms
    private fun getDelay(delayTime: Long): Long {
        // Example: submit at 1000 ms, delayTime 500 and a response at 1200 ms give diff -300, so
        // the result is posted after 300 ms; a response at 1700 ms gives diff 200 and a 1 ms post.
        val diff = System.currentTimeMillis() - startTime - delayTime
        return if (diff < 0) {
            -diff
        } else 1
    }
}
