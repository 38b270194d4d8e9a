/*
 * Holds a map from file name to update unix time. getUpdateTimes returns the live map, which the
 * parser fills in place with one entry per file name.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.HashMap;

/**
 * Data update info: &lt;file name="x.xml"&gt;2024-05-01T10:00:00+0900&lt;/file&gt;
 */
public class UpdateInfoDataModel extends BaseDataModel {

    /** file name to update unix time */
    private final HashMap<String, Long> mMap = new HashMap<>();

    /**
     * @return file name to update unix time, filled by the parser
     */
    public HashMap<String, Long> getUpdateTimes() {
        return mMap;
    }
}
