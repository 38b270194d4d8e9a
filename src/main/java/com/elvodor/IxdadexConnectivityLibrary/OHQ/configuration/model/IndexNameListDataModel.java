/*
 * Holds the index names of an index name list file; the map starts empty and is filled through the
 * map getIndexNames returns.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.HashMap;

/**
 * Index name list: &lt;index id="0x0601"&gt;name&lt;/index&gt;
 */
public class IndexNameListDataModel extends BaseDataModel {

    /** index id to name */
    private final HashMap<Integer, String> mMap = new HashMap<>();

    /**
     * @return index id to name, filled by the parser
     */
    public HashMap<Integer, String> getIndexNames() {
        return mMap;
    }
}
