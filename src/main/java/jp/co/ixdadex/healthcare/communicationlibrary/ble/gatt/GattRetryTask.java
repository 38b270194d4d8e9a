/*
 * Runnable that re-runs a stored IAction. run logs a warning under the device's logTag, then calls
 * the action's callback with null as first argument and the saved args. All three fields are set
 * once, by the constructor.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Interface.IAction;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind;

public class GattRetryTask implements Runnable {
    public final BLEDevice device;
    public final IAction action;
    public final Object[] args;

    @Override
    public void run() {
        DebugLog.w("[BLE]", device.logTag, "mReCallGattAction.run", eLogKind.M, "retry gatt communication.");
        // The null first argument and the saved args are passed unchanged on each run, so running
        // the task again repeats the same call.
        action.callback(null, args);
    }

    public GattRetryTask(BLEDevice device, IAction action, Object[] args) {
        this.device = device;
        this.action = action;
        this.args = args;
    }
}
