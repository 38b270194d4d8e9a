package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Unit name list parser:
 * &lt;unitNameList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;unit id="0x0001"&gt;mg/dL&lt;/unit&gt;...&lt;/unitNameList&gt;
 */
public class UnitNameListConfigParserExt extends BaseParser {

    /** entry tag */
    private static final String TAG_ENTRY = "unit";

    /** key attribute */
    private static final String ATTR_KEY = "id";

    /** data model */
    private final UnitNameListDataModel mDataModel = new UnitNameListDataModel();

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public UnitNameListConfigParserExt(InputStream inputStream) {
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
            mDataModel.getUnitNames().put(readHexFromAttribute(ATTR_KEY), readStringFromText());
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
