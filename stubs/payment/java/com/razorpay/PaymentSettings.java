// Stand-in for the payment (checkout) SDK, which is a billing service: not the real SDK.
package com.razorpay;

import org.json.JSONObject;

/**
 * The checkout script's settings: system properties checkout.magicVersion (the version the service
 * reports) and checkout.magicJsUrl (where a newer script is downloaded from).
 */
final class PaymentSettings {
    static final String MAGIC_JS = "window.checkoutScript = 'bundled';";

    static String getVersionJSON() {
        try {
            return new JSONObject().put(MagicJsLoader.magicVersionKey, System.getProperty("checkout.magicVersion", "1")).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    static String getMagicJs() {
        return MAGIC_JS;
    }

    static Config getConfig() {
        return new Config();
    }

    static final class Config {
        String getMagicJsFileName() {
            return "magic.js";
        }

        String getMagicJsUrl() {
            return System.getProperty("checkout.magicJsUrl", "http://localhost:8765/magic.js");
        }
    }
}
