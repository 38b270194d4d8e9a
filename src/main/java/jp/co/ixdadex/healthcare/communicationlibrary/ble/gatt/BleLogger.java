package jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;

/**
 * Prefixes every entry with the "[BLE]" tag so all messages from the GATT layer share one category
 * in DebugLog.
 */
public class BleLogger {
    public static void logError(String str, eLogKind eloglind, Throwable th, Object... objArr) {
        DebugLog.e("[BLE]", str, eloglind, th, objArr);
    }

    public static void logInfo(String str, eLogKind eloglind, Object... objArr) {
        DebugLog.i("[BLE]", str, eloglind, objArr);
    }

    public static void logWarn(String str, eLogKind eloglind, Throwable th, Object... objArr) {
        DebugLog.w("[BLE]", str, eloglind, th, objArr);
    }

    /**
     * This overload takes no Throwable, for warnings with no exception to attach.
     */
    public static void logWarn(String str, eLogKind eloglind, Object... objArr) {
        DebugLog.w("[BLE]", str, eloglind, objArr);
    }
}
