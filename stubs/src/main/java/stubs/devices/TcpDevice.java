package stubs.devices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a lamp on the LAN that the tcp SDK (com.bridedex.tcp) talks to: a TCP server on a free
 * loopback port, speaking "Local TCP" of PROTOCOLS.md. It carries its own side of the frames that
 * com.velrivik.tbencrypt.JniEncrypt makes (stubs is built before the app): a 43-byte head
 * "hd" | length (4) | key kind (1 public key, 0 session key, 2 session expired) | IV (16) |
 * HMAC-SHA1 (20), then the AES/CBC/PKCS5 JSON. It answers 0 with a new session key, 13 with its uid
 * and productId, 3, 80 (then sends 81 with its access points), 82 (keeps the Wi-Fi settings), and
 * 57/60 by applying the points to its state, replying when asked and reporting its points as 51/52.
 */
public class TcpDevice implements Closeable {

    private static final byte[] PUBLIC_KEY = "bridedex-lan-key".getBytes(StandardCharsets.US_ASCII);
    private static final int HEAD = 43;
    /** Value length by type code; 0 marks the types that carry a 2-byte length (0, 8, 10). */
    private static final int[] LENGTHS = {0, 1, 2, 4, 2, 4, 4, 1, 0, 1, 0};

    private final String uid;
    private final String productId;
    private final JSONArray accessPoints;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> points = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile byte[] sessionKey;
    private volatile JSONObject wifi;

    /**
     * accessPoints are what it reports after a scan (cmd 80), objects with ssid, bssid, rssi, auth
     * and frequency.
     */
    public TcpDevice(String uid, String productId, JSONArray accessPoints) throws IOException {
        this.uid = uid;
        this.productId = productId;
        this.accessPoints = accessPoints;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept, "tcp-device");
        thread.setDaemon(true);
        thread.start();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * The last Wi-Fi settings (cmd 82), or null.
     */
    public JSONObject getWifi() {
        return wifi;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "tcp-device-client");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // close() ends it.
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                byte[] frame = Arrays.copyOf(head, ByteBuffer.wrap(head, 2, 4).getInt());
                in.readFully(frame, 6, frame.length - 6);
                byte[] key = frame[6] == 1 ? PUBLIC_KEY : sessionKey;
                JSONObject request = open(frame, key);
                if (request == null) {
                    byte[] expired = new byte[HEAD];
                    expired[0] = 'h';
                    expired[1] = 'd';
                    ByteBuffer.wrap(expired, 2, 4).putInt(HEAD);
                    expired[6] = 2;
                    out.write(expired);
                } else {
                    answer(request, out, key);
                }
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            // The app hung up, or sent what a device can't read: the connection ends.
        }
    }

    /**
     * Replies go with the key the request came with.
     */
    private void answer(JSONObject request, OutputStream out, byte[] key) throws IOException, JSONException, GeneralSecurityException {
        int cmd = request.getInt("cmd");
        JSONObject reply = new JSONObject().put("cmd", cmd).put("serial", request.opt("serial")).put("result", 0);
        switch (cmd) {
            case 0:
                byte[] newKey = new byte[16];
                random.nextBytes(newKey);
                send(out, reply.put("key", hex(newKey)), key);
                sessionKey = newKey;
                return;
            case 13:
                reply.put("uid", uid).put("productId", productId);
                break;
            case 80:
                send(out, reply, key);
                reply = new JSONObject().put("cmd", 81).put("result", 0).put("aplist", accessPoints);
                break;
            case 82:
                wifi = request;
                break;
            case 57:
            case 60:
                String data = request.getString("data");
                byte[] report = apply(cmd == 60 ? unhex(data) : Base64.getDecoder().decode(data));
                if (request.optInt("ackRequire") == 1) {
                    send(out, reply, key);
                }
                reply = new JSONObject().put("cmd", cmd == 60 ? 52 : 51).put("result", 0).put("uid", uid)
                        .put("data", cmd == 60 ? hex(report) : Base64.getEncoder().encodeToString(report));
                break;
            default:
                break;
        }
        send(out, reply, key);
    }

    /**
     * Keeps each point (I 2, T 1, L 2 for types 0, 8 and 10, V) by its index; returns all points.
     */
    private synchronized byte[] apply(byte[] data) {
        int at = 0;
        while (at + 3 <= data.length) {
            int length = LENGTHS[data[at + 2]];
            int head = 3;
            if (length == 0) {
                length = ((data[at + 3] & 0xFF) << 8) | (data[at + 4] & 0xFF);
                head = 5;
            }
            points.put(((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF), Arrays.copyOfRange(data, at, at + head + length));
            at += head + length;
        }
        ByteBuffer all = ByteBuffer.allocate(points.values().stream().mapToInt(p -> p.length).sum());
        points.values().forEach(all::put);
        return all.array();
    }

    private JSONObject open(byte[] frame, byte[] key) throws GeneralSecurityException, JSONException {
        if (key == null || !MessageDigest.isEqual(mac(key, frame), Arrays.copyOfRange(frame, 23, HEAD))) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(frame, 7, 16));
        return new JSONObject(new String(cipher.doFinal(frame, HEAD, frame.length - HEAD), StandardCharsets.UTF_8));
    }

    private void send(OutputStream out, JSONObject json, byte[] key) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        byte[] frame = new byte[HEAD + body.length];
        frame[0] = 'h';
        frame[1] = 'd';
        ByteBuffer.wrap(frame, 2, 4).putInt(frame.length);
        frame[6] = (byte) (key == PUBLIC_KEY ? 1 : 0);
        System.arraycopy(iv, 0, frame, 7, 16);
        System.arraycopy(body, 0, frame, HEAD, body.length);
        System.arraycopy(mac(key, frame), 0, frame, 23, 20);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static byte[] mac(byte[] key, byte[] frame) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        mac.update(frame, 0, 23);
        mac.update(frame, HEAD, frame.length - HEAD);
        return mac.doFinal();
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
