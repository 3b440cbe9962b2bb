/*
 * Keeps the HTTP Api handle for the light service and adds a company-id header to POST requests.
 * init must run before getLightApi or setUrl's counterpart is relied on, since lightApi is
 * lateinit and reading it earlier throws; setUrl replaces the base URL and the Api together.
 */
package com.velrivik.tsmartlightlib

import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.api.BaseApi
import com.bridedex.core.constant.Environment
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IHttpAction
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.utils.SPHelper

open class BaseLightApi : BaseApi() {

    private lateinit var lightApi: Api
    private var lightUrl = "https://dev.cloud.example:743/bridedex-light"

    fun init() {
        // The default base URL follows the configured environment. A URL stored in SPHelper under
        // the SP_URL_LIGHT key takes precedence over it.
        val defLightUrl = when (BrideDexEnvironment.instance.environment) {
            Environment.TEST -> "https://test.cloud.example/bridedex-light/"
            Environment.DEVELOP -> "https://dev.cloud.example:743/bridedex-light/"
            Environment.RELEASE -> "https://prod.cloud.example/"
        }
        lightUrl = SPHelper.instance.run {
            getString("com.bridedex.core.SP_URL_LIGHT", null) ?: defLightUrl
        }
        lightApi = BrideDexHttpManager.instance.getApi(lightUrl)
    }

    fun setUrl(url: String) {

        this.lightUrl = url
        // The Api is rebuilt from the new URL, which keeps lightUrl and lightApi in step.
        this.lightApi = BrideDexHttpManager.instance.getApi(lightUrl)
    }

    protected fun getLightApi(): Api = lightApi

    protected fun doPostWithCompanyId(
        api: Api,
        url: String,
        param: Map<String, Any>,
        callback: HttpCallback
    ): IHttpAction {
        // X-Company-Id comes from the environment's companyId, and false is passed as doPost's
        // boolean argument.
        val headers: MutableMap<String, String> = mutableMapOf()
        headers["X-Company-Id"] = BrideDexEnvironment.instance.companyId
        return doPost(api, url, headers, param, false, callback)
    }
}
