/*
 * Holds the region-to-language settings; the map starts empty and is filled through the map
 * getLanguages returns.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.HashMap;

/**
 * Regional settings: &lt;region code="JP"&gt;ja-JP&lt;/region&gt;
 */
public class RegionalConfigDataModel extends BaseDataModel {

    /** region code to language */
    private final HashMap<String, String> mMap = new HashMap<>();

    /**
     * @return region code to language, filled by the parser
     */
    public HashMap<String, String> getLanguages() {
        return mMap;
    }
}
