package com.smsbackupandroid.lib;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a caught exception as it is constructed: to the log, and as a Flurry event named after
 * the place where it was caught.
 */
public class ExceptionHandler {

    public ExceptionHandler(Throwable throwable, String where) {
        Log.e("ExceptionHandler", where, throwable);
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", String.valueOf(throwable));
        FlurryAgent.logEvent("Exception: " + where, params);
    }
}
