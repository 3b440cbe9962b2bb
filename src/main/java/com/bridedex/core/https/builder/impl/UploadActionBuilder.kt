/*
 * Holds the settings of one upload request and turns them into an IUploadAction. Setters store
 * into private fields and return the builder for chaining; getters read them back, and api()
 * throws if no Api was set. build saves the UploadCallback before passing the builder to
 * UploadAction.
 */
package com.bridedex.core.https.builder.impl

import com.bridedex.core.https.action.IUploadAction
import com.bridedex.core.https.action.impl.UploadAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.builder.IUploadActionBuilder
import com.bridedex.core.https.callback.UploadCallback

class UploadActionBuilder : IUploadActionBuilder {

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
     * Http请求的callback
     */
    private var callback: UploadCallback? = null

    /**
     * Http请求的Url
     */
    override fun url(url: String): UploadActionBuilder {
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
    override fun heads(heads: Map<String, String>): UploadActionBuilder {
        // Adds to the existing headers; a key given twice keeps the later value.
        this.heads.putAll(heads)
        return this
    }

    /**
     * Http请求的Header
     */
    override fun heads(): Map<String, String> {
        // Hands out the backing mutable map itself, so later additions show through it.
        return this.heads
    }

    /**
     * Http请求的参数
     */
    override fun params(params: Map<String, Any>): UploadActionBuilder {
        // Same merge rule as headers: keys accumulate across calls, duplicates take the newest
        // value.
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
    override fun tag(tag: String): UploadActionBuilder {
        this.tag = tag
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(api: Api): UploadActionBuilder {
        this.api = api
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(): Api {
        // Precondition for use: api(api) must have run, else IllegalArgumentException.
        if (this.api == null) {
            throw IllegalArgumentException("apiService must be set.")
        }
        return this.api!!
    }

    /**
     * Http请求的callback
     */
    override fun callback(): UploadCallback? {
        // Null until build(callback) runs.
        return this.callback
    }

    /**
     * 生成IUploadAction
     */
    override fun build(callback: UploadCallback): IUploadAction {
        // Saved first so the builder given to UploadAction already holds the callback.
        this.callback = callback
        return UploadAction(this)
    }
}
