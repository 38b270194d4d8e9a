package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Data update info parser:
 * &lt;updateInfo&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;file name="x.xml"&gt;2024-05-01T10:00:00+0900&lt;/file&gt;...&lt;/updateInfo&gt;
 */
public class UpdateInfoConfigParserExt extends BaseParser {

    /** entry tag */
    private static final String TAG_ENTRY = "file";

    /** key attribute */
    private static final String ATTR_KEY = "name";

    /** data model */
    private final UpdateInfoDataModel mDataModel = new UpdateInfoDataModel();

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public UpdateInfoConfigParserExt(InputStream inputStream) {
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
        } else if (TAG_ENTRY.equals(tagName)) {
            // The attribute is read first: readStringFromText moves the parser past the start tag.
            mDataModel.getUpdateTimes().put(readStringFromAttribute(ATTR_KEY), readUnixTimeFromText());
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
