/*
 * Lets the user arrange photos in a collage layout, renders the collage to one image, then runs
 * native face-landmark detection and a face swap on that image. The intent's URIs from initData
 * seed the tiles through ImageLoadTask, whose results come back to onBitmapReady. Tapping a tile
 * opens a picker, and onActivityResult loads the chosen picture into the active tile. The Next
 * button turns the collage state into a JSON preset through addFilter and has ImageProcessing
 * render it; ProcessingTask then finds landmarks on the rendered file, swaps faces and opens
 * ChooseProcessingActivity. Tile source paths and the chosen layout persist in the "tiles"
 * preferences, while currentTile, firstStart and the dialog pd are shared across these steps.
 */
package com.zentenia.appphotoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.best.photo.app.swapface.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.ad.Banner;
import com.zentenia.core.Filter;
import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.zentenia.core.Preset;
import com.zentenia.core.Presets;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.core.Utils;
import com.zentenia.core.filters.CollageFilter;
import com.zentenia.ui.BaseActivity;
import com.zentenia.views.WarpTool;
import com.zentenia.views.collage.ClassicLayoutTile;
import com.zentenia.views.collage.CollageView;
import com.zentenia.views.collage.DipticClassicLayout;
import com.zentenia.views.collage.ImageLoadTask;
import com.zentenia.views.collage.TileBitmapData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the collage view callbacks and the ImageLoadTask listener, so every tile load started
 * by either getImage overload reports back here through onBitmapReady or onBitmapLoadError.
 */
public class FacialFeatureActivity extends BaseActivity implements CollageView.DipticCallbacks, ImageLoadTask.OnCompleteListener {

    private ImageView back;
    private ImageView next;
    private ProgressBar bar;
    private AdView adView;
    /**
     * Request code passed to startActivityForResult in onTileTap and matched in onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    private CollageView collageView;
    /**
     * Static, so it outlives a single activity instance. It is the tile that a picker result is
     * loaded into, and it is set by showCollage and onTileTap.
     */
    private static ClassicLayoutTile currentTile;
    /**
     * Source paths resolved in initData. Element 0 seeds the tiles of a new collage and the
     * preview, and the whole list goes to processPictureAsync.
     */
    private ArrayList<String> originalFileNames = new ArrayList<String>();

    /**
     * Static and set to false after the first focus change, with nothing in this class setting it
     * back. The preview is therefore built only once per process, not once per activity instance.
     */
    private static boolean firstStart = true;

    /**
     * Extra key for the Uri array, read in initData and written again when ProcessingTask starts
     * ChooseProcessingActivity.
     */
    public final static String INTENT_PARAM_URIS = "uris";

    private boolean framing = false;

    /**
     * Progress dialog shared by the ProcessingCallback and ProcessingTask; null means no dialog is
     * showing.
     */
    private ProgressDialog pd = null;

    /**
     * Layout index as used by showCollage; the buttons only produce 0, 2 or 3.
     */
    private int last_collage = 0;

    private ImageView toolCollage1;
    private ImageView toolCollage2;
    private ImageView toolCollage3;

    private WarpTool warpView;

    /**
     * Preview thumbnail built by createAndConfigurePreview, which recycles the previous bitmap
     * before replacing it.
     */
    public Bitmap mBitmap;

    // stasm code
    private int[] points;
    /**
     * The two halves of the native landmark array, filled by ProcessingTask.doInBackground.
     */
    private int[] points1;
    private int[] points2;

    /**
     * Implemented in the native_sample library loaded below. The caller treats the returned array
     * as two halves, with equal negative values in the first two slots meaning an error code.
     */
    public native int[] FindFaceLandmarks(String pathToImage);

    static {
        // A loading failure is only printed, so the class still initialises. Any later
        // FindFaceLandmarks call would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("native_sample");
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static final int CALCULATION_SUCCESSFUL = 257;
    private static final int CALCULATION_ERROR = 258;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first, because initData sets images on the tool buttons and calls
        // showCollage, which uses collageView.
        initViews();
        initData(getIntent());
    }

    /**
     * Streams the raw resource to the file in 4 KB chunks; try-with-resources closes both streams.
     * On an IOException it logs and shows a toast instead of throwing.
     */
    private void putDataFileInLocalDir(int rawResourceId, File f) {
        try (InputStream is = getResources().openRawResource(rawResourceId);
             FileOutputStream os = new FileOutputStream(f)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e("processing", "Error on putDataFileInLocalDir: " + e.toString());
            Toast.makeText(this, "Error on read/write face-detection files!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Binds the views and wires the buttons. The three layout buttons map to layout indices 0, 2
     * and 3 and call showCollage with isNew false, so tiles reload from their saved paths.
     */
    private void initViews() {

        back = findViewById(R.id.activity_document_touch_back);
        next = findViewById(R.id.activity_document_touch_next);
        bar = findViewById(R.id.activity_document_touch_bar);
        collageView = findViewById(R.id.collageView);
        toolCollage1 = findViewById(R.id.toolCollage1);
        toolCollage2 = findViewById(R.id.toolCollage2);
        toolCollage3 = findViewById(R.id.toolCollage3);

        toolCollage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolCollage1.setImageResource(R.drawable.collage_1_on);
                toolCollage2.setImageResource(R.drawable.collage_2_off);
                toolCollage3.setImageResource(R.drawable.collage_3_off);
                showCollage(0, false);
            }
        });
        toolCollage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolCollage1.setImageResource(R.drawable.collage_1_off);
                toolCollage2.setImageResource(R.drawable.collage_2_on);
                toolCollage3.setImageResource(R.drawable.collage_3_off);
                showCollage(2, false);
            }
        });
        toolCollage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolCollage1.setImageResource(R.drawable.collage_1_off);
                toolCollage2.setImageResource(R.drawable.collage_2_off);
                toolCollage3.setImageResource(R.drawable.collage_3_on);
                showCollage(3, false);
            }
        });

        // Default highlight for layout 0; initData may change it to match the saved layout.
        toolCollage1.setImageResource(R.drawable.collage_1_on);
        toolCollage2.setImageResource(R.drawable.collage_2_off);
        toolCollage3.setImageResource(R.drawable.collage_3_off);

        adView = findViewById(R.id.adView);
        // When ads are hidden, the view keeps whatever visibility the layout gives it.
        if (!IsAdsHidden()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = Banner.getAdRequest(this);
            adView.loadAd(adRequest);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go back to the previous screen
                Intent intent = new Intent(self(), CameraPreviewActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Next hides the progress bar and then starts the render, preset build and face-swap chain
        // in startProcessing.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go ahead to the processing
                unlockScreen();
                startProcessing();
            }
        });

        // warp
        warpView = new WarpTool(self());
    }

    /**
     * Builds a CollageFilter that mirrors what the collage view shows. The export size is 1200
     * scaled by the view ratios; for example, hRatio 1 and vRatio 1.5 give 1200 by 1800. Tile
     * bounds are multiplied by the export size, so they act as fractions: a left bound of 0.5
     * becomes 600. Zoom and offsets are rescaled from view pixels by exportSize / (viewSize *
     * ratio). With a view width of 600 and hRatio 1, the factor is 2, so an x offset of 30 becomes
     * 60.
     */
    private Filter addFilter() {

        CollageFilter filter = new CollageFilter();
        filter.backgroundTransparency = true;

        filter.roundedOutside = collageView.getBorderEffects().isRoundedOutside();
        filter.roundedInside = collageView.getBorderEffects().isRoundedInside();
        filter.rounding = collageView.getBorderEffects().getRoundingDegree();

        filter.borderWidth = 0;
        filter.borderColorR = Color.red(collageView.getBorderColor());
        filter.borderColorG = Color.green(collageView.getBorderColor());
        filter.borderColorB = Color.blue(collageView.getBorderColor());
        filter.backgroundColorR = Color.red(collageView.getBackgroundColor());
        filter.backgroundColorG = Color.green(collageView.getBackgroundColor());
        filter.backgroundColorB = Color.blue(collageView.getBackgroundColor());

        int width = (int) (1200 * collageView.getHRatio());
        int height = (int) (1200 * collageView.getVRatio());
        filter.exportWidth = width;
        filter.exportHeight = height;

        for (int i = 0; i < collageView.getLayout().getTiles().size(); i++) {
            ClassicLayoutTile tile = collageView.getLayout().getTiles().get(i);

            filter.addTile(
                    tile.getBounds().left * width,
                    tile.getBounds().top * height,
                    tile.getBounds().right * width,
                    tile.getBounds().bottom * height,
                    tile.getPicture().preZoom * tile.getZoom() * width / (collageView.getWidth() * collageView.getHRatio()),
                    tile.getXOffset() * width / (collageView.getWidth() * collageView.getHRatio()),
                    tile.getYOffset() * height / (collageView.getHeight() * collageView.getVRatio()),
                    tile.getAngle(),
                    tile.mirroredHorizontally(),
                    tile.mirroredVertically(),
                    tile.manipulator.getEffectsParams().getContrast(),
                    tile.manipulator.getEffectsParams().getLightness(),
                    tile.manipulator.getEffectsParams().getSaturation(),
                    tile.getPicture().getData() != null ? tile.getPicture().picturePath : ""
            );
        }

        return filter;
    }

    /**
     * Resolves each intent URI to a file path and copies the detection data files. It then
     * restores the saved layout and builds it as a new collage.
     */
    private void initData(Intent fromIntent) {

        originalFileNames.clear();

        // let's use content provider classes to get access to the bitmaps IDs
        Parcelable[] uris = fromIntent.getParcelableArrayExtra(INTENT_PARAM_URIS);
        String[] projection = {MediaStore.Images.Media.DATA};
        for (Parcelable p : uris) {
            Uri u = (Uri) p;
            // Only the first row's DATA column is read. When the query gives no cursor, the URI's
            // own path is used instead.
            Cursor c = managedQuery(u, projection, null, null, null);
            if (c != null) {
                int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                String path = c.getString(index);
                originalFileNames.add(path);
            }
            else {
                originalFileNames.add(u.getPath());
            }
        }

        // copy xmls to file system
        File xmlsDir = this.getDir("stasmdata", Context.MODE_PRIVATE);
        File faceDataFile = new File(xmlsDir, "haarcascade_frontalface_alt2.xml");
        File leftEyeDataFile = new File(xmlsDir, "haarcascade_mcs_lefteye.xml");
        File rightEyeDataFile = new File(xmlsDir, "haarcascade_mcs_righteye.xml");
        if (!faceDataFile.exists() || !leftEyeDataFile.exists() || !rightEyeDataFile.exists()) {
            putDataFileInLocalDir(R.raw.haarcascade_frontalface_alt2, faceDataFile);
            putDataFileInLocalDir(R.raw.haarcascade_mcs_lefteye, leftEyeDataFile);
            putDataFileInLocalDir(R.raw.haarcascade_mcs_righteye, rightEyeDataFile);
        }

        // Values other than 0, 2 and 3 leave the default highlight from initViews.
        last_collage = getLastCollage();
        if (last_collage == 0) {
            toolCollage1.setImageResource(R.drawable.collage_1_on);
            toolCollage2.setImageResource(R.drawable.collage_2_off);
            toolCollage3.setImageResource(R.drawable.collage_3_off);
        }
        if (last_collage == 2) {
            toolCollage1.setImageResource(R.drawable.collage_1_off);
            toolCollage2.setImageResource(R.drawable.collage_2_on);
            toolCollage3.setImageResource(R.drawable.collage_3_off);
        }
        if (last_collage == 3) {
            toolCollage1.setImageResource(R.drawable.collage_1_off);
            toolCollage2.setImageResource(R.drawable.collage_2_off);
            toolCollage3.setImageResource(R.drawable.collage_3_on);
        }

        // isNew is true here, so saved tile paths are cleared and the tiles are filled from the
        // first original photo.
        showCollage(last_collage, true);
    }

    /**
     * Saves the layout index first, builds the layout from assets and configures the view. It then
     * picks the active tile and loads the tile pictures, either fresh (isNew) or from the saved
     * per-tile paths.
     */
    private void showCollage(int layout, boolean isNew) {
        setLastCollage(layout);
        try {
            DipticClassicLayout cl = new DipticClassicLayout(layout, getAssets());
            collageView.setRatioIdx(3);
            collageView.setCallbacksHandler(this);
            collageView.setLayout(cl);
            collageView.sizeChanged();
            collageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            collageView.setCurrentMode(0);

            List<ClassicLayoutTile> tiles = cl.getTiles();

            // Picks the active tile. With a single tile it is that tile; otherwise it is the first
            // tile, unless that tile's id is 0, in which case it is the second. For tile ids [0,
            // 1], tile 1 becomes active.
            if (tiles.size() == 1) {
                currentTile = tiles.get(0);
            }
            else {
                if (tiles.get(0).getId() != 0) {
                    currentTile = tiles.get(0);
                }
                else {
                    currentTile = tiles.get(1);
                }
            }

            // Clears the saved paths for ids 0, 1 and 2, so a new collage does not reload pictures
            // from an earlier session.
            if (isNew) {
                setPathForTile(0, "");
                setPathForTile(1, "");
                setPathForTile(2, "");
            }

            //load tile bitmap and content
            for (int i = 0; i < cl.getTiles().size(); i++) {
                ClassicLayoutTile tile = cl.getTiles().get(i);
                if (isNew) {
                    // In a new collage, every tile except the active one gets the first original
                    // photo, copied to collageDir/<id>.jpg. The active tile stays empty for the
                    // user to fill, unless it is the only tile.
                    if (tile != currentTile || tiles.size() == 1) {
                        File sdImageMainDirectory = new File(getWorkDir() + "/collageDir");
                        if (!sdImageMainDirectory.exists()) {
                            sdImageMainDirectory.mkdirs();
                        }
                        String path = sdImageMainDirectory.toString() + "/" + tile.getId() + ".jpg";
                        getImage(tile, originalFileNames.get(0), path, false);
                    }
                }
                else {

                    File sdImageMainDirectory = new File(getWorkDir() + "/collageDir");
                    if (!sdImageMainDirectory.exists()) {
                        sdImageMainDirectory.mkdirs();
                    }
                    String path = sdImageMainDirectory.toString() + "/" + tile.getId() + ".jpg";

                    // Reloads each tile from its saved path. A null path (never saved) or an empty
                    // one (cleared) leaves the tile without a picture.
                    String picPath = getPathForTile(tile.getId());
                    if (picPath != null) {
                        if (!picPath.equals("")) {
                            getImage(tile, picPath, path, false);
                        }
                    }
                }
            }

            currentTile.setActive(true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getWorkDir() {
        return this.getApplicationContext().getCacheDir().toString();
    }

    /**
     * The preference key is "tile" plus the tile id, for example "tile1". The result is null when
     * nothing was stored.
     */
    private String getPathForTile(int i) {
        SharedPreferences settings = getSharedPreferences("tiles", Context.MODE_PRIVATE);
        String res = settings.getString("tile" + i, null);
        Log.d("tiles", "getPathForTile " + i + " " + res);
        return res;
    }

    private void setPathForTile(int i, String path) {
        Log.d("tiles", "setPathForTile " + i + " " + path);
        SharedPreferences settings = getSharedPreferences("tiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tile" + i, path);
        // commit writes synchronously, so an immediate getPathForTile sees the new value.
        editor.commit();
    }

    private int getLastCollage() {
        SharedPreferences settings = getSharedPreferences("tiles", Context.MODE_PRIVATE);
        return settings.getInt("last_collage", 0);
    }

    private void setLastCollage(int i) {
        SharedPreferences settings = getSharedPreferences("tiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("last_collage", i);
        editor.commit();
    }

    /**
     * Records the source path before loading, so the path is saved even if the load later fails.
     * The target size is the larger view side, and the result arrives through onBitmapReady or
     * onBitmapLoadError.
     */
    public void getImage(ClassicLayoutTile tile, String path, String path_to, boolean async) {
        setPathForTile(tile.getId(), path);
        ImageLoadTask task = new ImageLoadTask();
        task.setTaskData(tile, Math.max(collageView.getWidth(), collageView.getHeight()), path, path_to, async, getContentResolver());
        task.setOnCompleteListener(this);
        task.execute();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus change, when the views are laid out, and builds the preview from
        // the first original photo.
        if (firstStart) {
            createAndConfigurePreview(originalFileNames.get(0));
            firstStart = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to CameraPreviewActivity and finishes this screen rather than popping
        // the back stack.
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLandscapeLayout() {
        return R.layout.activity_collage;
    }

    @Override
    protected int getPortraitLayout() {
        return R.layout.activity_collage;
    }

    @Override
    protected int getRootLayout() {
        return R.layout.activity_collage;
    }

    /**
     * Ads are hidden when the show_ads resource is false, when this is the full version, when the
     * remove_ads setting is true, or during the trial period.
     */
    public boolean IsAdsHidden() {
        if (!getResources().getBoolean(R.bool.show_ads))
            return true;

        return isFullVersion() ||
                SettingsHelper.getBoolean(this, "remove_ads", false) ||
                MarketingHelper.isTrialPeriod(this);
    }

    @Override
    protected boolean isFullVersion() {
        // The full version is decided solely by the package name containing "full".
        return getPackageName().contains("full");
    }

    /**
     * Display size, used as the fallback when collageView has not been measured yet.
     */
    public int getProcImageViewHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    public int getProcImageViewWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Builds mBitmap as a thumbnail of the given path at the view size, or at the display size
     * when a view dimension is 0. Errors are printed and reported through the analytics event and
     * ExceptionHandler, not rethrown.
     */
    private void createAndConfigurePreview(String path) {
        try {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            int width = collageView.getWidth();
            int height = collageView.getHeight();
            width = width > 0 ? width : getProcImageViewWidth();
            height = height > 0 ? height : getProcImageViewHeight();

            mBitmap = Utils.getThumbnailFromPath(path, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.logEvent("CreateAndConfigurePreviewError");
            new ExceptionHandler(e, "CreateAndConfigurePreviewError");
        }
    }

    private void lockScreen() {
        bar.setVisibility(View.VISIBLE);
    }

    private void unlockScreen() {
        bar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getFlurryKey() {
        return getString(com.smsbackupandroid.lib.R.string.flurryApiKey);
    }

    @Override
    public void loadTilesContent() {

    }

    @Override
    public void notifyTileActivity() {

    }

    /**
     * Deactivates the previous tile and activates the tapped one. The picker opens when the tapped
     * tile has no picture or when it is the tile that was already active, so tapping the active
     * tile again replaces its photo.
     */
    @Override
    public void onTileTap(ClassicLayoutTile tile) {
        boolean tap = false;
        if (currentTile != null) {
            currentTile.setActive(false);
            if (tile.getId() == currentTile.getId()) {
                tap = true;
            }
        }
        currentTile = tile;
        tile.setActive(true);
        if (tile.getPicture() == null || tile.getPicture().getData() == null || tap) {
            startActivityForResult(ImagePicker.getPickImageIntent(getApplicationContext()), SELECT_PHOTO);
        }
        collageView.invalidate();
    }

    /**
     * Same as the public getImage, but always targets currentTile, which onTileTap set before
     * opening the picker.
     */
    private void getImage(String path, String path_to, boolean async) {
        setPathForTile(currentTile.getId(), path);
        ImageLoadTask task = new ImageLoadTask();
        task.setTaskData(currentTile, Math.max(collageView.getWidth(), collageView.getHeight()), path, path_to, async, getContentResolver());
        task.setOnCompleteListener(this);
        task.execute();
    }

    /**
     * Turns the picked image into a path and loads it into currentTile. Results other than
     * SELECT_PHOTO with RESULT_OK fall through and do nothing.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        File sdImageMainDirectory = new File(getWorkDir() + "/collageDir");
        if (!sdImageMainDirectory.exists()) {
            sdImageMainDirectory.mkdirs();
        }

        switch (requestCode) {
            case SELECT_PHOTO:
                if (RESULT_OK == resultCode) {
                    Uri selectedImageUri = ImagePicker.getUriFromResult(this, resultCode, imageReturnedIntent);
                    if (selectedImageUri == null) {
                        return;
                    }

                    String filePath = null;
                    String[] openableProjections = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImageUri, openableProjections, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(openableProjections[1]);
                            if (selectedImageUri.toString().startsWith("content://")) {
                                int ix = cursor.getColumnIndex(openableProjections[0]);
                                if (ix != -1) {
                                    filePath = selectedImageUri.toString();
                                }
                            } else {
                                filePath = cursor.getString(columnIndex);
                            }
                        } else {
                            cursor.close();
                            return;
                        }
                        cursor.close();
                        if (filePath == null) {
                            return;
                        }
                    } else if (selectedImageUri != null && selectedImageUri.toString().length() > 0) {
                        filePath = selectedImageUri.toString();
                    }

                    if (filePath == null) {
                        return;
                    }

                    // The extension is taken from the text after the last dot, except for content
                    // URIs, which get .jpg. For "/pics/a.png" in tile 1, the target is
                    // collageDir/1.png.
                    String ext = ".jpg";
                    if (!filePath.startsWith("content://")) {
                        int idx = filePath.lastIndexOf('.');
                        if (idx > 0) {
                            ext = filePath.substring(idx);
                        }
                    }
                    String path_to = sdImageMainDirectory.toString() + "/" + currentTile.getId() + ext;
                    getImage(filePath, path_to, false);

                    break;
                }
        }
    }

    /**
     * Hands the decoded bitmaps to the tile, sized to the larger view side, then redraws the view.
     */
    @Override
    public void onBitmapReady(ClassicLayoutTile tile, TileBitmapData bitmaps) {
        tile.assignBitmap(bitmaps, true, Math.max(collageView.getWidth(), collageView.getHeight()));
        Log.d("collage", "tile.id = " + tile.getId());
        tile.mirrorHorizontally();
        tile.mirrorHorizontally();
        collageView.invalidate();
    }

    @Override
    public void onBitmapLoadError(String path, boolean async, String desc) {
        // Shows the failing path and the task's description in a long toast.
        Toast.makeText(this, "Unable to load picture from " + path + ": " + desc, Toast.LENGTH_LONG).show();
    }

    /**
     * Wraps the single collage filter in one Preset inside a Presets object and serialises it to
     * JSON for ImageProcessing.
     */
    private String createJSONPreset() {
        List<Preset> lP = new ArrayList<Preset>();

        Filter f = addFilter();
        if (f != null) {
            List<Filter> lF = new ArrayList<Filter>();
            lF.add(f);
            Filter[] filters = new Filter[lF.size()];
            lF.toArray(filters);

            Preset preset = new Preset();
            preset.setFilters(filters);

            lP.add(preset);
        }

        Preset[] presets = new Preset[lP.size()];
        lP.toArray(presets);

        Presets p = new Presets(null, presets, null);
        String json = p.convertToJSON();
        Log.d("processing", json);

        return json;
    }

    /**
     * The width and height here use the same 1200-based formula as addFilter, so the render size
     * matches the export size in the preset. The screen is kept on from onStart until onSuccess or
     * onFail. On success, ProcessingTask runs face detection on the rendered file.
     */
    private void startProcessing() {

        String json = createJSONPreset();

        int width = (int) (1200 * collageView.getHRatio());
        int height = (int) (1200 * collageView.getVRatio());

        new ImageProcessing(getApplicationContext(), json, width, height, new ProcessingCallback() {

            @Override
            public void onStart() {
                try {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

                FlurryAgent.onEvent("ProcessHDPhoto");
                // The dialog is created only once, even if onStart fires again. It stays open
                // through onSuccess until ProcessingTask dismisses it; onFail dismisses it at once.
                if (pd == null) {
                    pd = ProgressDialog.show(self(), null, getString(R.string.processing));
                }
            }

            @Override
            public void onSuccess(String path) {
                try {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

                FlurryAgent.endTimedEvent("ProcessHDPhoto");
                Utils.reportFlurryEvent("SaveHDResult", "OK");
                Log.d("processing", "SaveHDResult OK");

                // The rendered path becomes the input of the face-landmark step; the dialog stays
                // open until that task finishes.
                new ProcessingTask(path).execute();
            }

            @Override
            public void onFail(Throwable throwable) {
                try {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }

                FlurryAgent.endTimedEvent("ProcessHDPhoto");
                pd.dismiss();
                pd = null;
                Toast.makeText(self(), getString(R.string.processing_failed), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled() {
                // nothing to do here
            }

            @Override
            public void onBitmapCreated(Bitmap map) {
            }

            @Override
            public void onBitmapCreated(Image2 map) {
            }

            @Override
            public void onBitmapCreatedOpenCV() {
            }
        }).processPictureAsync(originalFileNames, getTempProcessedFileName().get(0));
    }

    /**
     * A single-entry list holding collage.jpg in the photo folder; startProcessing uses only
     * element 0 as the render target.
     */
    public List<String> getTempProcessedFileName() {
        List<String> list = new ArrayList<String>();
        list.add(Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder)) + "/collage.jpg");
        return list;
    }

    /**
     * Runs the native landmark search on the rendered collage off the UI thread, swaps faces into
     * a new file, and on the UI thread either reports an error or opens ChooseProcessingActivity
     * with the result.
     */
    public class ProcessingTask extends AsyncTask<Void, Integer, Void> {

        private String imgPath;
        /**
         * A new file name in the photo folder, fixed when the task is created; swapFace writes
         * here and onPostExecute passes it on.
         */
        private String outputPath = Utils.getFullFileName(getApplicationContext().getString(R.string.photoFolder), "jpg");
        /**
         * Zero means no native error code was found; otherwise it holds that code.
         */
        private int result = 0;

        public ProcessingTask(String path) {
            this.imgPath = path;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("libprocessing", "FindFaceLandmarks for path: " + imgPath);
            // The array is split at half its length. For a length of 10, points1 takes indices 0
            // to 4, and points2 takes indices 6 to 9 into its slots 0 to 3; index 5 is not copied.
            points = FindFaceLandmarks(imgPath);
            points1 = new int[points.length / 2];
            points2 = new int[points.length / 2];

            // Values are joined with ";" and the trailing separator is removed, so [12, 34]
            // becomes "12;34".
            String points1String = "";
            // points1
            for (int i = 0; i < (points.length / 2); i++) {
                points1[i] = points[i];
                points1String += points1[i] + ";";
            }
            if (points1String.length() > 0) {
                points1String = points1String.substring(0, points1String.length() - 1);
            }


            // points2
            String points2String = "";
            int j = 0;
            for (int i = (points.length / 2) + 1; i < points.length; i++) {
                points2[j] = points[i];
                points2String += points2[j] + ";";
                j++;
            }
            if (points2String.length() > 0) {
                points2String = points2String.substring(0, points2String.length() - 1);
            }

            Log.d("libprocessing", "points1String java: " + points1String);
            Log.d("libprocessing", "points2String java: " + points2String);

            // equal negative values in the first two slots are an error code from the native side
            if (points[0] == points[1] && points[0] < 0 && points[0] >= -5) {
                result = points[0];
            }

            // swapFace runs only when no error code was found; it reads imgPath and writes
            // outputPath using the two point strings.
            if (result != 0) {
                Log.d("libprocessing", "calc 1");
            } else if (points == null) {
                Log.d("libprocessing", "calc 2");
            } else {
                Log.d("libprocessing", "calc 3");
                ImageProcessing.swapFace(imgPath, outputPath, points1String, points2String);
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Exceptions are swallowed because pd may already be null.
            try {
                pd.dismiss();
                pd = null;
            } catch (Exception e) {
            }

            if (this.result != 0) {
                Toast.makeText(
                        self(),
                        getString(R.string.stasm_error_finding),
                        Toast.LENGTH_LONG).show();
            } else if (points == null) {
                Toast.makeText(
                        self(),
                        getString(R.string.stasm_error_finding),
                        Toast.LENGTH_LONG).show();
            } else {
                // Opens the next screen with the swapped image as a one-element Uri array under
                // the same "uris" key, flags it as started from the camera, and finishes this
                // screen.
                Intent intent = new Intent(self(), ChooseProcessingActivity.class);
                List<Uri> croppedImages = new ArrayList<Uri>();
                Uri uri = Uri.parse(outputPath);
                croppedImages.add(uri);
                intent.putExtra(INTENT_PARAM_URIS, croppedImages.toArray(new Uri[croppedImages.size()]));
                intent.putExtra("start_from_camera", true);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Gives anonymous listeners and the inner task the activity as a Context, since "this" there
     * would be the listener or the task.
     */
    private Context self() {
        return this;
    }

}
