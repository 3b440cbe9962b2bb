/*
 * Uploads params as a multipart body and reports to the builder's UploadCallback. submit builds
 * the call first, then enqueues it only when a network is available; otherwise it reports failure
 * with code -1 right away. The Retrofit callbacks set url, content and code before calling the
 * callback.
 */
package com.bridedex.core.https.action.impl

import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.builder.IActionBuilder
import com.bridedex.core.https.builder.IUploadActionBuilder
import com.bridedex.core.https.callback.UploadCallback
import com.bridedex.core.https.utils.HttpUtils
import com.bridedex.core.https.utils.NetworkUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * des：上传任务类
 */
class UploadAction internal constructor(private val builder: IUploadActionBuilder) : Callback<ResponseBody>,
    IUploadAction {

    override var url: String? = null
        private set
    override var content: String? = null
        private set
    override var code = 0
        private set

    private var call: Call<ResponseBody>? = null

    override fun submit(): UploadAction {
        call = builder.api().upload(
            builder.url(),
            builder.heads(),
            HttpUtils.toMultipartBody(builder.params()),
            builder.tag()
        )

        if (NetworkUtils.isNetworkAvailable(
                BrideDexHttpManager.instance.context
            )
        ) {
            call?.enqueue(this)
        } else {
            content = "No network."
            code = -1

            val httpCallback: UploadCallback? = builder.callback()
            httpCallback?.onFail(this, content, code)
        }
        return this
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun isExecuted(): Boolean {
        return call?.isExecuted ?: false
    }

    override fun isCanceled(): Boolean {
        // Before submit there is no call, so the action counts as canceled.
        return call?.isCanceled ?: true
    }

    override fun getActionBuilder(): IActionBuilder {
        return builder
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        url = response.raw().request.url.toString()
        // The body text is read here, and onSuccess receives only this text, not the action.
        content = response.body()?.string()
        code = response.code()

        if (response.isSuccessful) {
            builder.callback()?.onSuccess(content)
        } else {
            // Non-2xx responses report their HTTP status as code, while transport failures in
            // onFailure use 1.
            builder.callback()?.onFail(this, content, code)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        content = t.message
        code = 1
        builder.callback()?.onFail(this, content, code)
    }
}
