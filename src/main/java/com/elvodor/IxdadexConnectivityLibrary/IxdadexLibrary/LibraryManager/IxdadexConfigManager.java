/*
 * Reads the supported-device list that ships as an XML asset. getDeviceList copies the asset into
 * the cache directory, because the parser opens files by path, then parses it into one string map
 * per device. An I/O or XML error while copying or parsing ends in a logged empty list instead of
 * an exception.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager;

import android.content.Context;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser.IxdadexConfigParser;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Gives the library's configuration files shipped in the app's assets.
 */
public class IxdadexConfigManager {

    /** tag */
    private static final String TAG = DebugLog.getLogTag(IxdadexConfigManager.class);

    /** device list asset (src/main/assets) */
    private static final String DEVICE_LIST_ASSET = "IxdadexDeviceList.xml";

    /** context */
    private final Context mContext;

    /**
     * constructor
     *
     * @param context context whose assets and cache dir are used
     */
    public IxdadexConfigManager(Context context) {
        mContext = context;
    }

    /**
     * The shipped device list, one string map a device (deviceName, deviceGroupIDKey,
     * deviceGroupIncludedGroupIDKey, category, noOfUsers). The parser opens files by name, so the
     * asset is copied to the cache dir first.
     *
     * @return the devices, or an empty list (logged) when the list cannot be read
     */
    public List<HashMap<String, String>> getDeviceList() {
        // FileOutputStream truncates any earlier copy, so each call parses the asset as it ships
        // now and not a stale file.
        File file = new File(mContext.getCacheDir(), DEVICE_LIST_ASSET);
        try {
            // Try-with-resources closes both streams before parsing starts, so the parser reads a
            // fully written and flushed file.
            try (InputStream in = mContext.getAssets().open(DEVICE_LIST_ASSET);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                // read blocks until it returns at least one byte or -1 at the end of the stream,
                // so the loop copies the asset whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new IxdadexConfigParser().parseAbstractDeviceListConfig(file.getPath()).getDeviceList();
        } catch (IOException | XmlPullParserException e) {
            DebugLog.e(TAG, "getDeviceList() " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
