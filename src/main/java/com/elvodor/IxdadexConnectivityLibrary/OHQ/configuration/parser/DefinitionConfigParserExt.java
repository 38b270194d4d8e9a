/*
 * Passes DefinitionConfigParser's constructor and parseToDataModel straight through and adds no
 * behavior of its own.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Public face of DefinitionConfigParser for callers outside this package.
 */
public class DefinitionConfigParserExt extends DefinitionConfigParser {

    /**
     * constructor
     *
     * @param fileName definition file name
     * @throws XmlPullParserException null or empty name
     */
    public DefinitionConfigParserExt(String fileName) throws XmlPullParserException {
        super(fileName);
    }

    /**
     * The result and any XmlPullParserException come unchanged from DefinitionConfigParser, so the
     * superclass method throws at most that exception.
     */
    @Override
    public DefinitionDataModel parseToDataModel() throws XmlPullParserException {
        return super.parseToDataModel();
    }
}
