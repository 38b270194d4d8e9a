package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;

/**
 * Hears the end of a peripheral scan.
 */
public interface IxdadexPeripheralManagerScanListener {
    /**
     * @param foundPeripheralList peripherals matching the device filters, in the order found
     * @param errorInfo result code 0 when at least one peripheral matched
     */
    void onScanCompleted(ArrayList<IxdadexPeripheral> foundPeripheralList, IxdadexErrorInfo errorInfo);
}
