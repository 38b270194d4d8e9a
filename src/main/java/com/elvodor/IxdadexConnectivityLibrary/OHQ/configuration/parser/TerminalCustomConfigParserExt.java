package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Terminal custom settings parser:
 * &lt;terminalCustomConfig&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;item key="name"&gt;value&lt;/item&gt;...&lt;/terminalCustomConfig&gt;
 */
public class TerminalCustomConfigParserExt extends BaseParser {

    /** entry tag */
    private static final String TAG_ENTRY = "item";

    /** key attribute */
    private static final String ATTR_KEY = "key";

    /** data model */
    private final TerminalCustomConfigDataModel mDataModel = new TerminalCustomConfigDataModel();

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public TerminalCustomConfigParserExt(InputStream inputStream) {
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
            mDataModel.getItems().put(readStringFromAttribute(ATTR_KEY), readStringFromText());
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
