package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.best.photo.app.swapface.R;
import com.zentenia.core.Utils;

import java.io.File;

/**
 * Takes a photo through the device's camera app into a new file of the photo folder, then opens
 * the face screen with it. Cancelling goes back to the home screen.
 */
public class CameraPreviewActivity extends Activity {

    private static final int TAKE_PHOTO = 1;

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPath = Utils.getFullFileName(getString(R.string.photoFolder), "jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) {
            return;
        }
        Intent next;
        if (resultCode == RESULT_OK) {
            next = new Intent(this, FacialFeatureActivity.class);
            next.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[]{Uri.parse(photoPath)});
        } else {
            next = new Intent(this, ShareHomeScreenActivity.class);
        }
        startActivity(next);
        finish();
    }
}
