package com.razorpay;

import android.app.Activity;

final class MagicJsLoader {
    // Make reference of activity
    Activity activity;

    // Activity context should be passed in order to access internal cache
    MagicJsLoader(Activity activity) {
        this.activity = activity;
    }


    String cachedMagicJs;

    public static String magicVersionKey = "magic_version";

    final String loadMagicJs() {

        // The first non-null result is reused for this loader's lifetime, so later version changes
        // are ignored.
        if (cachedMagicJs != null) {
            return cachedMagicJs;
        }

        String localVersion = BaseUtils.getLocalVersion(activity, magicVersionKey);
        String remoteVersion = BaseUtils.getVersionFromJsonString(PaymentSettings.getVersionJSON(), magicVersionKey);

        // Equal versions read the internally stored file; otherwise the PaymentSettings script is
        // taken.
        if (!localVersion.equals(remoteVersion)) {
            cachedMagicJs = PaymentSettings.getMagicJs();
        } else {
            try {
                cachedMagicJs = BaseUtils.getFileFromInternal(activity, PaymentSettings.getConfig().getMagicJsFileName(), magicVersionKey);
            } catch (Exception ex) {
                // Any failure reading the internal file falls back to the PaymentSettings script.
                cachedMagicJs = PaymentSettings.getMagicJs();
            }
        }


        return cachedMagicJs;
    }

    // Requests the magic js from the configured URL and hands the result to the callback
    static void downloadMagicJs(MagicJsLoader loader, String version) {
        AsyncHttpRequest.get(PaymentSettings.getConfig().getMagicJsUrl(), new MagicJsDownloadCallback(loader, version));
    }


}
