/*
 * Extends BLEDevice so a caller needs only one listener for both connection state and service
 * discovery. connect() stores the listener and then starts the GATT connect, and the two overrides
 * below forward BLEDevice's reports to it; a second connect() replaces the listener. The state
 * field filters repeated reports so each change reaches the listener once.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * A device that the OGSC layer is built on: it connects, discovers the services, and tells its
 * connection listener, on the main looper, of each change of connection state and of the end of
 * service discovery.
 */
public class OHQDevice extends BLEDevice {
    public interface ConnectionListener {
        /** BluetoothProfile.STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTING or STATE_DISCONNECTED. */
        void onConnectionStateChange(int state);

        /** After service discovery; result.isSuccess() is false when it failed. */
        void onServicesReady(ErrorInfo result);
    }

    /**
     * Null until connect(); events that arrive before then update state but reach no one.
     */
    private ConnectionListener listener = null;
    /**
     * Starting at DISCONNECTED means a DISCONNECTED report before any connection is never
     * forwarded.
     */
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    public OHQDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }

    /** GATT connect, then service discovery. */
    public void connect(ConnectionListener listener) {
        // Set before connectGatt() so that a state change reported during the connect already
        // finds it.
        this.listener = listener;
        connectGatt();
    }

    /** Each state is told once: disconnect() and the stack may both report DISCONNECTED. */
    @Override
    protected void connectionStateChanged(int newState) {
        if (newState != state) {
            // Recorded even when no listener is set, so the filter stays correct across a later
            // connect().
            state = newState;
            if (listener != null) {
                listener.onConnectionStateChange(newState);
            }
        }
    }

    @Override
    protected void servicesDiscovered(ErrorInfo result) {
        // Passed on every time, failures included; unlike state changes, nothing here filters
        // repeats.
        if (listener != null) {
            listener.onServicesReady(result);
        }
    }
}
