package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Index name list parser:
 * &lt;indexNameList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;index id="0x0601"&gt;name&lt;/index&gt;...&lt;/indexNameList&gt;
 */
public class IndexNameListConfigParserExt extends BaseParser {

    /** entry tag */
    private static final String TAG_ENTRY = "index";

    /** key attribute */
    private static final String ATTR_KEY = "id";

    /** data model */
    private final IndexNameListDataModel mDataModel = new IndexNameListDataModel();

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public IndexNameListConfigParserExt(InputStream inputStream) {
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
            mDataModel.getIndexNames().put(readHexFromAttribute(ATTR_KEY), readStringFromText());
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
