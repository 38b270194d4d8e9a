/*
 * Holds what the manager knows of one peripheral: the local name and address it was built with,
 * which never change, and three slots filled as work proceeds. The scan fills the matched device
 * entry; a transfer fills the settings bundle and the vital-data map. The setters replace
 * references without copying.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * A Bluetooth peripheral known by its local name and its uuid (the device address). The manager
 * fills in what it learns: the device information from the scan, the device settings and vital
 * data from a transfer.
 */
public class IxdadexPeripheral {
    private final String localName;
    /**
     * The device address; connectPeripheral looks the remote device up by it, and a transfer
     * compares it by value with the connected peripheral's to decide whether to reconnect.
     */
    private final String uuid;
    private HashMap<String, String> deviceInformation;
    private Bundle deviceSettings;
    private HashMap<String, Object> vitalData;

    public IxdadexPeripheral(String localName, String uuid) {
        this.localName = localName;
        this.uuid = uuid;
    }

    public String getLocalName() {
        return localName;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * @return the supported-device entry its local name matched in the scan, null when not scanned
     */
    public HashMap<String, String> getDeviceInformation() {
        return deviceInformation;
    }

    /**
     * @return the result bundle of the device-setting command, null before a transfer
     */
    public Bundle getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * @return the vital data map ("IXDADEXVitalDataRecordKey" -> list of records), null before a
     * transfer. Typed Object as callers also accept an IxdadexErrorInfo here.
     */
    public Object getVitalData() {
        return vitalData;
    }

    public void setDeviceInformation(HashMap<String, String> deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public void setDeviceSettings(Bundle deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * Each successful transfer replaces the whole map, so the peripheral holds only the latest
     * transfer's records.
     */
    public void setVitalData(HashMap<String, Object> vitalData) {
        this.vitalData = vitalData;
    }
}
