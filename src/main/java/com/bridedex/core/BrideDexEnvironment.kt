/*
 * Holds the SDK's shared configuration in one lazily created singleton. init applies a chosen
 * Environment and reads two manifest meta-data entries. It then starts preferences, language
 * support and the HTTP manager, in that order. Each host getter returns a URL stored through
 * SPHelper if one exists, else the built-in host for the environment, else an empty string. The
 * Api properties build a client from whichever host is current at each read. release shuts down
 * the language and HTTP managers that init started.
 */
package com.bridedex.core

import android.app.Application
import android.content.pm.PackageManager
import com.bridedex.core.constant.Environment
import com.bridedex.core.entity.Languages
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.api.Api
import com.bridedex.core.utils.SPHelper
import com.bridedex.core.utils.SSLContextGenerator
import com.bridedex.core.utils.TSLogger
import kotlin.LazyThreadSafetyMode
import java.util.ArrayList
import java.util.Locale
import javax.net.ssl.SSLContext

class BrideDexEnvironment {
    companion object {
        /**
         * Created on first access under a lock, so concurrent first calls share one instance.
         */
        val instance: BrideDexEnvironment by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { BrideDexEnvironment() }
    }

    //ssl
    val sslContext: SSLContext by lazy { SSLContextGenerator.trustServer() }

    /**
     * Stays RELEASE until init runs, and only init can change it.
     */
    var environment: Environment = Environment.RELEASE
        private set

    /**
     * Empty until init, which throws rather than leave it empty when the meta-data is missing.
     */
    var companyId: String = "" //厂商ID
        private set
    private var projectId: String? = null //软件ID

    private var domainHost: String? = null
    private var userHost: String? = null
    private var deviceHost: String? = null
    private var mqttHost: String? = null

    fun init(application: Application, environment: Environment, log: Boolean = false) {
        this.environment = environment
        TSLogger.isLog = log

        // loadMetaData returns null when the key is absent or the package lookup fails, and init
        // then throws. environment and the log flag are already set by that point. If only
        // projectId is missing, companyId has already been assigned.
        companyId = loadMetaData(application, "com.bridedex.companyId") ?: throw IllegalArgumentException("companyId cannot be empty.")
        projectId = loadMetaData(application, "com.bridedex.projectId") ?: throw IllegalArgumentException("projectId cannot be empty.")

        // Every value other than DEVELOP and TEST, including RELEASE, falls to the last branch.
        when (environment) {
            Environment.DEVELOP -> {
                domainHost = "https://dev.smart-cloud.example:743/bridedex-domain"
                userHost = "https://dev.smart-cloud.example:743/bridedex-user-api"
                deviceHost = "https://dev.smart-cloud.example:743/bridedex-device-api"
                // MQTT hosts are host:port with no scheme, unlike the HTTP hosts.
                mqttHost = "dev.smart-cloud.example:8884"
            }
            Environment.TEST -> {
                domainHost = "https://test.smart-cloud.example/bridedex-domain"
                userHost = "https://test.smart-cloud.example/bridedex-user-api"
                deviceHost = "https://test.smart-cloud.example/bridedex-device-api"
                mqttHost = "test.smart-cloud.example:9883"
            }
            else -> {
                domainHost = "https://domain.smart-cloud.example"
                userHost = "https://user-api.smart-cloud.example/bridedex-user-api"
                deviceHost = "https://device-api.smart-cloud.example/bridedex-device-api"
                mqttHost = "mqtt.smart-cloud.example:8883"
            }
        }

        // Must run before the host getters, which read stored overrides through SPHelper.
        SPHelper.instance.init(application)

        BrideDexLanguage.getInstance().init(application)

        val languagesList = ArrayList<Locale>()
        languagesList.add(Languages.ENGLISH)
        languagesList.add(Languages.CHINESE)
        languagesList.add(Languages.RUSSIAN)
        BrideDexLanguage.getInstance().setAPPSupportLanguage(languagesList)

        // First use of sslContext here triggers its lazy creation.
        BrideDexHttpManager.instance.init(application, log).addSSLContext(sslContext).build()
    }

    fun release() {
        BrideDexLanguage.getInstance().release()
        BrideDexHttpManager.instance.release()
    }

    fun getProjectId(): String = projectId ?: ""

    /**
     * A stored URL wins even over the environment chosen in init. With nothing stored and TEST
     * chosen, the result is the test domain host.
     */
    fun getDomainHost(): String = SPHelper.instance.getDomainUrl() ?: domainHost ?: ""
    fun getUserHost(): String = SPHelper.instance.getUserUrl() ?: userHost ?: ""
    fun getDeviceHost(): String = SPHelper.instance.getDeviceUrl() ?: deviceHost ?: ""
    fun getMqttHost(): String = SPHelper.instance.getMqttUrl() ?: mqttHost ?: ""

    fun isLog(): Boolean = TSLogger.isLog

    /**
     * The host is resolved again on every read, so a newly stored URL affects the next access.
     */
    val domainApi: Api get() = BrideDexHttpManager.instance.getApi(getDomainHost())
    val userApi: Api get() = BrideDexHttpManager.instance.getApi(getUserHost())
    val deviceApi: Api get() = BrideDexHttpManager.instance.getApi(getDeviceHost())

    //加载metaData的值
    private fun loadMetaData(application: Application, name: String): String? {
        var value: String? = null
        try {
            val info = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            // An Int value is read with getInt and turned into its decimal string; any other type
            // uses toString. A missing key only logs a warning and yields null.
            if (info.metaData != null && info.metaData.containsKey(name)) {
                info.metaData.get(name)?.apply {
                    value = when (this) {
                        is Int -> {
                            info.metaData.getInt(name).toString()
                        }
                        else -> {
                            toString()
                        }
                    }
                }
            } else {
                TSLogger.w("AndroidManifest.xml need to add: <application > <meta-data  android:name=\"$name\"  android:value=\"xxxx\"/>  </application>")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // The error is logged and null is returned, which makes init throw.
            TSLogger.e(e.toString())
        }
        return value
    }
}
