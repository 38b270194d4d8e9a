/*
 * Base of the list-file parsers. parseToDataModelImpl drives the walk, and start tags arrive at
 * parseStartTag, which stores fileVer in the model and hands each entry tag to the subclass's
 * readEntry. The subclass creates the model and passes it in, and parseToDataModel returns that
 * same instance.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser of a list file: &lt;fileVer&gt; then one entry tag per item, each read into the model by
 * readEntry.
 */
abstract class EntryListConfigParser<M extends BaseDataModel> extends BaseParser {

    /** data model */
    final M mDataModel;

    /** entry tag */
    private final String mEntryTag;

    EntryListConfigParser(InputStream inputStream, String entryTag, M dataModel) {
        super(inputStream);
        mEntryTag = entryTag;
        mDataModel = dataModel;
    }

    /**
     * Reads one entry. The attribute is read first: readStringFromText moves the parser past the
     * start tag.
     */
    abstract void readEntry() throws XmlPullParserException, IOException;

    @Override
    public BaseDataModel parseToDataModel() throws XmlPullParserException, IOException {
        parseToDataModelImpl();
        return mDataModel;
    }

    @Override
    void parseStartTag(String tagName) throws XmlPullParserException, IOException {
        if (TAG_FILE_VERSION.equals(tagName)) {
            mDataModel.setFileVersion(readStringFromText());
        } else if (mEntryTag.equals(tagName)) {
            readEntry();
        }
    }

    @Override
    void parseEndTag(String tagName) {
        // NOP
    }
}
