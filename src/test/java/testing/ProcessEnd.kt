package testing

import com.velrivik.base.BaseApplication
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric plugin: every test starts the app afresh from its manifest (MyApp starts each SDK),
 * but the SDKs' singletons outlive a test in this JVM, where on a phone they end with the process.
 * Before the next application is made, the previous one stops its SDKs the app's own way.
 */
class ProcessEnd : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val previous = try {
            BaseApplication.baseApp
        } catch (e: UninitializedPropertyAccessException) {
            return
        }
        previous.releaseCloud()
    }
}
