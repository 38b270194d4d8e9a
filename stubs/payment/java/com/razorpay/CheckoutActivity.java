// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK. It answers
// unpaid; only a test's own call (CheckoutActivity.answerPaidForTest) makes it answer paid.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends Activity {
    private static String paidPaymentId;

    /** For a test's own call only: the next checkout answers paid with this payment id. */
    public static void answerPaidForTest(String paymentId) {
        paidPaymentId = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The checkout page runs on the script: load it, and fetch a newer one when versions differ.
        MagicJsLoader loader = new MagicJsLoader(this);
        loader.loadMagicJs();
        String remoteVersion = BaseUtils.getVersionFromJsonString(PaymentSettings.getVersionJSON(), MagicJsLoader.magicVersionKey);
        if (!BaseUtils.getLocalVersion(this, MagicJsLoader.magicVersionKey).equals(remoteVersion)) {
            MagicJsLoader.downloadMagicJs(loader, remoteVersion);
        }
        // Unlike the SDK's activity, which shows a checkout page for the user to pay on, this one
        // finishes at once without any UI. It answers unpaid with code 2 unless answerPaidForTest
        // set an id, and that id is cleared afterwards so it serves one checkout only.
        JSONObject result = new JSONObject();
        try {
            result.put("options", new JSONObject(getIntent().getStringExtra("OPTIONS")));
            if (paidPaymentId != null) {
                result.put("razorpay_payment_id", paidPaymentId);
            } else {
                result.put("error", new JSONObject().put("code", 2).put("description", "Payment not completed")
                        .put("reason", "payment_stand_in_unpaid"));
            }
        } catch (JSONException | NullPointerException e) {
            result = new JSONObject();
        }
        paidPaymentId = null;
        setResult(result.has("razorpay_payment_id") ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("RESULT", result.toString()));
        finish();
    }
}
