/*
 * Tests the home screen (ShareHomeScreenActivity), started through HomeScreenStart.launch. The
 * tests cover the consent dialog and how it comes before the permission request, the gallery and
 * camera routes into the face screen, the settings panel and the touch overlay over it, the link
 * buttons, and each condition that hides ads. Before every test the consent state is reset and
 * paused AsyncTasks run inline on the calling thread; after every test the remove_ads purchase is
 * cleared so that one test's ownership cannot reach the next. Many tests click views or feed
 * results through shadowOf(...).receiveResult, then idle the main looper so that posted work runs
 * before the asserts.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;
import com.best.photo.app.swapface.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.Pictures;
import com.zentenia.camera.AppSettings;
import com.zentenia.util.Consent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStandIns() {
        // Each test starts from the consent defaults. These take the EEA path unless a test
        // changes them first.
        ConsentInformation.reset();
        // Runs AsyncTask work at once on the caller, so its results are in place once the main
        // looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void ownNothing() {
        StoreBilling.setOwned("remove_ads", false);
    }

    /**
     * The cast holds because the launcher activity is ShareHomeScreenActivity, which the first
     * test checks.
     */
    private static ShareHomeScreenActivity home() throws Exception {
        return (ShareHomeScreenActivity) HomeScreenStart.launch();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far, including those queued by the tasks it
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAskedPermissions(Activity activity) {
        // The request must use code 10 and ask for the camera and external storage, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
    }

    @Test
    public void launcherShowsGalleryCameraAndSettingsButtons() throws Exception {
        Activity activity = HomeScreenStart.launch();
        assertTrue(activity instanceof ShareHomeScreenActivity);
        for (int id : new int[]{R.id.btnLoadFromGallery, R.id.BtnTakePhoto, R.id.btnSettings}) {
            View button = activity.findViewById(id);
            assertTrue(button instanceof ImageButton);
            assertTrue(button.isShown());
        }
    }

    @Test
    public void consentInEeaAsksForAChoiceBeforePermissions() throws Exception {
        // In the EEA, with no choice made yet, the dialog shows, the withdraw container is visible
        // and no permissions are requested until a choice is made.
        ShareHomeScreenActivity activity = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerWithdraw).getVisibility());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Choosing the positive button stores a personalised choice and only then asks for
        // permissions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Consent.TYPE_PERSONALISED, Consent.getConsentType(activity));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertAskedPermissions(activity);

        // reset forgets the last dialog, so the null below shows that a second launch with a
        // stored choice opens no dialog and goes straight to the permission request.
        ShadowAlertDialog.reset();
        ShareHomeScreenActivity again = home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertAskedPermissions(again);
    }

    @Test
    public void consentOutsideEeaIsPersonalisedAndAsksAtOnce() throws Exception {
        // Outside the EEA no dialog is shown, the stored type is 1, the withdraw container is gone
        // and permissions are asked at once.
        ConsentInformation.getInstance(app).setRequestLocationInEeaOrUnknown(false);
        ShareHomeScreenActivity activity = home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, Consent.getConsentType(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.containerWithdraw).getVisibility());
        assertAskedPermissions(activity);
    }

    @Test
    public void failedConsentLookupTakesTheEeaPath() throws Exception {
        ConsentInformation.getInstance(app).setRequestLocationInEeaOrUnknown(false);
        // When the consent update fails, the screen takes the EEA path even though the location is
        // set outside it. The negative button then stores a non-personalised choice.
        ConsentInformation.getInstance(app).setUpdateFailure("offline");
        ShareHomeScreenActivity activity = home();
        assertTrue(Consent.isConsentEEA(activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Consent.TYPE_NON_PERSONALISED, Consent.getConsentType(activity));
        assertAskedPermissions(activity);
    }

    @Test
    public void withdrawingConsentClearsTheChoiceAndRestarts() throws Exception {
        ShareHomeScreenActivity activity = home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Withdrawing and confirming resets the type to TYPE_NONE, restarts this screen with a new
        // intent and finishes the current one.
        activity.findViewById(R.id.btnWithdrawConsent).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Consent.TYPE_NONE, Consent.getConsentType(activity));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareHomeScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ShadowAlertDialog.reset();
        // The restarted screen shows the dialog again and does not ask for permissions while the
        // choice is open.
        ShareHomeScreenActivity restarted = Robolectric.buildActivity(ShareHomeScreenActivity.class, restart).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(restarted).getLastRequestedPermission());
    }

    @Test
    public void galleryPictureIsCopiedUprightAndOpensTheFaceScreen() throws Exception {
        ShareHomeScreenActivity activity = home();
        activity.findViewById(R.id.btnLoadFromGallery).performClick();
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = Pictures.jpeg(new File(app.getCacheDir(), "pick.jpg"), 40, 20, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // saveAttributes writes the orientation tag into the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The screen copies the picked 40x20 picture under its own path, applying the orientation,
        // so the copy reads as 20x40. It then shows the progress bar and starts the face screen
        // with the copy's Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacialFeatureActivity.class.getName(), next.getComponent().getClassName());
        Parcelable[] uris = next.getParcelableArrayExtra("uris");
        String copy = ((Uri) uris[0]).getPath();
        assertTrue(copy.startsWith(activity.getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded; no pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy, options);
        assertEquals(20, options.outWidth);
        assertEquals(40, options.outHeight);
    }

    @Test
    public void emptyOrUnreadableGalleryResultShowsLoadFailed() throws Exception {
        ShareHomeScreenActivity activity = home();
        activity.findViewById(R.id.btnLoadFromGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result with no data fails at once with the load_failed toast, without idling the
        // looper.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An unreadable file fails only after the looper runs. The toast is shown and the progress
        // bar is hidden.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
        idle();
        assertEquals(activity.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // The only start left in the queue is the pick from the click, so neither failure opened
        // the face screen.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoOpensTheFaceScreenAndCancelGoesHome() throws Exception {
        ShareHomeScreenActivity activity = home();
        // The camera button starts the camera screen and finishes the home screen.
        activity.findViewById(R.id.BtnTakePhoto).performClick();
        Intent toCamera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), toCamera.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, toCamera).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera screen asks for a capture into a file under the photoFolder directory. The
        // test writes a JPEG there and returns OK with no data, and the face screen receives that
        // same path.
        String photo = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertTrue(photo.contains("/" + app.getString(R.string.photoFolder) + "/"));
        Pictures.jpeg(new File(photo), 40, 30, Color.RED, Color.BLUE);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(FacialFeatureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, ((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());

        // A camera screen started with no intent goes back to the home screen when the capture is
        // cancelled.
        CameraPreviewActivity cancelled = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(ShareHomeScreenActivity.class.getName(),
                shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPanelSavesWhatIsShownAndReloadsIt() throws Exception {
        ShareHomeScreenActivity activity = home();
        View settings = activity.findViewById(R.id.btnSettings);
        CheckBox hd = activity.findViewById(R.id.btnSettingsHd);
        SeekBar frames = activity.findViewById(R.id.sbSettingsFramesNumber);
        int[] boxes = {R.id.btnSettingsHd, R.id.btnSettingsSave, R.id.btnSettingsSquare, R.id.btnSettingsGenerateMovie};

        settings.performClick();
        // Opening the panel shows the touch overlay, with HD unchecked.
        View overlay = activity.findViewById(R.id.imgTouchScreen);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(hd.isChecked());
        CheckBox movie = activity.findViewById(R.id.btnSettingsGenerateMovie);
        int[] box = new int[2];
        int[] origin = new int[2];
        movie.getLocationInWindow(box);
        overlay.getLocationInWindow(origin);
        // Centre of the checkbox in overlay coordinates: window position minus overlay origin plus
        // half its size. For example, a box at (300,500) with an overlay at (0,100) and a 40x20
        // checkbox gives (320,410).
        float x = box[0] - origin[0] + movie.getWidth() / 2f;
        float y = box[1] - origin[1] + movie.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A tap on the overlay over the checkbox reaches it and checks it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(movie.isChecked());
        for (int id : boxes) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
        // The label shows progress plus 2, so progress 4 reads "Max. frames 6", and 6 is the value
        // saved below.
        frames.setProgress(4);
        assertEquals("Max. frames 6", ((TextView) activity.findViewById(R.id.tvSettingsFramesNumber)).getText().toString());

        // Closing the panel hides the overlay and saves what is shown; a checked HD box is saved
        // as resolution 2.
        settings.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgTouchScreen).getVisibility());
        assertEquals(2, AppSettings.getResolution(activity));
        assertTrue(AppSettings.isSaveOriginal(activity) && AppSettings.isDoSquarePhoto(activity)
                && AppSettings.isDoGenerateMovie(activity));
        assertEquals(6, AppSettings.getFramesNumber(activity));

        // These changes are never saved. Reopening the panel reloads the saved values, so every
        // box is checked again and the progress is back at 4.
        for (int id : boxes) {
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        frames.setProgress(0);
        settings.performClick();
        for (int id : boxes) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
        }
        assertEquals(4, frames.getProgress());
    }

    @Test
    public void overlayForwardsATouchOnTheShiftedSettingsButton() throws Exception {
        ShareHomeScreenActivity activity = home();
        View overlay = activity.findViewById(R.id.imgTouchScreen);
        activity.findViewById(R.id.btnSettings).performClick();
        long now = SystemClock.uptimeMillis();
        // A tap at (10,10) on the overlay reaches the settings button, which closes the panel and
        // hides the overlay.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void moreAndDownloadOpenTheirLinks() throws Exception {
        ShareHomeScreenActivity activity = home();
        // Both buttons open ACTION_VIEW links: the privacy policy URL and the full app link.
        activity.findViewById(R.id.btnMoreGooglePlay).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), privacy.getDataString());
        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals(activity.getString(R.string.full_app_link), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachConditionHidesAds() throws Exception {
        // By default ads show, there is no trial and there are no product ids.
        ShareHomeScreenActivity activity = home();
        assertFalse(activity.IsAdsHidden());
        assertFalse(MarketingHelper.isTrialPeriod(activity));
        assertTrue(activity.getProductIds().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        String[][] conditions = {{"facebook", "facebook_posted"}, {"promo_app", "promo_app_installed"}};
        // Each flag is set alone and cleared again before the next, so each one is shown to hide
        // ads by itself.
        for (String[] condition : conditions) {
            activity.getSharedPreferences(condition[0], 0).edit().putBoolean(condition[1], true).commit();
            assertTrue(condition[1], activity.IsAdsHidden());
            activity.getSharedPreferences(condition[0], 0).edit().clear().commit();
        }
        // A trial end 60 s in the future hides ads, and one 60 s in the past does not. A
        // ProductIdsCount of 1 hides them as well.
        activity.getSharedPreferences(MarketingHelper.PREFS, 0).edit()
                .putLong(MarketingHelper.TRIAL_END, System.currentTimeMillis() + 60000).commit();
        assertTrue(activity.IsAdsHidden());
        activity.getSharedPreferences(MarketingHelper.PREFS, 0).edit()
                .putLong(MarketingHelper.TRIAL_END, System.currentTimeMillis() - 60000).commit();
        assertFalse(activity.IsAdsHidden());
        activity.getSharedPreferences("productIds", 0).edit().putInt("ProductIdsCount", 1).commit();
        assertTrue(activity.IsAdsHidden());
    }

    @Test
    public void ownedRemoveAdsIsRecordedAndHidesAds() throws Exception {
        assertFalse(ChooseProcessingActivity.isItemPurchased(app, "remove_ads"));
        StoreBilling.setOwned("remove_ads", true);
        ShareHomeScreenActivity activity = home();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(ChooseProcessingActivity.isItemPurchased(activity, "remove_ads"));
        assertTrue(SettingsHelper.getBoolean(activity, "remove_ads", false));
    }

    @Test
    public void deniedPermissionsToastAndFinish() throws Exception {
        ShareHomeScreenActivity activity = home();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // Results with code 10 and every permission granted leave the screen open, and code 11 is
        // ignored even with a denial. Code 10 with any denial shows a toast and finishes.
        activity.onRequestPermissionsResult(10, permissions, granted);
        activity.onRequestPermissionsResult(11, permissions, denied);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(10, permissions, denied);
        assertEquals("Did not get the necessary authority", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
