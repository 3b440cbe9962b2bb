package testing

import org.junit.runner.notification.RunListener

/**
 * Surefire's listener: gives the JVM the host part that Robolectric lacks, the AndroidCAStore, before
 * any test and so before Robolectric creates the manifest's application, whose SDKs read it.
 */
class HostSetup : RunListener() {
    init {
        stubs.host.AndroidCAStoreProvider.install()
    }
}
