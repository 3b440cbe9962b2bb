package com.velrivik.tbencrypt;

import android.content.Context;
import android.util.Log;

import com.velrivik.lib.itv.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Frames of the local TCP protocol, with the session keys kept per "ip_port". A frame is a 43-byte
 * head and then the JSON, AES/CBC/PKCS5-encrypted:
 * "hd" | total length (4, big-endian) | key kind (1) | IV (16) | HMAC-SHA1 (20) of all but itself.
 * Key kind 1 is the public key, which the session request (cmd 0 and 11) and its reply use; 0 is the
 * session key, which the device hands out as hex in the "key" of its reply to cmd 0; 2 is the
 * device's "session expired", with no JSON.
 */
public class JniEncrypt {

    private static final String TAG = "JniEncrypt";
    private static final int HEAD_LENGTH = 43;
    private static final byte[] PUBLIC_KEY = "bridedex-lan-key".getBytes(StandardCharsets.US_ASCII);

    private static final JniEncrypt instance = new JniEncrypt();

    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean log;

    public static JniEncrypt getInstance() {
        return instance;
    }

    /**
     * The Java version has no native library to load.
     */
    public void init(Context context) {
    }

    public void log(boolean log) {
        this.log = log;
    }

    public void release() {
        removeAllKey();
    }

    public boolean isKey(String ipPort) {
        return keys.containsKey(ipPort);
    }

    public void removeKey(String ipPort) {
        keys.remove(ipPort);
    }

    public void removeAllKey() {
        keys.clear();
    }

    /**
     * The first len bytes of data framed with the public key, or with the session key of ipPort.
     * Null when there is no such session key or encryption fails.
     */
    public byte[] createProtocol(byte[] data, int len, String ipPort, boolean publicKey) {
        byte[] key = publicKey ? PUBLIC_KEY : keys.get(ipPort);
        if (key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data, 0, len);
            byte[] frame = new byte[HEAD_LENGTH + body.length];
            frame[0] = 'h';
            frame[1] = 'd';
            for (int i = 0; i < 4; i++) {
                frame[2 + i] = (byte) (frame.length >> (24 - 8 * i));
            }
            frame[6] = (byte) (publicKey ? 1 : 0);
            System.arraycopy(iv, 0, frame, 7, 16);
            System.arraycopy(body, 0, frame, HEAD_LENGTH, body.length);
            System.arraycopy(mac(key, frame, frame.length), 0, frame, 23, 20);
            return frame;
        } catch (GeneralSecurityException e) {
            if (log) Log.w(TAG, e);
            return null;
        }
    }

    /**
     * The JSON of the first len bytes of frame, read with the key of ipPort (or the public key);
     * a reply to cmd 0 with a "key" makes that key the session key of ipPort. A single 0 means
     * the device let the session expire, whose key is dropped; null means the frame can't be read.
     */
    public byte[] analyseProtocol(byte[] frame, int len, String ipPort) {
        if (len < HEAD_LENGTH || frame[0] != 'h' || frame[1] != 'd') {
            return null;
        }
        if (frame[6] == 2) {
            keys.remove(ipPort);
            return new byte[]{0};
        }
        boolean publicKey = frame[6] == 1;
        byte[] key = publicKey ? PUBLIC_KEY : keys.get(ipPort);
        if (key == null) {
            return null;
        }
        try {
            if (!MessageDigest.isEqual(mac(key, frame, len), Arrays.copyOfRange(frame, 23, HEAD_LENGTH))) {
                if (log) Log.w(TAG, "frame from " + ipPort + " fails its check");
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(frame, 7, 16));
            byte[] json = cipher.doFinal(frame, HEAD_LENGTH, len - HEAD_LENGTH);
            if (publicKey) {
                JSONObject reply = new JSONObject(new String(json, StandardCharsets.UTF_8));
                String sessionKey = reply.optString("key");
                if (reply.optInt("cmd", -1) == 0 && !sessionKey.isEmpty()) {
                    keys.put(ipPort, Tools.hexStringToBytes(sessionKey));
                }
            }
            return json;
        } catch (GeneralSecurityException | JSONException e) {
            if (log) Log.w(TAG, e);
            return null;
        }
    }

    private static byte[] mac(byte[] key, byte[] frame, int len) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        mac.update(frame, 0, 23);
        mac.update(frame, HEAD_LENGTH, len - HEAD_LENGTH);
        return mac.doFinal();
    }
}
