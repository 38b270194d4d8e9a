package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings of the peripheral manager. They are static: every instance shares them, and the
 * manager reads them when it scans and transfers.
 */
public class IxdadexPeripheralManagerConfig {
    /** Read every stored record instead of those from sequenceNumbersForTransfer. */
    public static boolean enableAllDataRead;
    /** Scan duration in seconds. */
    public static int timeoutInterval;
    /** Hash id of the user (the patient's mail id). */
    public static String userHashId;
    /** Supported-device entries a scanned local name must match. */
    public static List<HashMap<String, String>> deviceFilters = new ArrayList<HashMap<String, String>>();
    /** User number -> first sequence number to read for that user. */
    public static HashMap<Integer, Integer> sequenceNumbersForTransfer = new HashMap<Integer, Integer>();
}
