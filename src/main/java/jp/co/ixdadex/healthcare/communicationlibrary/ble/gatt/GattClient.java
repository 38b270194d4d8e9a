/*
 * Wraps one Bluetooth device and its GATT connection. Methods called by the app act on the stored
 * gatt or device, log their start and end, and return a boolean success flag. The inner
 * BluetoothGattCallback forwards each GATT event to the BLEGattClientCallback given at
 * construction. The constructor rejects null arguments and sets device, context and callback,
 * while gatt starts null, so gatt-based calls return false or do nothing until it is set. Most
 * public methods synchronize on this instance, and the connection-state event locks it too.
 * Refresh, bond removal and cancelling, PIN, passkey and alias go through Reflection.invokeMethod
 * by method name, and caught reflection exceptions become a false result.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces.BLEGattClientCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.Reflection;

public class GattClient {
    /**
     * Receives every forwarded GATT event; the inner callbacks call it without a null check and
     * rely on the constructor rejecting a null one.
     */
    public BLEGattClientCallback callback = null;
    public Context context = null;
    /**
     * Last state stored by onConnectionStateChange; getConnectionState prefers the system's live
     * value and falls back to this only when that is unavailable.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothDevice device = null;
    public BluetoothGatt gatt = null;
    public String logTag;
    /**
     * Event sink for the GATT connection. Each override except onReliableWriteCompleted passes the
     * event on to callback, and some also log it; onReliableWriteCompleted is ignored.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            GattClient.this.callback.onCharacteristicChanged(bluetoothGattCharacteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            GattClient.this.callback.onCharacteristicRead(bluetoothGattCharacteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            GattClient.this.callback.onCharacteristicWrite(bluetoothGattCharacteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.S, address, ",", status, ",", newState);
            // Any non-success status is stored as disconnected whatever newState says, e.g. a
            // failure status arriving with newState STATE_CONNECTED still stores and reports
            // STATE_DISCONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                GattClient.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            } else {
                GattClient.this.connectionState = newState;
            }
            // Holding the client's lock keeps this notification from running alongside the
            // synchronized methods such as closeGatt or discoverServices.
            synchronized (GattClient.this) {
                // Passes the stored device rather than the gatt's, and the adjusted
                // connectionState rather than the raw newState.
                GattClient.this.callback.onConnectionStateChange(bluetoothGatt, GattClient.this.device, status, GattClient.this.connectionState);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            UUID uuid = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getUuid() : null;
            byte[] value = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getValue() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", uuid, ",", status, ",", value);
            GattClient.this.callback.onDescriptorRead(bluetoothGattDescriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            UUID uuid = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getUuid() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", uuid, ",", status);
            GattClient.this.callback.onDescriptorWrite(bluetoothGattDescriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", status, ",", mtu);
            // Reports the usable payload instead of the MTU by removing the 3-byte ATT header, the
            // inverse of requestMtu: a negotiated MTU of 247 is reported as 244.
            GattClient.this.callback.onMtuChanged(mtu - 3, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.S, address, ",", status);
            GattClient.this.callback.onServicesDiscovered(status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
        }
    };

    /**
     * Reads the bond state live from the device under the instance lock; device must be non-null
     * here, as it is dereferenced without a check.
     */
    public boolean isBonded() {
        boolean bonded;

        synchronized (this) {
            // Bonding still in progress counts as not bonded.
            bonded = this.device.getBondState() == BluetoothDevice.BOND_BONDED;
        }
        return bonded;
    }

    /**
     * Invokes the gatt's refresh method by name and returns its Boolean result; returns false when
     * gatt is null or a caught reflection exception occurs.
     */
    public synchronized boolean refreshGatt() {
        boolean refreshed = false;
        if (this.gatt != null) {
            try {
                refreshed = (Boolean) Reflection.invokeMethod(this.gatt, "refresh", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, "refreshGatt exception. ", e.getMessage());
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.M, refreshed);
        return refreshed;
    }

    /**
     * Passes the priority straight to the platform and returns whether the request was accepted;
     * false without a gatt.
     */
    public synchronized boolean requestConnectionPriority(int connectionPriority) {
        boolean requested;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, connectionPriority);
        if (this.gatt != null) {
            requested = this.gatt.requestConnectionPriority(connectionPriority);
        } else {
            requested = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, requested);
        return requested;
    }

    /**
     * Takes the payload size the caller wants and adds the 3-byte ATT header, so payloadSize 20
     * requests an MTU of 23; the granted value later arrives through onMtuChanged with those 3
     * bytes removed again.
     */
    public synchronized boolean requestMtu(int payloadSize) {
        boolean requested;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, payloadSize);
        if (this.gatt != null) {
            requested = this.gatt.requestMtu(payloadSize + 3);
        } else {
            requested = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, requested);
        return requested;
    }

    /**
     * Only starts discovery; the outcome arrives asynchronously through onServicesDiscovered.
     */
    public synchronized boolean discoverServices() {
        boolean started;
        if (this.gatt != null) {
            started = this.gatt.discoverServices();
        } else {
            started = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, started);
        return started;
    }

    /**
     * Disconnects but keeps gatt, so closeGatt can still release it; the resulting state arrives
     * through onConnectionStateChange.
     */
    public synchronized void disconnectGatt() {
        if (this.gatt != null) {
            this.gatt.disconnect();
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, this.gatt);
        }
    }

    /**
     * Releases the connection and clears gatt, so later gatt-based calls return false until a gatt
     * is assigned again; a second call only sets null again.
     */
    public synchronized void closeGatt() {
        if (this.gatt != null) {
            this.gatt.close();
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, this.gatt);
        }
        this.gatt = null;
    }

    /**
     * Answers a pairing confirmation with the given choice; false when no device is set.
     */
    public synchronized boolean setPairingConfirmation(boolean confirm) {
        boolean confirmed;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            confirmed = false;
        } else {
            confirmed = this.device.setPairingConfirmation(confirm);
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, confirmed);
        return confirmed;
    }

    /**
     * Only starts bonding; true means the request was accepted, and completion has to be checked
     * later, e.g. through isBonded.
     */
    public synchronized boolean createBond() {
        boolean started;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            started = false;
        } else {
            started = this.device.createBond();
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, started);
        return started;
    }

    /**
     * Calls the device's removeBond by name; any caught reflection exception or a missing device
     * yields false.
     */
    public synchronized boolean removeBond() {
        boolean removed;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            removed = false;
        } else {
            try {
                removed = (Boolean) Reflection.invokeMethod(this.device, "removeBond", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                DebugLog.e("[BLE]", this.logTag, eLogKind.M, "removeBond exception. ", e.getMessage());
                removed = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, removed);
        return removed;
    }

    /**
     * Same pattern as removeBond, invoking cancelBondProcess by name.
     */
    public synchronized boolean cancelBond() {
        boolean cancelled;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            cancelled = false;
        } else {
            try {
                cancelled = (Boolean) Reflection.invokeMethod(this.device, "cancelBondProcess", null, null);
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, "cancelBondProcess exception. ", e.getMessage());
                cancelled = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, cancelled);
        return cancelled;
    }

    /**
     * Converts the PIN text through the device's convertPinToBytes and hands the bytes to setPin.
     * A null conversion result or a caught exception returns false without calling setPin.
     */
    public synchronized boolean setPin(String pin) {
        boolean pinSet;
        byte[] pinBytes;
        // the PIN itself is kept out of the log
        DebugLog.i("[BLE]", this.logTag, eLogKind.S);
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            pinSet = false;
        } else {
            try {
                pinBytes = (byte[]) Reflection.invokeMethod(this.device, "convertPinToBytes", new Class[]{String.class}, new Object[]{pin});
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, "convertPinToBytes exception. ", e.getMessage());
                pinBytes = null;
            }
            if (pinBytes != null) {
                pinSet = this.device.setPin(pinBytes);
            } else {
                DebugLog.w("[BLE]", this.logTag, eLogKind.M, "pinCode is illegal.");
                pinSet = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, pinSet);
        return pinSet;
    }

    /**
     * Sends the passkey as a 4-byte int through a reflective setPasskey on the object returned by
     * BluetoothDevice's getService, passing the device, true, the length 4 and the bytes.
     */
    public synchronized boolean setPasskey(String passkey) {
        boolean passkeySet = false;
        // the passkey itself is kept out of the log
        DebugLog.i("[BLE]", this.logTag, eLogKind.S);
        // The passkey must parse as a decimal int. A NumberFormatException is not among the caught
        // types and propagates to the caller.
        try {
            ByteBuffer buffer = ByteBuffer.allocate(4);
            // Native byte order decides the layout: on a little-endian device "123456"
            // (0x0001E240) becomes the bytes 40 E2 01 00.
            buffer.order(ByteOrder.nativeOrder());
            buffer.putInt(Integer.parseInt(passkey));
            byte[] passkeyBytes = buffer.array();
            passkeySet = (Boolean) Reflection.invokeMethod(Reflection.invokeMethod(BluetoothDevice.class, "getService", null, null), "setPasskey", new Class[]{BluetoothDevice.class, Boolean.TYPE, Integer.TYPE, byte[].class}, new Object[]{this.device, Boolean.TRUE, passkeyBytes.length, passkeyBytes});
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BleLogger.logError(this.logTag, eLogKind.M, e, "setPasskey exception. ", e.getMessage());
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, passkeySet);
        return passkeySet;
    }

    /**
     * Sets the device alias by name through reflection. A missing device is logged as an error and
     * returns false at once, skipping the end log.
     */
    public synchronized boolean setAlias(String alias) {
        boolean aliasSet;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, alias);
        if (this.device == null) {
            DebugLog.e("[BLE]", this.logTag, eLogKind.M, "device is not available");
            return false;
        } else {
            try {
                aliasSet = (Boolean) Reflection.invokeMethod(this.device, "setAlias", new Class[]{String.class}, new Object[]{alias});
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, "refreshGatt exception. ", e.getMessage());
                aliasSet = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, aliasSet);
        return aliasSet;
    }

    /**
     * The descriptor must be non-null, since it is dereferenced for logging before the gatt check.
     * Returns false without a gatt; the write result arrives later through onDescriptorWrite.
     */
    public synchronized boolean writeDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        boolean written;
        DebugLog.i("[BLE]", this.logTag, eLogKind.M, bluetoothGattDescriptor.getUuid(), ",", bluetoothGattDescriptor.getValue());
        if (this.gatt != null) {
            written = this.gatt.writeDescriptor(bluetoothGattDescriptor);
        } else {
            written = false;
        }
        return written;
    }

    /**
     * Prefers the live GATT-profile state from the system BluetoothManager; the cached
     * connectionState is used only when that service or the device is unavailable.
     */
    public synchronized int getConnectionState() {
        int state = this.connectionState;
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (!(bluetoothManager == null || this.device == null)) {
            state = bluetoothManager.getConnectionState(this.device, BluetoothProfile.GATT);
        }
        return state;
    }

    /**
     * Throws IllegalArgumentException if any argument is null, with all three values in the
     * message.
     */
    public GattClient(BluetoothDevice bluetoothDevice, Context context, BLEGattClientCallback gattClientCallback) {
        if (bluetoothDevice == null || context == null || gattClientCallback == null) {
            throw new IllegalArgumentException("BluetoothDevice:" + bluetoothDevice + ", Context:" + context + "BLEGattClientCallback:" + gattClientCallback);
        }
        // The device address in the tag lets the logs of several clients be told apart.
        this.logTag = "BLEGattClient(" + bluetoothDevice.getAddress() + ")";
        this.context = context;
        this.device = bluetoothDevice;
        this.callback = gattClientCallback;
    }
}
