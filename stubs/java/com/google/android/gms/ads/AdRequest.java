/*
 * Stand-in for the Google Mobile Ads SDK's ad request: it only records whether personalised ads
 * may be served. No network is used.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private final boolean nonPersonalized;

    private AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    public boolean isNonPersonalized() {
        return nonPersonalized;
    }

    public static class Builder {
        private boolean nonPersonalized;

        public Builder setNonPersonalized(boolean value) {
            nonPersonalized = value;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(nonPersonalized);
        }
    }
}
