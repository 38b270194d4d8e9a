/*
 * Holds the parsed device list as one map per device element; the list is created empty, and the
 * parser fills it by adding to the list getDeviceList returns.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device list: each &lt;device&gt; becomes a map of its child element names to their texts.
 */
public class DeviceListConfigDataModel extends BaseDataModel {

    /** devices */
    private final List<HashMap<String, String>> mDeviceList = new ArrayList<>();

    /**
     * @return devices, in file order, filled by the parser
     */
    public List<HashMap<String, String>> getDeviceList() {
        return mDeviceList;
    }
}
