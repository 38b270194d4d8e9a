// Stand-in for the glucose meter (a device): a Bluetooth Glucose Profile meter on Robolectric's
// Bluetooth shadows, answering from the records of a JSON file.
package ai.selbevik.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A glucose meter that shows up in LE scans under its local name and answers GATT from its stored
 * records: CCCD writes, the Glucose Feature read, and the Record Access Control Point's "report
 * number of stored records" and "report stored records" (all, or sequence number >= n), the
 * latter with a measurement and a measurement-context notification per record and the RACP
 * response. The JSON file holds localName, address, feature and records; a record holds
 * sequence, time (local, yyyy-MM-ddTHH:mm:ss), concentration (mg/dL), type, sampleLocation and
 * context (meal, optional carbohydrateId and carbohydrate in grams).
 */
public class GlucoseMeter {
    public static final UUID SERVICE = sig(0x1808);
    public static final UUID MEASUREMENT = sig(0x2A18);
    public static final UUID CONTEXT = sig(0x2A34);
    public static final UUID FEATURE = sig(0x2A51);
    public static final UUID RACP = sig(0x2A52);
    public static final UUID CCCD = sig(0x2902);

    private final String localName;
    public final String address;
    private final int feature;
    private final JSONArray records;
    /** Every request the meter answered, as "CCCD 2a18 0100", "READ 2a51" or "WRITE 2a52 0401". */
    public final List<String> requests = new ArrayList<>();
    private final Map<UUID, Integer> failures = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GlucoseMeter(JSONObject json) throws Exception {
        localName = json.getString("localName");
        address = json.getString("address");
        feature = json.optInt("feature");
        records = json.getJSONArray("records");
    }

    public static GlucoseMeter fromFile(String path) {
        try {
            return new GlucoseMeter(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("meter file " + path, e);
        }
    }

    /** Answers the next request on this characteristic (its CCCD write, a read or a write) with status. */
    public void failRequest(UUID characteristic, int status) {
        failures.put(characteristic, status);
    }

    /**
     * Makes the meter show up in LE scans and answer GATT. The adapter keeps one BluetoothDevice per
     * address and one LE scanner, so later getRemoteDevice and startScan calls of the app reach them.
     */
    public void install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(localName);
        shadowDevice.setGattConnectionInterceptor(this::connect);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        byte[] name = localName.getBytes(StandardCharsets.UTF_8);
        ad.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x08, 0x18, (byte) (name.length + 1), 0x09}, 0, 9);
        ad.write(name, 0, name.length);
        // The meter is listed through this one scan result, with a fixed signal strength of -60
        // and a single timestamp, whereas a real meter keeps advertising and each report carries
        // the strength measured at that moment.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -60, SystemClock.elapsedRealtimeNanos());
        ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner())).addScanResult(result);
    }

    /** A new connection: the glucose service is offered, the link comes up on the main looper. */
    private void connect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(CONTEXT, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(RACP, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        BluetoothGattCharacteristic featureCharacteristic = characteristic(FEATURE, BluetoothGattCharacteristic.PROPERTY_READ);
        featureCharacteristic.setValue(new byte[]{(byte) feature, (byte) (feature >> 8)});
        service.addCharacteristic(featureCharacteristic);
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            shadowGatt.allowCharacteristicNotification(c);
        }
        shadowGatt.addDiscoverableService(service);
        shadowGatt.setGattCallback(new Link(gatt, shadowGatt.getGattCallback()));
        // Every connection attempt succeeds once the main looper runs; this meter itself never
        // fails or drops the link, as a real one can.
        handler.post(() -> shadowGatt.notifyConnection(address));
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** Sits between the shadow and the app's callback: it sees the app's requests and answers them. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final Set<UUID> subscribed = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        private int status(String request, UUID uuid, int status) {
            requests.add(request);
            Integer failure = failures.remove(uuid);
            return failure != null ? failure : status;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            UUID uuid = d.getCharacteristic().getUuid();
            int answer = status("CCCD " + short16(uuid) + " " + hex(d.getValue()), uuid, status);
            if (answer == BluetoothGatt.GATT_SUCCESS) {
                // Any nonzero first byte counts as subscribed, so notification and indication
                // values are not told apart, while a real server reads them as separate CCCD bits.
                if (d.getValue()[0] != 0) {
                    subscribed.add(uuid);
                } else {
                    subscribed.remove(uuid);
                }
            }
            app.onDescriptorWrite(g, d, answer);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status("READ " + short16(c.getUuid()), c.getUuid(), status));
        }

        /** An RACP write without indications enabled is refused with 0xFD, as the profile says. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            int answer = status("WRITE " + short16(c.getUuid()) + " " + hex(value), c.getUuid(), status);
            if (answer == BluetoothGatt.GATT_SUCCESS && !subscribed.contains(RACP)) {
                answer = 0xFD;
            }
            app.onCharacteristicWrite(g, c, answer);
            if (answer == BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> racp(value));
            }
        }

        /**
         * Values reach the app at once through onCharacteristicChanged, for the indicated RACP as
         * well, with no confirmation step; over the air, an indication must be confirmed by the
         * client before the next one is sent.
         */
        private void send(UUID uuid, byte[] value) {
            if (subscribed.contains(uuid)) {
                BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(uuid);
                c.setValue(value);
                app.onCharacteristicChanged(gatt, c, value);
            }
        }

        /**
         * Op codes 1 (report stored records) and 4 (report number of stored records), operators 1
         * (all) and 3 (>=, filter 1: sequence number); anything else gets its error response.
         */
        private void racp(byte[] request) {
            int opCode = request[0];
            int operator = request.length > 1 ? request[1] : 0;
            int from;
            // Only these two op codes are handled: delete stored records and abort operation,
            // which the Glucose Profile also defines, get the same error response as unknown
            // codes.
            if (opCode != 1 && opCode != 4) {
                send(RACP, new byte[]{6, 0, (byte) opCode, 2});
                return;
            } else if (operator == 1 && request.length == 2) {
                from = 0;
            } else if (operator == 3 && request.length == 5 && request[2] == 1) {
                from = (request[3] & 0xFF) | (request[4] & 0xFF) << 8;
            } else {
                send(RACP, new byte[]{6, 0, (byte) opCode, (byte) (operator == 3 ? 9 : 4)});
                return;
            }
            List<JSONObject> selected = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                if (records.optJSONObject(i).optInt("sequence") >= from) {
                    selected.add(records.optJSONObject(i));
                }
            }
            if (opCode == 4) {
                send(RACP, new byte[]{5, 0, (byte) selected.size(), (byte) (selected.size() >> 8)});
                return;
            }
            // All selected records and the final response are sent within one main-looper task,
            // with no pacing between them, unlike a meter sending over the air.
            for (JSONObject record : selected) {
                send(MEASUREMENT, measurement(record));
                if (record.has("context")) {
                    send(CONTEXT, context(record));
                }
            }
            send(RACP, new byte[]{6, 0, 1, (byte) (selected.isEmpty() ? 6 : 1)});
        }
    }

    /**
     * Flags (0x02 concentration in kg/L with type and sample location, 0x10 context follows),
     * sequence, base time, SFLOAT concentration, type | sampleLocation << 4.
     */
    static byte[] measurement(JSONObject r) {
        String t = r.optString("time");
        int year = Integer.parseInt(t.substring(0, 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02 | (r.has("context") ? 0x10 : 0));
        uint16(out, r.optInt("sequence"));
        uint16(out, year);
        for (int at = 5; at < 19; at += 3) {
            out.write(Integer.parseInt(t.substring(at, at + 2)));
        }
        sfloat(out, new BigDecimal(r.optString("concentration")), -5);
        out.write(r.optInt("type") | r.optInt("sampleLocation") << 4);
        return out.toByteArray();
    }

    /** Flags (0x01 carbohydrate, 0x02 meal), sequence, carbohydrate id and SFLOAT kg, meal. */
    static byte[] context(JSONObject r) {
        JSONObject c = r.optJSONObject("context");
        boolean carbohydrate = c.has("carbohydrate");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((carbohydrate ? 0x01 : 0) | 0x02);
        uint16(out, r.optInt("sequence"));
        if (carbohydrate) {
            out.write(c.optInt("carbohydrateId"));
            sfloat(out, new BigDecimal(c.optString("carbohydrate")), -3);
        }
        out.write(c.optInt("meal"));
        return out.toByteArray();
    }

    private static void uint16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    /**
     * value * 10^shift as an SFLOAT: 12-bit mantissa, 4-bit exponent. Digits that do not fit the
     * mantissa (-2048..2047) are rounded off, one decimal place at a time, raising the exponent.
     */
    private static void sfloat(ByteArrayOutputStream out, BigDecimal value, int shift) {
        while (value.unscaledValue().compareTo(BigInteger.valueOf(2047)) > 0 || value.unscaledValue().compareTo(BigInteger.valueOf(-2048)) < 0) {
            value = value.setScale(value.scale() - 1, RoundingMode.HALF_UP);
        }
        int exponent = -value.scale() + shift;
        uint16(out, (exponent & 0x0F) << 12 | value.unscaledValue().intValue() & 0x0FFF);
    }

    private static UUID sig(int number) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", number));
    }

    private static String short16(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
