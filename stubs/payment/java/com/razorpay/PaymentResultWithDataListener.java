// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK. It answers
// unpaid; only a test's own call (CheckoutActivity.answerPaidForTest) makes it answer paid.
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}
