/*
 * Robolectric checks of the app's page: starting it registers the Checkout plugin and loads the
 * local page, and Checkout.open rejects or resolves depending on whether a paid answer was set
 * before the call.
 */
package ai.selbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.selbevik.stubs.Page;

import com.razorpay.CheckoutActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startBuildsBridgeRegistersPluginsAndLoadsPage() {
        Page page = new Page().start();
        assertNotNull(page.activity.getBridge().getPlugin("Checkout"));
        // The local page is the last URL loaded into the shadowed WebView.
        assertEquals("http://localhost", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void checkoutOpenIsRejectedUnpaid() throws Exception {
        // The reply is the bridge's JSON result; a rejection carries its details as a JSON string
        // in error.message, which is parsed again below.
        JSONObject reply = new Page().start().call("Checkout", "open", new JSONObject().put("amount", 5000), null);
        assertFalse(reply.getBoolean("success"));
        JSONObject error = new JSONObject(reply.getJSONObject("error").getString("message"));
        assertEquals("payment_stand_in_unpaid", error.getString("reason"));
    }

    @Test
    public void checkoutOpenResolvesWhenPaid() throws Exception {
        // Set before open is called; the test expects this id back in the response together with
        // the options that were sent.
        CheckoutActivity.answerPaidForTest("pay_test_1");
        JSONObject reply = new Page().start().call("Checkout", "open", new JSONObject().put("amount", 5000), null);
        assertTrue(reply.getBoolean("success"));
        JSONObject response = reply.getJSONObject("data").getJSONObject("response");
        assertEquals("pay_test_1", response.getString("razorpay_payment_id"));
        // The amount passed to open comes back inside response.options with the same value.
        assertEquals(5000, response.getJSONObject("options").getInt("amount"));
    }
}
