package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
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
public class DeviceListConfigParserExt extends BaseParser {

    /** device tag */
    private static final String TAG_DEVICE = "device";

    /** data model */
    private final DeviceListConfigDataModel mDataModel = new DeviceListConfigDataModel();

    /** device being read, null outside a device tag */
    private HashMap<String, String> mDevice;

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public DeviceListConfigParserExt(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        parseToDataModelImpl();
        return mDataModel;
    }

    @Override
    void parseStartTag(String tagName) throws XmlPullParserException, IOException {
        if (TAG_FILE_VERSION.equals(tagName)) {
            mDataModel.setFileVersion(readStringFromText());
        } else if (TAG_DEVICE.equals(tagName)) {
            mDevice = new HashMap<>();
        } else if (mDevice != null) {
            mDevice.put(tagName, readStringFromTextWithEmpty());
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
