/*
 * Drives the IxdadexSdkHandler plugin through Page.call with a permission answer, as the page
 * would, against a GlucoseMeter loaded from records.json. Each test resets the process-wide
 * peripheral manager and starts a new page, so no connection or key carries over. Replies are
 * checked by their success flag and error message, and events sent to the page's listeners are
 * read back from page.received.
 */
package com.quavavia.omroncapacitorplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.selbevik.stubs.GlucoseMeter;
import ai.selbevik.stubs.Page;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexPeripheralManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The plugin's jobs through the bridge, as the page calls them, against the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IxdadexSdkHandlerPluginTest {
    /**
     * The local name that the tests expect the installed meter to report.
     */
    private static final String METER = "IXDADEX_00020001";
    /**
     * The address the tests expect back as the peripheral's udid.
     */
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    private Page page;

    @Before
    public void startApp() throws Exception {
        // The manager is one per process: each test starts from a new one, as a new app would.
        Field shared = IxdadexPeripheralManager.class.getDeclaredField("sharedManager");
        shared.setAccessible(true);
        // The receiver is null because the field is static.
        shared.set(null, null);
        page = new Page().start();
        // Installed on the activity of the page just started.
        GlucoseMeter.fromFile("stubs/meter/records.json").install(page.activity);
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        // Every call made through this helper answers a permission request with grant; search()
        // passes its own answer so a denial can be tested.
        return page.call("IxdadexSdkHandler", method, options, "grant");
    }

    private static String error(JSONObject reply) throws Exception {
        // Fails the test at once if the reply succeeded, so callers only ever get the message of a
        // real rejection.
        assertFalse(reply.getBoolean("success"));
        return reply.getJSONObject("error").getString("message");
    }

    private static JSONObject device(String groupId, String includedGroupId) throws Exception {
        // Group key, included group key and user count as the plugin reads them; every value is a
        // string, as in the shipped list.
        return new JSONObject().put("deviceGroupIDKey", groupId).put("deviceGroupIncludedGroupIDKey", includedGroupId).put("noOfUsers", "1");
    }

    private JSONObject search(JSONObject device, String permission) throws Exception {
        // Sets a key first, as the page does before searching.
        call("setApiKey", new JSONObject().put("key", "k"));
        return page.call("IxdadexSdkHandler", "searchForPeriferalAndConnect",
                new JSONObject().put("device", device).put("mailId", "patient@example.com"), permission);
    }

    /** The given value of each event sent to the page's listeners. */
    private List<String> events(String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (JSONObject payload : page.received) {
            // Only addListener notifications whose data has the key are kept, so events of other
            // kinds are skipped.
            if ("addListener".equals(payload.optString("methodName")) && payload.getJSONObject("data").has(key)) {
                values.add(payload.getJSONObject("data").getString(key));
            }
        }
        return values;
    }

    @Test
    public void echoReturnsValue() throws Exception {
        assertEquals("hello", call("echo", new JSONObject().put("value", "hello")).getJSONObject("data").getString("value"));
    }

    @Test
    public void setApiKeyEchoesKeyAndRejectsNone() throws Exception {
        assertEquals("k1", call("setApiKey", new JSONObject().put("key", "k1")).getJSONObject("data").getString("key"));
        assertEquals("Please provide Api key", error(call("setApiKey", new JSONObject())));
    }

    @Test
    public void supportedDevicesNeedAKeyThenComeFromTheShippedList() throws Exception {
        // Before setApiKey the list is refused; after it, the first entry is the meter from the
        // shipped list.
        assertEquals("Please check the API key", error(call("getSupportedDevices", null)));
        call("setApiKey", new JSONObject().put("key", "k"));
        JSONArray devices = call("getSupportedDevices", null).getJSONObject("data").getJSONArray("data");
        JSONObject meter = devices.getJSONObject(0);
        assertEquals("Glucose Meter", meter.getString("deviceName"));
        assertEquals("2", meter.getString("deviceGroupIDKey"));
        assertEquals("1", meter.getString("deviceGroupIncludedGroupIDKey"));
    }

    @Test
    public void searchAsksPermissionSelectsAndConnectsTheMeter() throws Exception {
        // The listener is registered before the search so the selection event is recorded.
        call("addListener", new JSONObject().put("eventName", "onPeripheralSelected"));
        JSONObject reply = search(device("2", "1"), "grant");
        assertTrue(reply.getBoolean("success"));
        JSONObject peripheral = reply.getJSONObject("data").getJSONObject("peripheral");
        assertEquals(METER, peripheral.getString("name"));
        assertEquals(ADDRESS, peripheral.getString("udid"));
        // Exactly one selection event, naming the meter.
        assertEquals(List.of(METER), events("name"));
    }

    @Test
    public void searchRejectsWithoutPermissionThenConnectsOnceGranted() throws Exception {
        // A denied permission rejects this search but leaves nothing behind that blocks the next
        // one.
        assertEquals("Bluetooth Permission is required to connect device", error(search(device("2", "1"), "deny")));
        JSONObject reply = search(device("2", "1"), "grant");
        assertEquals(ADDRESS, reply.getJSONObject("data").getJSONObject("peripheral").getString("udid"));
    }

    @Test
    public void searchRejectsWithoutDetailsOrMatchingPeripheral() throws Exception {
        // A device of the list that is not in range: the scan ends without a match.
        assertEquals("No peripheral found", error(search(device("1", "2"), "grant")));
        // Empty options are rejected before any scan.
        assertEquals("Please provide required details for plugin", error(call("searchForPeriferalAndConnect", new JSONObject())));
    }

    @Test
    public void reconnectConnectsByNameAndUdid() throws Exception {
        // Reconnect takes name and udid directly and needs no search first.
        JSONObject reply = call("reconnect", new JSONObject().put("name", METER).put("udid", ADDRESS));
        assertEquals(ADDRESS, reply.getJSONObject("data").getJSONObject("peripheral").getString("udid"));
    }

    @Test
    public void transferReadsTheMeterRecordsWithConnectionEvents() throws Exception {
        // With no peripheral selected the transfer is rejected; the message is matched exactly.
        assertEquals("No peripheral selected for data transfer, please call scan connet", error(call("startDataTransferData", null)));
        search(device("2", "1"), "grant");
        // Ending the connection after the search means the transfer below has to connect again,
        // which produces the status events checked at the end.
        call("endConnection", null);
        // Registered after the search and the disconnect, so only the transfer's own status events
        // are recorded.
        call("addListener", new JSONObject().put("eventName", "onConnectionStatusChange"));
        JSONObject reply = call("startDataTransferData", null);
        JSONArray records = reply.getJSONObject("data").getJSONObject("data").getJSONArray("IXDADEXVitalDataRecordKey");
        // The four records of records.json arrive in sequence order, each measurement under a
        // "0901.measurement" key.
        assertEquals(4, records.length());
        assertEquals("1", records.getJSONObject(0).getString("sequenceNo"));
        assertEquals("98", records.getJSONObject(0).getString("0901.measurement"));
        assertEquals("4", records.getJSONObject(3).getString("sequenceNo"));
        // Exactly these two statuses: the transfer sends no disconnect event to the page.
        assertEquals(List.of("Connecting...", "Connected"), events("status"));
    }

    @Test
    public void endConnectionDisconnects() throws Exception {
        call("reconnect", new JSONObject().put("name", METER).put("udid", ADDRESS));
        // Ending a connection made by reconnect answers with a status string.
        assertEquals("Disconnected successfully", call("endConnection", null).getJSONObject("data").getString("status"));
    }
}
