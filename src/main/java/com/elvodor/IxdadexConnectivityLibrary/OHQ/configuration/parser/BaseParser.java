/*
 * Turns an XML document into a data model by walking it event by event with an XmlPullParser and
 * handing each start and end tag name to the subclass hooks parseStartTag and parseEndTag. A
 * subclass runs parseToDataModelImpl to drive the walk. Inside its hooks it calls the read
 * helpers, which either advance the shared parser to the next text event or read attributes of the
 * current start tag, and turn what they find into strings, ints, hex ints, 0/1 flags or Unix time.
 * A running tag count goes up on each start tag and down on each end tag, and it must be back at
 * zero when the walk ends. Failures reach callers as XmlPullParserException. Two URI helpers put a
 * language or an area into placeholder path segments.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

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
 * Base xml configuration parser
 */
abstract class BaseParser {

    // ******************************************************************************************
    // Interface
    // ******************************************************************************************

    /**
     * parse to xml configuration data model
     *
     * @return xml config data model, if parser to end tag then call this method to get xml configuration data model
     *
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    abstract BaseDataModel parseToDataModel() throws XmlPullParserException, IOException;

    /**
     * parse start tag
     *
     * @param tagName tag name
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    abstract void parseStartTag(String tagName) throws XmlPullParserException, IOException;

    /**
     * parse end tag
     *
     * @param tagName tag name
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    abstract void parseEndTag(String tagName) throws XmlPullParserException, IOException;

    // ******************************************************************************************
    // Constructor
    // ******************************************************************************************

    /**
     * constructor
     *
     * @param inputStream inputstream
     */
    BaseParser(InputStream inputStream) {
        DebugLog.v(TAG, "BaseParser() start");
        try {
            // The parser is namespace-aware and does no DTD validation, so documents are only
            // checked for being well formed.
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xmlPullParserFactory.setValidating(false);

            mXpp = xmlPullParserFactory.newPullParser();
            // The stream is read as UTF-8 here; nothing is parsed until parseToDataModelImpl pulls
            // events.
            mXpp.setInput(inputStream, "utf-8");
        } catch (XmlPullParserException e) {
            DebugLog.e(TAG, "BaseParser() " + e.getMessage());
            e.printStackTrace();
            // On failure the constructor returns with mXpp still null instead of throwing;
            // parseToDataModelImpl detects that and throws, so the error surfaces at parse time.
            return;
        }
        DebugLog.v(TAG, "BaseParser() end");
    }

    // ******************************************************************************************
    // Protected Methods : utility
    // ******************************************************************************************

    /**
     * parseToDataModelImpl impl
     */
    void parseToDataModelImpl() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "parseToDataModelImpl() start");

        // mXpp can only be null here when the constructor's parser setup failed.
        if (mXpp == null) {
            DebugLog.v(TAG, "parseToDataModelImpl() xmlPullParser is null");
            throw new XmlPullParserException("xmlPullParser is null");
        }

        try {
            String tag = null;
            // parse
            int eventType = mXpp.getEventType();
            // A fresh parser reports START_DOCUMENT first; the loop stops on END_DOCUMENT, which
            // is never dispatched.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // The count is updated before dispatch, so while parseStartTag runs it already
                // includes the current tag.
                modTagCount(eventType);

                // getName is null for text and document events; only the tag cases below use it.
                tag = mXpp.getName();
                DebugLog.v(TAG, "parseToDataModelImpl() tag:" + tag);

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // NOP
                        break;
                    // A hook may call the read helpers, which move the parser forward; the next()
                    // at the bottom of the loop then continues from wherever the helper left it.
                    case XmlPullParser.START_TAG:
                        // parse start tag
                        parseStartTag(tag);
                        break;
                    case XmlPullParser.END_TAG:
                        // parse end tag
                        parseEndTag(tag);
                        break;
                    default:
                        // NOP
                        break;
                }

                // to next event type
                eventType = mXpp.next();
            }
        } catch (XmlPullParserException e) {
            // This also catches exceptions thrown by the hooks and read helpers, which are logged
            // and rethrown unchanged.
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw e;
        } catch (NullPointerException e) {
            // A NullPointerException raised inside a hook is turned into XmlPullParserException,
            // so callers handle a single failure type.
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw new XmlPullParserException("NullPointerException:" + e.getMessage());
        } catch (IOException e) {
            // I/O errors are wrapped too, so in practice the walk only throws
            // XmlPullParserException even though IOException is declared.
            DebugLog.e(TAG, "parseToDataModelImpl() " + e.getMessage());
            e.printStackTrace();
            throw new XmlPullParserException("IOException:" + e.getMessage());
        }

        // check tag num
        if (0 != mTagCount) {
            // A nonzero count means start and end tags did not balance as seen by the loop. For
            // example, <a><b>x</b></a> counts 1, 2, 1, 0 and passes. A helper that swallows an end
            // tag without adjusting the count leaves it at 1 and fails here.
            DebugLog.e(TAG, "parseToDataModelImpl() start and end tag is not same");
            throw new XmlPullParserException("start and end tag is not same");
        }
        DebugLog.v(TAG, "parseToDataModelImpl() end");
    }

    /**
     * read string from text tag
     *
     * @return string
     * @throws XmlPullParserException  if read fail throw XmlPullParserException
     * @throws IOException IOException
     */
    String readStringFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readStringFromText() start");

        String text;
        // The helper advances exactly one event, so it must be called from parseStartTag with the
        // element's text coming directly next. An empty element such as <name/> yields END_TAG and
        // throws. Whitespace-only text trims to "".
        if (XmlPullParser.TEXT == mXpp.next()) {
            text = mXpp.getText().trim();
        } else {
            DebugLog.v(TAG, "readStringFromText() XmlPullParserException");
            throw new XmlPullParserException("readStringFromText");
        }

        DebugLog.v(TAG, "readStringFromText() end");
        return text;
    }

    /**
     * read string from text tag
     * can read empty
     *
     * @return string
     * @throws XmlPullParserException XmlPullParserException
     * @throws IOException IOException
     */
    String readStringFromTextWithEmpty() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readStringFromText() start");
        String text;
        // Same as readStringFromText, except that an empty element returns "" instead of failing.
        if (XmlPullParser.TEXT == mXpp.next()) {
            text = mXpp.getText().trim();
        } else {
            DebugLog.v(TAG, "readStringFromText() end return empty");
            // For an empty element, the event consumed by next() above is its END_TAG. The main
            // loop's next() then steps past it, so modTagCount never counts it and parseEndTag is
            // not called for it. The decrement below keeps the final balance check at zero.
            text = "";

            // decrement mTagCount (because startTag - endTag)
            mTagCount--;
            return text;
        }
        DebugLog.v(TAG, "readStringFromText() end");
        return text;
    }

    /**
     * read int from text tag
     *
     * @return int
     * @throws XmlPullParserException XmlPullParserException
     * @throws IOException IOException
     */
    Integer readIntFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readIntFromText() start");

        int intVal;
        // When TEXT is found, the main loop's next() later lands on the element's END_TAG, which
        // is counted normally.
        if (XmlPullParser.TEXT == mXpp.next()) {
            try {
                // Integer.valueOf takes an optional sign and decimal digits: "42" gives 42, while
                // "0x2A", "4.2" or a value beyond the int range throw NumberFormatException. That
                // exception is logged and falls through to the XmlPullParserException below.
                intVal = Integer.valueOf(mXpp.getText().trim());

                DebugLog.v(TAG, "readIntFromText() end");
                return intVal;
            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "readIntFromText() " + "NumberFormatException:" + e.getMessage());
                e.printStackTrace();
            }
        }

        DebugLog.v(TAG, "readIntFromText() XmlPullParserException");
        throw new XmlPullParserException("readIntFromText()");
    }

    /**
     * read int from text tag
     * hex
     *
     * @return int
     * @throws XmlPullParserException XmlPullParserException
     * @throws IOException IOException
     */
    Integer readHexFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readHexFromText() start");

        int intVal;
        if (XmlPullParser.TEXT == mXpp.next()) {
            try {
                String withoutSpaceString = mXpp.getText().trim();
                // Only a lowercase "0x" prefix is accepted. "0x1F" decodes to 31, while "0X1F",
                // "1F" and "-0x1F" are rejected here. Integer.decode also rejects values above
                // 0x7FFFFFFF, and both cases end in the XmlPullParserException below.
                if (!withoutSpaceString.startsWith("0x")) {
                    throw new NumberFormatException();
                }
                intVal = Integer.decode(withoutSpaceString);

                DebugLog.v(TAG, "readHexFromText() end");
                return intVal;

            } catch (NumberFormatException e) {
                DebugLog.e(TAG, "readHexFromText() " + "NumberFormatException:" + e.getMessage());
                e.printStackTrace();
            }
        }

        DebugLog.v(TAG, "readHexFromText() XmlPullParserException");
        throw new XmlPullParserException("readHexFromText()");
    }

    /**
     * read string from text tag
     * bool
     *
     * @return 0:false 1:true
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    Integer readBoolFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readBoolFromText() start");

        if (XmlPullParser.TEXT == mXpp.next()) {
            String textVal = mXpp.getText().trim();
            // The match ignores case: Yes or True gives 1 and No or False gives 0. Any other text,
            // or no text event, throws.
            if (textVal.equalsIgnoreCase(YES)) {
                DebugLog.v(TAG, "readBoolFromText() end text is yes");
                return 1;
            } else if (textVal.equalsIgnoreCase(TRUE)) {
                DebugLog.v(TAG, "readBoolFromText() end text is true");
                return 1;
            } else if (textVal.equalsIgnoreCase(NO)) {
                DebugLog.v(TAG, "readBoolFromText() end text is no");
                return 0;
            } else if (textVal.equalsIgnoreCase(FALSE)) {
                DebugLog.v(TAG, "readBoolFromText() end text is false");
                return 0;
            }
        }

        DebugLog.v(TAG, "readBoolFromText() XmlPullParserException");
        throw new XmlPullParserException("readBoolFromText()");
    }

    /**
     * read string from text tag
     * switch
     *
     * @return 0:false 1:true
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    Integer readOnOffFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readOnOffFromText() start");

        if (XmlPullParser.TEXT == mXpp.next()) {
            String onOffString = mXpp.getText().trim();
            // Unlike readBoolFromText, this match is case-sensitive: only "ON" gives 1 and only
            // "OFF" gives 0, so "on" throws.
            if (onOffString.equals(ON)) {
                DebugLog.v(TAG, "readOnOffFromText() end text is ON");
                return 1;
            } else if (onOffString.equals(OFF)) {
                DebugLog.v(TAG, "readOnOffFromText() end text is OFF");
                return 0;
            }
        }

        DebugLog.v(TAG, "readOnOffFromText() XmlPullParserException");
        throw new XmlPullParserException("readOnOffFromText()");
    }

    /**
     * read ISO 8601 date from text tag
     *
     * @return unix time
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    Long readUnixTimeFromText() throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readUnixTimeFromText() start");

        String text;
        if (XmlPullParser.TEXT == mXpp.next()) {
            text = mXpp.getText();
        } else {
            DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
            throw new XmlPullParserException("readUnixTimeFromText() null");
        }

        try {
            // A "Z" suffix is rewritten as the numeric offset "+00:00" before parsing against the
            // pattern with a Z zone field; every "Z" in the text is replaced, not only the last
            // one.
            text = text.trim().replace("Z", "+00:00");

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PATTERN_ISO8601, Locale.US);
            // With lenient parsing off, out-of-range fields such as month 13 or hour 25 cause a
            // ParseException instead of rolling over into the next unit.
            simpleDateFormat.setLenient(false);
            Date date = simpleDateFormat.parse(text);

            // The returned Long is whatever TimeUtil.getUnixTimeWithDate derives from the parsed
            // Date.
            long unixTime = TimeUtil.getUnixTimeWithDate(date);

            DebugLog.v(TAG, "readUnixTimeFromText() end");
            return unixTime;
        } catch (ParseException e) {
            DebugLog.v(TAG, "readUnixTimeFromText() XmlPullParserException");
            // A parse failure is rethrown as XmlPullParserException without the ParseException's
            // message.
            throw new XmlPullParserException("readUnixTimeFromText()");
        }
    }


    /**
     * read string from attribute tag
     *
     * @param attrName key string
     * @return attribute value
     * @throws XmlPullParserException  XmlPullParserException
     */
    String readStringFromAttribute(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readStringFromAttribute() start");

        // This reads attributes of the current event and does not move the parser, so it belongs
        // in parseStartTag. On any other event getAttributeCount is -1, the loop does not run, and
        // the method throws.
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            String attributeKey = mXpp.getAttributeName(i).trim();
            // Names are trimmed and compared ignoring case, and the first match wins; the value is
            // returned untrimmed.
            if (attributeKey.equalsIgnoreCase(attrName)) {
                DebugLog.v(TAG, "readStringFromAttribute() end");
                return mXpp.getAttributeValue(i);
            }
        }
        DebugLog.v(TAG, "readStringFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readStringFromAttribute() attrName:" + attrName);
    }

    /**
     * read string from attribute tag
     * can read empty
     *
     * @param attrName key string
     * @return string, or null if the attribute is missing
     * @throws XmlPullParserException XmlPullParserException
     */
    String readStringFromAttributeWithEmpty(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readStringFromAttributeWithEmpty() start");

        // A missing attribute gives null, while an attribute that is present but empty gives "",
        // so callers can tell the two apart.
        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            String attributeKey = mXpp.getAttributeName(i).trim();
            if (attributeKey.equalsIgnoreCase(attrName)) {
                DebugLog.v(TAG, "readStringFromAttribute() end");
                return mXpp.getAttributeValue(i);
            }
        }
        DebugLog.v(TAG, "readStringFromAttributeWithEmpty() end return empty");
        return null;
    }

    /**
     * read int value from attribute tag
     *
     * @param attrName key string
     * @return int value
     * @throws XmlPullParserException  XmlPullParserException
     */
    Integer readIntFromAttribute(String attrName) throws XmlPullParserException {
        DebugLog.v(TAG, "readIntFromAttribute() start");

        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            String attributeKey = mXpp.getAttributeName(i).trim();
            if (attributeKey.equalsIgnoreCase(attrName)) {
                try {
                    // The value is not trimmed, so " 5" fails. After a parse failure the loop
                    // keeps looking for a later attribute whose name matches ignoring case, and
                    // throws only when none parses.
                    int value = Integer.valueOf(mXpp.getAttributeValue(i));
                    DebugLog.v(TAG, "readIntFromAttribute() end");
                    return value;
                } catch (NumberFormatException e) {
                    DebugLog.e(TAG, "readIntFromAttribute() " + "NumberFormatException:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        DebugLog.v(TAG, "readIntFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readIntFromAttribute() attrName: " + attrName);
    }

    /**
     * read hex value from attribute tag
     *
     * @param attrName key string
     * @return int value
     * @throws XmlPullParserException  XmlPullParserException
     * @throws IOException IOException
     */
    Integer readHexFromAttribute(String attrName) throws XmlPullParserException, IOException {
        DebugLog.v(TAG, "readHexFromAttribute() start");

        for (int i = 0; i < mXpp.getAttributeCount(); i++) {
            String attributeKey = mXpp.getAttributeName(i).trim();
            if (attributeKey.equalsIgnoreCase(attrName)) {
                try {
                    String withoutSpaceString = mXpp.getAttributeValue(i);
                    // The value is not trimmed and needs a lowercase "0x" prefix: "0x10" gives 16,
                    // and " 0x10" is rejected.
                    if (!withoutSpaceString.startsWith("0x")) {
                        throw new NumberFormatException();
                    }

                    int value = Integer.decode(withoutSpaceString);
                    DebugLog.v(TAG, "readHexFromAttribute() end");
                    return value;
                } catch (NumberFormatException e) {
                    DebugLog.e(TAG, "readHexFromAttribute() " + "NumberFormatException:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        DebugLog.v(TAG, "readHexFromAttribute() XmlPullParserException");
        throw new XmlPullParserException("readHexFromAttribute()");
    }

    /**
     * Replace URI with Language
     *
     * @param uri URI
     * @param language Language
     * @return uri including Language
     */
    String replaceLanguage(String uri, String language) {
        DebugLog.v(TAG, "replaceLanguage() start");
        // Without a hyphen the URI is returned unchanged.
        if (!language.contains("-")) {
            DebugLog.e(TAG, "replaceLanguage() end " + language + " doesnt contain -");
            return uri;
        }

        String[] array = language.split("-");
        // Only the first two hyphen-separated parts are kept and lowercased with a fixed locale,
        // so "en-US" becomes "en_us" and "zh-Hant-TW" becomes "zh_hant".
        language = array[0].toLowerCase(Locale.US) + "_"
                + array[1].toLowerCase(Locale.US);

        String result = uri.replace("/*****/", "/" + language + "/").replace("_*****_",
                "_" + language + "_");
        DebugLog.v(TAG, "replaceLanguage() end result:" + result);
        return result;
    }

    /**
     * Replace area parameter URI
     *
     * Area parameter is set in param value.
     * @param uri URI String
     * @param param param string
     * @return uri including param
     */
    String replaceArea(String uri, String param) {
        DebugLog.v(TAG, "replaceArea() start");

        // A null or empty area leaves the URI unchanged instead of producing an empty path
        // segment.
        if (param == null || param.isEmpty()) {
            DebugLog.e(TAG, "replaceArea() parameter error replacement is null or empty");
            return uri;
        }

        // For example, param "JP" turns every "/#####/" into "/jp/".
        String result = uri.replace("/#####/", "/" + param.toLowerCase(Locale.US) + "/");
        DebugLog.v(TAG, "replaceArea() end result:" + result);
        return result;
    }

    /**
     * Modify Tag count with parser status
     * @param eventType parser status
     */
    void modTagCount(int eventType) {
        DebugLog.v(TAG, "modTagCount() start eventType:" + eventType);

        // Only start and end tags move the count. Text, document and other events leave it
        // unchanged.
        switch (eventType) {
            case XmlPullParser.START_TAG:
                mTagCount++;
                break;
            case XmlPullParser.END_TAG:
                mTagCount--;
                break;
            default:
                // NOP
                break;

        }

        DebugLog.v(TAG, "modTagCount() end mTagCount:" + mTagCount);
    }

    // ******************************************************************************************
    // protected Constant
    // ******************************************************************************************

    /** file ver */
    protected static final String TAG_FILE_VERSION = "fileVer";

    /** yes */
    protected static final String YES = "Yes";

    // ******************************************************************************************
    // private Constant
    // ******************************************************************************************

    /** true */
    private static final String TRUE = "True";

    /** no */
    private static final String NO = "No";

    /** false */
    private static final String FALSE = "False";

    /** on */
    private static final String ON = "ON";

    /** off */
    private static final String OFF = "OFF";

    /** pattern iso8601 */
    private static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** tag */
    private static final String TAG = DebugLog.getLogTag(BaseParser.class);

    // ******************************************************************************************
    // Variables
    // ******************************************************************************************

    /**
     * xml pull parser
     */
    protected XmlPullParser mXpp = null;

    /**
     * tag number
     */
    private int mTagCount;
}
