/*
 * Reads a device list file into a DeviceListConfigDataModel, with one string map per device tag.
 * EntryListConfigParser calls readEntry at each device start tag, which opens a fresh map. While
 * that map is non-null, every nested start tag is stored as tag name to text. The device end tag
 * then appends the map and clears it. Tags outside a device go to the superclass, which reads the
 * file version.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Device list parser:
 * &lt;deviceList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;device&gt;&lt;name&gt;text&lt;/name&gt;...&lt;/device&gt;...&lt;/deviceList&gt;
 * Every child of a device is kept under its tag name; an empty child gives "".
 */
public class DeviceListConfigParserExt extends EntryListConfigParser<DeviceListConfigDataModel> {

    /** device tag */
    private static final String TAG_DEVICE = "device";

    /** device being read, null outside a device tag */
    private HashMap<String, String> mDevice;

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public DeviceListConfigParserExt(InputStream inputStream) {
        super(inputStream, TAG_DEVICE, new DeviceListConfigDataModel());
    }

    @Override
    void readEntry() {
        mDevice = new HashMap<>();
    }

    @Override
    void parseStartTag(String tagName) throws XmlPullParserException, IOException {
        // A child tag repeated within one device overwrites its earlier value, so the last one
        // wins.
        if (mDevice != null) {
            mDevice.put(tagName, readStringFromTextWithEmpty());
        } else {
            super.parseStartTag(tagName);
        }
    }

    @Override
    void parseEndTag(String tagName) {
        if (TAG_DEVICE.equals(tagName)) {
            mDataModel.getDeviceList().add(mDevice);
            mDevice = null;
        }
    }
}
