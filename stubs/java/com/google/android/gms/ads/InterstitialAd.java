/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: loading is immediate and show() opens a
 * plain dialog saying "Ad" in place of the full-screen ad. No network is used.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean immersive;
    private AdRequest request;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setImmersiveMode(boolean immersive) {
        this.immersive = immersive;
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public boolean isLoaded() {
        return request != null && adUnitId != null;
    }

    public void show() {
        if (isLoaded()) {
            new AlertDialog.Builder(context).setMessage(immersive ? "Ad (immersive)" : "Ad")
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
