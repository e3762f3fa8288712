package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.best.photo.app.swapface.R;
import com.google.ads.consent.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void resetStandIns() {
        ConsentInformation.reset();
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
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgTouchScreen).getVisibility());
    }
}
