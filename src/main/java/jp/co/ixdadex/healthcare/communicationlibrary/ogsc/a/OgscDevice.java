/*
 * Ties a device's BLE results to its command flow. Characteristic results arrive through the
 * DataListener methods, which subclasses and onNotificationValue turn into DeviceEvents;
 * handleEvent then runs each one on the main looper. startCommand sets the command and listener
 * and endCommand clears them, so only one listener hears a command's end. resultBundle and
 * lastError last across commands until reset, and subclasses fill resultBundle through
 * sendRequest.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLEDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.gatt.GattRetryTask;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * <pre>
 * The OGSC layer of one connected device. It runs one command at a time to its end: the command
 * starts the device class's flow, each BLE result becomes a DeviceEvent, and every event is handled
 * on the main looper, in order. The device class handles the events of the running command
 * (handleSettingEvent or handleVitalDataEvent); this class ends the command:
 * GET_VITAL_DATA_OK hands a record to the listener, GET_DEVICE_SETTING_OK and
 * GET_VITAL_DATA_COMPLETED_OK end the command with success, CONNECT_CANCEL ends it with lastError
 * and closes the connection.
 *
 * resultBundle holds the command results as resultBundle[user][hex id]["data"], a decimal string
 * (see sendRequest). Before a command starts, the entries of its params are put into resultBundle,
 * so a caller gives GlpDevice the stored sequence number (the first record to read) as
 *   params = { "1": { "21808001": { "data": "6" } } }
 * where "21808001" is Integer.toHexString(0x21808001); a top-level key replaces the whole user entry.
 * </pre>
 */
public abstract class OgscDevice implements Observer, BLEDevice.DataListener {

	/**
	 * Receives a command's records and its end, on the main looper.
	 */
	public interface CommandListener {
		/** One record: key "1" (the user) holds the record's values. */
		void onVitalData(Bundle record);

		/** The end of the command, with a copy of resultBundle; result is lastError on CONNECT_CANCEL. */
		void onCommandCompleted(DeviceCommand command, Bundle resultBundle, ErrorInfo result);
	}

	/** How long a step waits before it is repeated at the device's request. */
	public static final long RETRY_DELAY_MS = 1000;

	public final BLEDevice bleDevice;
	/**
	 * Kept across commands: startCommand merges params in without clearing earlier entries, and
	 * only reset replaces the bundle.
	 */
	public Bundle resultBundle = new Bundle();
	/**
	 * Code 0 means no error. It is set before CONNECT_CANCEL is dispatched, and that value becomes
	 * the ended command's result.
	 */
	public ErrorInfo lastError = OGSCErrorCode.makeError(0);

	private DeviceCommand command = null;
	private CommandListener listener = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OgscDevice(OHQDevice dev)
	{
		bleDevice = dev;
		// Takes over the device's data listener, so this device's characteristic results now come
		// only to this object.
		dev.dataListener = this;
	}

	/**
	 * Starts a command; its results come to the listener. A start that fails returns the error and
	 * calls no listener method.
	 */
	public ErrorInfo startCommand(DeviceCommand command, Bundle params, CommandListener listener)
	{
		// Both fields are set before the start method runs, so an event the flow dispatches at
		// once finds them. Because events are posted, one dispatched from the main thread is
		// handled only after startCommand returns.
		this.command = command;
		this.listener = listener;
		lastError = OGSCErrorCode.makeError(0);
		if (params != null) {
			// putAll copies top-level keys only. Example: resultBundle {"1": {a}} plus params
			// {"1": {b}} gives {"1": {b}}, not both.
			resultBundle.putAll(params);
		}
		// Any command other than GET_DEVICE_SETTING, null included, starts the vital-data flow.
		ErrorInfo ret = (command == DeviceCommand.GET_DEVICE_SETTING) ? startDeviceSetting() : startVitalDataGet();
		if (!ret.isSuccess()) {
			// After a failed start no command is running, so later events go to handleOtherEvent,
			// and resultBundle keeps the merged params.
			this.command = null;
			this.listener = null;
		}
		return ret;
	}

	/** The running command, or null. */
	public DeviceCommand currentCommand()
	{
		return command;
	}

	/** Queues the event; it is handled on the main looper after the events queued before it. */
	public void dispatchEvent(final DeviceEvent event, final Bundle params)
	{
		handler.post(() -> handleEvent(event, params));
	}

	private void handleEvent(DeviceEvent event, Bundle params)
	{
		switch (event) {
		case GET_VITAL_DATA_OK:
			if (listener != null) {
				// A record that arrives with no listener, for example after the command has ended,
				// is dropped.
				listener.onVitalData(params);
			}
			break;
		case GET_DEVICE_SETTING_OK:
		case GET_VITAL_DATA_COMPLETED_OK:
			endCommand(OGSCErrorCode.makeError(0));
			break;
		case CONNECT_CANCEL:
			// The listener hears the end before the disconnect posts DISCONNECTING.
			endCommand(lastError);
			bleDevice.disconnect();
			break;
		default:
			ErrorInfo ret;
			// The running command decides which handler gets the event. A failure from it is only
			// logged, and the command keeps running until an ending event comes.
			if (command == DeviceCommand.GET_DEVICE_SETTING) {
				ret = handleSettingEvent(event, params);
			} else if (command == DeviceCommand.GET_VITAL_DATA) {
				ret = handleVitalDataEvent(event, params);
			} else {
				ret = handleOtherEvent(event, params);
			}
			if (!ret.isSuccess()) {
				DebugLog.w("[OGSC]", "OgscDevice", DebugLog.eLogKind.M, event, " ", ret.getMessage());
			}
			break;
		}
	}

	private void endCommand(ErrorInfo result)
	{
		DeviceCommand ended = command;
		CommandListener endedListener = listener;
		// The fields are cleared before the callback, so a listener that starts the next command
		// from onCommandCompleted keeps its new values.
		command = null;
		listener = null;
		if (endedListener != null) {
			// deepCopy gives the listener its own bundles, so a later sendRequest or reset does
			// not change what it received.
			endedListener.onCommandCompleted(ended, resultBundle.deepCopy(), result);
		}
	}

	/** Puts value, as a decimal string, at resultBundle[str(user)][hex(id)]["data"]. */
	public void sendRequest(int user, int id, int value)
	{
		String userKey = Integer.toString(user);
		Bundle userBundle = resultBundle.getBundle(userKey);
		if (userBundle == null) {
			userBundle = new Bundle();
			resultBundle.putBundle(userKey, userBundle);
		}
		Bundle item = new Bundle();
		item.putString("data", Integer.toString(value));
		// Example: sendRequest(1, 0x1A, 300) stores "300" at resultBundle["1"]["1a"]["data"].
		// toHexString writes lower case with no zero padding.
		userBundle.putBundle(Integer.toHexString(id), item);
	}

	/** The characteristic of the discovered service, or null when either is missing. */
	public BLECharacteristic findCharacteristic(String uuid, String serviceUuid)
	{
		BluetoothGatt gatt = bleDevice.gattClient.gatt;
		// Returns null until connection and discovery have filled gatt. A malformed uuid string
		// makes UUID.fromString throw IllegalArgumentException.
		BluetoothGattService service = (gatt != null) ? gatt.getService(UUID.fromString(serviceUuid)) : null;
		BluetoothGattCharacteristic characteristic = (service != null) ? service.getCharacteristic(UUID.fromString(uuid)) : null;
		return (characteristic != null) ? new BLECharacteristic(characteristic) : null;
	}

	/**
	 * A registered notification is NOTIFICATION_REGISTERED. A device that answers "insufficient
	 * authentication" or "insufficient encryption" pairs and then wants the request again: after
	 * RETRY_DELAY_MS a GattRetryTask dispatches RETRY_SAME_STEP. Any other error cancels.
	 */
	@Override
	public void onNotificationValue(BLECharacteristic characteristic, ErrorInfo err)
	{
		if (err.isSuccess()) {
			dispatchEvent(DeviceEvent.NOTIFICATION_REGISTERED, null);
		} else if (err.getCode() == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
				|| err.getCode() == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
			// The retry task is posted to the main handler, so it runs on the main looper after
			// RETRY_DELAY_MS.
			handler.postDelayed(new GattRetryTask(bleDevice,
					(sender, args) -> dispatchEvent(DeviceEvent.RETRY_SAME_STEP, null), null), RETRY_DELAY_MS);
		} else {
			synchronized (this) {
				// lastError is set before CONNECT_CANCEL is queued, so the handler ends the
				// command with this very error.
				lastError = err;
				dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
			}
		}
	}

	/** State changes of the device class come here first; they are logged. */
	@Override
	public void update(Observable observable, Object data)
	{
		// When the observable is an ObservableState, data is its Bundle holding oldState and
		// newState.
		DebugLog.i("[OGSC]", "OgscDevice", DebugLog.eLogKind.M, data);
	}

	/** Clears the results and the last error. */
	public void reset()
	{
		// A new Bundle replaces the old one, so anyone still holding the old object keeps its
		// contents.
		resultBundle = new Bundle();
		lastError = OGSCErrorCode.makeError(0);
	}

	/** Starts the GET_DEVICE_SETTING flow. */
	public abstract ErrorInfo startDeviceSetting();

	/** Starts the GET_VITAL_DATA flow. */
	public abstract ErrorInfo startVitalDataGet();

	/** An event while GET_DEVICE_SETTING runs. */
	public abstract ErrorInfo handleSettingEvent(DeviceEvent event, Bundle params);

	/** An event while GET_VITAL_DATA runs. */
	public abstract ErrorInfo handleVitalDataEvent(DeviceEvent event, Bundle params);

	/** An event while no command runs. */
	public abstract ErrorInfo handleOtherEvent(DeviceEvent event, Bundle params);
}
