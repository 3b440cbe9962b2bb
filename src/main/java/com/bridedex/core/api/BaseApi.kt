/*
 * Gives subclasses request helpers that attach shared headers and hand each call to an action
 * builder, which builds with the callback, submits at once and returns the running action. GET,
 * POST and form POST add a JSON Content-Type, the current appLanguage as Accept-Language, the
 * environment project id and, when a token exists, Authorization. Upload adds the same headers
 * except Content-Type, and download adds none. Headers are computed on every call, so a change of
 * language or token affects only later requests.
 */
package com.bridedex.core.api

import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.https.HttpMethod
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.builder.impl.DownloadActionBuilder
import com.bridedex.core.https.builder.impl.HttpActionBuilder
import com.bridedex.core.https.builder.impl.UploadActionBuilder
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.https.callback.UploadCallback

/**
 * Holds no state; every helper reads language, project id and token from shared singletons at call
 * time.
 */
abstract class BaseApi {

    protected fun doGet(api: Api,
                        url: String,
                        param: Map<String, Any>,
                        callback: HttpCallback): IHttpAction {
        // The short form passes no extra headers, so only the shared ones are sent.
        return doGet(api, url, null, param, callback)
    }

    protected fun doGet(api: Api,
                        url: String,
                        heads: MutableMap<String, String>?,
                        param: Map<String, Any>,
                        callback: HttpCallback): IHttpAction {
        // A caller's map is written to directly, not copied. After the call it holds the shared
        // headers, and any value the caller set for these four keys is replaced.
        val headMap = heads ?: mutableMapOf()
        headMap["Content-Type"] = "application/json"
        // Uses the Locale.toString form, with an underscore between language and country, such as
        // zh_TW.
        headMap["Accept-Language"] = BrideDexLanguage.getInstance().appLanguage.toString()
        headMap["App-Project-Id"] = BrideDexEnvironment.instance.getProjectId()
        // Authorization is left out rather than sent empty when there is no token object or its
        // token is null.
        BrideDexCore.instance.getTSToken()?.token?.let { headMap["Authorization"] = it }

        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(headMap)
            .params(param)
            .method(HttpMethod.GET)
            .build(callback)
            .submit()
    }

    protected fun doPost(api: Api,
                         url: String,
                         param: Map<String, Any>,
                         callback: HttpCallback): IHttpAction {
        // Defaults tokenRefresh to false, so the access token is sent.
        return doPost(api, url, null, param, false, callback)
    }

    protected fun doPost(api: Api,
                         url: String,
                         heads: MutableMap<String, String>?,
                         param: Map<String, Any>,
                         tokenRefresh: Boolean,
                         callback: HttpCallback): IHttpAction {
        val headMap = heads ?: mutableMapOf()
        headMap["Content-Type"] = "application/json"
        headMap["Accept-Language"] = BrideDexLanguage.getInstance().appLanguage.toString()
        headMap["App-Project-Id"] = BrideDexEnvironment.instance.getProjectId()
        // With tokenRefresh, the refresh token takes the Authorization slot instead of the access
        // token. If the refresh token is null, no Authorization header is sent, even when an
        // access token exists.
        if (tokenRefresh) {
            BrideDexCore.instance.getTSToken()?.refreshToken?.let { headMap["Authorization"] = it }
        } else {
            BrideDexCore.instance.getTSToken()?.token?.let { headMap["Authorization"] = it }
        }

        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(headMap)
            .params(param)
            .method(HttpMethod.POST)
            .build(callback)
            .submit()
    }

    protected fun doPostForm(api: Api,
                             url: String,
                             param: Map<String, Any>,
                             callback: HttpCallback): IHttpAction {
        return doPostForm(api, url, null, param, callback)
    }

    protected fun doPostForm(api: Api,
                             url: String,
                             heads: MutableMap<String, String>?,
                             param: Map<String, Any>,
                             callback: HttpCallback): IHttpAction {
        // Builds the same header set as doPost, including the JSON Content-Type. Only the
        // POST_FORM method passed below sets this request apart.
        val headMap = heads ?: mutableMapOf()
        headMap["Content-Type"] = "application/json"
        headMap["Accept-Language"] = BrideDexLanguage.getInstance().appLanguage.toString()
        headMap["App-Project-Id"] = BrideDexEnvironment.instance.getProjectId()
        BrideDexCore.instance.getTSToken()?.token?.let { headMap["Authorization"] = it }

        return HttpActionBuilder()
            .api(api)
            .url(url)
            .heads(headMap)
            .params(param)
            .method(HttpMethod.POST_FORM)
            .build(callback)
            .submit()
    }

    /**
     * Public, unlike the other helpers. The Api is looked up by baseUrl, and no headers, language
     * or token are attached.
     */
    fun doDownload(baseUrl: String,
                   businessUrl: String,
                   filePath: String,
                   callback: DownloadCallback): IDownloadAction{
        return DownloadActionBuilder()
            .api(BrideDexHttpManager.instance.getApi(baseUrl))
            .url(businessUrl)
            .filePath(filePath)
            .build(callback)
            .submit()
    }
    fun doUpload(api: Api,
                 url: String,
                 param: Map<String, Any>,
                 callback: UploadCallback): IUploadAction{
        // A fresh map is made on each call, and no Content-Type is set here, unlike in the GET and
        // POST helpers.
        val heads = mutableMapOf<String, String>()
        heads.apply {
            this["Accept-Language"] = BrideDexLanguage.getInstance().appLanguage.toString()
            this["App-Project-Id"] = BrideDexEnvironment.instance.getProjectId()
            BrideDexCore.instance.getTSToken()?.token?.let { this["Authorization"] = it }
        }

        return UploadActionBuilder()
            .api(api)
            .url(url)
            .heads(heads)
            .params(param)
            .build(callback)
            .submit()
    }
}
