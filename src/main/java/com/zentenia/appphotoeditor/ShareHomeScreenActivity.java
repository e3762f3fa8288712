/*
 * Runs the home screen: the user can pick a gallery photo, open the camera screen, or slide the
 * whole layout left to reveal a settings panel whose checkboxes and seek bar are written to
 * AppSettings when the panel closes. A picked photo goes to ImageLoader, and this class's
 * OnCompleteListener callbacks show a lock screen, add the loaded file to selectedImages and pass
 * the list to FacialFeatureActivity. An overlay view, made visible when the panel opens, forwards
 * touches to the settings button or panel, using the settingsOpenned and settingsDiv state that
 * the settings button also updates. At creation it requests the ad consent status, records whether
 * the user counts as EEA, and then asks for camera and storage permission, either at once or after
 * the consent dialog. Ads count as hidden when a resource flag turns them off or when any
 * purchase, trial, promo or posting flag is set.
 */
package com.zentenia.appphotoeditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.best.photo.app.swapface.R;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.nineoldandroids.animation.ObjectAnimator;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.zentenia.ad.Banner;
import com.zentenia.billing.BillingActivity;
import com.zentenia.camera.AppSettings;
import com.zentenia.core.Utils;
import com.zentenia.gallery.ImageLoadTask;
import com.zentenia.gallery.ImageLoader;
import com.zentenia.util.Consent;
import com.zentenia.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareHomeScreenActivity extends BillingActivity implements ImageLoadTask.OnCompleteListener
{

    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * code.
     */
    private static final int SELECT_PHOTO = 1;

    private static Uri outputFileUri;
    /**
     * Coordinate given to a forwarded touch event so that it falls inside the target button's own
     * bounds, which start at 0,0.
     */
    private final static int touchPos = 5;

    private ImageView imgTouchScreen;

    private RelativeLayout full_screen;

    private ImageButton BtnTakePhoto;
    private ImageButton btnLoadFromGallery;
    private ImageButton btnSettings;
    private ImageButton btnMoreGooglePlay;
    private CheckBox btnSettingsHd;
    private CheckBox btnSettingsSave;
    private CheckBox btnSettingsSquare;
    private CheckBox btnSettingsGenerateMovie;
    private SeekBar sbSettingsFramesNumber;
    private TextView tvSettingsFramesNumber;

    private View settingsPanel;
    private View containerWithdraw;
    private View btnWithdrawConsent;

    /**
     * True while the layout is slid left and the settings panel is showing. Both the settings
     * button and the overlay's touch listener read it.
     */
    private boolean settingsOpenned = false;
    /**
     * Distance in pixels the layout slides to reveal the panel. The overlay also uses it to map
     * its touch coordinates back to the unshifted layout.
     */
    private int settingsDiv = 0;
    private Context mContext;

    /**
     * Uris collected for the next screen. They are copied into the intent and the list is cleared
     * when that screen starts.
     */
    private List<Uri> selectedImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        full_screen = findViewById(R.id.full_screen);
        settingsPanel = findViewById(R.id.settingsPanel);

        BtnTakePhoto = findViewById(R.id.BtnTakePhoto);
        btnLoadFromGallery = findViewById(R.id.btnLoadFromGallery);
        btnSettings = findViewById(R.id.btnSettings);
        btnMoreGooglePlay = findViewById(R.id.btnMoreGooglePlay);

        btnSettingsHd = findViewById(R.id.btnSettingsHd);
        btnSettingsSave = findViewById(R.id.btnSettingsSave);
        btnSettingsSquare = findViewById(R.id.btnSettingsSquare);
        btnSettingsGenerateMovie = findViewById(R.id.btnSettingsGenerateMovie);
        sbSettingsFramesNumber = findViewById(R.id.sbSettingsFramesNumber);
        tvSettingsFramesNumber = findViewById(R.id.tvSettingsFramesNumber);

        btnWithdrawConsent = findViewById(R.id.btnWithdrawConsent);
        containerWithdraw = findViewById(R.id.containerWithdraw);

        final String[] namings 	= getResources().getStringArray(R.array.homescreen_app_captions);
        final String[] icons 	= getResources().getStringArray(R.array.homescreen_app_images);
        final String[] links 	= getResources().getStringArray(R.array.homescreen_app_links);

        // getIdentifier returns 0 for any name that has no matching drawable, so those entries
        // stay 0.
        int[] iconIds = new int[icons.length];
        for (int i = 0; i < icons.length; i++)
            iconIds[i] = getResources().getIdentifier(icons[i], "drawable", getPackageName());

        imgTouchScreen = findViewById(R.id.imgTouchScreen);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Three quarters of the screen width. For example, on a 1080 px wide screen the panel
        // slide is 810 px.
        settingsDiv = 3*metrics.widthPixels/4;

        // Runs before the consent request returns, so the withdraw option first reflects the EEA
        // flag stored on an earlier run.
        updateWithdrawContainer();

        btnWithdrawConsent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Consent.showWithdrawConsentDialog(ShareHomeScreenActivity.this, ShareHomeScreenActivity.class);
            }
        });

        sbSettingsFramesNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress starts at 0, so the label shows progress plus 2. A progress of 0 reads
                // "Max. frames 2", matching the value saved when the panel closes.
                tvSettingsFramesNumber.setText("Max. frames " + (progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Forwards touches on the overlay to the settings button, the settings panel or the "more" button
        imgTouchScreen.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean matchEvent;

                try
                {
                    // When the panel is open, full_screen is translated by -settingsDiv. Adding
                    // settingsDiv to the overlay's x converts the touch into the layout's
                    // unshifted coordinates, which btnSettings' bounds use. With settingsDiv 810,
                    // a touch at x=100 is tested as 910.
                    if(settingsOpenned)
                    {
                        matchEvent = false;

                        int left = btnSettings.getLeft();
                        int top = btnSettings.getTop();
                        int right = btnSettings.getLeft() + btnSettings.getWidth();
                        int bottom = btnSettings.getTop() + btnSettings.getHeight();
                        if (event.getX() + settingsDiv > left && event.getY() > top && event.getX() + settingsDiv < right && event.getY() < bottom)
                        {
                            // The event is moved in place to (5,5) inside the button, so the
                            // button's own hit test accepts it and a press or click can register.
                            event.setLocation(touchPos, touchPos);
                            btnSettings.onTouchEvent(event);
                            matchEvent = true;
                        }

                        // A touch that misses the settings button goes to the panel, which routes
                        // it to its children by its own layout.
                        if (!matchEvent)
                            settingsPanel.dispatchTouchEvent(event);
                    }
                    else
                    {
                        int left = btnMoreGooglePlay.getLeft();
                        int top = btnMoreGooglePlay.getTop();
                        int right = btnMoreGooglePlay.getLeft() + btnMoreGooglePlay.getWidth();
                        int bottom = btnMoreGooglePlay.getTop() + btnMoreGooglePlay.getHeight();
                        // No offset is added here because the layout is not shifted while the
                        // panel is closed.
                        if (event.getX() > left && event.getY() > top && event.getX() < right && event.getY() < bottom)
                        {
                            event.setLocation(touchPos, touchPos);
                            Log.d("BBB", "btnMoreGooglePlay.onTouchEvent(event)");
                            btnMoreGooglePlay.onTouchEvent(event);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Returning false leaves the event unconsumed, so the overlay never claims the
                // gesture.
                return false;
            }
        });

        mContext = this;

        btnMoreGooglePlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FlurryAgent.logEvent("MoreGooglePlay");

                // Opens the URL held in the privacy_policy_url string resource with whatever app
                // handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the panel: slide back to 0, then store every control's value. The stored
                // values are only written on close, so changes made while the panel is open take
                // effect only after it closes.
                if(settingsOpenned)
                {
                    ObjectAnimator oa = ObjectAnimator.ofFloat(full_screen, "translationX", 0);
                    oa.setInterpolator(new OvershootInterpolator(0.9f));
                    oa.start();

                    // The HD box maps to resolution 2 when checked and 1 otherwise.
                    if(btnSettingsHd.isChecked())
                        AppSettings.setResolution(getApplicationContext(), 2);
                    else
                        AppSettings.setResolution(getApplicationContext(), 1);

                    AppSettings.setSaveOriginal(getApplicationContext(), btnSettingsSave.isChecked());
                    AppSettings.setDoSquarePhoto(getApplicationContext(), btnSettingsSquare.isChecked());
                    AppSettings.setDoGenerateMovie(getApplicationContext(), btnSettingsGenerateMovie.isChecked());
                    // Stored frame count is progress plus 2, the inverse of the subtraction done
                    // when the panel opens.
                    AppSettings.setFramesNumber(getApplicationContext(), sbSettingsFramesNumber.getProgress() + 2);

                    settingsOpenned = false;
                    // Hiding the overlay stops it from intercepting touches once the layout is
                    // back in place.
                    imgTouchScreen.setVisibility(View.INVISIBLE);
                }
                else
                {
                    imgTouchScreen.setVisibility(View.VISIBLE);

                    // Any stored resolution other than 0 or 1 (for example 2) shows as HD checked.
                    if(AppSettings.getResolution(getApplicationContext()) != 0 && AppSettings.getResolution(getApplicationContext()) != 1)
                        btnSettingsHd.setChecked(true);
                    else
                        btnSettingsHd.setChecked(false);

                    btnSettingsSave.setChecked(AppSettings.isSaveOriginal(getApplicationContext()));
                    btnSettingsSquare.setChecked(AppSettings.isDoSquarePhoto(getApplicationContext()));
                    btnSettingsGenerateMovie.setChecked(AppSettings.isDoGenerateMovie(getApplicationContext()));
                    // A stored frame count of 5 becomes progress 3, which the listener above
                    // labels "Max. frames 5".
                    sbSettingsFramesNumber.setProgress(AppSettings.getFramesNumber(getApplicationContext()) - 2);

                    // Negative translation slides the layout left by settingsDiv to expose the
                    // panel.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(full_screen, "translationX", -settingsDiv);
                    oa.setInterpolator(new OvershootInterpolator(0.9f));
                    oa.start();

                    settingsOpenned = true;
                }
            }
        });

        final ImageButton btnLoadFromGallery = findViewById(R.id.btnLoadFromGallery);
        btnLoadFromGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The interstitial loads before the picker opens, and only when ads are not
                // hidden.
                if(!IsAdsHidden()) // In case if ads are not removed - show ads
                    Banner.loadBanner(ShareHomeScreenActivity.this, 1, getString(R.string.adUnitIdInterstitial), false);

                selectPhoto();
            }
        });

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String admobBannerId = getString(R.string.adUnitId);
        String[] publisherIds = {"pub-0000000000000000"};
        // Derives the publisher id from the banner unit id by swapping the "ca-app-pub-" prefix
        // for "pub-" and keeping the text before the first slash. For example,
        // "ca-app-pub-123/456" gives "pub-123".
        String admobAppId = !admobBannerId.equals("0000") ? admobBannerId.replace("ca-app-pub-", "pub-").split("/")[0] : publisherIds[0];

        consentInformation.requestConsentInfoUpdate(new String[]{admobAppId}, new ConsentInfoUpdateListener()
        {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                // User's consent status successfully updated.
                ConsentInformation.getInstance(ShareHomeScreenActivity.this).setConsentStatus(consentStatus);

                // EEA or unknown location: store the EEA flag, show the withdraw option, and ask
                // for permissions only after the consent dialog's callback runs.
                if(ConsentInformation.getInstance(ShareHomeScreenActivity.this).isRequestLocationInEeaOrUnknown())
                {
                    Consent.setConsentEEA(ShareHomeScreenActivity.this, true);
                    updateWithdrawContainer();
                    Consent.showConsentDialog(ShareHomeScreenActivity.this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PermissionUtils.askPermission(ShareHomeScreenActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, null);
                        }
                    });
                }
                else
                {
                    Consent.setConsentEEA(ShareHomeScreenActivity.this, false);
                    // Outside the EEA, personalised consent is recorded without a dialog and
                    // permissions are asked for at once.
                    Consent.setConsentType(ShareHomeScreenActivity.this, Consent.TYPE_PERSONALISED);
                    updateWithdrawContainer();
                    // Request code 10 is the value onRequestPermissionsResult checks for.
                    PermissionUtils.askPermission(ShareHomeScreenActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, null);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription)
            {
                // If the status cannot be fetched, the user is handled the same way as an EEA
                // user: flag set, withdraw option shown, dialog before permissions.
                Consent.setConsentEEA(ShareHomeScreenActivity.this, true);
                updateWithdrawContainer();
                Consent.showConsentDialog(ShareHomeScreenActivity.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        PermissionUtils.askPermission(ShareHomeScreenActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10, null);
                    }
                });
            }
        });
    }

    private void updateWithdrawContainer()
    {
        // The withdraw-consent container is shown only while the stored EEA flag is set.
        if(Consent.isConsentEEA(this))
            containerWithdraw.setVisibility(View.VISIBLE);
        else
            containerWithdraw.setVisibility(View.GONE);
    }

    @Override
    public void onStart()
    {
        // check show ads in full version
        View view = findViewById(R.id.adView);

        // The ad view is hidden before super.onStart runs. A layout without an adView is simply
        // skipped.
        if(view!=null && IsAdsHidden())
            view.setVisibility(View.GONE);

        super.onStart();
    }

    // Opening gallery to select photo
    private void selectPhoto()
    {
        try
        {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            // The picked image comes back through onActivityResult. If no app can handle the pick,
            // startActivityForResult throws, and the exception is reported instead of crashing the
            // screen.
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            new ExceptionHandler(ex, "selectPhoto");
        }
    }

    @Override
    public void onResume()
    {
        Utils.reportFlurryEvent("onResume", toString());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        Utils.reportFlurryEvent("onPause", toString());
        super.onPause();
    }

    public void onTakePhotoClick(View view)
    {
        Intent intent = new Intent(ShareHomeScreenActivity.this, CameraPreviewActivity.class);
        startActivity(intent);
        // Finishing removes the home screen from the back stack once the camera screen starts.
        finish();
    }

    public void onDownloadClick(View view)
    {
        Intent viewIntent =	new Intent(Intent.ACTION_VIEW);
        String link = getString(R.string.full_app_link);

        // An empty full_app_link resource means no store page is opened.
        if(link != null && link.length() > 0)
        {
            viewIntent.setData(Uri.parse(link));
            startActivity(viewIntent);
        }
    }

    public String getPath()
    {
        // Folder where ImageLoader writes the loaded photo, taken from the photoFolder string
        // resource.
        return Utils.getFolderPath(getApplicationContext().getString(R.string.photoFolder));
    }

    public boolean isShowingAds()
    {
        return !IsAdsHidden();
    }

    protected void startNextActivity()
    {
        Intent intent = new Intent(getApplicationContext(), FacialFeatureActivity.class);
        // The list is copied into an array before clear() runs, so clearing it afterwards does not
        // empty the extra.
        intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, selectedImages.toArray(new Uri[selectedImages.size()]));

        startActivity(intent);
        selectedImages.clear();

        finish();
    }

    protected void addSelectedImage(Uri selectedImage)
    {
        selectedImages.add(selectedImage);
    }

    protected void showProgressBar()
    {
        // The lock image is shown with the progress bar, covering the screen while a photo loads.
        findViewById(R.id.imgLockScreen).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar()
    {
        findViewById(R.id.imgLockScreen).setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
    }

    public boolean IsAdsHidden()
    {
        // The resource flag comes first. When ads are disabled in resources, none of the other
        // checks run.
        if(!getResources().getBoolean(R.bool.show_ads))
            return true;

        boolean return_value;

        // Any one condition hides ads. A stored product id list with at least one entry counts
        // even if its entries are empty strings.
        if(isFullVersion() ||
                ChooseProcessingActivity.isItemPurchased(this, "remove_ads") ||
                MarketingHelper.isTrialPeriod(this) ||
                isPromoAppInstalled() ||
                isFacebookPosted() || getProductIds().size() > 0)
            return_value = true;
        else
            return_value = false;

        return return_value;
    }

    @Override
    protected boolean isFullVersion()
    {
        String package_name = getPackageName();

        // Full version is decided only by whether the package name contains "full".
        if(!package_name.contains("full"))
            return false;
        else
            return true;
    }

    public boolean isFacebookPosted()
    {
        SharedPreferences facebook = getSharedPreferences("facebook", 0);

        boolean fb_posted = facebook.getBoolean("facebook_posted", false);
        Log.d("facebook", "facebook_posted = " + fb_posted);

        return fb_posted;
    }

    public List<String> getProductIds()
    {
        SharedPreferences SP = getSharedPreferences("productIds", 0);

        List<String> productIds = new ArrayList<String>();
        // Ids are stored as a count plus keys productId0 to productId(count-1). A missing count
        // gives an empty list, and a missing key gives an empty string.
        int count = SP.getInt("ProductIdsCount", 0);

        for(int i = 0; i < count; i++)
            productIds.add(SP.getString("productId" + i, ""));

        return productIds;
    }

    public boolean isPromoAppInstalled()
    {
        // Don't check if already checked
        if(isPromoAppAlreadyChecked()){
            // A stored true short-circuits the check, so the promo app counts as installed even
            // after it is removed.
            return true;}

        int stringRefId = getResources().getIdentifier("promo_app_packagename", "string", getPackageName());
        // getIdentifier returns 0 when no promo_app_packagename string exists, so there is nothing
        // to check.
        if(stringRefId == 0)
        {
            return false;
        }

        String url = getResources().getString(stringRefId);

        //finding the app package name
        if(url != null && !url.equals(""))
        {
            //checking whether app is installed or not
            boolean app_installed;

            // A non-null launch intent means an app with that package name and a launcher entry is
            // installed.
            Intent intent = getPackageManager().getLaunchIntentForPackage(url);

            if (intent != null)
            {
                app_installed = true;
            }
            else
            {
                app_installed = false;
            }
            // Only a positive result is stored, so a missing app is looked up again on every call.
            if(app_installed)
            {
                SharedPreferences share = getSharedPreferences("promo_app", 0);
                SharedPreferences.Editor edit = share.edit();

                edit.putBoolean("promo_app_installed", true);

                edit.commit();
            }

            return app_installed;
        }
        else
            return false;
    }

    public boolean isPromoAppAlreadyChecked()
    {
        SharedPreferences promo = getSharedPreferences("promo_app", 0);

        boolean promo_app_installed = promo.getBoolean("promo_app_installed", false);

        return promo_app_installed;
    }

    @Override
    protected int getLandscapeLayout()
    {
        // Landscape and portrait use the same layout.
        return R.layout.activity_home_screen;
    }

    @Override
    protected int getPortraitLayout()
    {
        return R.layout.activity_home_screen;
    }

    @Override
    protected String getFlurryKey()
    {
        return getString(com.smsbackupandroid.lib.R.string.flurryApiKey);
    }

    @Override
    protected String getRemoveAdsPurchaseId()
    {
        return "remove_ads";
    }

    @Override
    protected View getRemoveAdsButton()
    {
        // No remove-ads button exists on this screen.
        return null;
    }

    @Override
    protected void onItemPurchased(String purchaseId, boolean forever)
    {

    }

    @Override
    public int getRootLayout()
    {
        return R.layout.activity_home_screen;
    }

    @Override
    protected String getItemPurchasedNotification(String itemId, boolean forever)
    {
        return null;
    }

    @Override
    protected String getBillingUnavailableNotification()
    {
        return null;
    }

    @Override
    protected String getBString()
    {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);

        // Cancelled picks and other request codes are ignored. A successful result without a data
        // Uri goes to the error path.
        if(requestCode == SELECT_PHOTO && resultCode == RESULT_OK)
        {
            if(result != null && result.getData() != null)
            {
                Uri selectedImage = result.getData();

                // This activity is the OnCompleteListener, so loading reports back through
                // onStartLoad, onBitmapReady and onBitmapLoadError.
                new ImageLoader(getPath()).load(ShareHomeScreenActivity.this, selectedImage, this);
            }
            else
                onBitmapLoadError(null, false, "Returned inten is null");
        }
    }

    @Override
    public void onStartLoad()
    {
        // The lock screen stays up on success, because the activity finishes once the next screen
        // starts.
        showProgressBar();

        FlurryAgent.logEvent("LoadImageStart");
    }

    @Override
    public void onBitmapReady(String filePath)
    {
        FlurryAgent.logEvent("LoadImageSuccess");

        // The loaded file path, not the picked gallery Uri, is what the next screen receives.
        addSelectedImage(Uri.parse(filePath));
        startNextActivity();
    }

    @Override
    public void onBitmapLoadError(String filePath, boolean isExifProcessed, String description)
    {
        // Unlocks the screen so the user can pick again after a failure.
        hideProgressBar();

        Utils.reportFlurryEvent("LoadImageFailed", description);

        Toast.makeText(ShareHomeScreenActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first argument is true only for the request code 10 used above. The Runnable shows a
        // message and closes the activity.
        PermissionUtils.onRequestPermissionsResult(requestCode == 10, grantResults, null, new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ShareHomeScreenActivity.this, "Did not get the necessary authority", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
