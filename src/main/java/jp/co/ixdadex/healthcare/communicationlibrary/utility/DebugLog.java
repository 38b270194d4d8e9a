/*
 * Each public method picks a Log priority and uses layer plus tag as the Log tag. All of them
 * build the message through text(), so the format is the same at every priority. The Throwable
 * overloads hand the exception to Log, which logs its stack trace.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.util.Log;

import java.util.Arrays;

/**
 * Writes the library's log lines to android.util.Log. The Log tag is the layer ("[BLE]", "[OGSC]")
 * followed by the caller's tag; the message starts with the kind and joins the values, byte arrays
 * written element by element.
 */
public class DebugLog {
    /** Where in a method a line is written: S start, M middle, E end. */
    public enum eLogKind { S, M, E }

    public static void i(String layer, String tag, eLogKind kind, Object... values) {
        // Method is null here, so no method name appears in the line.
        Log.i(layer + tag, text(kind, null, values));
    }

    public static void w(String layer, String tag, eLogKind kind, Object... values) {
        Log.w(layer + tag, text(kind, null, values));
    }

    /**
     * A call whose first value is a Throwable resolves to this overload instead of the plain one,
     * so the Throwable goes to Log as the exception and not into the text.
     */
    public static void w(String layer, String tag, eLogKind kind, Throwable th, Object... values) {
        Log.w(layer + tag, text(kind, null, values), th);
    }

    /** Names the method the line comes from. */
    public static void w(String layer, String tag, String method, eLogKind kind, Object... values) {
        Log.w(layer + tag, text(kind, method, values));
    }

    public static void e(String layer, String tag, eLogKind kind, Object... values) {
        Log.e(layer + tag, text(kind, null, values));
    }

    public static void e(String layer, String tag, eLogKind kind, Throwable th, Object... values) {
        Log.e(layer + tag, text(kind, null, values), th);
    }

    private static String text(eLogKind kind, String method, Object[] values) {
        // The kind prints by its enum name, so a start line begins "S ".
        StringBuilder sb = new StringBuilder().append(kind).append(' ');
        if (method != null) {
            sb.append(method).append(": ");
        }
        // A null values array, as when a caller passes a lone null literal, adds nothing after the
        // prefix.
        if (values != null) {
            for (Object value : values) {
                // Values are appended with no separator, so callers add their own spaces; a null
                // element prints as "null", and any array other than byte[] prints by its default
                // toString.
                sb.append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
            }
        }
        return sb.toString();
    }
}
