/*
 * Drives one peripheral at a time through scan, connect, transfer and disconnect; each step is
 * asynchronous and ends in a listener callback. startScanPeripherals collects filter-matching
 * results until a main-thread timer fires. connectPeripheral wraps the address in an OHQDevice
 * held in device, and sets connectedPeripheral only once the services are ready.
 * startDataTransferFromPeripheral reuses that connection when the uuids match and connects first
 * otherwise; transfer then chains a device-setting command and one vital-data command per user.
 * endConnectPeripheral, or a disconnect the device reports, clears the shared state.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectStateListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDataTransferListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility.Utility;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a.DeviceCommand;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a.OgscDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a.GlpDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * The library's one entry point: keeps the API key, gives the supported-device configuration,
 * scans for peripherals, connects to one, reads its settings and records, and ends the connection.
 * Every result reaches a listener with an IxdadexErrorInfo whose result code is 0 on success.
 * The settings are the static fields of IxdadexPeripheralManagerConfig, read when a scan or a
 * transfer starts.
 */
public class IxdadexPeripheralManager {
    /**
     * The only key under which transfer stores the record list, so callers of getVitalData must
     * look the records up by this exact text.
     */
    private static final String VITAL_DATA_RECORD_KEY = "IXDADEXVitalDataRecordKey";
    /**
     * Made lazily by sharedManager under the class lock; it keeps the first Context for as long as
     * the class is loaded, and later contexts are ignored.
     */
    private static IxdadexPeripheralManager sharedManager;

    private final Context context;
    private String apiKey;
    private IxdadexPeripheralManagerConfig configuration = new IxdadexPeripheralManagerConfig();
    private IxdadexPeripheralManagerConnectStateListener connectStateListener;
    // The device of the latest connect until it disconnects, and its peripheral once its services
    // are ready.
    private OHQDevice device;
    private IxdadexPeripheral connectedPeripheral;
    // The multi-user choice of the latest connect, reused when a transfer has to connect first.
    private boolean multiUser;

    private IxdadexPeripheralManager(Context context) {
        this.context = context;
    }

    /**
     * @return the one manager, made with the first context given
     */
    public static synchronized IxdadexPeripheralManager sharedManager(Context context) {
        // synchronized makes the check and the creation one step, so two threads cannot each make
        // a manager.
        if (sharedManager == null) {
            sharedManager = new IxdadexPeripheralManager(context);
        }
        return sharedManager;
    }

    /**
     * Keeps the API key; the manager configuration exists from then on.
     *
     * @param listener not called: keeping the key completes at once
     */
    public void setAPIKey(String key, Object listener) {
        apiKey = key;
    }

    /**
     * @return a map whose "DeviceConfig" is the supported-device list shipped in the assets, or
     * null while no API key is set
     */
    public HashMap<String, Object> retrieveManagerConfiguration(Context context) {
        if (apiKey == null) {
            return null;
        }
        HashMap<String, Object> configuration = new HashMap<String, Object>();
        // A new IxdadexConfigManager each call, so the asset is copied and parsed again every
        // time; a read failure gives an empty list under "DeviceConfig", not null.
        configuration.put("DeviceConfig", new IxdadexConfigManager(context).getDeviceList());
        return configuration;
    }

    public IxdadexPeripheralManagerConfig getConfiguration() {
        return configuration;
    }

    public void setConfiguration(IxdadexPeripheralManagerConfig configuration) {
        this.configuration = configuration;
    }

    /**
     * Starts the manager. Nothing is held back until now: the settings are read when a scan or a
     * transfer starts, and the Bluetooth adapter is looked up by each call.
     */
    public void startManager() {
    }

    /**
     * @param listener hears the state of each connection: 2 connecting, 3 connected,
     *                 4 disconnecting, 5 disconnected
     */
    public void onConnectStateChange(IxdadexPeripheralManagerConnectStateListener listener) {
        connectStateListener = listener;
    }

    /**
     * Scans for timeoutInterval seconds and keeps each peripheral, once, whose local name matches
     * an entry of deviceFilters. Completes with the peripherals in the order found, or with
     * NO_PERIPHERAL_FOUND and an empty list.
     */
    public void startScanPeripherals(final IxdadexPeripheralManagerScanListener listener) {
        final BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        // Keyed by device address, so repeated advertisements of one device keep a single entry;
        // LinkedHashMap keeps the order of first sighting, which the listener receives.
        final LinkedHashMap<String, IxdadexPeripheral> found = new LinkedHashMap<String, IxdadexPeripheral>();
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice bluetoothDevice = result.getDevice();
                // The name in the scan record is preferred; the device's own name is the fallback
                // when the record is missing or carries no name.
                String localName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                if (localName == null) {
                    localName = bluetoothDevice.getName();
                }
                HashMap<String, String> model;
                try {
                    // The static filters are read anew for each result, so changing deviceFilters
                    // during a scan affects only later results.
                    model = Utility.deviceModelDetails(localName, IxdadexPeripheralManagerConfig.deviceFilters);
                } catch (RuntimeException e) {
                    // Utility throws on names without the "_" and eight hex digits of a supported device
                    return;
                }
                // An empty map means no filter matched; an address already kept is skipped, so the
                // first-seen name and entry stay.
                if (!model.isEmpty() && !found.containsKey(bluetoothDevice.getAddress())) {
                    IxdadexPeripheral peripheral = new IxdadexPeripheral(localName, bluetoothDevice.getAddress());
                    peripheral.setDeviceInformation(model);
                    found.put(bluetoothDevice.getAddress(), peripheral);
                }
            }
        };
        scanner.startScan(callback);
        // The timer runs on the main thread, so the listener is always called there and only once.
        // timeoutInterval is widened to long before multiplying: 10 gives 10000 ms, and a large
        // value such as 3000000 cannot overflow int; 0 stops the scan at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            scanner.stopScan(callback);
            if (found.isEmpty()) {
                listener.onScanCompleted(new ArrayList<IxdadexPeripheral>(),
                        new IxdadexErrorInfo(IxdadexErrorInfo.NO_PERIPHERAL_FOUND, "No peripheral found"));
            } else {
                listener.onScanCompleted(new ArrayList<IxdadexPeripheral>(found.values()), success());
            }
        }, IxdadexPeripheralManagerConfig.timeoutInterval * 1000L);
    }

    /**
     * Connects as a single user.
     */
    public void connectPeripheral(IxdadexPeripheral peripheral, IxdadexPeripheralManagerConnectListener listener) {
        connectPeripheral(peripheral, false, listener);
    }

    /**
     * Connects to the peripheral's device address, ending any earlier connection first. Completes
     * with the peripheral when its services are ready, or with CONNECT_FAILED and the Bluetooth
     * layer's message.
     */
    public void connectPeripheral(final IxdadexPeripheral peripheral, boolean multiUser,
                                  final IxdadexPeripheralManagerConnectListener listener) {
        // Only one OHQDevice is tracked. When the old device reports STATE_DISCONNECTED, it finds
        // device replaced and leaves the new state alone; if its connect had not completed, its
        // own listener still gets CONNECT_FAILED.
        if (device != null) {
            device.disconnect();
        }
        // Cleared before the new connect, so a transfer started meanwhile connects again instead
        // of reusing the old peripheral.
        connectedPeripheral = null;
        this.multiUser = multiUser;
        // The uuid is used as the Bluetooth address; getRemoteDevice throws
        // IllegalArgumentException for a malformed address, before any callback runs.
        final OHQDevice ohqDevice = new OHQDevice(context, adapter().getRemoteDevice(peripheral.getUuid()));
        device = ohqDevice;
        ohqDevice.connect(new OHQDevice.ConnectionListener() {
            // Set by the first result, so a disconnect after the services were reported does not
            // report a second, failed connect.
            private boolean completed = false;

            @Override
            public void onConnectionStateChange(int state) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // Only this connect's own device clears the shared fields; a device already
                    // replaced by a newer connect must not wipe the newer one's state.
                    if (ohqDevice == device) {
                        device = null;
                        connectedPeripheral = null;
                    }
                    if (!completed) {
                        completed = true;
                        listener.onConnectCompleted(peripheral,
                                new IxdadexErrorInfo(IxdadexErrorInfo.CONNECT_FAILED, "Disconnected before the services were ready"));
                    }
                }
                // Every device's states reach this listener, including those of a replaced one;
                // for example STATE_CONNECTED 2 is reported as 3, and STATE_DISCONNECTED 0 as 5.
                if (connectStateListener != null) {
                    // BluetoothProfile.STATE_CONNECTING 1, CONNECTED 2, DISCONNECTING 3 map to 2, 3, 4
                    connectStateListener.onConnectStateChange(state == BluetoothProfile.STATE_DISCONNECTED ? 5 : state + 1);
                }
            }

            @Override
            public void onServicesReady(ErrorInfo result) {
                completed = true;
                if (result.isSuccess()) {
                    // Only a successful connect sets connectedPeripheral, which lets a transfer
                    // skip reconnecting and lets endConnectPeripheral succeed.
                    connectedPeripheral = peripheral;
                    listener.onConnectCompleted(peripheral, success());
                } else {
                    listener.onConnectCompleted(peripheral,
                            new IxdadexErrorInfo(IxdadexErrorInfo.CONNECT_FAILED, result.getMessage()));
                }
            }
        });
    }

    /**
     * Reads the device settings, then the stored records of each user given, into the peripheral,
     * connecting first (with the latest multi-user choice) unless it is the connected one. Each
     * user's records are all stored ones when enableAllDataRead, else those from the user's entry
     * of sequenceNumbersForTransfer (all when the user has none). Completes with the peripheral, or
     * with the connect error or TRANSFER_FAILED and the Bluetooth layer's message.
     *
     * @param reserved not read: the plugin passes true and nothing gives it a meaning
     */
    public void startDataTransferFromPeripheral(final IxdadexPeripheral peripheral, final ArrayList<Integer> users,
                                                boolean reserved, final IxdadexPeripheralManagerDataTransferListener listener) {
        // Matched by uuid value, not object identity, so a peripheral from a fresh scan of the
        // same device reuses the open connection.
        if (connectedPeripheral != null && connectedPeripheral.getUuid().equals(peripheral.getUuid())) {
            transfer(peripheral, users, listener);
        } else {
            // A failed connect is forwarded unchanged, so a transfer listener may receive
            // CONNECT_FAILED as well as TRANSFER_FAILED.
            connectPeripheral(peripheral, multiUser, (connected, errorInfo) -> {
                if (errorInfo.getResultCode() == IxdadexErrorInfo.SUCCESS) {
                    transfer(peripheral, users, listener);
                } else {
                    listener.onDataTransferCompleted(peripheral, errorInfo);
                }
            });
        }
    }

    /**
     * Disconnects and closes the connected device. Completes with its peripheral, or with
     * NOT_CONNECTED and a null peripheral when none is connected.
     */
    public void endConnectPeripheral(IxdadexPeripheralManagerConnectListener listener) {
        IxdadexPeripheral peripheral = connectedPeripheral;
        if (peripheral == null) {
            listener.onConnectCompleted(null, new IxdadexErrorInfo(IxdadexErrorInfo.NOT_CONNECTED, "No peripheral connected"));
            return;
        }
        // The fields are cleared here, so the disconnect the device reports later finds device
        // null and touches nothing; the state listener still hears 5.
        device.disconnect();
        device = null;
        connectedPeripheral = null;
        listener.onConnectCompleted(peripheral, success());
    }

    private void transfer(final IxdadexPeripheral peripheral, final ArrayList<Integer> users,
                          final IxdadexPeripheralManagerDataTransferListener listener) {
        // Wraps the current device; transfer is reached only after a uuid match with
        // connectedPeripheral or a successful connect.
        final GlpDevice glpDevice = new GlpDevice(device);
        // Shared by every vital-data command of this transfer, so all users' records land in one
        // list in the order they arrive.
        final List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        OgscDevice.CommandListener commandListener = new OgscDevice.CommandListener() {
            // index in users of the next vital-data command
            private int nextUser = 0;

            @Override
            public void onVitalData(Bundle record) {
                // key "1" holds the record's values
                HashMap<String, String> values = new HashMap<String, String>();
                flatten(record.getBundle("1"), "", values);
                records.add(values);
            }

            @Override
            public void onCommandCompleted(DeviceCommand command, Bundle resultBundle, ErrorInfo result) {
                // The first failure ends the chain: the listener hears TRANSFER_FAILED, no further
                // command starts, and records already read are not delivered.
                if (!result.isSuccess()) {
                    listener.onDataTransferCompleted(peripheral,
                            new IxdadexErrorInfo(IxdadexErrorInfo.TRANSFER_FAILED, result.getMessage()));
                    return;
                }
                // Only the settings command's result bundle is kept; records of the vital-data
                // commands arrive through onVitalData instead.
                if (command == DeviceCommand.GET_DEVICE_SETTING) {
                    peripheral.setDeviceSettings(resultBundle);
                }
                // nextUser counts the vital-data commands already started. With users [1, 2] the
                // chain runs settings, user 1, user 2, then completion; an empty list completes
                // right after the settings.
                if (nextUser < users.size()) {
                    startCommand(glpDevice, DeviceCommand.GET_VITAL_DATA, vitalDataParams(users.get(nextUser++)),
                            this, peripheral, listener);
                } else {
                    HashMap<String, Object> vitalData = new HashMap<String, Object>();
                    vitalData.put(VITAL_DATA_RECORD_KEY, records);
                    peripheral.setVitalData(vitalData);
                    listener.onDataTransferCompleted(peripheral, success());
                }
            }
        };
        // Each later command starts from onCommandCompleted of the one before, so only one command
        // runs at a time.
        startCommand(glpDevice, DeviceCommand.GET_DEVICE_SETTING, null, commandListener, peripheral, listener);
    }

    private static void startCommand(GlpDevice glpDevice, DeviceCommand command, Bundle params,
                                     OgscDevice.CommandListener commandListener, IxdadexPeripheral peripheral,
                                     IxdadexPeripheralManagerDataTransferListener listener) {
        // A refusal returned here is forwarded as TRANSFER_FAILED, since the chain can only go on
        // from onCommandCompleted.
        ErrorInfo result = glpDevice.startCommand(command, params, commandListener);
        if (!result.isSuccess()) {
            listener.onDataTransferCompleted(peripheral,
                    new IxdadexErrorInfo(IxdadexErrorInfo.TRANSFER_FAILED, result.getMessage()));
        }
    }

    /**
     * @return the vital-data command's params, the stored sequence GlpDevice reads (OgscDevice's
     * resultBundle["1"]["21808001"]["data"]): the user's sequence unless enableAllDataRead, else
     * none, so that every record is read (an empty "1" also drops the sequence an earlier command
     * left)
     */
    private static Bundle vitalDataParams(int user) {
        Bundle stored = new Bundle();
        // Looked up as each user's command starts, so a sequence changed mid-transfer applies only
        // to users not yet read.
        Integer sequence = IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer.get(user);
        // For example, user 2 with entry 15 and enableAllDataRead false gives "1" -> {"21808001"
        // -> {"data" -> "15"}}; with the flag set, or no entry, "1" stays empty.
        if (!IxdadexPeripheralManagerConfig.enableAllDataRead && sequence != null) {
            Bundle value = new Bundle();
            value.putString("data", String.valueOf(sequence));
            stored.putBundle(Integer.toHexString(0x21808001), value);
        }
        Bundle params = new Bundle();
        params.putBundle("1", stored);
        return params;
    }

    /** Puts each value of the bundle as a string; a nested bundle's keys get its key and "." before them. */
    private static void flatten(Bundle bundle, String prefix, HashMap<String, String> values) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                // For example, a bundle "a" holding "b" = 5 gives the entry "a.b" = "5".
                flatten((Bundle) value, prefix + key + ".", values);
            } else {
                // String.valueOf stores a null value as "null" rather than skipping it.
                values.put(prefix + key, String.valueOf(value));
            }
        }
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static IxdadexErrorInfo success() {
        return new IxdadexErrorInfo(IxdadexErrorInfo.SUCCESS, "Success");
    }
}
