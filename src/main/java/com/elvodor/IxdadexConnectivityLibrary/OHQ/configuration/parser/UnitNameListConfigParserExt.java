/*
 * Reads a unit name list into a UnitNameListDataModel. Each unit tag's id attribute, read as hex,
 * is the key, and the tag's text, such as mg/dL, is the name.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Unit name list parser:
 * &lt;unitNameList&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;unit id="0x0001"&gt;mg/dL&lt;/unit&gt;...&lt;/unitNameList&gt;
 */
public class UnitNameListConfigParserExt extends EntryListConfigParser<UnitNameListDataModel> {

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public UnitNameListConfigParserExt(InputStream inputStream) {
        super(inputStream, "unit", new UnitNameListDataModel());
    }

    @Override
    void readEntry() throws XmlPullParserException, IOException {
        // A repeated id keeps only the name read last.
        mDataModel.getUnitNames().put(readHexFromAttribute("id"), readStringFromText());
    }
}
