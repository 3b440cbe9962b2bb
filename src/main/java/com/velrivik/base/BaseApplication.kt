/*
 * Base application that stores itself in a global reference, starts Sentry error reporting,
 * registers an activity lifecycle listener, initializes RouterRuler and then calls initCloud.
 * Subclasses override initCloud and releaseCloud, which are both empty here.
 */
package com.velrivik.base

import androidx.multidex.MultiDexApplication
import com.velrivik.base.lifecycle.ActivityLifecycleCallback
import com.velrivik.base.lifecycle.ActivityLifecycleListener
import com.velrivik.base.utils.RouterRuler
import io.sentry.android.core.SentryAndroid

open class BaseApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that the later steps in onCreate can already read baseApp.
        baseApp = this@BaseApplication
        SentryAndroid.init(this
        ) { options ->
            options.dsn = "https://SENTRY_PUBLIC_KEY@sentry.example/0"
        }
        registerActivityLifecycleCallbacks(lifecycleListener)
        RouterRuler.getInstance().init(this, true)
        initCloud()
    }

    /**
     * Created during construction, before onCreate registers it.
     */
    val lifecycleListener = ActivityLifecycleListener(ActivityLifecycleCallback())

    open fun initCloud() {
    }

    open fun releaseCloud() {

    }

    companion object {
        //全局Context
        lateinit var baseApp: BaseApplication
    }
}
