/*
 * Wraps the platform characteristic object, sharing it rather than copying it, and exposes its
 * UUID as a string.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic of a connected device, as the layers above the GATT layer see it.
 */
public class BLECharacteristic {
    /**
     * BLEDevice makes a new wrapper for every callback, so several wrappers may hold the same
     * object.
     */
    public final BluetoothGattCharacteristic characteristic;

    public BLECharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /** The UUID in its lower-case string form. */
    public String getUuid() {
        return characteristic.getUuid().toString();
    }
}
