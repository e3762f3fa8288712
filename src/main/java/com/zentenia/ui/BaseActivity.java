package com.zentenia.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

/**
 * Base of the app's screens: shows the layout for the current orientation and keeps a Flurry
 * session open while the screen is started.
 */
public abstract class BaseActivity extends Activity {

    protected abstract int getLandscapeLayout();

    protected abstract int getPortraitLayout();

    protected abstract int getRootLayout();

    protected abstract String getFlurryKey();

    protected abstract boolean isFullVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setContentView(landscape ? getLandscapeLayout() : getPortraitLayout());
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getFlurryKey());
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
