package com.ZenneZo.addwatermark.utility;

import android.content.Context;
import android.util.Log;

import app.image.CrashlyticsHelper;

/**
 * The app's one error logger: the static calls write the error to the log, and an instance is
 * handed on wherever a library or helper takes an error listener.
 */
public class ErrorLogger implements CrashlyticsHelper, ads.AdErrorListener, storage.MediaStorage {
    private static final String TAG = "AddWatermark";

    public static void log(Throwable e, String message) {
        Log.e(TAG, message, e);
    }

    public static void logError(Throwable e, String message) {
        log(e, message);
    }

    public static void logException(Throwable e, String message) {
        log(e, message);
    }

    public static void report(Context context, Throwable e, String message) {
        log(e, message);
    }

    @Override
    public void recordException(Throwable e, String message) {
        log(e, message);
    }
}
