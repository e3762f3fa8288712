package com.zentenia.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zentenia.util.Consent;

public class Banner {

    /** An ad request: personalised only when the user chose personalised ads. */
    public static AdRequest getAdRequest(Context context) {
        boolean personalised = Consent.getConsentType(context) == Consent.TYPE_PERSONALISED;
        return new AdRequest.Builder().setNonPersonalized(!personalised).build();
    }

    /** Loads an interstitial ad (kind 1, the only kind used) for the unit and shows it once loaded. */
    public static void loadBanner(Activity activity, int kind, String adUnitId, boolean immersive) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.setImmersiveMode(immersive);
        ad.loadAd(getAdRequest(activity));
        ad.show();
    }
}
