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

/**
 * Wraps one BluetoothGatt connection to one device. Methods that touch gatt or device lock on this
 * instance, and connection callbacks take the same lock.
 */
public class GattClient {
    public BLEGattClientCallback callback = null;
    public Context context = null;
    /**
     * A cached copy, written only by onConnectionStateChange. getConnectionState prefers the live
     * value from BluetoothManager.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    public BluetoothDevice device = null;
    /**
     * Null until it is assigned and again after closeGatt. While it is null, every method that
     * uses it returns false or does nothing.
     */
    public BluetoothGatt gatt = null;
    public String logTag;
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getValue();
            }
            GattClient.this.callback.onCharacteristicChanged(bluetoothGattCharacteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getValue();
            }
            GattClient.this.callback.onCharacteristicRead(bluetoothGattCharacteristic, i);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
            if (bluetoothGattCharacteristic != null) {
                bluetoothGattCharacteristic.getUuid();
            }
            GattClient.this.callback.onCharacteristicWrite(bluetoothGattCharacteristic, i);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int i, int i2) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.S, address, ",", Integer.valueOf(i), ",", Integer.valueOf(i2));
            // Any non-success status is reported as disconnected, whatever newState says, so
            // listeners never see a connected state from a failed event.
            if (i != BluetoothGatt.GATT_SUCCESS) {
                GattClient.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            } else {
                GattClient.this.connectionState = i2;
            }
            // The callback runs under the instance lock so it cannot interleave with closeGatt,
            // disconnectGatt or other synchronized calls on this client.
            synchronized (GattClient.this) {
                GattClient.this.callback.onConnectionStateChange(bluetoothGatt, GattClient.this.device, i, GattClient.this.connectionState);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            UUID uuid = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getUuid() : null;
            byte[] value = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getValue() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", uuid, ",", Integer.valueOf(i), ",", value);
            GattClient.this.callback.onDescriptorRead(bluetoothGattDescriptor, i);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            UUID uuid = bluetoothGattDescriptor != null ? bluetoothGattDescriptor.getUuid() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", uuid, ",", Integer.valueOf(i));
            GattClient.this.callback.onDescriptorWrite(bluetoothGattDescriptor, i);
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int i, int i2) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            // The log prints the status before the MTU, which is the reverse of the callback's
            // argument order.
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.M, address, ",", Integer.valueOf(i2), ",", Integer.valueOf(i));
            // Reports the usable payload size, not the raw ATT MTU. The 3-byte ATT header is taken
            // off, so a negotiated MTU of 247 is reported as 244. requestMtu adds the header back.
            GattClient.this.callback.onMtuChanged(i - 3, i2);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
            String address = bluetoothGatt != null ? bluetoothGatt.getDevice().getAddress() : null;
            DebugLog.i("[BLE]", "BLEGattClient", eLogKind.S, address, ",", Integer.valueOf(i));
            GattClient.this.callback.onServicesDiscovered(i);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int i) {
            if (bluetoothGatt != null) {
                bluetoothGatt.getDevice().getAddress();
            }
        }
    };

    public boolean isBonded() {
        boolean z;

        synchronized (this) {
            synchronized (this) {
                // 12 is the value of BluetoothDevice.BOND_BONDED. Bonding still in progress counts
                // as not bonded.
                z = this.device.getBondState() == 12;
            }
        }
        return z;
    }

    /**
     * BluetoothGatt.refresh is not public API, so it is called by reflection. Any reflection
     * failure, or a missing gatt, yields false.
     */
    public synchronized boolean refreshGatt() {
        boolean z = false;
        if (this.gatt != null) {
            try {
                z = ((Boolean) Reflection.invokeMethod(this.gatt, "refresh", null, null)).booleanValue();
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, new Object[]{"refreshGatt exception. ", e.getMessage()});
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.M, Boolean.valueOf(z));
        return z;
    }

    public synchronized boolean requestConnectionPriority(int i) {
        boolean z;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, Integer.valueOf(i));
        if (this.gatt != null) {
            z = this.gatt.requestConnectionPriority(i);
        } else {
            z = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    /**
     * The argument is a payload size. It is the same unit that onMtuChanged reports.
     */
    public synchronized boolean requestMtu(int i) {
        boolean z;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, Integer.valueOf(i));
        if (this.gatt != null) {
            // The 3-byte ATT header is added back, so a request for 20 asks the stack for an MTU
            // of 23.
            z = this.gatt.requestMtu(i + 3);
        } else {
            z = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    public synchronized boolean discoverServices() {
        boolean z;
        if (this.gatt != null) {
            z = this.gatt.discoverServices();
        } else {
            z = false;
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    /**
     * Keeps the gatt reference so that closeGatt can still release it after the disconnect.
     */
    public synchronized void disconnectGatt() {
        if (this.gatt != null) {
            this.gatt.disconnect();
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, this.gatt);
        }
    }

    /**
     * Releases the connection and drops the reference even if it was already null. A closed
     * BluetoothGatt cannot be reused, so a new one is needed before further calls succeed.
     */
    public synchronized void closeGatt() {
        if (this.gatt != null) {
            this.gatt.close();
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, this.gatt);
        }
        this.gatt = null;
    }

    public synchronized boolean setPairingConfirmation(boolean z) {
        boolean setPairingConfirmation;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            setPairingConfirmation = false;
        } else {
            setPairingConfirmation = this.device.setPairingConfirmation(z);
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(setPairingConfirmation));
        return setPairingConfirmation;
    }

    public synchronized boolean createBond() {
        boolean createBond;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            createBond = false;
        } else {
            createBond = this.device.createBond();
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(createBond));
        return createBond;
    }

    /**
     * removeBond is a hidden BluetoothDevice method, reached by reflection. A reflection failure
     * counts as false.
     */
    public synchronized boolean removeBond() {
        boolean z;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            z = false;
        } else {
            try {
                z = ((Boolean) Reflection.invokeMethod(this.device, "removeBond", null, null)).booleanValue();
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                DebugLog.e("[BLE]", this.logTag, eLogKind.M, "removeBond exception. ", e.getMessage());
                z = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    /**
     * cancelBondProcess is also hidden and reached by reflection. It returns false when the device
     * is missing or the call fails.
     */
    public synchronized boolean cancelBond() {
        boolean z;
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            z = false;
        } else {
            try {
                z = ((Boolean) Reflection.invokeMethod(this.device, "cancelBondProcess", null, null)).booleanValue();
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, new Object[]{"cancelBondProcess exception. ", e.getMessage()});
                z = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    public synchronized boolean setPin(String str) {
        boolean z;
        byte[] bArr;
        // the PIN itself is kept out of the log
        DebugLog.i("[BLE]", this.logTag, eLogKind.S);
        // The device field is non-null after construction, but it is public and may be reassigned,
        // so it is checked again here.
        if (this.device == null) {
            DebugLog.i("[BLE]", this.logTag, eLogKind.M, "device is not available");
            z = false;
        } else {
            try {
                // A null from convertPinToBytes means the PIN string was rejected. It is then
                // treated the same as a reflection failure.
                bArr = (byte[]) Reflection.invokeMethod(this.device, "convertPinToBytes", new Class[]{String.class}, new Object[]{str});
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, new Object[]{"convertPinToBytes exception. ", e.getMessage()});
                bArr = null;
            }
            if (bArr != null) {
                z = this.device.setPin(bArr);
            } else {
                DebugLog.w("[BLE]", this.logTag, eLogKind.M, "pinCode is illegal.");
                z = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    public synchronized boolean setPasskey(String str) {
        boolean z = false;
        // the passkey itself is kept out of the log
        DebugLog.i("[BLE]", this.logTag, eLogKind.S);
        // str must parse as a decimal int. A NumberFormatException is not among the caught types
        // and propagates to the caller.
        try {
            ByteBuffer allocate = ByteBuffer.allocate(4);
            // The int is packed as 4 bytes in the platform's byte order. On a little-endian
            // device, "123456" (0x0001E240) becomes 40 E2 01 00.
            allocate.order(ByteOrder.nativeOrder());
            allocate.putInt(Integer.parseInt(str));
            byte[] array = allocate.array();
            // Calls the static hidden getService, then setPasskey on the result with the device,
            // true, the length 4 and the bytes.
            z = ((Boolean) Reflection.invokeMethod(Reflection.invokeMethod(BluetoothDevice.class, "getService", null, null), "setPasskey", new Class[]{BluetoothDevice.class, Boolean.TYPE, Integer.TYPE, byte[].class}, new Object[]{this.device, Boolean.TRUE, Integer.valueOf(array.length), array})).booleanValue();
        } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
            BleLogger.logError(this.logTag, eLogKind.M, e, new Object[]{"setPasskey exception. ", e.getMessage()});
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    /**
     * The alias is set through the hidden setAlias method by reflection. It returns false when
     * there is no device or the call fails.
     */
    public synchronized boolean setAlias(String str) {
        boolean z;
        DebugLog.i("[BLE]", this.logTag, eLogKind.S, str);
        if (this.device == null) {
            DebugLog.e("[BLE]", this.logTag, eLogKind.M, "device is not available");
            return false;
        } else {
            try {
                z = ((Boolean) Reflection.invokeMethod(this.device, "setAlias", new Class[]{String.class}, new Object[]{str})).booleanValue();
            } catch (IllegalAccessException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e) {
                BleLogger.logError(this.logTag, eLogKind.M, e, new Object[]{"refreshGatt exception. ", e.getMessage()});
                z = false;
            }
        }
        DebugLog.i("[BLE]", this.logTag, eLogKind.E, Boolean.valueOf(z));
        return z;
    }

    /**
     * The descriptor must be non-null, since it is dereferenced for logging before gatt is
     * checked. Its value should be set before this call.
     */
    public synchronized boolean writeDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        boolean z;
        DebugLog.i("[BLE]", this.logTag, eLogKind.M, bluetoothGattDescriptor.getUuid(), ",", bluetoothGattDescriptor.getValue());
        if (this.gatt != null) {
            z = this.gatt.writeDescriptor(bluetoothGattDescriptor);
        } else {
            z = false;
        }
        return z;
    }

    public synchronized int getConnectionState() {
        int i;
        i = this.connectionState;
        // When no BluetoothManager is available, the cached connectionState from the last callback
        // is returned instead.
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (!(bluetoothManager == null || this.device == null)) {
            i = bluetoothManager.getConnectionState(this.device, BluetoothProfile.GATT);
        }
        return i;
    }

    public GattClient(BluetoothDevice bluetoothDevice, Context context, BLEGattClientCallback bLEGattClientCallback) {
        // All three arguments are required, so a half-built client is never created.
        if (bluetoothDevice == null || context == null || bLEGattClientCallback == null) {
            throw new IllegalArgumentException("BluetoothDevice:" + bluetoothDevice + ", Context:" + context + "BLEGattClientCallback:" + bLEGattClientCallback);
        }
        // Each client's log lines carry the device address, which keeps concurrent connections
        // apart in the log.
        this.logTag = "BLEGattClient(" + bluetoothDevice.getAddress() + ")";
        this.context = context;
        this.device = bluetoothDevice;
        this.callback = bLEGattClientCallback;
    }
}
