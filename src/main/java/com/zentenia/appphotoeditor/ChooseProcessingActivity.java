package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zentenia.core.Utils;

/**
 * The result screen: shows the picture of the first Uri in "uris".
 */
public class ChooseProcessingActivity extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        Parcelable[] uris = getIntent().getParcelableArrayExtra(FacialFeatureActivity.INTENT_PARAM_URIS);
        if (uris != null && uris.length > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            imageView.setImageBitmap(Utils.getThumbnailFromPath(((Uri) uris[0]).getPath(),
                    metrics.widthPixels, metrics.heightPixels));
        }
    }

    /** Back returns to the camera when the chain started from it, else to the home screen. */
    @Override
    public void onBackPressed() {
        boolean fromCamera = getIntent().getBooleanExtra("start_from_camera", false);
        startActivity(new Intent(this, fromCamera ? CameraPreviewActivity.class : ShareHomeScreenActivity.class));
        finish();
    }

    /** Whether the store's product id is among the owned products that billing recorded. */
    public static boolean isItemPurchased(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("productIds", 0);
        int count = prefs.getInt("ProductIdsCount", 0);
        for (int i = 0; i < count; i++) {
            if (id.equals(prefs.getString("productId" + i, null))) {
                return true;
            }
        }
        return false;
    }
}
