package com.zentenia.core;

/**
 * The image type of ProcessingCallback.onBitmapCreated(Image2). Nothing in the app reads its
 * contents: the bitmap pipeline of ImageProcessing reports through onBitmapCreated(Bitmap).
 */
public class Image2 {
}
