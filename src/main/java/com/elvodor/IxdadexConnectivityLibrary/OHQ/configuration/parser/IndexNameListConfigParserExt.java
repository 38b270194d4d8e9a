/*
 * Reads an index name list into an IndexNameListDataModel. Each index tag's id attribute, read as
 * hex, becomes the key, and the tag's text becomes the name.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Index name list parser:
 * &lt;indexNameList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;index id="0x0601"&gt;name&lt;/index&gt;...&lt;/indexNameList&gt;
 */
public class IndexNameListConfigParserExt extends EntryListConfigParser<IndexNameListDataModel> {

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public IndexNameListConfigParserExt(InputStream inputStream) {
        super(inputStream, "index", new IndexNameListDataModel());
    }

    @Override
    void readEntry() throws XmlPullParserException, IOException {
        // A repeated id replaces the earlier name in the map, so the last one in the file wins.
        mDataModel.getIndexNames().put(readHexFromAttribute("id"), readStringFromText());
    }
}
