// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK. It answers
// unpaid; only a test's own call (CheckoutActivity.answerPaidForTest) makes it answer paid.
package com.razorpay;

import org.json.JSONObject;

public class PaymentData {
    private final JSONObject data;

    PaymentData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
