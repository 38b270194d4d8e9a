// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK.
package com.razorpay;

/** Stores a downloaded script under the configured file name and records its version. */
final class MagicJsDownloadCallback implements AsyncHttpRequest.Callback {
    private final MagicJsLoader loader;
    private final String version;

    MagicJsDownloadCallback(MagicJsLoader loader, String version) {
        this.loader = loader;
        this.version = version;
    }

    @Override
    public void onResponse(int status, String body) {
        if (status != 200 || body == null) {
            return;
        }
        try {
            BaseUtils.storeFileInInternal(loader.activity, PaymentSettings.getConfig().getMagicJsFileName(), body);
            BaseUtils.setLocalVersion(loader.activity, MagicJsLoader.magicVersionKey, version);
        } catch (Exception e) {
            // Not stored: the next load falls back to the bundled script.
        }
    }
}
