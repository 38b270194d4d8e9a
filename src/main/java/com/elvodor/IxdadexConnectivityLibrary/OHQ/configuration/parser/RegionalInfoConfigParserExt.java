package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Regional settings parser:
 * &lt;regionalConfig&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;region code="JP"&gt;ja-JP&lt;/region&gt;...&lt;/regionalConfig&gt;
 */
public class RegionalInfoConfigParserExt extends BaseParser {

    /** entry tag */
    private static final String TAG_ENTRY = "region";

    /** key attribute */
    private static final String ATTR_KEY = "code";

    /** data model */
    private final RegionalConfigDataModel mDataModel = new RegionalConfigDataModel();

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public RegionalInfoConfigParserExt(InputStream inputStream) {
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
            mDataModel.getLanguages().put(readStringFromAttribute(ATTR_KEY), readStringFromText());
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
