/*
 * Runs GlpDevice over a real OHQDevice whose Bluetooth peer is a GlucoseMeter loaded from JSON,
 * with Robolectric's main looper driven by hand. connect() has to run first: it installs the
 * meter, waits for services and builds glp. run() then starts one command and idles until
 * onCommandCompleted fires. The fields collect connection states, records and the last command's
 * results across calls within one test, and meter.requests logs each GATT request in order for the
 * checks.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ai.selbevik.stubs.GlucoseMeter;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt.GattRetryTask;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/** GlpDevice as the OGSC layer runs it, against the glucose meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GlpDeviceTest {
    /**
     * Holds meter files that a test writes itself.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every state told to the listener, in order, for the whole test.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Grows across commands within a test; each entry is the user bundle under key "1".
     */
    private final List<Bundle> records = new ArrayList<>();
    private GlucoseMeter meter;
    private GlpDevice glp;
    private DeviceCommand ended;
    private Bundle results;
    private ErrorInfo result;

    private void connect(String file) {
        meter = GlucoseMeter.fromFile(file);
        meter.install(context);
        // The adapter gives a BluetoothDevice for the meter's address, so the OHQDevice connects
        // to what install registered.
        OHQDevice device = new OHQDevice(context,
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(meter.address));
        // An array so the anonymous listener can set it; it stays null if discovery never ends,
        // and the assertTrue below then fails with a NullPointerException.
        ErrorInfo[] ready = new ErrorInfo[1];
        device.connect(new OHQDevice.ConnectionListener() {
            @Override
            public void onConnectionStateChange(int state) {
                states.add(state);
            }

            @Override
            public void onServicesReady(ErrorInfo r) {
                ready[0] = r;
            }
        });
        // Callbacks come on the main looper, so nothing reaches the listener until the looper is
        // idled.
        idle();
        assertTrue(ready[0].isSuccess());
        glp = new GlpDevice(device);
    }

    private void run(DeviceCommand command, Bundle params) {
        // Cleared so that a command that never completes fails the equality check instead of
        // passing on the previous value.
        ended = null;
        // startCommand's own result only says whether the command was accepted; the outcome comes
        // later through onCommandCompleted.
        assertTrue(glp.startCommand(command, params, new OgscDevice.CommandListener() {
            @Override
            public void onVitalData(Bundle record) {
                records.add(record.getBundle("1"));
            }

            @Override
            public void onCommandCompleted(DeviceCommand c, Bundle bundle, ErrorInfo r) {
                ended = c;
                results = bundle;
                result = r;
            }
        }).isSuccess());
        idle();
        assertEquals(command, ended);
    }

    private static void idle() {
        // Advances five seconds of looper time at once, running tasks posted with delays inside
        // that span, so delayed GATT steps also finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private String stored(String id) {
        // Stored values sit under user "1" and then the id, as text under "data".
        return results.getBundle("1").getBundle(id).getString("data");
    }

    /**
     * Builds the parameters GET_VITAL_DATA reads a starting sequence from: user "1", then the id
     * in hex, holding the number as text.
     */
    private static Bundle fromSequence(int seq) {
        Bundle data = new Bundle();
        data.putString("data", Integer.toString(seq));
        Bundle user = new Bundle();
        // toHexString gives lower case with no 0x prefix, the same form of key that stored()
        // reads.
        user.putBundle(Integer.toHexString(0x21808001), data);
        Bundle params = new Bundle();
        params.putBundle("1", user);
        return params;
    }

    private static long value(Bundle record, String key) {
        // Each field bundle holds the value as a long under "measurement", with its exponent and
        // unit beside it.
        return record.getBundle(key).getLong("measurement");
    }

    @Test
    public void deviceSettingThenAllStoredRecords() {
        connect("stubs/meter/records.json");
        // OHQDevice's state filter leaves exactly these two.
        assertEquals(Arrays.asList(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED), states);

        run(DeviceCommand.GET_DEVICE_SETTING, new Bundle());
        assertTrue(result.isSuccess());
        assertEquals("2", stored("100f"));
        // The exact requests and their order are checked; notification setup comes before the
        // first write.
        assertEquals(Arrays.asList("CCCD 2a18 0100", "CCCD 2a34 0100", "CCCD 2a52 0200", "WRITE 2a52 0401"), meter.requests);

        // Null params: the records are read from the start.
        run(DeviceCommand.GET_VITAL_DATA, null);
        assertTrue(result.isSuccess());
        // All four records arrive, one onVitalData call each.
        assertEquals(4, records.size());
        Bundle first = records.get(0);
        assertEquals(1, first.getInt("sequenceNo"));
        assertEquals("20240501073000", first.getString("startDate"));
        assertEquals(98, value(first, "0901"));
        assertEquals(0, first.getBundle("0901").getInt("exponent"));
        assertEquals(0x6001, first.getBundle("0901").getInt("unit"));
        assertEquals(1, value(first, "0903"));
        assertEquals(3, value(first, "0902"));
        // the carbohydrate field before the meal is skipped
        assertEquals(2, value(records.get(1), "0902"));
        assertEquals(1055, value(records.get(2), "0901"));
        // 1055 with exponent -1 is 105.5.
        assertEquals(-1, records.get(2).getBundle("0901").getInt("exponent"));
        assertEquals(2, value(records.get(2), "0904"));
        // 305.5 has more digits than the mantissa holds: the meter sends it rounded
        assertEquals(306, value(records.get(3), "0901"));
        assertEquals(0, records.get(3).getBundle("0901").getInt("exponent"));
        // After four records the stored sequence is 5, one past the last record, which is where
        // the next read starts.
        assertEquals("5", stored("21808001"));
        // The three requests that follow the setting command's four, checked by content and order.
        assertEquals(Arrays.asList("WRITE 2a52 0401", "READ 2a51", "WRITE 2a52 0101"), meter.requests.subList(4, 7));
    }

    @Test
    public void recordsFromStoredSequenceThenNoNewRecords() {
        connect("stubs/meter/records.json");
        // Its four requests take the first places in the log, so the vital data requests start at
        // index 4.
        run(DeviceCommand.GET_DEVICE_SETTING, null);

        // Starting at 3 gives only records 3 and 4.
        run(DeviceCommand.GET_VITAL_DATA, fromSequence(3));
        assertTrue(result.isSuccess());
        assertEquals(2, records.size());
        assertEquals(3, records.get(0).getInt("sequenceNo"));
        assertEquals(4, records.get(1).getInt("sequenceNo"));
        assertEquals("5", stored("21808001"));
        // The writes now carry the starting sequence instead of asking for all records.
        assertEquals(Arrays.asList("WRITE 2a52 0403010200", "READ 2a51", "WRITE 2a52 0103010300"), meter.requests.subList(4, 7));

        // the meter answers "no records found"; the stored sequence stays
        run(DeviceCommand.GET_VITAL_DATA, fromSequence(5));
        assertTrue(result.isSuccess());
        // The list still holds only the two earlier records; none were added.
        assertEquals(2, records.size());
        assertEquals("5", stored("21808001"));
    }

    @Test
    public void meterWithoutRecords() throws Exception {
        File file = folder.newFile("empty.json");
        // The same local name at a different address, with no records.
        Files.write(file.toPath(), "{\"localName\": \"IXDADEX_00020001\", \"address\": \"00:11:22:33:AA:CC\", \"records\": []}"
                .getBytes(StandardCharsets.UTF_8));
        connect(file.getPath());
        run(DeviceCommand.GET_DEVICE_SETTING, null);
        assertTrue(result.isSuccess());
        // The setting value is 0 when the meter holds nothing.
        assertEquals("0", stored("100f"));

        run(DeviceCommand.GET_VITAL_DATA, null);
        assertTrue(result.isSuccess());
        assertEquals(Collections.emptyList(), records);
        // With no records the stored sequence is 0, not 1.
        assertEquals("0", stored("21808001"));
    }

    @Test
    public void gattErrorCancelsWithLastErrorAndDisconnects() {
        connect("stubs/meter/records.json");
        run(DeviceCommand.GET_DEVICE_SETTING, null);
        // The next request on the feature characteristic fails with GATT_FAILURE.
        meter.failRequest(GlucoseMeter.FEATURE, BluetoothGatt.GATT_FAILURE);

        run(DeviceCommand.GET_VITAL_DATA, null);
        // The GATT status comes back as the error code.
        assertEquals(BluetoothGatt.GATT_FAILURE, result.getCode());
        // ErrorInfo has no equals of its own, so this passes only if the completion result is the
        // very object glp keeps as lastError.
        assertEquals(glp.lastError, result);
        // A failure also disconnects: both teardown states follow the connect states.
        assertEquals(Arrays.asList(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED,
                BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED), states);
        // The GATT client is released after the disconnect.
        assertNull(glp.bleDevice.gattClient.gatt);
    }

    @Test
    public void stepRepeatedWhenTheMeterAsksForARetry() {
        connect("stubs/meter/records.json");
        // Insufficient authentication on the first measurement request asks for that step again.
        meter.failRequest(GlucoseMeter.MEASUREMENT, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);

        run(DeviceCommand.GET_DEVICE_SETTING, null);
        assertTrue(result.isSuccess());
        // The failed step is sent again and the sequence goes on to success.
        assertEquals(Arrays.asList("CCCD 2a18 0100", "CCCD 2a18 0100", "CCCD 2a34 0100"), meter.requests.subList(0, 3));
    }

    @Test
    public void gattRetryTaskRunsItsActionWithItsArguments() {
        Object[] args = {"a", 1};
        Object[][] got = new Object[2][];
        BLEDevice device = new BLEDevice(context,
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The lambda keeps what it receives so the checks below can see it.
        new GattRetryTask(device, (sender, a) -> {
            got[0] = new Object[]{sender};
            got[1] = a;
        }, args).run();
        // The task passes null as the sender, not the device.
        assertArrayEquals(new Object[]{null}, got[0]);
        // The argument array arrives with the same elements.
        assertArrayEquals(args, got[1]);
    }
}
