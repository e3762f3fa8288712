package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The gallery request for a picture, and its answer.
 */
public class ImagePicker {

    public static Intent getPickImageIntent(Context context) {
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    /** The chosen picture's Uri, or null when nothing was chosen. */
    public static Uri getUriFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || data.getData().toString().length() == 0) {
            return null;
        }
        return data.getData();
    }
}
