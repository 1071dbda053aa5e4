/*
 * Static Android helpers that write a fixed debug log line and return the absolute path of the
 * app's internal files directory.
 */
package com.quavavex.unity.plugin.commonlib;

import android.content.Context;
import android.util.Log;

public class StorageTools {
    private static String TAG = "StorageTools";

    public static void debug() {
        Log.d(TAG, "message");
    }

    public static String getFilesDirAbsolutePath(Context applicationContext) {
        return applicationContext.getFilesDir().getAbsolutePath();
    }
}
