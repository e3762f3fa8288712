/*
 * Stores the user's ad choice and an EEA flag in private preferences, and asks for or withdraws
 * that choice with dialogs. showConsentDialog asks only while getConsentType returns TYPE_NONE.
 * Each answer is written both to the preferences and to the consent SDK's ConsentInformation.
 * Withdrawing removes the stored type, so getConsentType falls back to TYPE_NONE and the next
 * showConsentDialog asks again.
 */
package com.zentenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * The user's ad consent, kept in the "consent" preferences. Consent type 1 means personalised
 * ads; 0 means non-personalised; -1 means no choice yet.
 */
public class Consent {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_NON_PERSONALISED = 0;
    public static final int TYPE_PERSONALISED = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static void setConsentEEA(Context context, boolean eea) {
        // commit() writes synchronously, so a read right after this call sees the new flag.
        prefs(context).edit().putBoolean("eea", eea).commit();
    }

    public static boolean isConsentEEA(Context context) {
        // Defaults to false when no flag has ever been stored.
        return prefs(context).getBoolean("eea", false);
    }

    public static void setConsentType(Context context, int type) {
        prefs(context).edit().putInt("type", type).commit();
    }

    public static int getConsentType(Context context) {
        // An absent key yields TYPE_NONE, and a withdrawal leaves exactly that state by removing
        // the key.
        return prefs(context).getInt("type", TYPE_NONE);
    }

    /**
     * Asks for personalised or non-personalised ads, stores the answer, then runs onDone. When a
     * choice is already stored, runs onDone at once and asks nothing.
     */
    public static void showConsentDialog(final Activity activity, final Runnable onDone) {
        // Any stored value other than -1 counts as a choice, including a number outside the three
        // constants.
        if (getConsentType(activity) != TYPE_NONE) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button means personalised; the negative button, the only other
                // one offered, means non-personalised.
                boolean personalised = which == DialogInterface.BUTTON_POSITIVE;
                setConsentType(activity, personalised ? TYPE_PERSONALISED : TYPE_NON_PERSONALISED);
                ConsentInformation.getInstance(activity).setConsentStatus(
                        personalised ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                if (onDone != null) {
                    onDone.run();
                }
            }
        };
        // Not cancelable, so back or an outside touch cannot close it without an answer, and
        // onDone runs only after a button is pressed.
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("This free app shows ads. May we show ads chosen for you?")
                .setPositiveButton("Personalised ads", listener)
                .setNegativeButton("Non-personalised ads", listener)
                .setCancelable(false)
                .show();
    }

    /** On confirming, clears the consent choice and starts the given activity afresh. */
    public static void showWithdrawConsentDialog(final Activity activity, final Class<?> restart) {
        new AlertDialog.Builder(activity)
                .setMessage("Withdraw your ad consent?")
                .setPositiveButton("Withdraw", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the key gives the same read result as storing TYPE_NONE,
                        // because getConsentType then returns its -1 default.
                        prefs(activity).edit().remove("type").commit();
                        // UNKNOWN puts the SDK back into its no-answer state, matching the cleared
                        // preference.
                        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
                        // The fresh activity can ask again; finish() closes the current screen so
                        // it is not left behind it.
                        activity.startActivity(new Intent(activity, restart));
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
