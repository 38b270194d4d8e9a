/*
 * Exposes a Bluetooth peripheral library to JavaScript as a Capacitor plugin, turning the
 * library's asynchronous callbacks into resolved or rejected plugin calls. The expected order is
 * setApiKey, then optionally getSupportedDevices, then searchForPeriferalAndConnect. That search
 * stores the device dictionary, mail id and user count, configures and starts the manager, scans,
 * and connects to the first peripheral found. reconnect and startDataTransferData then rely on
 * state the earlier calls leave in the fields, chiefly mSelectedPeripheral and numberOfUsers.
 * Peripheral selection and connection-state changes are also pushed to JavaScript as events,
 * alongside the call results.
 */
package com.quavavia.omroncapacitorplugin;

import android.os.Handler;
import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.DeviceConfiguration.IxdadexPeripheralManagerConfig;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerConnectStateListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerDataTransferListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Interface.IxdadexPeripheralManagerScanListener;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexErrorInfo;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.IxdadexPeripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Groups the three Bluetooth runtime permissions under the alias "Bluetooth", which
 * searchForPeriferalAndConnect checks and requests as one unit.
 */
@CapacitorPlugin(
        name = "IxdadexSdkHandler",
        permissions = {
                @Permission(
                        alias = "Bluetooth",
                        strings = {
                                "android.permission.BLUETOOTH_SCAN",
                                "android.permission.BLUETOOTH_CONNECT",
                                "android.permission.BLUETOOTH_ADVERTISE"
                        }
                )
        }
)
public class IxdadexSdkHandlerPlugin extends Plugin {
    Runnable mRunnable;
    Handler mHandler;
    // Replaced on every getSupportedDevices call by the "DeviceConfig" list from the manager
    // configuration.
    List<HashMap<String, String>> fullDeviceList;
    // Last peripheral handed back by a scan, connect, transfer or end callback, or built by
    // reconnect; startDataTransferData rejects while it is null.
    private IxdadexPeripheral mSelectedPeripheral;
    // Device dictionary from the last accepted search call; startIxdadexPeripheralManager turns
    // its keys into the scan filter.
    private JSObject selectedDevice = null;
    // Sent to the manager as userHashId; it stays an empty string until a search call supplies
    // one.
    private String mailId = "";
    // Copied from the device's noOfUsers. A value above 1 selects the multi-user connect, and data
    // transfer asks for user numbers 1 through this value. It stays 0 until a search call.
    private int numberOfUsers = 0;
    private final int TIME_INTERVAL = 1000;

    private IxdadexSdkHandler implementation = new IxdadexSdkHandler();

    @PluginMethod
    public void echo(PluginCall call) {
        // The "value" argument is sent through IxdadexSdkHandler, which logs it, and is returned
        // under the same key.
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    //Set API key
    @PluginMethod
    public void setApiKey(PluginCall call) {
        String key = call.getString("key");
        // Only a non-null key reaches the manager. The key is echoed back on success so the caller
        // can see what was set.
        if (key != null) {
            IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                    setAPIKey(key, null);
            JSObject ret = new JSObject();
            ret.put("key", key);
            call.resolve(ret);
        } else {
            getError("Please provide Api key", call);
        }
    }

    //Get supported device list
    @PluginMethod
    public void getSupportedDevices(PluginCall call) {
        // Reset first, so a rejected lookup leaves an empty list rather than the previous one.
        fullDeviceList = new ArrayList<HashMap<String, String>>();

        // The configuration is fetched twice: once for the null check and once to read
        // "DeviceConfig". The unchecked cast assumes that entry is a list of string-to-string
        // maps.
        if (IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                retrieveManagerConfiguration(getActivity().getApplicationContext()) != null) {
            fullDeviceList = (List<HashMap<String, String>>) IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                    retrieveManagerConfiguration(getActivity().getApplicationContext()).get("DeviceConfig");
            // Each map becomes one JSON object in the "data" array that is sent back.
            JSArray deviceList = new JSArray(fullDeviceList);
            JSObject ret = new JSObject();
            ret.put("data", deviceList);
            call.resolve(ret);
        } else {
            getError("Please check the API key", call);
        }
    }

    /*Search device to vicinity and connect
     * Arguments device and mailId(patient id).
     * Device dictionary should contain group id and included group id to filter perticular device*/
    @PluginMethod
    public void searchForPeriferalAndConnect(PluginCall call) {
        // All three inputs are required: the device object, mailId, and an integer noOfUsers
        // inside the device. If any one is missing, the call is rejected before any stored field
        // changes.
        if (call.getObject("device") != null && call.getString("mailId") != null
                && call.getObject("device").getInteger("noOfUsers") != null) {
            // These values outlive this call: the manager setup, reconnect and data transfer read
            // them later.
            selectedDevice = call.getObject("device");
            mailId = call.getString("mailId");
            numberOfUsers = selectedDevice.getInteger("noOfUsers");
            //Check required bluetooth permission
            if (getPermissionState("Bluetooth") != PermissionState.GRANTED) {
                // Hands control to bluetoothPermsCallback, which runs this method again with the
                // same call once the user answers the prompt.
                requestPermissionForAlias("Bluetooth", call, "bluetoothPermsCallback");
             } else {
                // The manager is configured and started, and a logging state listener is attached,
                // before the scan begins.
                startIxdadexPeripheralManager();
                setStateChanges();

                //Search device in near by vicinity
                IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                        startScanPeripherals(new IxdadexPeripheralManagerScanListener() {
                            @Override
                            public void onScanCompleted(ArrayList<IxdadexPeripheral> foundPeripheralList, IxdadexErrorInfo errorInfo) {
                                // A result code of 0 counts as success here and in every other
                                // library callback in this class; any other code rejects with the
                                // library's message.
                                if (errorInfo.getResultCode() == 0) {
                                    // Only the first found peripheral is used. Its name and udid
                                    // go out as an onPeripheralSelected event before connecting,
                                    // so listeners get them even if the connect later fails.
                                    mSelectedPeripheral = foundPeripheralList.get(0);
                                    //Return perepheral details
                                    JSObject peripheral = new JSObject();
                                    peripheral.put("name", mSelectedPeripheral.getLocalName());
                                    peripheral.put("udid", mSelectedPeripheral.getUuid());
                                    notifyListeners("onPeripheralSelected", peripheral);
                                    // The search call stays open until the connect callback
                                    // resolves or rejects it.
                                    connectPeripheral(mSelectedPeripheral,numberOfUsers > 1,call);
                                } else {
                                    getError(errorInfo.getMessageInfo(), call);
                                }
                            }
                        });
            }
        } else {
            getError("Please provide required details for plugin", call);
        }
    }

    //Bluetooth Permission callback
    @PermissionCallback
    private void bluetoothPermsCallback(PluginCall call) {
        // The state is checked again because the user may have denied the prompt.
        if (getPermissionState("Bluetooth") == PermissionState.GRANTED) {
            // We got the permission! try to connect with device
            searchForPeriferalAndConnect(call);
        } else {
            getError("Bluetooth Permission is required to connect device", call);
        }
    }

    //Start ixdadex peripheral manager
    private void startIxdadexPeripheralManager() {
        // The instance fetched here is handed back to setConfiguration at the end. In between, the
        // options are written as static fields of IxdadexPeripheralManagerConfig.
        IxdadexPeripheralManagerConfig config = IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).getConfiguration();
        IxdadexPeripheralManagerConfig.enableAllDataRead = true;
        IxdadexPeripheralManagerConfig.timeoutInterval = 5;
        // The mailId stored by the search call becomes the user hash id.
        IxdadexPeripheralManagerConfig.userHashId = mailId;

        List<HashMap<String, String>> deviceFilters = new ArrayList<HashMap<String, String>>();
        // A filter is built only when the device carries both group id keys; otherwise the static
        // deviceFilters field is not assigned here.
        if (selectedDevice != null && selectedDevice.getString("deviceGroupIDKey") != null && selectedDevice.getString("deviceGroupIncludedGroupIDKey") != null) {
            HashMap<String, String> deviceConfig = new HashMap<String, String>();
            // Every key of the device object is copied through getString into one filter map,
            // which is the single entry of the filter list.
            for (Iterator<String> iter = selectedDevice.keys(); iter.hasNext(); ) {
                String key = iter.next();
                deviceConfig.put(key, selectedDevice.getString(key));
            }
            deviceFilters.add(deviceConfig);
            IxdadexPeripheralManagerConfig.deviceFilters = deviceFilters;
        }
        // A fresh transfer sequence map with keys 1 and 2 is assigned each time the manager is
        // started.
        HashMap<Integer, Integer> sequenceNumbersForTransfer = new HashMap<Integer, Integer>();
        sequenceNumbersForTransfer.put(1, 42);
        sequenceNumbersForTransfer.put(2, 8);
        IxdadexPeripheralManagerConfig.sequenceNumbersForTransfer = sequenceNumbersForTransfer;
        // The configuration is applied before startManager is called.
        IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).setConfiguration(config);
        IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).startManager();
    }

    //Log connection state changes
    private void setStateChanges() {
        // Only logs state changes. monitorConnectionStatus registers another listener through the
        // same method when a data transfer starts.
        IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).onConnectStateChange(new IxdadexPeripheralManagerConnectStateListener() {
            @Override
            public void onConnectStateChange(int state) {
                // States 2 to 5 map to text and any other value maps to "-"; for example, state 3
                // logs "Connected".
                String status = (state == 2 ? "Connecting..." :
                        state == 3 ? "Connected" :
                                state == 4 ? "Disconnecting..." :
                                        state == 5 ? "Disconnected" : "-");
                Log.e("STATUS", status);
            }
        });

    }

    //Connect peripheral
    private void connectPeripheral(IxdadexPeripheral srcPeripheral, boolean isMultiUser, PluginCall call) {
        // In multi-user mode the extra true argument goes to connectPeripheral. Both branches
        // resolve the same shape, { peripheral: { name, udid } }, or reject with the library
        // message.
        if (isMultiUser) {
            IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                    connectPeripheral(srcPeripheral, true, new IxdadexPeripheralManagerConnectListener() {
                        @Override
                        public void onConnectCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo) {
                            if (ixdadexErrorInfo.getResultCode() == 0) {
                                // Kept so startDataTransferData has a peripheral to work with
                                // after the connect.
                                mSelectedPeripheral = ixdadexPeripheral;
                                JSObject connectedPeripheral = new JSObject();
                                connectedPeripheral.put("name",ixdadexPeripheral.getLocalName());
                                connectedPeripheral.put("udid",ixdadexPeripheral.getUuid());
                                JSObject ret = new JSObject();
                                ret.put("peripheral", connectedPeripheral);
                                call.resolve(ret);
                            } else {
                                getError(ixdadexErrorInfo.getMessageInfo(), call);
                            }
                        }
                    });
        } else {
            IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                    connectPeripheral(srcPeripheral, new IxdadexPeripheralManagerConnectListener() {
                        @Override
                        public void onConnectCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo) {
                            if (ixdadexErrorInfo.getResultCode() == 0) {
                                mSelectedPeripheral = ixdadexPeripheral;
                                JSObject connectedPeripheral = new JSObject();
                                connectedPeripheral.put("name",ixdadexPeripheral.getLocalName());
                                connectedPeripheral.put("udid",ixdadexPeripheral.getUuid());
                                JSObject ret = new JSObject();
                                ret.put("peripheral", connectedPeripheral);
                                call.resolve(ret);
                            } else {
                                getError(ixdadexErrorInfo.getMessageInfo(), call);
                            }
                        }
                    });
        }
    }

    //Connection status monitor
    private void monitorConnectionStatus() {
        // Uses the same state-to-text mapping as setStateChanges, but sends each status to
        // JavaScript as an onConnectionStatusChange event with a "status" field instead of logging
        // it.
        IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).onConnectStateChange(new IxdadexPeripheralManagerConnectStateListener() {
            @Override
            public void onConnectStateChange(int state) {
                String status = (state == 2 ? "Connecting..." :
                        state == 3 ? "Connected" :
                                state == 4 ? "Disconnecting..." :
                                        state == 5 ? "Disconnected" : "-");

                JSObject ret = new JSObject();
                ret.put("status", status);
                notifyListeners("onConnectionStatusChange", ret);
            }
        });
    }

    //Transfer User data from peripheral
    private void transferUserDataWithPeripheral(IxdadexPeripheral srcPeripheral,PluginCall call) {
        // User numbers run from 1 to numberOfUsers. For example, noOfUsers 2 gives [1, 2], while 0
        // gives an empty list.
        ArrayList<Integer> listOfUserNumber = new ArrayList<Integer>();
        for (int i = 1; i <= numberOfUsers; i++) {
            listOfUserNumber.add(i);
        }
      IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).
                startDataTransferFromPeripheral(srcPeripheral, listOfUserNumber, true, new IxdadexPeripheralManagerDataTransferListener() {
                    @Override
                    public void onDataTransferCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo) {
                        // Needs both a zero result code and a non-null peripheral; otherwise the
                        // call is rejected with the error info message.
                        if (ixdadexErrorInfo.getResultCode() == 0 && ixdadexPeripheral != null) {
                            mSelectedPeripheral = ixdadexPeripheral;
                            // The vital data can hold either an error object or a map of readings,
                            // so its type is tested before casting.
                            Object vitalData = ixdadexPeripheral.getVitalData();
                            if(vitalData instanceof IxdadexErrorInfo) {
                                IxdadexErrorInfo vitalDataError = (IxdadexErrorInfo) vitalData;
                                getError(vitalDataError.getMessageInfo(), call);
                            } else {
                                HashMap<String, Object> vitalDetails = (HashMap<String, Object>) vitalData;
                                // A null map rejects with a fixed "no vital data" message.
                                if ( vitalDetails != null) {
                                    JSObject vitalDetailsJson = new JSObject();
                                    // Entries under these seven keys hold lists of string maps and
                                    // are converted to JSON arrays; any other entry is copied as
                                    // it is.
                                    List<String> keyList = new ArrayList<String>();
                                    keyList.add("IXDADEXVitalDataActivityKey");
                                    keyList.add("IXDADEXVitalDataBloodPressureKey");
                                    keyList.add("IXDADEXVitalDataPulseOximeterKey");
                                    keyList.add("IXDADEXVitalDataRecordKey");
                                    keyList.add("IXDADEXVitalDataSleepKey");
                                    keyList.add("IXDADEXVitalDataWeightKey");
                                    keyList.add("IXDADEXVitalDataWheezeKey");

                                    // For example, {IXDADEXVitalDataWeightKey: [m1, m2], other: x}
                                    // resolves as data.IXDADEXVitalDataWeightKey = [obj1, obj2]
                                    // and data.other = x.
                                    for (Map.Entry<String, Object> entry : vitalDetails.entrySet()) {
                                        if (keyList.contains(entry.getKey())) {
                                            List<HashMap<String, String>> vitalDataItems = (List<HashMap<String, String>>) entry.getValue();
                                            JSArray vitalDataItemsJSON = new JSArray(vitalDataItems);
                                            vitalDetailsJson.put(entry.getKey(), vitalDataItemsJSON);
                                        } else {
                                            vitalDetailsJson.put(entry.getKey(), entry.getValue());
                                        }
                                    }
                                    JSObject ret = new JSObject();
                                    ret.put("data", vitalDetailsJson);
                                    call.resolve(ret);
                                } else {
                                    getError("No vital data received from peripheral", call);
                                }
                            }
                        } else {
                            getError(ixdadexErrorInfo.getMessageInfo(), call);
                        }
                    }
                });
    }

    //Common method to return an error while calling plugin
    private void getError(String message, PluginCall call) {
        // Every rejection in this class passes through here, with a plain message and no error
        // code.
        call.reject(message);
    }

    @PluginMethod
    public void reconnect(PluginCall call) {
        // Rebuilds a peripheral from the name and udid that JavaScript sends back, which is the
        // same pair that onPeripheralSelected and the connect result hand out.
        String peripheralName = call.getString("name");
        String uuid = call.getString("udid");
        IxdadexPeripheral srcPeripheral = new IxdadexPeripheral(peripheralName, uuid);
        mSelectedPeripheral = srcPeripheral;
        // Uses numberOfUsers from the last search call; if no search has run, it is 0 and the
        // connect is single-user.
        connectPeripheral(srcPeripheral,numberOfUsers > 1, call);
    }

    //Update the connection status with the peripheral
    private void connectionUpdateWithPeripheral(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo, boolean isMultiUser,  PluginCall call) {
        if (ixdadexErrorInfo.getResultCode() == 0 && ixdadexPeripheral != null) {
            mSelectedPeripheral = ixdadexPeripheral;
            if (ixdadexPeripheral.getLocalName() != null) {
                Log.d("Device info","Device Information : " + ixdadexPeripheral.getDeviceInformation());
                Object deviceSettings = ixdadexPeripheral.getDeviceSettings();
                if (deviceSettings != null) {
                    Log.d("Device","Device Settings:" + deviceSettings.toString());
                }
                if (!isMultiUser && ixdadexPeripheral.getVitalData() != null) {
                    Log.d("Info","Vital data - " + ixdadexPeripheral.getVitalData().toString());
                }
            }
        } else {
            getError(ixdadexErrorInfo.getMessageInfo(), call);
        }
    }


    //Perform Data transfer from peripheral
    @PluginMethod
    public void startDataTransferData(PluginCall call) {
            // Requires an earlier scan, connect, reconnect or end callback to have set
            // mSelectedPeripheral.
            if (mSelectedPeripheral != null) {
                // The status listener is switched to send JavaScript events before the transfer
                // begins.
                monitorConnectionStatus();
                // The transfer runs against a new peripheral object built from the stored name and
                // uuid, not the stored object itself.
                IxdadexPeripheral srcPeripheral = new IxdadexPeripheral(mSelectedPeripheral.getLocalName(),mSelectedPeripheral.getUuid());
                if(numberOfUsers > 1) {
                    transferUserDataWithPeripheral(srcPeripheral,call);
                } else {
                    transferUserDataWithPeripheral(srcPeripheral, call);
                }
            } else {
                getError("No peripheral selected for data transfer, please call scan connet", call);
            }

    }

    //End peripheral connection
    @PluginMethod
    public void endConnection(PluginCall call) {
        // The call resolves with a fixed status message when the result is 0 and the returned
        // peripheral has a non-null local name. A nonzero result or a null peripheral rejects.
        IxdadexPeripheralManager.sharedManager(getActivity().getApplicationContext()).endConnectPeripheral(new IxdadexPeripheralManagerConnectListener() {
            @Override
            public void onConnectCompleted(IxdadexPeripheral ixdadexPeripheral, IxdadexErrorInfo ixdadexErrorInfo) {
                if (ixdadexErrorInfo.getResultCode() == 0 && ixdadexPeripheral != null) {
                    // The returned peripheral replaces the stored one even after ending the
                    // connection, so mSelectedPeripheral stays non-null.
                    mSelectedPeripheral = ixdadexPeripheral;
                    if (ixdadexPeripheral.getLocalName() != null) {
                        JSObject status = new JSObject();
                        status.put("status", "Disconnected successfully");
                        call.resolve(status);

                    }
                } else {
                    getError(ixdadexErrorInfo.getMessageInfo(), call);
                }
            }
        });
    }
}
