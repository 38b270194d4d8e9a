/*
 * Checks how MagicJsLoader picks its script: the bundled one unless a stored file has the version
 * set in checkout.magicVersion. Also checks that opening Checkout downloads a newer script from
 * checkout.magicJsUrl and records its version. System properties carry both settings and are
 * cleared after each test so they do not leak into the next one.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import ai.selbevik.stubs.Page;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MagicJsLoaderTest {
    /**
     * A plain Robolectric activity, set up fresh for each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void clearSettings() {
        System.clearProperty("checkout.magicVersion");
        System.clearProperty("checkout.magicJsUrl");
    }

    @Test
    public void loadPicksScriptByVersion() throws Exception {
        System.setProperty("checkout.magicVersion", "3");
        // No stored version and no stored file: the bundled script.
        assertEquals(PaymentSettings.getMagicJs(), new MagicJsLoader(activity).loadMagicJs());
        // A stored file alone does not win: its stored version must equal magicVersion before it
        // is used.
        BaseUtils.storeFileInInternal(activity, "magic.js", "stored");
        // An outdated stored file is passed over; a current one is read.
        BaseUtils.setLocalVersion(activity, MagicJsLoader.magicVersionKey, "2");
        // Stored version 2 against wanted version 3 gives the bundled script again.
        assertEquals(PaymentSettings.getMagicJs(), new MagicJsLoader(activity).loadMagicJs());
        BaseUtils.setLocalVersion(activity, MagicJsLoader.magicVersionKey, "3");
        assertEquals("stored", new MagicJsLoader(activity).loadMagicJs());
    }

    @Test
    public void checkoutDownloadsNewerScriptAndStoresItsVersion() throws Exception {
        HttpServer server = Page.serve("/magic.js", "downloaded".getBytes(StandardCharsets.UTF_8));
        try {
            System.setProperty("checkout.magicJsUrl", "http://localhost:" + server.getAddress().getPort() + "/magic.js");
            System.setProperty("checkout.magicVersion", "5");
            Page page = new Page().start();
            page.call("Checkout", "open", new JSONObject().put("amount", 100), null);
            // The download runs off the test thread; this polls up to about five seconds, 500
            // steps of 10 ms, until the stored version becomes 5.
            for (int i = 0; i < 500 && !"5".equals(BaseUtils.getLocalVersion(page.activity, MagicJsLoader.magicVersionKey)); i++) {
                Thread.sleep(10);
            }
            assertEquals("5", BaseUtils.getLocalVersion(page.activity, MagicJsLoader.magicVersionKey));
            // The stored file holds the bytes the server sent, read back under the version key.
            assertEquals("downloaded", BaseUtils.getFileFromInternal(page.activity, "magic.js", MagicJsLoader.magicVersionKey));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
