/*
 * Holds a map from unit id to unit name. getUnitNames returns the live map, which the parser fills
 * in place and callers read after parsing.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model;

import java.util.HashMap;

/**
 * Unit name list: &lt;unit id="0x0001"&gt;mg/dL&lt;/unit&gt;
 */
public class UnitNameListDataModel extends BaseDataModel {

    /** unit id to name */
    private final HashMap<Integer, String> mMap = new HashMap<>();

    /**
     * @return unit id to name, filled by the parser
     */
    public HashMap<Integer, String> getUnitNames() {
        return mMap;
    }
}
