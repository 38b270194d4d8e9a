/*
 * Holds the local-name prefixes a scanned device advertises, and the regular expression that
 * stands in for any of them so one pattern matches the same device under all four spellings.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

/**
 * Constants of the library.
 */
public class LibraryConstants {

    /** local name prefixes a device advertises, as "&lt;prefix&gt;&lt;4 hex group id&gt;&lt;4 hex included group id&gt;" */
    public static final String SCAN_NAME_LOWER = "ixd_";
    /**
     * None of the four prefixes begins another one, so the order of the alternatives in
     * SCAN_NAME_REPLACE never changes which one matches.
     */
    public static final String SCAN_NAME_UPPER = "IXD_";
    public static final String SCAN_NAME_FULL_LOWER = "ixdadex_";
    public static final String SCAN_NAME_FULL_UPPER = "IXDADEX_";

    /**
     * What Utility.convertRegexStringWithLocalName puts in place of the prefix: a regular
     * expression matching any of the four prefixes, so the result matches the same device under
     * each of its names. It holds no '$' or '\', which replaceFirst would treat specially.
     */
    public static final String SCAN_NAME_REPLACE = "(ixd_|IXD_|ixdadex_|IXDADEX_)";
}
