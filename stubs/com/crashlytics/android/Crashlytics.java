// Stand-in for Crashlytics (no crash service here): reports go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", Log.getStackTraceString(throwable));
    }
}
