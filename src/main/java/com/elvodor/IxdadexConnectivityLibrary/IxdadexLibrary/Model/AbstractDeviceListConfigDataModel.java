package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;

/**
 * The device list as the library reads it: the "DeviceConfig" list of string maps (keys
 * deviceName, deviceGroupIDKey, deviceGroupIncludedGroupIDKey, category, noOfUsers).
 */
public class AbstractDeviceListConfigDataModel extends DeviceListConfigDataModel {
}
