package com.zentenia.gallery;

import android.app.Activity;
import android.net.Uri;

/**
 * Loads a picture chosen by the user into a folder of the app's (see ImageLoadTask).
 */
public class ImageLoader {

    private final String folder;

    public ImageLoader(String folder) {
        this.folder = folder;
    }

    /** Calls onStartLoad, then, from the background copy, onBitmapReady or onBitmapLoadError. */
    public void load(Activity activity, Uri uri, ImageLoadTask.OnCompleteListener listener) {
        listener.onStartLoad();
        new ImageLoadTask(activity.getContentResolver(), uri, folder, listener).execute();
    }
}
