/*
 * Forwards to DebugLog.e with the fixed layer "[ERROR]", passing the caller's tag, kind, throwable
 * and values through unchanged.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Logs a caught exception with its stack trace under the "[ERROR]" layer.
 */
public class ErrorLogger {
    public static void logException(String tag, DebugLog.eLogKind kind, Throwable th, Object... values) {
        DebugLog.e("[ERROR]", tag, kind, th, values);
    }
}
