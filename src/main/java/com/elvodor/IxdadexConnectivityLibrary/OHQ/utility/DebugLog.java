/*
 * Thin static wrappers over android.util.Log. One builds a tag from a class's simple name, and the
 * others pass a tag and message through unchanged at verbose or error level.
 */
package com.elvodor.IxdadexConnectivityLibrary.OHQ.utility;

import android.util.Log;

/**
 * Debug log of the configuration library, written through android.util.Log.
 */
public class DebugLog {

    /**
     * log tag of a class
     *
     * @param cls class
     * @return simple name of the class
     */
    public static String getLogTag(Class<?> cls) {
        // A nested class gives only its own short name, without the enclosing class's name.
        return cls.getSimpleName();
    }

    /**
     * verbose log
     *
     * @param tag tag
     * @param msg message
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * error log
     *
     * @param tag tag
     * @param msg message
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
