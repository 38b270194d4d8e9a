/*
 * Holds terminal custom settings by name; the map starts empty and is filled through the map
 * getItems returns.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.HashMap;

/**
 * Terminal custom settings: &lt;item key="name"&gt;value&lt;/item&gt;
 */
public class TerminalCustomConfigDataModel extends BaseDataModel {

    /** setting name to value */
    private final HashMap<String, String> mMap = new HashMap<>();

    /**
     * @return setting name to value, filled by the parser
     */
    public HashMap<String, String> getItems() {
        return mMap;
    }
}
