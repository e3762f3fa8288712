/*
 * Finds the activity that the manifest lists for MAIN/LAUNCHER in this package, starts it as the
 * launcher would, and prints the visible view tree, one line per view with its id entry name and
 * any TextView text. HomeScreenTest also calls launch() to get the home screen.
 */
package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start example (not a test): launches the manifest's MAIN/LAUNCHER activity under Robolectric and
 * prints the views the screen shows. Run: mvn -B -q test -Dtest=HomeScreenStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

    /** The launcher activity, started as the system starts it. */
    static Activity launch() throws Exception {
        // setPackage limits the lookup to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first resolved activity; if none resolve, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The MAIN intent is passed on, so the activity sees the same action and category the
        // launcher sends.
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Started " + activity.getClass().getSimpleName() + ":");
        // android.R.id.content is the parent of the layout set by setContentView.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down is indented by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
