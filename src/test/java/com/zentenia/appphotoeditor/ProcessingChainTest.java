/*
 * Drives the face screen's processing chain end to end: a click on next shows a progress dialog,
 * renders a collage, swaps the faces and opens ChooseProcessingActivity with the result, which
 * returns to the camera preview on back. The two failure cases check that a missing photo closes
 * the progress and toasts processing_failed without starting anything, and that a task given a
 * missing file toasts stasm_error_finding and leaves the activity open.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.best.photo.app.swapface.R;
import com.zentenia.Pictures;
import com.zentenia.core.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProcessingChainTest {

    private FacialFeatureActivity activity;

    @Before
    public void openFaceScreen() throws Exception {
        // Runs AsyncTask background work directly on the submitting thread, so idling the main
        // looper is enough to carry the whole chain to its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A 400 by 300 two-colour JPEG in the cache is the input for every test; the failure test
        // deletes it again.
        File photo = Pictures.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"),
                400, 300, Color.RED, Color.BLUE);
        activity = FaceScreenTest.open(photo);
    }

    @Test
    public void nextRendersTheCollageSwapsTheFacesAndShowsTheResult() {
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        // Captured right after the click and before the looper is idled, so the later check can
        // see that this same dialog was closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap collage = BitmapFactory.decodeFile(Utils.getFolderPath(activity.getString(R.string.photoFolder)) + "/collage.jpg");
        assertEquals(1200, collage.getWidth());
        assertEquals(900, collage.getHeight());
        // The collage is 1200 by 900, three times the photo in each direction, and before the swap
        // its point at a quarter width and half height is red.
        assertTrue(Pictures.near(Color.RED, collage.getPixel(300, 450)));

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseProcessingActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("start_from_camera", false));
        assertFalse(progress.isShowing());
        // The swapped picture is read from the first Uri in the uris extra; its point (300, 450)
        // has turned blue and (900, 450) red, while the corner at (20, 20) keeps the collage's
        // red.
        Uri output = (Uri) result.getParcelableArrayExtra("uris")[0];
        Bitmap swapped = BitmapFactory.decodeFile(output.getPath());
        assertTrue(Pictures.near(Color.BLUE, swapped.getPixel(300, 450)));
        assertTrue(Pictures.near(Color.RED, swapped.getPixel(900, 450)));
        assertTrue(Pictures.near(Color.RED, swapped.getPixel(20, 20)));

        // Builds the result screen from the very intent that was started, then expects the shown
        // bitmap to be blue at a quarter width and half height, and back to lead to
        // CameraPreviewActivity.
        ChooseProcessingActivity shown = Robolectric.buildActivity(ChooseProcessingActivity.class, result).setup().get();
        ImageView image = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(Pictures.near(Color.BLUE, picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2)));
        shown.onBackPressed();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedCollageRenderClosesTheProgressAndShowsTheError() {
        // Deleting the photo makes the collage render fail; asserting the delete keeps the test
        // from passing when the file was never there.
        assertTrue(new File(activity.getCacheDir(), "photo.jpg").delete());
        activity.findViewById(R.id.activity_document_touch_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.processing_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unfoundFacesShowTheErrorAndStay() {
        // The task is built directly on the activity with a path that no test created, so face
        // finding fails; the activity must still not finish.
        activity.new ProcessingTask(activity.getCacheDir() + "/missing.jpg").execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.stasm_error_finding), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
