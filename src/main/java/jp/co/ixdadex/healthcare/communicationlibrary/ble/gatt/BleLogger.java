/*
 * Static helpers that forward error, info and warning messages to DebugLog with the fixed "[BLE]"
 * prefix. Callers pass only a tag, a log kind, an optional throwable and the values to log.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;

public class BleLogger {
    public static void logError(String tag, eLogKind logKind, Throwable throwable, Object... values) {
        DebugLog.e("[BLE]", tag, logKind, throwable, values);
    }

    public static void logInfo(String tag, eLogKind logKind, Object... values) {
        DebugLog.i("[BLE]", tag, logKind, values);
    }

    public static void logWarn(String tag, eLogKind logKind, Throwable throwable, Object... values) {
        DebugLog.w("[BLE]", tag, logKind, throwable, values);
    }

    public static void logWarn(String tag, eLogKind logKind, Object... values) {
        DebugLog.w("[BLE]", tag, logKind, values);
    }
}
