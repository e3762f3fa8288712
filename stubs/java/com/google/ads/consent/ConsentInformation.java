/*
 * Stand-in for the Google ads consent SDK. There is no location service here: the user counts as
 * in the EEA or unknown unless a test says otherwise, and an update fails for a publisher id that
 * is not "pub-" and digits, or when a test asks it to fail.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus status = ConsentStatus.UNKNOWN;
    private boolean inEeaOrUnknown = true;
    private String failure;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** For tests: starts again from a fresh, EEA-or-unknown state. */
    public static synchronized void reset() {
        instance = null;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        String error = failure;
        for (String id : publisherIds) {
            if (id == null || !id.matches("pub-\\d+")) {
                error = "Invalid publisher id: " + id;
            }
        }
        if (error != null) {
            listener.onFailedToUpdateConsentInfo(error);
        } else {
            listener.onConsentInfoUpdated(status);
        }
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        status = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return status;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    /** For tests: where the user is. */
    public void setRequestLocationInEeaOrUnknown(boolean value) {
        inEeaOrUnknown = value;
    }

    /** For tests: a non-null reason makes every update fail with it. */
    public void setUpdateFailure(String reason) {
        failure = reason;
    }
}
