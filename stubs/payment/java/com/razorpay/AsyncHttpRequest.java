// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK.
package com.razorpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A GET on a thread of its own; the callback hears the status and body, or -1 on failure. */
final class AsyncHttpRequest {
    interface Callback {
        void onResponse(int status, String body);
    }

    static void get(final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    status = connection.getResponseCode();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        body = out.toString(StandardCharsets.UTF_8.name());
                    }
                } catch (Exception e) {
                    body = null;
                }
                callback.onResponse(status, body);
            }
        }, "checkout-http").start();
    }
}
