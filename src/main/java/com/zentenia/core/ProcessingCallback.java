package com.zentenia.core;

import android.graphics.Bitmap;

/**
 * What ImageProcessing reports while it works. Every call comes on the main thread.
 */
public interface ProcessingCallback {
    void onStart();

    void onSuccess(String path);

    void onFail(Throwable throwable);

    void onCancelled();

    void onBitmapCreated(Bitmap bitmap);

    void onBitmapCreated(Image2 image);

    void onBitmapCreatedOpenCV();
}
