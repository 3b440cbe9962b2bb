/*
 * Declares the getters every request builder shares: url, headers, parameters, tag and the Api
 * service the request goes through.
 */
package com.bridedex.core.https.builder

import com.bridedex.core.https.api.Api

interface IActionBuilder {

    /**
     * Http请求的Url
     */
    fun url(): String

    /**
     * Http请求的Header
     */
    fun heads(): Map<String, String>

    /**
     * Http请求的参数
     */
    fun params(): Map<String, Any>

    /**
     * Http请求的标识
     */
    fun tag(): String

    /**
     * Http请求的接口服务
     */
    fun api(): Api
}
