/*
 * Stand-in for the Google Mobile Ads SDK's banner view: once an ad is "loaded" it shows a plain
 * grey "Ad" placeholder. No network is used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF000000);
        setText(adRequest.isNonPersonalized() ? "Ad" : "Ad (personalised)");
    }
}
