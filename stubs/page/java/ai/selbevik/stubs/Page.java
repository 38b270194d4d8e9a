// Stand-in for the app's web page: its JavaScript does not run under Robolectric (the Android host
// here), so this posts the page's plugin calls through the bridge's "androidBridge" interface, does
// Android's part where the app waits on it (a permission answer, an activity started for a result),
// and prints every reply and event that the bridge sends back to the page.
package ai.selbevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import ai.selbevik.MainActivity;

import com.getcapacitor.MessageHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Page {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public WebView webView;
    /** Every reply and event sent to the page, in order. */
    public final List<JSONObject> received = new ArrayList<>();
    private MessageHandler handler;
    private String lastScript;
    private int nextCallbackId = 1;
    private final boolean print;

    public Page() {
        this(false);
    }

    private Page(boolean print) {
        this.print = print;
    }

    /** Starts the app as the launcher does. */
    public Page start() {
        // The device's WebView, whose version the bridge checks.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        // A fixed version string, while a device reports whichever WebView build is installed.
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
        handler = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        runUntilIdle();
        return this;
    }

    /**
     * Posts one call as the page's JavaScript does and runs the app until its reply comes (an
     * addListener call has none). permission, "grant" or "deny", answers a permission request.
     */
    public JSONObject call(String plugin, String method, JSONObject options, String permission) throws Exception {
        String callbackId = String.valueOf(nextCallbackId++);
        JSONObject message = new JSONObject().put("type", "message").put("callbackId", callbackId)
                .put("pluginId", plugin).put("methodName", method).put("options", options == null ? new JSONObject() : options);
        if (print) {
            System.out.println("-> " + plugin + "." + method + " " + message.get("options"));
        }
        handler.postMessage(message.toString());
        // Only one call is in flight at a time, because the next is posted only after this reply,
        // while page JavaScript can send calls without waiting for earlier replies.
        boolean waitsForReply = !"addListener".equals(method);
        long deadline = System.currentTimeMillis() + 60000;
        long idleSince = 0;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < deadline) {
            answerAndroidSide(permission);
            if (!looper.isIdle()) {
                looper.runOneTask();
                idleSince = 0;
            } else if (idleSince == 0) {
                idleSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - idleSince > 300) {
                // Nothing left to do now: background threads had their time, so the clock moves on
                // to the next task (one task at a time, as the page reads one script at a time).
                if (!waitsForReply) {
                    return null;
                }
                // Delayed tasks are made due by moving the emulated clock forward rather than by
                // waiting in real time, so the app's timeouts fire as soon as nothing else is
                // queued.
                Duration wait = looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis());
                if (!wait.isNegative()) {
                    ShadowSystemClock.advanceBy(wait);
                }
                idleSince = 0;
            } else {
                Thread.sleep(10);
            }
            JSONObject reply = readScript();
            if (reply != null && callbackId.equals(reply.optString("callbackId"))) {
                runUntilIdle();
                return reply;
            }
        }
        throw new AssertionError("no reply to " + plugin + "." + method);
    }

    private void runUntilIdle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            readScript();
        }
    }

    private JSONObject readScript() {
        // Only the most recently evaluated script is visible, so if one looper task evaluates two
        // scripts, just the last is recorded, whereas a WebView runs every script it is given.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null || script == lastScript) {
            return null;
        }
        lastScript = script;
        String prefix = "window.Capacitor.fromNative(";
        JSONObject payload;
        try {
            payload = script.startsWith(prefix) ? new JSONObject(script.substring(prefix.length(), script.length() - 1))
                    : new JSONObject().put("script", script);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        received.add(payload);
        if (print) {
            System.out.println("<- " + payload);
        }
        return payload;
    }

    private void answerAndroidSide(String permission) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null) {
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
            // The system's permission request: answered through the activity's result dispatch, as
            // Android does, which also ends the activity's pending request.
            String[] names = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // All requested permissions are granted together or denied together, whereas the
            // system dialog lets the user answer each one separately.
            boolean grant = "grant".equals(permission);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            }
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (print) {
                System.out.println("   permission " + Arrays.toString(names) + ": " + (grant ? "granted" : "denied"));
            }
            shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        } else if (started.intent.getComponent() != null) {
            runUntilIdle(); // the started activity's setup runs the main looper: read what is queued first
            Activity child = runForResult(started.intent);
            ShadowActivity childShadow = shadowOf(child);
            if (print) {
                System.out.println("   " + started.intent.getComponent().getShortClassName() + " finished with result " + childShadow.getResultCode());
            }
            shadow.receiveResult(started.intent, childShadow.getResultCode(), childShadow.getResultIntent());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity runForResult(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The started activity runs only through setup, with no user input, and its result is
            // whatever it had set by then.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Serves a file over HTTP on this machine; returns the server (port chosen by the system). */
    public static HttpServer serve(String path, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The start: runs the calls file given in the system property page.calls. */
    @Test
    public void run() throws Exception {
        Page page = new Page(true);
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("page.calls")))));
        HttpServer server = serve("/magic.js", Files.readAllBytes(Paths.get(file.getString("checkoutScript"))));
        System.setProperty("checkout.magicJsUrl", "http://localhost:" + server.getAddress().getPort() + "/magic.js");
        System.setProperty("checkout.magicVersion", file.optString("checkoutScriptVersion", "2"));
        page.start();
        if (file.has("meter")) {
            GlucoseMeter.fromFile(file.getString("meter")).install(page.activity);
        }
        System.out.println("   app started: page " + shadowOf(page.webView).getLastLoadedUrl() + ", plugins IxdadexSdkHandler "
                + (page.activity.getBridge().getPlugin("IxdadexSdkHandler") != null) + ", Checkout " + (page.activity.getBridge().getPlugin("Checkout") != null));
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            page.call(call.getString("plugin"), call.getString("method"), call.optJSONObject("options"), call.optString("permission", "grant"));
        }
        page.runUntilIdle();
        server.stop(0);
    }

    /** Usage: Page CALLS.json (see README.md). */
    public static void main(String[] args) throws Exception {
        System.setProperty("page.calls", args[0]);
        Result result = new JUnitCore().run(Request.method(Page.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
