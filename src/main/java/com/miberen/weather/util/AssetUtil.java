/*
 * Reads a whole asset into a String by copying it in 8 KB chunks into memory and decoding the
 * bytes as UTF-8.
 */
package com.miberen.weather.util;

import android.content.Context;

import com.miberen.weather.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    /**
     * The text of an asset, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at the end of the stream, and also on a read of 0
            // bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.error("readAsset " + name + ": " + e.getMessage());
            return null;
        }
    }
}
