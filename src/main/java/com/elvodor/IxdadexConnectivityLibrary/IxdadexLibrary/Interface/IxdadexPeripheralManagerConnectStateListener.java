package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

/**
 * Hears connection state changes of the connected peripheral.
 */
public interface IxdadexPeripheralManagerConnectStateListener {
    /**
     * @param state 2 connecting, 3 connected, 4 disconnecting, 5 disconnected
     */
    void onConnectStateChange(int state);
}
