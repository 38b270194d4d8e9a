/*
 * Requests go out on the caller's thread under the gattClient lock. The ErrorInfo they return says
 * only whether the request started. The outcome arrives later on the stack's thread through the
 * BLEGattClientCallback methods, and each one is posted to the main handler in the order it
 * arrived. connectGatt must come first, because until gatt is set every request reports "not
 * started". Discovery starts by itself when CONNECTED arrives, and characteristics can be found
 * only after servicesDiscovered reports success.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt.GattClient;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEGattClientCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * One Bluetooth LE device over a GattClient, whose callback it is. GATT results are handed on on
 * the main looper: connection states and service discovery to the two hooks a subclass overrides,
 * characteristic results to the data listener. A value is copied when its callback comes, since
 * the stack reuses the characteristic object for the next one.
 */
public class BLEDevice implements BLEGattClientCallback {
    /** Receives the results of the characteristic requests, on the main looper. */
    public interface DataListener {
        /** The descriptor write of setNotificationValue has ended with err. */
        void onNotificationValue(BLECharacteristic characteristic, ErrorInfo err);

        /** A value was read (err is the read's result), notified or indicated (err is success). */
        void onCharacteristicValue(BLECharacteristic characteristic, byte[] value, ErrorInfo err);

        /** A write ended with an error. A successful write is not reported. */
        void onCharacteristicError(BLECharacteristic characteristic, ErrorInfo err);
    }

    public final String logTag;
    public final GattClient gattClient;
    /**
     * OgscDevice's constructor sets this. The posted callbacks call it directly, so it has to be
     * set before the first characteristic or descriptor result comes.
     */
    public DataListener dataListener = null;
    /**
     * Bound to the main looper, so every hook and listener call runs there in posting order,
     * whichever thread posted it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BLEDevice(Context context, BluetoothDevice device) {
        logTag = "BLEDevice(" + device.getAddress() + ")";
        gattClient = new GattClient(device, context, this);
    }

    /** The result of a GATT status: its code is the status, so 0 (GATT_SUCCESS) is success. */
    private static ErrorInfo gattResult(int status) {
        // Example: status 0 gives code 0 and "success"; status 5 gives code 5 and "GATT status 5".
        // The raw code is kept so that callers can compare it with BluetoothGatt constants, as
        // OgscDevice does.
        return new ErrorInfo(status, status == BluetoothGatt.GATT_SUCCESS ? "success" : "GATT status " + status);
    }

    private static ErrorInfo started(boolean started, String request) {
        // Example: false with "read" gives GATT_FAILURE and "read not started"; true gives the
        // same success as gattResult(GATT_SUCCESS).
        return started ? gattResult(BluetoothGatt.GATT_SUCCESS) : new ErrorInfo(BluetoothGatt.GATT_FAILURE, request + " not started");
    }

    /** Connects; the services are discovered once the connection is up. */
    public void connectGatt() {
        // CONNECTING is posted before the connect call, so the hook sees it ahead of any state the
        // stack reports back.
        postState(BluetoothProfile.STATE_CONNECTING);
        // The lock keeps the connection callback, which takes it too, waiting until gatt is set.
        synchronized (gattClient) {
            // autoConnect false asks for a direct connection attempt. The stack's events go to
            // gattClient.gattCallback, which hands them on to this object.
            gattClient.gatt = gattClient.device.connectGatt(gattClient.context, false, gattClient.gattCallback);
        }
    }

    /** Disconnects and closes the connection; DISCONNECTED is reported once it is closed. */
    public void disconnect() {
        postState(BluetoothProfile.STATE_DISCONNECTING);
        // The stack may not report DISCONNECTED once the connection is closed, so the state is
        // posted here after close, in order behind DISCONNECTING.
        gattClient.disconnectGatt();
        gattClient.closeGatt();
        postState(BluetoothProfile.STATE_DISCONNECTED);
    }

    public ErrorInfo readCharacteristic(BLECharacteristic characteristic) {
        synchronized (gattClient) {
            // Under the lock, the null check and the read call see the same gatt. If gatt is null
            // or the platform refuses, the result is GATT_FAILURE, "read not started".
            return started(gattClient.gatt != null && gattClient.gatt.readCharacteristic(characteristic.characteristic), "read");
        }
    }

    /** type 0 writes with response; other values are BluetoothGattCharacteristic write types. */
    public ErrorInfo writeCharacteristic(BLECharacteristic characteristic, byte[] value, int type) {
        BluetoothGattCharacteristic c = characteristic.characteristic;
        // The platform write sends the value and write type held in the characteristic object, so
        // both are set on it first.
        c.setValue(value);
        // Example: type 0 becomes WRITE_TYPE_DEFAULT, a write with response, while
        // WRITE_TYPE_NO_RESPONSE passes through unchanged.
        c.setWriteType(type == 0 ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : type);
        synchronized (gattClient) {
            return started(gattClient.gatt != null && gattClient.gatt.writeCharacteristic(c), "write");
        }
    }

    /**
     * Turns notifications (or indications, for a characteristic that only indicates) on or off,
     * locally and in the device's Client Characteristic Configuration descriptor.
     */
    public ErrorInfo setNotificationValue(BLECharacteristic characteristic, boolean enable) {
        BluetoothGattCharacteristic c = characteristic.characteristic;
        BluetoothGattDescriptor cccd = c.getDescriptor(BLEUuids.Descriptor.CLIENT_CHARACTERISTIC_CONFIGURATION);
        // Without this descriptor the device cannot be told to send, so the call fails at once and
        // no listener call follows.
        if (cccd == null) {
            return started(false, "notification setting");
        }
        // Example: enabling a characteristic that can both notify and indicate gives the
        // notification value, and one that only indicates gets the indication value. Disabling
        // always gives the disable value, whatever the properties.
        cccd.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        synchronized (gattClient) {
            // setCharacteristicNotification switches only local delivery; the descriptor write
            // tells the device. The && stops at the first false, so the descriptor is not written
            // when the local switch fails. The write's result arrives through onDescriptorWrite.
            return started(gattClient.gatt != null && gattClient.gatt.setCharacteristicNotification(c, enable)
                    && gattClient.writeDescriptor(cccd), "notification setting");
        }
    }

    /** A connection state (BluetoothProfile.STATE_*), on the main looper. */
    protected void connectionStateChanged(int state) {
    }

    /** The end of service discovery, on the main looper. */
    protected void servicesDiscovered(ErrorInfo result) {
    }

    private void postState(final int state) {
        handler.post(() -> connectionStateChanged(state));
    }

    private static byte[] copy(byte[] value) {
        // A null value stays null, so a listener may receive null when the characteristic holds
        // none.
        return value != null ? value.clone() : null;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        final byte[] value = copy(characteristic.getValue());
        // Notifications and indications both arrive here and are reported with success, the same
        // way as a successful read.
        handler.post(() -> dataListener.onCharacteristicValue(new BLECharacteristic(characteristic), value, gattResult(BluetoothGatt.GATT_SUCCESS)));
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        final byte[] value = copy(characteristic.getValue());
        // A failed read is still reported through onCharacteristicValue, with its status as err
        // and whatever bytes the object holds.
        handler.post(() -> dataListener.onCharacteristicValue(new BLECharacteristic(characteristic), value, gattResult(status)));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.post(() -> dataListener.onCharacteristicError(new BLECharacteristic(characteristic), gattResult(status)));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int state) {
        // Every reported state is posted, including DISCONNECTED after a failed status. The status
        // itself is not passed to the hook.
        postState(state);
        // Discovery starts only on CONNECTED. If it cannot start, servicesDiscovered still
        // receives a failure, so the hook hears an end either way.
        if (state == BluetoothProfile.STATE_CONNECTED && !gattClient.discoverServices()) {
            handler.post(() -> servicesDiscovered(started(false, "service discovery")));
        }
    }

    /** No descriptor is read. */
    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // In this class, only setNotificationValue writes descriptors, so every descriptor write
        // is reported as a notification-setting result for the descriptor's parent characteristic.
        handler.post(() -> dataListener.onNotificationValue(new BLECharacteristic(descriptor.getCharacteristic()), gattResult(status)));
    }

    /** No MTU is requested. */
    @Override
    public void onMtuChanged(int mtu, int status) {
    }

    @Override
    public void onServicesDiscovered(int status) {
        // A status of 0 means the services are now in gatt, and findCharacteristic can find them.
        handler.post(() -> servicesDiscovered(gattResult(status)));
    }
}
