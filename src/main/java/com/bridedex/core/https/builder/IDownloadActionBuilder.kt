/*
 * Adds fluent setters to the shared builder getters, each returning the builder so calls can be
 * chained, plus a save path and an overwrite flag for downloads. build takes the DownloadCallback
 * and yields an IDownloadAction, and callback() exposes the callback the builder holds, which may
 * be null.
 */
package com.bridedex.core.https.builder

import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.callback.DownloadCallback

interface IDownloadActionBuilder : IActionBuilder {

    /**
     * Http请求的Url
     */
    fun url(url: String): IDownloadActionBuilder

    /**
     * Http请求的Header
     */
    fun heads(heads: Map<String, String>): IDownloadActionBuilder

    /**
     * Http请求的参数
     */
    fun params(params: Map<String, Any>): IDownloadActionBuilder

    /**
     * Http请求的标识
     */
    fun tag(tag: String): IDownloadActionBuilder

    /**
     * Http请求的接口服务
     */
    fun api(api: Api): IDownloadActionBuilder

    /**
     * 下载资源保存路径
     */
    fun filePath(filePath: String): IDownloadActionBuilder

    /**
     * 下载资源保存路径
     */
    fun filePath(): String

    /**
     * 下载资源存在是否覆盖
     */
    fun cover(cover: Boolean): IDownloadActionBuilder

    /**
     * 下载资源存在是否覆盖
     */
    fun cover(): Boolean

    /**
     * Http请求的callback
     */
    fun callback(): DownloadCallback?

    /**
     * 生成IDownloadAction
     */
    fun build(callback: DownloadCallback): IDownloadAction
}
