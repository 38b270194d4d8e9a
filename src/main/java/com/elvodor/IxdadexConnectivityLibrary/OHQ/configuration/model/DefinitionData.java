/*
 * A plain holder for one key=value entry of a definition file and the section it falls under; all
 * three fields start null and the setters set them one by one without checks.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

/**
 * One "key=value" line of a definition file, with the "[section]" it stands under.
 */
public class DefinitionData {

    private String mSectionName;
    private String mDefinitionKey;
    private String mDefinitionValue;

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        mSectionName = sectionName;
    }

    public String getDefinitionKey() {
        return mDefinitionKey;
    }

    public void setDefinitionKey(String definitionKey) {
        mDefinitionKey = definitionKey;
    }

    public String getDefinitionValue() {
        return mDefinitionValue;
    }

    public void setDefinitionValue(String definitionValue) {
        mDefinitionValue = definitionValue;
    }
}
