/*
 * Holds one shared OkHttp client and the Retrofit API built from it, and lets callers adjust its
 * settings in a chained style. init creates a builder with cache, timeouts, optional body logging
 * and TLS backed by the platform's default trust store, then builds the client at once. The
 * add/cache/timeout methods only change the kept builder, so their effect reaches requests after
 * build() swaps in a new client. getApi wraps whichever client was built last. Before init, the
 * builder and client are null: every setter does nothing and getApi throws.
 */
package com.bridedex.core.https

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.bridedex.core.https.api.Api
import com.bridedex.core.https.callback.HttpCallback
import com.bridedex.core.utils.TSLogger
import java.io.File
import java.lang.ref.WeakReference
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.LazyThreadSafetyMode
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * HTTP请求管理类
 */
class BrideDexHttpManager private constructor() {

    companion object {
        private const val DEFAULT_TIMEOUT = 20L//超时时间20S
        private const val CACHE_SIZE = 10 * 1024 * 1024L//缓存大小10M

        /**
         * SYNCHRONIZED lazy guarantees a single instance even if several threads ask for it at
         * once.
         */
        val instance: BrideDexHttpManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BrideDexHttpManager()
        }
    }

    /**
     * Bound to the main looper, so anything posted through handler runs on the UI thread.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private var mBuilder: OkHttpClient.Builder? = null

    private var mOkHttpClient: OkHttpClient? = null

    /**
     * Weak, so the manager never keeps an Activity or other Context from being garbage-collected.
     */
    private var mRefContext: WeakReference<Context>? = null

    private var mGlobalCallback: HttpCallback? = null

    val context: Context?
        get() = mRefContext?.get()

    /**
     * Calling this again makes a fresh builder and client, so settings made through the chain
     * methods earlier are lost.
     */
    fun init(context: Context, log: Boolean): BrideDexHttpManager {
        mRefContext = WeakReference(context)
        val builder = OkHttpClient.Builder()
            .cache(Cache(File(context.cacheDir, "okhttp_cache"), CACHE_SIZE))
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        if (log) {
            val interceptor = HttpLoggingInterceptor { message ->
                TSLogger.i(message, "okhttp")
            }.apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(interceptor)
        }
        // If TLS setup throws, the error is only logged and the builder keeps OkHttp's own default
        // TLS settings.
        try {
            //系统默认证书校验
            val trustManager = x509TrustManager
            //创建SSL上下文
            val sc = SSLContext.getInstance("TLS")
            //完成上下文环境的初始化
            sc.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            //获取SSLSocketFactory对象
            val sslSocketFactory = sc.socketFactory
            builder.sslSocketFactory(sslSocketFactory, trustManager)
        } catch (e: Exception) {
            TSLogger.e(e.toString())
        }
        // The builder is kept after building so later chain calls can change it and build() can
        // rebuild.
        mOkHttpClient = builder.build()
        mBuilder = builder
        return this
    }

    /**
     * 释放Handler消息和Context引用
     */
    fun release() {
        // A null token removes every pending callback and message on this handler, not only ones
        // this class posted.
        mHandler.removeCallbacksAndMessages(null)
        mRefContext?.clear()
        mRefContext = null
    }

    val handler: Handler
        get() = mHandler

    /**
     * 添加自定义SSLContext
     *
     * @param sslContext : sslContext
     * @return BrideDexHttpManager
     */
    fun addSSLContext(sslContext: SSLContext): BrideDexHttpManager {
        // The given context's socket factory is paired with the default trust manager, not a trust
        // manager from that context.
        mBuilder?.sslSocketFactory(sslContext.socketFactory, x509TrustManager)
        return this
    }

    /**
     * 信任主机
     *
     * @param trustHost : host String
     * @return BrideDexHttpManager
     */
    fun addTrustHosts(trustHost: String): BrideDexHttpManager {
        val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        mBuilder?.hostnameVerifier { hostname, session ->
            hostname.contains(trustHost) && defaultVerifier.verify(hostname, session)
        }
        return this
    }

    /**
     * 添加自定义Interceptor
     */
    fun addInterceptor(interceptor: Interceptor): BrideDexHttpManager {
        mBuilder?.addInterceptor(interceptor)
        return this
    }

    /**
     * 添加缓存路径和尺寸
     *
     * @param dirPath : 文件路径
     * @param cacheSize : 缓存大小
     * @return BrideDexHttpManager
     */
    fun cache(dirPath: String, cacheSize: Long): BrideDexHttpManager {
        // A blank path leaves the cache set in init unchanged.
        if (dirPath.isBlank()) {
            return this
        }
        val file = File(dirPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        mBuilder?.cache(Cache(file, cacheSize))
        return this
    }

    /**
     * 连接超时
     *
     * @param timeout : 超时时间
     * @return BrideDexHttpManager
     */
    fun connectTimeout(timeout: Long): BrideDexHttpManager {
        // Units are seconds, as for readTimeout and writeTimeout.
        mBuilder?.connectTimeout(timeout, TimeUnit.SECONDS)
        return this
    }

    /**
     * 读取超时
     *
     * @param timeout : 超时时间
     * @return BrideDexHttpManager
     */
    fun readTimeout(timeout: Long): BrideDexHttpManager {
        mBuilder?.readTimeout(timeout, TimeUnit.SECONDS)
        return this
    }

    /**
     * 写入超时
     *
     * @param timeout : 超时时间
     * @return BrideDexHttpManager
     */
    fun writeTimeout(timeout: Long): BrideDexHttpManager {
        mBuilder?.writeTimeout(timeout, TimeUnit.SECONDS)
        return this
    }

    /**
     * 创建okhttp
     */
    fun build(): BrideDexHttpManager {
        // Required after any chain setter; until then the old client stays in use.
        mOkHttpClient = mBuilder?.build()
        return this
    }

    fun setHttpGlobalCallback(callback: HttpCallback) {
        mGlobalCallback = callback
    }

    fun getHttpGlobalCallback(): HttpCallback? {
        return mGlobalCallback
    }

    //获取retrofit接口类
    fun getApi(baseUrl: String): Api {
        // Each call builds a new Retrofit instance.
        mOkHttpClient?.let {
            val retrofit = Retrofit.Builder()
                //必须以"/"结束
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .client(it)
                // 设置 Json 转换器
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().create()
                    )
                ) // Gson 解析
                .build()

            return retrofit.create(Api::class.java)
        }

        throw IllegalArgumentException("BrideDexHttpManager initialization failed.")
    }

    private val x509TrustManager: X509TrustManager
        get() {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init(null as KeyStore?)
            // first throws NoSuchElementException if no X509 manager exists; init's try/catch
            // would catch it, but addSSLContext would not.
            return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }
}
