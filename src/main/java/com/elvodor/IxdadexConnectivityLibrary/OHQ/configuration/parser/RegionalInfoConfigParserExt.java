/*
 * Reads a regional settings file into a RegionalConfigDataModel, mapping each region tag's code
 * attribute to its text, for example JP to ja-JP.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Regional settings parser:
 * &lt;regionalConfig&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;region code="JP"&gt;ja-JP&lt;/region&gt;...&lt;/regionalConfig&gt;
 */
public class RegionalInfoConfigParserExt extends EntryListConfigParser<RegionalConfigDataModel> {

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public RegionalInfoConfigParserExt(InputStream inputStream) {
        super(inputStream, "region", new RegionalConfigDataModel());
    }

    @Override
    void readEntry() throws XmlPullParserException, IOException {
        // A region code that appears twice keeps only the text of its last tag.
        mDataModel.getLanguages().put(readStringFromAttribute("code"), readStringFromText());
    }
}
