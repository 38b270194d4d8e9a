/*
 * Reads an INI-style text file, decoded as "SJIS", line by line into a list of DefinitionData
 * entries, each tagged with the section header seen most recently. Lines starting with ";" are
 * skipped, "[name]" lines set the current section, "key=value" lines become entries, and all other
 * lines are ignored. Errors are reported as XmlPullParserException. The list and section name are
 * instance fields that are never reset, so calling parseToDataModel twice on one instance appends
 * the file again and starts from the last section.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition data parser
 */
class DefinitionConfigParser {

    // ******************************************************************************************
    // Constant
    // ******************************************************************************************

    /** tag */
    private static final String TAG = DebugLog.getLogTag(DefinitionConfigParser.class);

    /** comment char */
    private static final String CHAR_COMMENT = ";";

    /** section patter */
    private static final Pattern PATTERN_SECTION = Pattern.compile("^\\[(.+)\\]");

    /** definition patter */
    private static final Pattern PATTERN_DEFINITION = Pattern.compile("(.+)=(.+)");

    // ******************************************************************************************
    // Variables
    // ******************************************************************************************

    /**
     * file name
     */
    private String mFileName;

    /**
     * definition data list
     */
    private ArrayList<DefinitionData> mDefinitionDataList;

    /**
     * section name
     */
    private String mSectionName;

    // ******************************************************************************************
    // Constructor
    // ******************************************************************************************

    /**
     * constructor
     * @param fileName file name
     * @throws XmlPullParserException parser error
     */
    DefinitionConfigParser(String fileName) throws XmlPullParserException {
        DebugLog.v(TAG, "DefinitionConfigParser() start");
        // Only null or empty names are rejected here; whether the file exists is found out only
        // when parseToDataModel opens it.
        if (fileName == null || fileName.isEmpty()) {
            DebugLog.e(TAG, "DefinitionConfigParser() fileName is null or empty");
            throw new XmlPullParserException("fileName is null or empty");
        }
        mFileName = fileName;
        mDefinitionDataList = new ArrayList<>();
        mSectionName = null;
        DebugLog.v(TAG, "DefinitionConfigParser() end");
    }

    // ******************************************************************************************
    // Interface
    // ******************************************************************************************

    /**
     * convert into definition data model
     *
     * @return DefinitionDataModel
     * @throws XmlPullParserException parser error
     */
    DefinitionDataModel parseToDataModel() throws XmlPullParserException {

        DebugLog.v(TAG, "parseToDataModel() start");

        BufferedReader reader = null;
        try {
            // The file is opened fresh on each call and decoded with the "SJIS" charset name, not
            // the platform default.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFileName), "SJIS"));

            String raedLine;
            while ((raedLine = reader.readLine()) != null) {
                // Only a ";" in the first column marks a comment; an indented ";" line is
                // processed like any other line.
                if (raedLine.startsWith(CHAR_COMMENT)) {
                    continue;
                }

                Matcher sectionPatter = PATTERN_SECTION.matcher(raedLine);
                // The pattern is anchored to the start of the line and captures up to the last
                // "]", so "[General]" sets the section to "General". A leading space makes the
                // line fail this match.
                if (sectionPatter.find()) {
                    mSectionName = sectionPatter.group(1);
                    continue;
                }

                Matcher definitionPatter = PATTERN_DEFINITION.matcher(raedLine);
                // find() with the greedy first group splits at the last "=": "a=b=c" gives key
                // "a=b" and value "c". Neither part is trimmed, so "k = v" gives "k " and " v". A
                // line such as "k=" has no value and is skipped.
                if (definitionPatter.find()) {
                    String key = definitionPatter.group(1);
                    String value = definitionPatter.group(2);
                    DefinitionData definitionData = new DefinitionData();
                    // Entries that come before any section header get a null section name.
                    definitionData.setSectionName(mSectionName);
                    definitionData.setDefinitionKey(key);
                    definitionData.setDefinitionValue(value);
                    mDefinitionDataList.add(definitionData);
                }

                DebugLog.v(TAG, "parseToDataModel() raedLine():" + raedLine);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass of it.
            // Both are wrapped with the original message.
            throw new XmlPullParserException("FileNotFoundException:" + e.getMessage());
        } catch (IOException e) {
            throw new XmlPullParserException("IOException:" + e.getMessage());
        } finally {
            // The reader is closed on every path. A close failure is also reported as
            // XmlPullParserException, and because it is thrown from finally it replaces any
            // exception already leaving the try block.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new XmlPullParserException("IOException:" + e.getMessage());
                }
            }
        }

        // The model receives the list accumulated in this instance, including entries from any
        // earlier call.
        DefinitionDataModel definitionDataModel = new DefinitionDataModel(mDefinitionDataList);

        DebugLog.v(TAG, "parseToDataModel() end");

        return definitionDataModel;
    }

}
