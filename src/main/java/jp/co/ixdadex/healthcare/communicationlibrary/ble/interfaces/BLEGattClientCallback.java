/*
 * Contract between GattClient and its owner. Each method mirrors one BluetoothGattCallback event,
 * and only the connection change keeps the gatt argument. Because calls come on the stack's
 * thread, an implementer that touches UI or shared state has to move the work elsewhere, as
 * BLEDevice does with its main-looper handler.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * What a GattClient hands on from its BluetoothGattCallback. The calls come on the thread of the
 * Bluetooth stack.
 */
public interface BLEGattClientCallback {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status);

    /** state is already STATE_DISCONNECTED when status is not GATT_SUCCESS. */
    void onConnectionStateChange(BluetoothGatt gatt, BluetoothDevice device, int status, int state);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status);

    /** mtu is the payload size, the ATT MTU less its 3-byte header. */
    void onMtuChanged(int mtu, int status);

    void onServicesDiscovered(int status);
}
