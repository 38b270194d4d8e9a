// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK. It answers
// unpaid; only a test's own call (CheckoutActivity.answerPaidForTest) makes it answer paid.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * This stub has no open or setKeyID, unlike the SDK's Checkout, which starts the checkout page;
 * here only handleActivityResult is offered.
 */
public class Checkout {
    public static final int RZP_REQUEST_CODE = 72967729;

    /** Hands the CheckoutActivity's result to the listener: a payment id means paid, else an error. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                            PaymentResultWithDataListener listener, ExternalWalletListener walletListener) {
        if (requestCode != RZP_REQUEST_CODE) {
            return;
        }
        try {
            JSONObject result = new JSONObject(data != null && data.hasExtra("RESULT") ? data.getStringExtra("RESULT")
                    : "{\"error\":{\"code\":0,\"description\":\"Payment cancelled\"}}");
            if (resultCode == Activity.RESULT_OK && result.has("razorpay_payment_id")) {
                listener.onPaymentSuccess(result.getString("razorpay_payment_id"), new PaymentData(result));
            } else {
                JSONObject error = result.getJSONObject("error");
                listener.onPaymentError(error.optInt("code"), error.optString("description"), new PaymentData(result));
            }
        } catch (Exception e) {
            listener.onPaymentError(0, e.getMessage(), new PaymentData(new JSONObject()));
        }
    }
}
