// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK.
package com.razorpay;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Versions are kept in shared preferences, scripts as files in internal storage. */
final class BaseUtils {
    private static final String PREFERENCES = "rzp_checkout";

    static String getLocalVersion(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    static void setLocalVersion(Context context, String key, String version) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, version).commit();
    }

    static String getVersionFromJsonString(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** Reads the stored file; throws when there is none. The key names what the file holds. */
    static String getFileFromInternal(Context context, String fileName, String key) throws Exception {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    static void storeFileInInternal(Context context, String fileName, String content) throws Exception {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
