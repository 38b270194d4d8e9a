/*
 * Base of the XML configuration models, holding the file version text the parsers read from
 * fileVer; it is null until a parser sets it.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

/**
 * Base of the xml configuration data models: every file carries its version in "fileVer".
 */
public abstract class BaseDataModel {

    /** file version */
    private String mFileVersion;

    public String getFileVersion() {
        return mFileVersion;
    }

    public void setFileVersion(String fileVersion) {
        mFileVersion = fileVersion;
    }
}
