package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.BaseDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The BaseParser class is a class for parsing into the Data Model.
 * <p/>
 */
abstract class BaseParser {

    private static final String TAG = DebugLog.getLogTag(BaseParser.class);
    private static final String ON = "ON";
    private static final String OFF = "OFF";
    private static final String YES = "Yes";
    private static final String NO = "No";
    private static final String TRUE = "True";
    private static final String FALSE = "False";
    private static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
    protected static final String TAG_FILE_VERSION = "fileVer";
    protected XmlPullParser mXpp = null;
    /**
     * Counts start tags minus end tags as seen by the main loop. It must be zero after
     * END_DOCUMENT, or parsing fails.
     */
    private int mTagCount;

    /**
     * The BaseParser initialization clas
     *
     * @param Input - The input which needs to be pre parsed
     */
    BaseParser(InputStream Input) {
        DebugLog.v(TAG, "BaseParser() start");
        // Initialize XmlPullParser

        try {
            // Initialize XMLPullParserFactory
            XmlPullParserFactory xppf = XmlPullParserFactory
                    .newInstance();
            // The parser is namespace-aware and non-validating, and the input is always decoded as
            // UTF-8.
            xppf.setNamespaceAware(true);
            xppf.setValidating(false);
            mXpp = xppf.newPullParser();

            // Set encoding
            mXpp.setInput(Input, "utf-8");

        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "BaseParser() " + e.getMessage());
            e.printStackTrace();
            // The error is only logged and the object is still built. A parser that was never
            // created leaves mXpp null, which parseToDataModelImpl reports.
            return;
        }
        DebugLog.v(TAG, "BaseParser() end");
    }

    /**
     * Parses to an abstract xml to datamodel
     *
     * @return BaseDataModel - The base data model of parsed object
     * @throws XmlPullParserException -  Xml parsing error
     * @throws IOException            - IO read error
     */
    abstract BaseDataModel parseToDataModel() throws XmlPullParserException,
            IOException;


    /**
     * Parses to an abstract XML class
     *
     * @throws XmlPullParserException -  throwsXmlPullParser exception
     * @throws IOException            - IO read error
     */
    void parseToDataModelImpl() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseToDataModelImpl() start");

        if (mXpp == null) {
            DebugLog.v(TAG, "parseToDataModelImpl() xmlPullParser is null");
            throw new XmlPullParserException("xmlPullParser is null");
        }

        try {
            String tag;
            for (int event = mXpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = mXpp
                    .next()) {
                // Counting happens before dispatch, for each event the loop sees. Events that the
                // read helpers consume through next() never pass through here.
                modTagCount(event);
                tag = mXpp.getName();
                DebugLog.v(TAG, "parseToDataModelImpl() tag:" + tag);
                switch (event) {
                    // start tag
                    case XmlPullParser.START_TAG:
                        tag = mXpp.getName();
                        parseStartTag(tag);
                        break;
                    // end
                    case XmlPullParser.END_TAG:
                        tag = mXpp.getName();
                        parseEndTag(tag);
                        break;
                    // other tag
                    default:
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (NullPointerException e) {
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw new XmlPullParserException("NullPointerException:"
                    + e.getMessage());
        } catch (IOException e) {
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }

        // A nonzero count means start and end tags did not pair up as seen by this loop. This
        // includes the case where a helper consumed an END_TAG without compensating.
        if (0 != mTagCount) {
            DebugLog.e(TAG, "parseToDataModelImpl() start and end tag is not same");
            throw new XmlPullParserException("start and end tag is not same");
        }
        DebugLog.v(TAG, "parseToDataModelImpl() end");
    }

    /**
     * Parse for start Tag
     *
     * @param tag - The xml PullParserTag
     * @throws XmlPullParserException - The parser exception
     * @throws IOException            - IO read Error
     */
    abstract void parseStartTag(String tag) throws XmlPullParserException, IOException;


    /**
     * Parse for end Tag
     *
     * @param tag -The xml PullParserTag
     * @throws XmlPullParserException - The parser exception
     * @throws IOException            - IO read Error
     */
    abstract void parseEndTag(String tag) throws XmlPullParserException,
            IOException;

    /**
     * Reads a string Text.
     *
     * @return String - The text string read.
     * @throws XmlPullParserException  - Parser exception
     * @throws IOException             - IO read error
     */
    String readStringFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readStringFromText() start");
        // Exactly one event is consumed here, and it must be text. On success, the following
        // END_TAG is left for the main loop. An empty element throws.
        if (XmlPullParser.TEXT != mXpp.next()) {
            DebugLog.v(TAG, "readStringFromText() XmlPullParserException");
            throw new XmlPullParserException("readStringFromText");
        }
        // Surrounding whitespace is trimmed, so whitespace-only text gives an empty string.
        String option = mXpp.getText().trim();
        DebugLog.v(TAG, "readStringFromText() end");
        return option;
    }

    /**
     * string value from Test.
     *
     * @return String - the text String after reading XML.
     * @throws XmlPullParserException  -  Parser exception
     * @throws IOException             - IO Parser
     */
    String readStringFromTextWithEmpty() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readStringFromText() start");
        if (XmlPullParser.TEXT != mXpp.next()) {
            DebugLog.v(TAG, "readStringFromText() end return empty");
            // rollback
            mTagCount--;
            return "";
        }
        String option = mXpp.getText().trim();
        DebugLog.v(TAG, "readStringFromText() end");
        return option;
    }

    /**
     * Integer value from Test.
     *
     * @return Integer - the text String after reading XML.
     * @throws XmlPullParserException - Parser exception
     * @throws IOException -  IO parser error
     */
    Integer readIntFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readIntFromText() start");

        // After trimming, the text must be a decimal int with an optional sign. A bad number is
        // logged and ends in the same exception as missing text.
        if (XmlPullParser.TEXT == mXpp.next()) {
            try {
                int option = Integer.valueOf(mXpp.getText().trim());
                DebugLog.v(TAG, "readIntFromText() end");
                return option;
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "readIntFromText() NumberFormatException:"
                        + e.getMessage());
                e.printStackTrace();
            }
        }
        DebugLog.v(TAG, "readIntFromText() XmlPullParserException");
        throw new XmlPullParserException("readIntFromText()");
    }

    /**
     * Reads Hex from Text.
     *
     * @return Integer - The hex from the text.
     * @throws XmlPullParserException - Pression exception
     * @throws IOException            - IO read error
     */
    Integer readHexFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readHexFromText() start");
        if (XmlPullParser.TEXT == mXpp.next()) {
            try {
                int option;
                String tmp = mXpp.getText().trim();
                // Only a lowercase "0x" prefix is accepted, so "0x1F" gives 31. "1F", "0X1F" and
                // values above 0x7FFFFFFF are rejected.
                if (tmp.startsWith("0x")) {
                    option = Integer.decode(tmp);
                } else {
                    throw new NumberFormatException();
                }
                DebugLog.v(TAG, "readHexFromText() end");
                return option;
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "readHexFromText() NumberFormatException:"
                        + e.getMessage());
                e.printStackTrace();
            }
        }
        DebugLog.v(TAG, "readHexFromText() XmlPullParserException");
        throw new XmlPullParserException("readHexFromText()");
    }

    /**
     * Reads a Boolean from Text.
     *
     * @return Integer The boolean value 1 if "Yes" or "True", 0 if "No" or "False".
     * @throws XmlPullParserException -  Parser exception
     * @throws IOException            -  IO read error
     */
    Integer readBoolFromText() throws XmlPullParserException, IOException {

        DebugLog.v(TAG, "readBoolFromText() start");

        if (XmlPullParser.TEXT == mXpp.next()) {
            String tmp = mXpp.getText().trim();

            // Yes/No and True/False are matched ignoring case and give 1 or 0. Anything else
            // throws.
            if (tmp.equalsIgnoreCase(YES)) {
                DebugLog.v(TAG, "readBoolFromText() end text is yes");
                return 1;
            } else if (tmp.equalsIgnoreCase(TRUE)) {
                DebugLog.v(TAG, "readBoolFromText() end text is true");
                return 1;
            } else if (tmp.equalsIgnoreCase(NO)) {
                DebugLog.v(TAG, "readBoolFromText() end text is no");
                return 0;
            } else if (tmp.equalsIgnoreCase(FALSE)) {
                DebugLog.v(TAG, "readBoolFromText() end text is false");
                return 0;
            }

        }
        DebugLog.v(TAG, "readBoolFromText() XmlPullParserException");
        throw new XmlPullParserException("readBoolFromText()");
    }

    /**
     * Reads On or Off from a text
     *
     * @return Integer - On or Off integer status from the text.
     * @throws XmlPullParserException -  Parser exception
     * @throws IOException            -  IO read error
     */
    Integer readOnOffFromText() throws XmlPullParserException, IOException {

        DebugLog.v(TAG, "readOnOffFromText() start");

        if (XmlPullParser.TEXT == mXpp.next()) {
            String tmp = mXpp.getText().trim();

            // Unlike readBoolFromText, only the exact uppercase ON and OFF are accepted.
            if (tmp.equals(ON)) {
                DebugLog.v(TAG, "readOnOffFromText() end text is ON");
                return 1;
            } else if (tmp.equals(OFF)) {
                DebugLog.v(TAG, "readOnOffFromText() end text is OFF");
                return 0;
            }

        }
        DebugLog.v(TAG, "readOnOffFromText() XmlPullParserException");
        throw new XmlPullParserException("readOnOffFromText()");
    }

    /**
     * Gets the Unix Time statics from a Text
     *
     * @return Long the Long value from the Text
     * @throws XmlPullParserException -  Parser exception
     * @throws IOException            -  IO read error
     */
    Long readUnixTimeFromText() throws XmlPullParserException, IOException {
        Long result = null;

        DebugLog.v(TAG, "readUnixTimeFromText() start");

        if (XmlPullParser.TEXT == mXpp.next()) {
            try {
                // Every Z is replaced with +00:00 before parsing against the numeric-offset
                // pattern. Because lenient parsing is off, out-of-range fields are rejected rather
                // than rolled over.
                String tmp = mXpp.getText().trim().replace("Z", "+00:00");
                SimpleDateFormat sdf = new SimpleDateFormat(
                        PATTERN_ISO8601, Locale.US);
                sdf.setLenient(false);
                Date date = sdf.parse(tmp);
                result = TimeUtil.getUnixTimeWithDate(date);
                DebugLog.v(TAG, "readUnixTimeFromText() end");
                return result;
            } catch (ParseException e) {
                DebugLog.v(TAG, ("readUnixTimeFromText() XmlPullParserException"));
                throw new XmlPullParserException("readUnixTimeFromText()");
            }
        }
        DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
        throw new XmlPullParserException("readUnixTimeFromText() null");
    }

    /**
     * Gets teh String from The Attribute
     *
     * @param attrName - The name Of the Attribute.
     * @return - The Text From the Given Attribute.
     * @throws XmlPullParserException - Parser Exception.
     */
    String readStringFromAttribute(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readStringFromAttribute() start");
        // Attribute names are trimmed and matched ignoring case. The first match is returned
        // unchanged, and a missing attribute throws.
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            if (mXpp.getAttributeName(i).trim()
                    .equalsIgnoreCase(attrName)) {
                DebugLog.v(TAG, "readStringFromAttribute() end");
                return mXpp.getAttributeValue(i);
            }
        }
        DebugLog.v(TAG, "readStringFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readStringFromAttribute()"
                + " attrName:" + attrName);
    }

    /**
     * Reads the String From Attribute
     *
     * @param attrName the Name of the Attribute
     * @return The String Read From the Attribute
     * @throws XmlPullParserException - Parser Exception
     */
    String readStringFromAttributeWithEmpty(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readStringFromAttributeWithEmpty() start");
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            if (mXpp.getAttributeName(i).trim()
                    .equalsIgnoreCase(attrName)) {
                DebugLog.v(TAG, "readStringFromAttribute() end");
                return mXpp.getAttributeValue(i);
            }
        }
        DebugLog.v(TAG, "readStringFromAttributeWithEmpty() end return empty");
        // A missing attribute yields null here, not an empty string.
        return null;
    }

    /**
     * Reads The Int from the Attribute
     *
     * @param attrName The Name of the Attribute.
     * @return The Int value from the string.
     * @throws XmlPullParserException - Parser Exception
     */
    Integer readIntFromAttribute(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readIntFromAttribute() start");
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            if (mXpp.getAttributeName(i).trim()
                    .equalsIgnoreCase(attrName)) {
                try {
                    // The value is not trimmed, so surrounding spaces make parsing fail. A bad
                    // number ends in the same exception as a missing attribute.
                    int option = Integer.valueOf(mXpp.getAttributeValue(i));
                    DebugLog.v(TAG, "readIntFromAttribute() end");
                    return option;
                } catch (NumberFormatException e) {
                    DebugLog.e(TAG, "readIntFromAttribute() NumberFormatException:"
                            + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        DebugLog.v(TAG, "readIntFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readIntFromAttribute()" + " attrName: "
                + attrName);
    }

    /**
     * Reads a Hex value from The Attribute.
     *
     * @param attrName The parameter Attribute name.
     * @return Integer reads the Hex from the Xml parameter.
     * @throws XmlPullParserException - Parser Exception
     * @throws IOException             - Input Output read Error
     */
    Integer readHexFromAttribute(String attrName) throws XmlPullParserException,
            IOException {
        DebugLog.v(TAG, "readHexFromAttribute() start");
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            if (mXpp.getAttributeName(i).trim()
                    .equalsIgnoreCase(attrName)) {
                try {
                    int option;
                    // The value is used untrimmed and needs a lowercase "0x" prefix, as in
                    // readHexFromText.
                    String tmp = mXpp.getAttributeValue(i);
                    if (tmp.startsWith("0x")) {
                        option = Integer.decode(tmp);
                    } else {
                        throw new NumberFormatException();
                    }
                    DebugLog.v(TAG, "readHexFromAttribute() end");
                    return option;
                } catch (NumberFormatException e) {
                    DebugLog.e(TAG, "readHexFromAttribute() NumberFormatException:"
                            + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        DebugLog.v(TAG, "readHexFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readHexFromAttribute()");
    }

    /**
     * Replaces a local language with a given language
     *
     * @param src         The source language specified as String
     * @param replacement The replacement language specified as String
     * @return Returns the Replaced Language specified as String
     */
    String replaceLanguage(String src, String replacement) {

        DebugLog.v(TAG, "replaceLanguage() start");

        // Without a '-', src is returned unchanged and no placeholder is replaced.
        if (!replacement.contains("-")) {
            DebugLog.e(TAG, "replaceLanguage() end " + replacement
                    + " doesnt contain -");
            return src;
        } else {
            // Only the first two parts are kept, lowercased and joined by '_'. "en-US" becomes
            // "en_us", and "zh-Hant-TW" becomes "zh_hant".
            replacement = replacement.split("-")[0].toLowerCase(Locale.US)
                    + "_" + replacement.split("-")[1].toLowerCase(Locale.US);
        }

        // path
        final String REPLACE_TARGET_PATH = "/*****/";
        final String REPLACE_EXPECTED_PATH = "/" + replacement + "/";

        // file name
        final String REPLACE_TARGET_FILENAME = "_*****_";
        final String REPLACE_EXPECTED_FILENAME = "_" + replacement + "_";

        String result = src;
        result = result.replace(REPLACE_TARGET_PATH, REPLACE_EXPECTED_PATH);
        result = result.replace(REPLACE_TARGET_FILENAME,
                REPLACE_EXPECTED_FILENAME);

        DebugLog.v(TAG, "replaceLanguage() end result:" + result);

        return result;
    }

    /**
     * Replaces the area
     *
     * @param src         The source language specified as String
     * @param replacement The replacement language specified as String
     * @return The replaced area
     */
    String replaceArea(String src, String replacement) {

        DebugLog.v(TAG, "replaceArea() start");

        if (null == replacement || replacement.isEmpty()) {
            DebugLog.e(TAG, "replaceArea() parameter error"
                    + " replacement is null or empty");
            return src;
        } else {
            // The area is lowercased, so "JP" turns "/#####/" into "/jp/". A null or empty area
            // leaves src unchanged.
            replacement = replacement.toLowerCase(Locale.US);
        }

        // path
        final String REPLACE_TARGET_PATH = "/#####/";
        final String REPLACE_EXPECTED_PATH = "/" + replacement + "/";

        String result = src;
        result = result.replace(REPLACE_TARGET_PATH, REPLACE_EXPECTED_PATH);

        DebugLog.v(TAG, "replaceArea() end result:" + result);

        return result;
    }

    /**
     * modifies the tag
     *
     * @param eventType -  eventType The event type to be modified for the tag
     */
    void modTagCount(int eventType) {
        DebugLog.v(TAG, "modTagCount() start eventType:" + eventType);

        // Only START_TAG and END_TAG change the count. Text, document and other events leave it as
        // is.
        switch (eventType) {
            case XmlPullParser.START_TAG:
                mTagCount++;
                break;
            case XmlPullParser.END_TAG:
                mTagCount--;
                break;
            default:
                break;
        }

        DebugLog.v(TAG, "modTagCount() end mTagCount:" + mTagCount);
    }
}
