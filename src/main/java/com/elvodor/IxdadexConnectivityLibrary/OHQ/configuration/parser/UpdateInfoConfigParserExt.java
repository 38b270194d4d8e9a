/*
 * Reads a data update info file into an UpdateInfoDataModel, mapping each file tag's name
 * attribute to the time in its text, converted to unix time.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Data update info parser:
 * &lt;updateInfo&gt;&lt;fileVer&gt;1&lt;/fileVer&gt;&lt;file name="x.xml"&gt;2024-05-01T10:00:00+0900&lt;/file&gt;...&lt;/updateInfo&gt;
 */
public class UpdateInfoConfigParserExt extends EntryListConfigParser<UpdateInfoDataModel> {

    /**
     * constructor
     *
     * @param inputStream xml file
     */
    public UpdateInfoConfigParserExt(InputStream inputStream) {
        super(inputStream, "file", new UpdateInfoDataModel());
    }

    @Override
    void readEntry() throws XmlPullParserException, IOException {
        // A file name listed twice keeps the time from its last entry.
        mDataModel.getUpdateTimes().put(readStringFromAttribute("name"), readUnixTimeFromText());
    }
}
