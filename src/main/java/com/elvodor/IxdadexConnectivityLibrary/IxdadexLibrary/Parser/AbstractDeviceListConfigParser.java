/*
 * Turns the device-list XML into an AbstractDeviceListConfigDataModel. parseStartTag and
 * parseEndTag override BaseParser's hooks and receive each element's tag. mDevice holds the map of
 * the device being read, between its start and end tags.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Device list parser:
 * &lt;deviceList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;device&gt;&lt;name&gt;text&lt;/name&gt;...&lt;/device&gt;...&lt;/deviceList&gt;
 * Every child of a device is kept under its tag name; an empty child gives "".
 */
class AbstractDeviceListConfigParser extends BaseParser {

    /** device tag */
    private static final String TAG_DEVICE = "device";

    /** data model */
    private final AbstractDeviceListConfigDataModel mDataModel = new AbstractDeviceListConfigDataModel();

    /** device being read, null outside a device tag */
    private HashMap<String, String> mDevice;

    /**
     * constructor
     *
     * @param input xml file
     */
    AbstractDeviceListConfigParser(InputStream input) {
        super(input);
    }

    @Override
    BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        parseToDataModelImpl();
        return mDataModel;
    }

    @Override
    void parseStartTag(String tag) throws XmlPullParserException, IOException {
        if (TAG_FILE_VERSION.equals(tag)) {
            mDataModel.setFileVersion(readStringFromText());
        } else if (TAG_DEVICE.equals(tag)) {
            // A new map per device start tag; the device reaches the list only at its end tag, so
            // starting another one first drops the unfinished map.
            mDevice = new HashMap<>();
        } else if (mDevice != null) {
            // Child tags outside a device are ignored; inside one, a repeated tag keeps the last
            // text, so two name children leave the second name.
            mDevice.put(tag, readStringFromTextWithEmpty());
        }
    }

    @Override
    void parseEndTag(String tag) {
        if (TAG_DEVICE.equals(tag)) {
            // The map itself goes into the list; mDevice is reset so later tags are not attached
            // to a finished device.
            mDataModel.getDeviceList().add(mDevice);
            mDevice = null;
        }
    }
}
