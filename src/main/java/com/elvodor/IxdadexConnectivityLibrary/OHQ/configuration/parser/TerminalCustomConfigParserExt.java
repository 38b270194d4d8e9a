/*
 * Reads a terminal custom settings file into a TerminalCustomConfigDataModel. The result is a
 * key-to-value map built from each item tag's key attribute and its text.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Terminal custom settings parser:
 * &lt;terminalCustomConfig&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;item key="name"&gt;value&lt;/item&gt;...&lt;/terminalCustomConfig&gt;
 */
public class TerminalCustomConfigParserExt extends EntryListConfigParser<TerminalCustomConfigDataModel> {

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public TerminalCustomConfigParserExt(InputStream inputStream) {
        super(inputStream, "item", new TerminalCustomConfigDataModel());
    }

    @Override
    void readEntry() throws XmlPullParserException, IOException {
        // Items that share a key collapse into one entry holding the last value in the file.
        mDataModel.getItems().put(readStringFromAttribute("key"), readStringFromText());
    }
}
