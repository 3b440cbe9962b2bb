/*
 * Builds TLS SSLContext objects in three ways. The first uses a server certificate stream, plus an
 * optional BKS client keystore for mutual authentication. The second uses the Android system CA
 * store when it holds one certificate with a fixed serial. The third uses BKS streams for key
 * material and for trust. The stream-based builders log failures through TSLogger and return null,
 * and they close the streams they were handed through closeStream. The no-argument builder lets
 * its exceptions reach the caller.
 */
package com.bridedex.core.utils

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object SSLContextGenerator {

    /**
     * The one certificate read from serverKey becomes the only trust anchor, under alias "ca".
     * When clientKey is given, that BKS store also supplies the client's key managers. Any
     * exception is logged and result is returned as it stands.
     */
    fun trustServer(
        serverKey: InputStream,
        clientKey: InputStream? = null,
        clientPS: String? = null
    ): SSLContext? {
        var result: SSLContext? = null

        try {
            val cf = CertificateFactory.getInstance("X509")
            val caCert = cf.generateCertificate(serverKey)
            val ks = KeyStore.getInstance(KeyStore.getDefaultType())

            // Loading with null creates an empty in-memory store; setCertificateEntry on an
            // unloaded store throws KeyStoreException.
            ks.load(null, null)

            ks.setCertificateEntry("ca", caCert)

            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(ks)

            var kmf: KeyManagerFactory? = null
            if (clientKey != null) {
                val clientKeyStore = KeyStore.getInstance("BKS")
                // A null clientPS is treated as an empty password, both to open the store and to
                // recover its keys.
                clientKeyStore.load(clientKey, (clientPS ?: "").toCharArray())

                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                kmf?.init(clientKeyStore, (clientPS ?: "").toCharArray())
            }

            // create an SSLContext that uses our TrustManager
            result = SSLContext.getInstance("TLS")
            // Without a client keystore kmf stays null, and passing null key managers lets
            // SSLContext fall back to the provider's defaults.
            result?.init(kmf?.keyManagers, tmf.trustManagers, SecureRandom())
        } catch (e: Exception) {
            TSLogger.e("$e")
        } finally {
            // Runs on success and on failure, so both caller streams are closed before returning;
            // a null clientKey is skipped.
            closeStream(serverKey, clientKey)
        }

        return result
    }

    /**
     * Uses the store from getAndroidCAStore both for trust and for key managers, with an empty
     * password. Exceptions are not caught here.
     */
    fun trustServer(): SSLContext {
        val keyStore = getAndroidCAStore()

        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)

        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, "".toCharArray())

        val result = SSLContext.getInstance("TLS")
        result.init(kmf.keyManagers, trustManagerFactory.trustManagers, SecureRandom())

        return result
    }

    /**
     * keyStore is read as a BKS store with password, giving key managers. clientKey, when present,
     * is read as a BKS store with the same password and serves as the trust source.
     */
    fun getSslContext(
        keyStore: InputStream,
        clientKey: InputStream? = null,
        password: String
    ): SSLContext? {
        var result: SSLContext? = null

        try {
            var kmf: KeyManagerFactory? = null
            try {
                var tmf: TrustManagerFactory? = null

                if (clientKey != null) {
                    val clientKeyStore = KeyStore.getInstance("BKS")
                    clientKeyStore.load(clientKey, password.toCharArray())

                    tmf = TrustManagerFactory.getInstance("X509")
                    tmf?.init(clientKeyStore)
                }

                kmf = KeyManagerFactory.getInstance("X509")
                kmf?.init(KeyStore.getInstance("BKS").apply {
                    load(keyStore, password.toCharArray())
                }, password.toCharArray())

                //初始化SSLContext对象
                val ctx = SSLContext.getInstance("TLS")

                // With a clientKey the context gets both key and trust managers. Without one, only
                // key managers are passed, and null trust managers mean the provider's default
                // trust.
                result = if (kmf != null && tmf != null) {
                    ctx.init(kmf.keyManagers, tmf.trustManagers, null)
                    ctx
                } else if (kmf != null) {
                    ctx.init(kmf?.keyManagers, null, null)
                    ctx
                } else if (tmf != null) {
                    ctx.init(null, tmf?.trustManagers, null)
                    ctx
                } else{
                    result
                }
            } catch (e: NoSuchAlgorithmException) {
                TSLogger.e("$e")
            } catch (e: KeyStoreException) {
                TSLogger.e("$e")
            } catch (e: IOException) {
                TSLogger.e("$e")
            } catch (e: CertificateException) {
                TSLogger.e("$e")
            } catch (e: KeyManagementException) {
                TSLogger.e("$e")
            } catch (e: UnrecoverableKeyException) {
                TSLogger.e("$e")
            }
        } finally {
            // Only clientKey is closed; keyStore stays open for the caller to close.
            closeStream(clientKey)
        }
        return result
    }

    /**
     * Loads the Android system CA store and scans every alias. It returns the whole store as soon
     * as one certificate's serial equals the fixed value, after logging that certificate's issuer
     * and its serial in hex. It returns null when no certificate matches.
     */
    private fun getAndroidCAStore(): KeyStore? {
        val serials = BigInteger("83be056904246b1a1756ac95991c74a", 16)
        val ks = KeyStore.getInstance("AndroidCAStore")
        ks.load(null, null)

        val aliases = ks.aliases()
        while (aliases.hasMoreElements()) {
            val alias = aliases.nextElement()
            val x509cert = ks.getCertificate(alias) as X509Certificate

            if (serials == x509cert.serialNumber) {
                val principal = x509cert.issuerDN
                val issuer = x509cert.serialNumber.toString(16)
                TSLogger.i("$principal==$issuer")
                return ks
            }
        }

        return null
    }

    /**
     * Closes each non-null stream in turn; an IOException from one is logged and the remaining
     * streams are still closed.
     */
    private fun closeStream(vararg stream: Closeable?) {
        for (closeable in stream) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    TSLogger.e("$e")
                }
            }
        }
    }

}
