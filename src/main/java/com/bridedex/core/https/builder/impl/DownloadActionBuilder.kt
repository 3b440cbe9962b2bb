/*
 * Collects the settings of one download and turns them into an IDownloadAction. Setters store into
 * private fields and return the builder for chaining; getters read them back, with api() and
 * filePath() throwing when their field was never set. build stores the callback before handing the
 * builder to DownloadAction, so callback() returns null until build has run.
 */
package com.bridedex.core.https.builder.impl

import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.action.impl.DownloadAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.builder.IDownloadActionBuilder
import com.bridedex.core.https.callback.DownloadCallback

class DownloadActionBuilder : IDownloadActionBuilder {

    /**
     * Http请求的Url
     */
    private var url: String = ""

    /**
     * Http请求的Header
     */
    private val heads: MutableMap<String, String> = mutableMapOf()

    /**
     * Http请求的参数
     */
    private val params: MutableMap<String, Any> = mutableMapOf()

    /**
     * Http请求的标识
     */
    private var tag: String = ""

    /**
     * Http请求的接口服务
     */
    private var api: Api? = null

    /**
     * 下载资源保存路径
     */
    private var file: String? = null

    /**
     * 下载资源存在是否覆盖
     */
    private var cover: Boolean = true

    /**
     * Http请求的callback
     */
    private var callback: DownloadCallback? = null

    /**
     * Http请求的Url
     */
    override fun url(url: String): DownloadActionBuilder {
        this.url = url
        return this
    }

    /**
     * Http请求的Url
     */
    override fun url(): String {
        return this.url
    }

    /**
     * Http请求的Header
     */
    override fun heads(heads: Map<String, String>): DownloadActionBuilder {
        // Merges rather than replaces: heads(a=1) then heads(a=2, b=3) leaves a=2, b=3, and
        // nothing here removes a header.
        this.heads.putAll(heads)
        return this
    }

    /**
     * Http请求的Header
     */
    override fun heads(): Map<String, String> {
        // Returns the backing mutable map itself, so a map obtained earlier still reflects headers
        // added later.
        return this.heads
    }

    /**
     * Http请求的参数
     */
    override fun params(params: Map<String, Any>): DownloadActionBuilder {
        // Merges like heads(...): later calls add keys and overwrite duplicates, earlier keys
        // stay.
        this.params.putAll(params)
        return this
    }

    /**
     * Http请求的参数
     */
    override fun params(): Map<String, Any> {
        return this.params
    }

    /**
     * Http请求的标识
     */
    override fun tag(): String {
        return this.tag
    }

    /**
     * Http请求的标识
     */
    override fun tag(tag: String): DownloadActionBuilder {
        this.tag = tag
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(api: Api): DownloadActionBuilder {
        this.api = api
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(): Api {
        // Precondition: api(api) must have been called; otherwise this throws
        // IllegalArgumentException instead of returning null.
        if (this.api == null) {
            throw IllegalArgumentException("apiService must be set.")
        }
        return this.api!!
    }

    /**
     * 下载资源保存路径
     */
    override fun filePath(filePath: String): DownloadActionBuilder {
        this.file = filePath
        return this
    }

    /**
     * 下载资源保存路径
     */
    override fun filePath(): String {
        // There is no default path; reading it before filePath(filePath) throws
        // IllegalArgumentException.
        if (this.file == null) {
            throw IllegalArgumentException("filePath not set.")
        }
        return this.file!!
    }

    /**
     * 下载资源存在是否覆盖
     */
    override fun cover(cover: Boolean): DownloadActionBuilder {
        this.cover = cover
        return this
    }

    /**
     * 下载资源存在是否覆盖
     */
    override fun cover(): Boolean {
        // The field starts as true, so without cover(false) this reports overwrite.
        return this.cover
    }

    /**
     * Http请求的callback
     */
    override fun callback(): DownloadCallback? {
        // Null until build(callback) has stored one.
        return this.callback
    }

    /**
     * 生成IDownloadAction
     */
    override fun build(callback: DownloadCallback): IDownloadAction {
        // Stored before construction so the builder already carries the callback when
        // DownloadAction receives it; a second build replaces the callback on this same builder.
        this.callback = callback
        return DownloadAction(this)
    }
}
