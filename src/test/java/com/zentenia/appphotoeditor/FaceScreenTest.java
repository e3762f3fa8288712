/*
 * Tests the face screen (FacialFeatureActivity) under Robolectric. Each test opens the screen with
 * one JPEG path in the "uris" extra and then reads its CollageView to check tiles, divider lines
 * and drawn pixels. The helpers turn a tile's screen bounds into touch events sent through the
 * view's own dispatchTouchEvent, so taps and drags take the same route as real input. The tests
 * cover how the first picture is loaded, switching layouts and remembering the choice, selecting
 * tiles and loading picked pictures from file and content Uris, dragging dividers to their limits,
 * and the back path to the camera screen.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.best.photo.app.swapface.R;
import com.zentenia.Pictures;
import com.zentenia.views.collage.ClassicLayoutLine;
import com.zentenia.views.collage.ClassicLayoutTile;
import com.zentenia.views.collage.CollageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceScreenTest {

    /**
     * Application context, used for the cache directory that holds both the test pictures and the
     * collage copies the screen makes.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Made again before each test by makePhoto, so every test starts from the same file.
     */
    private File photo;

    @Before
    public void makePhoto() throws Exception {
        // A 400x300 picture with a red left half and a blue right half, so pixels sampled at a
        // quarter and three quarters of the width can be told apart.
        photo = Pictures.jpeg(new File(app.getCacheDir(), "photo.jpg"), 400, 300, Color.RED, Color.BLUE);
    }

    /** The face screen as the home screen starts it. */
    static FacialFeatureActivity open(File picture) {
        // Uri.parse of a plain path gives a Uri with no scheme whose path is the file path; the
        // screen reads an array of Uris under "uris".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacialFeatureActivity.class)
                .putExtra("uris", new Uri[]{Uri.parse(picture.getPath())});
        // setup() takes the activity through create, start, resume and making it visible, so the
        // tests can read the view's size and tile bounds at once.
        return Robolectric.buildActivity(FacialFeatureActivity.class, intent).setup().get();
    }

    /**
     * The collage view that holds the layout, and the target that touch events are sent to.
     */
    private static CollageView view(Activity activity) {
        return activity.findViewById(R.id.collageView);
    }

    private static List<ClassicLayoutTile> tiles(Activity activity) {
        return view(activity).getLayout().getTiles();
    }

    /**
     * Down time and event time are the same, and meta state is 0; x and y are in the view's own
     * coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A tap is a down and an up at the centre of the tile's on-screen bounds, with no move between
     * them.
     */
    private static void tap(View view, ClassicLayoutTile tile) {
        touch(view, MotionEvent.ACTION_DOWN, tile.getScreenBounds().centerX(), tile.getScreenBounds().centerY());
        touch(view, MotionEvent.ACTION_UP, tile.getScreenBounds().centerX(), tile.getScreenBounds().centerY());
    }

    /**
     * Checks that the work picture, scaled by the tile's zoom, fills the tile on both axes, with
     * 0.5 px of slack for float rounding; for example a 200 px wide work picture at zoom 2 covers
     * a tile up to 400.5 px wide.
     */
    private static void assertCovers(ClassicLayoutTile tile) {
        assertTrue(tile.getWorkPictureWidth() * tile.getZoom() >= tile.getScreenBounds().width() - 0.5f);
        assertTrue(tile.getWorkPictureHeight() * tile.getZoom() >= tile.getScreenBounds().height() - 0.5f);
    }

    /**
     * Reads which drawable resource the ImageView's current drawable was made from, so a test can
     * tell the on and off icons of the layout buttons apart.
     */
    private static int resId(Activity activity, int imageView) {
        return shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsThePhotoInTheLastLayout() {
        // With one picture the screen shows a single tile.
        FacialFeatureActivity activity = open(photo);
        assertEquals(1, tiles(activity).size());
        ClassicLayoutTile tile = tiles(activity).get(0);
        // The first picture is copied into collageDir/0.jpg in the cache, and preZoom is the work
        // width divided by the original 400 px width.
        assertEquals(app.getCacheDir() + "/collageDir/0.jpg", tile.getPicture().picturePath);
        assertEquals(tile.getWorkPictureWidth() / 400f, tile.getPicture().preZoom, 1e-6);
        // Each of the three cascade files must have been unpacked with a non-zero length into the
        // app-private "stasmdata" directory.
        for (String name : new String[]{"haarcascade_frontalface_alt2.xml", "haarcascade_mcs_lefteye.xml", "haarcascade_mcs_righteye.xml"}) {
            assertTrue(name, new File(activity.getDir("stasmdata", 0), name).length() > 0);
        }

        CollageView view = view(activity);
        // The view is square, and the tile is three quarters of the view's width tall, within half
        // a pixel.
        assertEquals(view.getWidth(), view.getHeight());
        assertEquals(view.getWidth() * 0.75f, tile.getScreenBounds().height(), 0.5f);
        assertCovers(tile);
        // Draws the view into an off-screen bitmap so that single pixels can be sampled.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int y = (int) tile.getScreenBounds().centerY();
        // Samples the tile's centre row. The red and blue halves are compared loosely with near,
        // because JPEG is lossy.
        assertTrue(Pictures.near(Color.RED, shown.getPixel(view.getWidth() / 4, y)));
        assertTrue(Pictures.near(Color.BLUE, shown.getPixel(view.getWidth() * 3 / 4, y)));
        // These two are exact matches because they are drawn colours, not decoded ones: white at x
        // 0, outside the tile, and the given colour four pixels inside the tile's left edge.
        assertEquals(Color.WHITE, shown.getPixel(0, y));
        assertEquals(0xFFFFA000, shown.getPixel((int) tile.getScreenBounds().left + 4, y));
    }

    @Test
    public void layoutButtonsSwitchLayoutsAndAreRemembered() {
        FacialFeatureActivity activity = open(photo);
        // Switching to layout 2 gives two tiles and swaps the icons. The first tile keeps the
        // loaded picture and the new tile starts with no bitmap.
        activity.findViewById(R.id.toolCollage2).performClick();
        assertEquals(2, tiles(activity).size());
        assertEquals(R.drawable.collage_1_off, resId(activity, R.id.toolCollage1));
        assertEquals(R.drawable.collage_2_on, resId(activity, R.id.toolCollage2));
        assertNotNull(tiles(activity).get(0).getPicture().getData());
        assertNull(tiles(activity).get(1).getPicture().getData());

        activity.findViewById(R.id.toolCollage3).performClick();
        assertEquals(3, tiles(activity).size());
        // The layout number is stored under "last_collage" in the "tiles" preferences, which is
        // why a second open at 186 starts in layout 3 with its icon on.
        assertEquals(3, activity.getSharedPreferences("tiles", 0).getInt("last_collage", -1));
        assertNotNull(tiles(activity).get(0).getPicture().getData());
        // After a layout change, the kept picture is zoomed again so that it still covers the
        // tile's new shape.
        assertCovers(tiles(activity).get(0));

        FacialFeatureActivity reopened = open(photo);
        assertEquals(3, tiles(reopened).size());
        assertEquals(R.drawable.collage_3_on, resId(reopened, R.id.toolCollage3));
    }

    /** Serves one picture file as content://pictures/1. */
    public static class PictureProvider extends ContentProvider {
        /**
         * Static, so the test can choose the file served before the provider is registered; query
         * and openFile both read it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The DATA column is null, so the picture can be read only through openFile, not from
            // a path.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getName(), null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens read-only; a missing file makes this throw FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining operations are not used by these tests and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent pickedFor(Activity activity) {
        // getNextStartedActivityForResult removes the intent it returns, so each call sees the
        // next start; if nothing was started the null result makes .intent throw.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    @Test
    public void tappingTilesSelectsThemAndLoadsPickedPictures() throws Exception {
        FacialFeatureActivity activity = open(photo);
        // After the switch to two tiles, the new right tile is the active one.
        activity.findViewById(R.id.toolCollage2).performClick();
        CollageView view = view(activity);
        ClassicLayoutTile left = tiles(activity).get(0);
        ClassicLayoutTile right = tiles(activity).get(1);
        assertTrue(right.isActive());

        // Tapping an inactive tile only selects it and starts nothing. A second tap on the now
        // active tile opens the picker.
        tap(view, left);
        assertTrue(left.isActive());
        assertFalse(right.isActive());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        tap(view, left);
        pickedFor(activity);

        tap(view, right);
        // A 50x50 green picture is returned as a file Uri. It is copied to collageDir/1.jpg,
        // matching the tile's index, and then zoomed to cover the tile.
        File green = Pictures.jpeg(new File(app.getCacheDir(), "green.jpg"), 50, 50, Color.GREEN, Color.GREEN);
        shadowOf(activity).receiveResult(pickedFor(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
        assertEquals(app.getCacheDir() + "/collageDir/1.jpg", right.getPicture().picturePath);
        assertTrue(Pictures.near(Color.GREEN, right.getPicture().getData().getPixel(25, 25)));
        assertCovers(right);

        // The file must be set before the provider is registered under the "pictures" authority,
        // because query and openFile read it on each call.
        PictureProvider.file = Pictures.jpeg(new File(app.getCacheDir(), "yellow.jpg"), 50, 50, Color.YELLOW, Color.YELLOW);
        Robolectric.setupContentProvider(PictureProvider.class, "pictures");
        tap(view, right);
        shadowOf(activity).receiveResult(pickedFor(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/1")));
        assertTrue(Pictures.near(Color.YELLOW, right.getPicture().getData().getPixel(25, 25)));

        tap(view, right);
        // A file Uri that points to nothing ends in a toast whose text starts with "Unable to load
        // picture".
        shadowOf(activity).receiveResult(pickedFor(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to load picture"));
    }

    @Test
    public void draggingADividerResizesTilesAndStopsNearTheBorder() throws Exception {
        FacialFeatureActivity activity = open(Pictures.jpeg(new File(app.getCacheDir(), "tall.jpg"), 300, 400, Color.RED, Color.BLUE));
        activity.findViewById(R.id.toolCollage3).performClick();
        CollageView view = view(activity);
        ClassicLayoutLine vertical = view.getLayout().getLines().get(0);
        ClassicLayoutLine horizontal = view.getLayout().getLines().get(1);
        ClassicLayoutTile topLeft = tiles(activity).get(0);
        ClassicLayoutTile right = tiles(activity).get(2);
        float w = view.getWidth();

        tap(view, right);
        // Selecting a tile leaves the vertical divider at the middle, 0.5.
        assertEquals(0.5f, vertical.getFirstPoint().x, 1e-6);

        float lineX = w / 2;
        // The touch point is on the vertical divider, at 80% of the collage height (0.75 of the
        // view height), clear of the horizontal divider.
        float y = view.getHeight() * 0.75f * 0.8f;
        float xOffset = topLeft.getXOffset();
        float yOffset = topLeft.getYOffset();
        touch(view, MotionEvent.ACTION_DOWN, lineX, y);
        // A 2 px move stays within 2 of the top-left picture's offsets, so a short drag on a
        // divider does not pan the picture.
        touch(view, MotionEvent.ACTION_MOVE, lineX + 2, y);
        assertEquals(xOffset, topLeft.getXOffset(), 2);
        assertEquals(yOffset, topLeft.getYOffset(), 2);
        // Moving by 0.2 of the width takes the divider from 0.5 to 0.7. It carries the horizontal
        // line's end and both adjoining tile edges with it, and on screen the edge moves to w *
        // 0.7.
        touch(view, MotionEvent.ACTION_MOVE, lineX + w * 0.2f, y);
        assertEquals(0.7f, vertical.getFirstPoint().x, 1e-4);
        assertEquals(0.7f, horizontal.getLastPoint().x, 1e-4);
        assertEquals(0.7f, topLeft.getBounds().right, 1e-4);
        assertEquals(0.7f, right.getBounds().left, 1e-4);
        assertEquals(w * 0.7f, topLeft.getScreenBounds().right, 0.5f);
        assertCovers(topLeft);
        // A drag past the right border stops the divider at 0.9, which is 0.1 from the edge.
        touch(view, MotionEvent.ACTION_MOVE, lineX + w, y);
        touch(view, MotionEvent.ACTION_UP, lineX + w, y);
        assertEquals(0.9f, vertical.getFirstPoint().x, 1e-4);

        // Starts at 0.2 of the width and half of the collage height, on the horizontal divider.
        // Dragging to the top stops it at 0.1.
        touch(view, MotionEvent.ACTION_DOWN, w * 0.2f, view.getHeight() * 0.75f * 0.5f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.2f, 0);
        touch(view, MotionEvent.ACTION_UP, w * 0.2f, 0);
        assertEquals(0.1f, horizontal.getFirstPoint().y, 1e-4);
        assertEquals(0.1f, topLeft.getBounds().bottom, 1e-4);

        // A cancelled drag must clear the touch state, so the following tap still selects tile 1.
        touch(view, MotionEvent.ACTION_DOWN, w * 0.9f, y);
        touch(view, MotionEvent.ACTION_CANCEL, w * 0.9f, y);
        tap(view, tiles(activity).get(1));
        assertTrue(tiles(activity).get(1).isActive());
    }

    @Test
    public void backOpensTheCameraScreen() {
        // The back button starts the camera screen and finishes this one. The system back key at
        // 328 also goes to the camera screen.
        FacialFeatureActivity activity = open(photo);
        activity.findViewById(R.id.activity_document_touch_back).performClick();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        FacialFeatureActivity other = open(photo);
        other.onBackPressed();
        assertEquals(CameraPreviewActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
