/*
 * Wraps the entries of one definition file, kept in the list the constructor receives, together
 * with a type and a model flag that the caller sets afterwards.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.ArrayList;

/**
 * Model / packet definition file: its entries, plus the type and kind the caller gives.
 */
public class DefinitionDataModel {

    /** entries in file order */
    private final ArrayList<DefinitionData> mDefinitionDataList;

    /** definition type */
    private String mType;

    /** true for a definition common to a model */
    private boolean mIsModel;

    public DefinitionDataModel(ArrayList<DefinitionData> definitionDataList) {
        // The list is kept as given, not copied, so later changes by the caller show through
        // getDefinitionDataList.
        mDefinitionDataList = definitionDataList;
    }

    public ArrayList<DefinitionData> getDefinitionDataList() {
        return mDefinitionDataList;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean isModel() {
        return mIsModel;
    }

    public void setIsModel(boolean isModel) {
        mIsModel = isModel;
    }
}
