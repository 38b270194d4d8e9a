package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Hears the end of a connect or of an end of connection.
 */
public interface IxdadexPeripheralManagerConnectListener {
    /**
     * @param ixdadexPeripheral the peripheral concerned, null when there was none
     * @param ixdadexErrorInfo result code 0 on success
     */
    void onConnectCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo);
}
