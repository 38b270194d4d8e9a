/*
 * Logs the given string under the tag "Echo" and returns it unchanged.
 */
package com.quavavia.omroncapacitorplugin;

import android.util.Log;

public class IxdadexSdkHandler {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
