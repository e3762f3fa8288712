package com.smsbackupandroid.lib;

import android.content.Context;

/**
 * Trial period state. The trial end time is kept in the "marketing" preferences; with none
 * stored there is no trial.
 */
public class MarketingHelper {

    public static final String PREFS = "marketing";
    public static final String TRIAL_END = "trial_end";

    public static boolean isTrialPeriod(Context context) {
        long end = context.getSharedPreferences(PREFS, 0).getLong(TRIAL_END, 0);
        return System.currentTimeMillis() < end;
    }
}
