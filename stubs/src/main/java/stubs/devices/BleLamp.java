package stubs.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import stubs.cloud.Json;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a lamp that the BLE library (com.soldaren.blelib) talks to, behind Robolectric's
 * Bluetooth shadows, so it lives only inside a Robolectric test (Robolectric is a provided
 * dependency of stubs). It is a device the cloud stand-in knows: made from its record
 * (StandIns.addDevice), with that record's extAddr as its MAC and its points as its state.
 * <p>
 * It advertises on the adapter's LE scanner (flags, service FFE0, its name, and 16 bytes of
 * manufacturer data: "TB", a product key of 0, its MAC, function bytes of version 1, bindable),
 * under the Bluetooth address made of its MAC. A GATT connection to it is connected on the main
 * looper and serves service 0000FFE0 with the notify/write characteristic 0000FFE1. It reads the
 * frames written there ("BLE" of PROTOCOLS.md: AA 55 | length | serial | flag | cmd | payload |
 * crc, crc = sum of the earlier bytes XOR 0x33) and answers each request (flag 0x80) with a frame
 * of the same serial and cmd, flag 0x40, once the app has enabled notifications: 130 with all its
 * points, 131 with the points it was sent after applying them, 0x91 with its firmware and
 * hardware versions and type, anything else (135 time, 13 MQTT URL, 121 Wi-Fi, ...) empty; after
 * 121 it asks with 2 [4] ("joined the network"). Frames with a bad crc get no answer.
 */
public class BleLamp {

    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    /** Value length by type code; 0 marks the types that carry a 2-byte length (0, 8, 10). */
    private static final int[] LENGTHS = {0, 1, 2, 4, 2, 4, 4, 1, 0, 1, 0};
    private static final int HARDWARE = 0x010000;

    private final String mac;
    private final int firmware;
    private final Map<Integer, byte[]> points = new TreeMap<>();
    private byte[] received = new byte[0];
    private int serial;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean notifying;

    public BleLamp(JsonObject device) {
        mac = Json.str(device, "extAddr");
        firmware = version(Json.str(device, "softwareVersion"));
        for (Map.Entry<String, JsonElement> e : device.getAsJsonObject("pointDataMap").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            byte[] record = record(Json.num(p, "i", 0), Json.num(p, "t", 0), p.get("v"));
            if (record != null) {
                points.put(Json.num(p, "i", 0), record);
            }
        }
        String name = Json.str(device, "deviceName");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice self = adapter.getRemoteDevice(mac.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
        shadowOf(self).setName(name);
        shadowOf(self).setGattConnectionInterceptor(this::connected);
        byte[] maker = new byte[16];
        maker[0] = 'T';
        maker[1] = 'B';
        System.arraycopy(unhex(mac), 0, maker, 6, 6);
        maker[15] = 1;
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        field(ad, 0x01, new byte[]{0x06});
        field(ad, 0x03, new byte[]{(byte) 0xE0, (byte) 0xFF});
        field(ad, 0xFF, maker);
        field(ad, 0x09, name.getBytes(StandardCharsets.UTF_8));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(self,
                ScanRecord.parseFromBytes(ad.toByteArray()), -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** A new GATT connection (on the app's thread, inside connectGatt): it comes up on the main looper. */
    private synchronized void connected(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        received = new byte[0];
        notifying = false;
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    /** Sits between the shadow and the app's callback: passes everything on, and reads what reaches the lamp. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            synchronized (BleLamp.this) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            received(written);
        }
    }

    /** Writes may split a frame: the bytes wait until a whole frame is there. */
    private synchronized void received(byte[] chunk) {
        byte[] all = Arrays.copyOf(received, received.length + chunk.length);
        System.arraycopy(chunk, 0, all, received.length, chunk.length);
        received = all;
        while (received.length >= 4) {
            int length = ((received[2] & 0xFF) << 8) | (received[3] & 0xFF);
            if ((received[0] & 0xFF) != 0xAA || (received[1] & 0xFF) != 0x55 || length < 9) {
                received = Arrays.copyOfRange(received, 1, received.length);
                continue;
            }
            if (received.length < length) {
                return;
            }
            byte[] frame = Arrays.copyOf(received, length);
            received = Arrays.copyOfRange(received, length, received.length);
            if (frame[length - 1] == crc(frame)) {
                answer(frame);
            }
        }
    }

    private void answer(byte[] frame) {
        int cmd = frame[7] & 0xFF;
        if ((frame[6] & 0xFF) != 0x80) {
            return; // the app's ack of a request of the lamp's
        }
        byte[] payload = Arrays.copyOfRange(frame, 8, frame.length - 1);
        byte[] reply = new byte[0];
        if (cmd == 130) {
            reply = concat(points.values());
        } else if (cmd == 131) {
            reply = apply(payload);
        } else if (cmd == 0x91) {
            reply = ByteBuffer.allocate(9).putInt(firmware).putInt(HARDWARE).put((byte) 0).array();
        }
        send(frame(((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF), 0x40, cmd, reply));
        if (cmd == 121) {
            send(frame(++serial & 0xFFFF, 0x80, 2, new byte[]{4}));
        }
    }

    /** Keeps each point (I 2, T 1, L 2 for types 0, 8 and 10, V) by its index; returns them as kept. */
    private byte[] apply(byte[] data) {
        ByteArrayOutputStream applied = new ByteArrayOutputStream();
        int at = 0;
        while (at + 3 <= data.length) {
            int length = LENGTHS[data[at + 2]];
            int head = 3;
            if (length == 0) {
                length = ((data[at + 3] & 0xFF) << 8) | (data[at + 4] & 0xFF);
                head = 5;
            }
            byte[] point = Arrays.copyOfRange(data, at, at + head + length);
            points.put(((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF), point);
            applied.writeBytes(point);
            at += head + length;
        }
        return applied.toByteArray();
    }

    /** Only once the app has enabled notifications, as a lamp does. */
    private void send(byte[] value) {
        if (notifying) {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    private static byte[] frame(int serial, int flag, int cmd, byte[] payload) {
        byte[] frame = new byte[9 + payload.length];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x55;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = (byte) (serial >> 8);
        frame[5] = (byte) serial;
        frame[6] = (byte) flag;
        frame[7] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        frame[frame.length - 1] = crc(frame);
        return frame;
    }

    /** The sum of all bytes before the last, XOR 0x33. */
    private static byte crc(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) (sum ^ 0x33);
    }

    /** A point of the cloud's record as the lamp keeps it; null for none, a STRUCT or an empty value. */
    private static byte[] record(int i, int t, JsonElement v) {
        if (v == null || v.isJsonNull() || t < 0 || t >= 10) {
            return null;
        }
        byte[] value;
        if (t == 0) {
            value = v.getAsString().getBytes(StandardCharsets.UTF_8);
        } else if (t == 8) {
            value = unhex(v.getAsString());
        } else if (t == 9) {
            value = new byte[]{(byte) (v.getAsBoolean() ? 1 : 0)};
        } else if (t == 6) {
            value = ByteBuffer.allocate(4).putFloat(v.getAsFloat()).array();
        } else {
            value = Arrays.copyOfRange(ByteBuffer.allocate(8).putLong(v.getAsLong()).array(), 8 - LENGTHS[t], 8);
        }
        if (value.length == 0) {
            return null;
        }
        ByteBuffer r = ByteBuffer.allocate(3 + (LENGTHS[t] == 0 ? 2 : 0) + value.length);
        r.putShort((short) i).put((byte) t);
        if (LENGTHS[t] == 0) {
            r.putShort((short) value.length);
        }
        return r.put(value).array();
    }

    /** "V1.2.3" as 0x010203. */
    private static int version(String text) {
        String[] parts = text.replaceAll("[^0-9.]", "").split("\\.");
        int v = 0;
        for (int i = 0; i < 3; i++) {
            v = (v << 8) | (i < parts.length ? Integer.parseInt(parts[i]) : 0);
        }
        return v;
    }

    private static void field(ByteArrayOutputStream ad, int type, byte[] data) {
        ad.write(data.length + 1);
        ad.write(type);
        ad.writeBytes(data);
    }

    private static byte[] concat(Iterable<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
