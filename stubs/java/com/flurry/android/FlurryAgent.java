/*
 * Stand-in for the Flurry analytics SDK (not served on Maven Central with these members).
 * It sends nothing: sessions and events go to the Android log only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void onEvent(String event) {
        Log.i(TAG, "timed event " + event);
    }

    public static void endTimedEvent(String event) {
        Log.i(TAG, "end timed event " + event);
    }
}
