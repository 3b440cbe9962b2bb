/*
 * Adds chaining setters for url, headers, parameters, tag and Api to the shared getters for an
 * upload request. build takes the UploadCallback and returns an IUploadAction, and callback()
 * reads back that callback or null.
 */
package com.bridedex.core.https.builder

import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.callback.UploadCallback

interface IUploadActionBuilder : IActionBuilder {

    /**
     * Http请求的Url
     */
    fun url(url: String): IUploadActionBuilder

    /**
     * Http请求的Header
     */
    fun heads(heads: Map<String, String>): IUploadActionBuilder

    /**
     * Http请求的参数
     */
    fun params(params: Map<String, Any>): IUploadActionBuilder

    /**
     * Http请求的标识
     */
    fun tag(tag: String): IUploadActionBuilder

    /**
     * Http请求的接口服务
     */
    fun api(api: Api): IUploadActionBuilder

    /**
     * Http请求的callback
     */
    fun callback(): UploadCallback?

    /**
     * 生成IUploadAction
     */
    fun build(callback: UploadCallback): IUploadAction
}
