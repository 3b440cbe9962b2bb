package com.bridedex.tcp.tcp.other;

import com.velrivik.tbencrypt.JniEncrypt;

import java.util.Observable;

/**
 * @Description Cache information related to session
 */

public class KeyCache extends Observable {

    private static volatile KeyCache keyCache = null;

    /**
     * Created lazily on first use; release() clears it so the next call builds a new instance.
     */
    public static KeyCache instance() {
        KeyCache local = keyCache;
        if (local == null) {
            synchronized (KeyCache.class) {
                local = keyCache;
                if (local == null) {
                    local = new KeyCache();
                    keyCache = local;
                }
            }
        }
        return local;
    }

    private KeyCache() {

    }

    /**
     * Generate keys from ip and port
     */
    private String getKey(String ip, int port) {
        return ip + "_" + port;
    }


    /**
     * Determine if the server sessionId exists
     */
    public boolean hasServerSessionId(String ip, int port) {
        // Keys are held in the JniEncrypt store under "ip_port"; this class keeps only the
        // observers.
        return JniEncrypt.getInstance().isKey(getKey(ip, port));
    }

    /**
     * Notify key has changed
     */
    public void notifChange(String ip, int port) {
        setChanged();
        // Observers receive the "ip_port" string as the argument.
        notifyObservers(getKey(ip, port));
    }


    /**
     * Remove server session Id
     */
    public void removeSessionId(String ip, int port) {
        JniEncrypt.getInstance().removeKey(getKey(ip, port));
    }


    /**
     * Clean caches for all key
     */
    public void clearAll() {
        JniEncrypt.getInstance().removeAllKey();
    }

    /**
     * Release memory of the instance
     */
    public void release() {
        // Drops the observers and every stored key, then forgets the instance.
        deleteObservers();
        clearAll();
        keyCache = null;
    }

}
