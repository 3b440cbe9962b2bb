/*
 * Extends the shared builder with fluent setters for HTTP requests, each returning the builder for
 * chaining, plus the request method, a send delay and two callbacks: the per-request one and a
 * global one. method() is nullable, so readers must handle a method that was never chosen. build
 * takes the per-request HttpCallback and yields an IHttpAction.
 */
package com.bridedex.core.https.builder

import com.bridedex.core.https.HttpMethod
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.callback.HttpCallback

interface IHttpActionBuilder : IActionBuilder {

    /**
     * Http请求的Url
     */
    fun url(url: String): IHttpActionBuilder

    /**
     * Http请求的Header
     */
    fun heads(heads: Map<String, String>): IHttpActionBuilder

    /**
     * Http请求的参数
     */
    fun params(params: Map<String, Any>): IHttpActionBuilder

    /**
     * Http请求的标识
     */
    fun tag(tag: String): IHttpActionBuilder

    /**
     * Http请求的接口服务
     */
    fun api(api: Api): IHttpActionBuilder

    /**
     * Http请求的方法
     */
    fun method(method: HttpMethod): IHttpActionBuilder

    /**
     * Http请求的方法
     */
    fun method(): HttpMethod?

    /**
     * Http延时发送
     */
    fun delayTime(delay: Long): IHttpActionBuilder

    /**
     * Http延时发送
     */
    fun delayTime(): Long

    /**
     * Http请求的callback
     */
    fun callback(): HttpCallback?

    /**
     * Http的全局callback
     */
    fun globalCallback(): HttpCallback?

    /**
     * 生成IHttpAction
     */
    fun build(callback: HttpCallback): IHttpAction
}
