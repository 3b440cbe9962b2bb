/*
 * Stand-in for a piece of the Android host that Robolectric lacks: the "AndroidCAStore" KeyStore,
 * which on a phone holds the system's trusted CA certificates. Here it holds the JVM's trusted CA
 * certificates (its default trust store). Installed before the app starts, by the tests and the start command.
 */
package stubs.host;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public final class AndroidCAStoreProvider extends Provider {

    private static final String NAME = "AndroidCAStoreStandIn";

    public AndroidCAStoreProvider() {
        super(NAME, "1.0", "The JVM's trusted CA certificates as AndroidCAStore");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidCAStoreProvider());
        }
    }

    /** Read-only view of the JVM's cacerts file. */
    public static final class Spi extends KeyStoreSpi {
        private KeyStore store;

        @Override
        public void engineLoad(InputStream stream, char[] password) throws java.io.IOException {
            // The stream and password passed to load are ignored, and the entries always come from
            // the JVM's own cacerts file. So aliases follow that file's naming, not the "system:"
            // and "user:" aliases of a phone's AndroidCAStore, and no user-installed CA is ever
            // included.
            try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
                store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(in, null);
            } catch (java.security.GeneralSecurityException e) {
                throw new java.io.IOException(e);
            }
        }

        private KeyStore store() {
            if (store == null) {
                throw new IllegalStateException("AndroidCAStore not loaded");
            }
            return store;
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return store().aliases();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            try {
                return store().getCertificate(alias);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return engineGetCertificate(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public int engineSize() {
            try {
                return store().size();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            try {
                return store().getCertificateAlias(cert);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("read-only");
        }
    }
}
