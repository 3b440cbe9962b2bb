/*
 * Gathers the settings of one HTTP request, including method, send delay and callbacks, and turns
 * them into an IHttpAction. Setters write private fields and return this builder for chaining;
 * getters read them back, with url() trimming a leading slash and api() throwing when unset. The
 * global callback comes from the BrideDexHttpManager singleton on first use, and build records the
 * per-request callback before passing the builder to HttpAction.
 */
package com.bridedex.core.https.builder.impl

import com.bridedex.core.https.HttpMethod
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.action.impl.HttpAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.builder.IHttpActionBuilder
import com.bridedex.core.https.callback.HttpCallback

class HttpActionBuilder : IHttpActionBuilder {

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
     * Http请求的方法
     */
    private var method: HttpMethod? = null

    /**
     * Http延时发送
     */
    private var delayTime: Long = 0

    /**
     * Http请求的callback
     */
    private var callback: HttpCallback? = null

    /**
     * Http的全局callback
     */
    private val globalCallback: HttpCallback? by lazy {
        // Kotlin's lazy runs this once, on the first globalCallback() call, and caches the result,
        // so a global callback set on the manager afterwards is not seen by this builder.
        BrideDexHttpManager.instance.getHttpGlobalCallback()
    }

    /**
     * Http请求的Url
     */
    override fun url(url: String): HttpActionBuilder {
        this.url = url
        return this
    }

    /**
     * Http请求的Url
     */
    override fun url(): String {
        // Drops exactly one leading slash: "/user/info" gives "user/info", while "//a" gives "/a".
        return if (this.url.startsWith("/")) {
            this.url.substring(1, this.url.length)
        } else {
            this.url
        }
    }

    /**
     * Http请求的Header
     */
    override fun heads(heads: Map<String, String>): HttpActionBuilder {
        // Merges into the existing headers; a repeated key keeps the value from the latest call.
        this.heads.putAll(heads)
        return this
    }

    /**
     * Http请求的Header
     */
    override fun heads(): Map<String, String> {
        // Returns the live backing map, not a snapshot.
        return this.heads
    }

    /**
     * Http请求的参数
     */
    override fun params(params: Map<String, Any>): HttpActionBuilder {
        // Parameters merge the same way: keys accumulate across calls and duplicates take the
        // newest value.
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
    override fun tag(tag: String): HttpActionBuilder {
        this.tag = tag
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(api: Api): HttpActionBuilder {
        this.api = api
        return this
    }

    /**
     * Http请求的接口服务
     */
    override fun api(): Api {
        // Throws IllegalArgumentException if api(api) was never called.
        if (this.api == null) {
            throw IllegalArgumentException("apiService must be set.")
        }
        return this.api!!
    }

    /**
     * Http请求的方法
     */
    override fun method(method: HttpMethod): HttpActionBuilder {
        this.method = method
        return this
    }

    /**
     * Http请求的方法
     */
    override fun method(): HttpMethod? {
        // Null when method(method) was never called; callers must handle that case.
        return this.method
    }

    /**
     * Http延时发送
     */
    override fun delayTime(delay: Long): HttpActionBuilder {
        this.delayTime = delay
        return this
    }

    /**
     * Http延时发送
     */
    override fun delayTime(): Long {
        // Zero unless delayTime(delay) was set; the value is stored as given, without range
        // checks.
        return this.delayTime
    }

    /**
     * Http请求的callback
     */
    override fun callback(): HttpCallback? {
        return this.callback
    }

    /**
     * Http的全局callback
     */
    override fun globalCallback(): HttpCallback? {
        return this.globalCallback
    }

    /**
     * 生成IHttpAction
     */
    override fun build(callback: HttpCallback): IHttpAction {
        // Set before HttpAction is built from this builder, so callback() is non-null from then
        // on; a second build overwrites it.
        this.callback = callback
        return HttpAction(this)
    }
}
