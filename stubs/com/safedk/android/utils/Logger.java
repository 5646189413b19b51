// Stand-in for the SafeDK logger (part of the ad services, not rebuilt): writes the message to the log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
