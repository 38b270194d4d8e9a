package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

/**
 * Hears the end of a data transfer.
 */
public interface IxdadexPeripheralManagerDataTransferListener {
    /**
     * @param ixdadexPeripheral the peripheral, holding its device settings and vital data on success
     * @param ixdadexErrorInfo result code 0 on success
     */
    void onDataTransferCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo);
}
