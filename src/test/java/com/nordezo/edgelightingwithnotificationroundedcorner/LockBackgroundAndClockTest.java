/*
 * Drives the lock background picker, the clock theme gallery and the photo clock editor under
 * Robolectric, then checks what each leaves behind: the background file in the app's imageDir, the
 * "MyPref" keys, and the Base64 clock bitmaps read back through the clock preference manager. Each
 * test builds its activity and acts through clicks or dispatched touch events. Before asserting,
 * it idles the main looper or waits on a condition, because loading and saving finish after the
 * click returns. Native graphics mode makes decoded and drawn pixels real, so the tests compare
 * exact colours. The shared image loader is released after every test.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordezo.Screens;
import com.nordezo.model.STHMOWNS_Clock_PrefManager;
import com.nordezo.utils.STHMOWNS_Clock_Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Choosing the lock background and the clock, as the lock screen later shows them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockBackgroundAndClockTest {

    /**
     * Both fields are set fresh in setUp before each test.
     */
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; "MyPref" is the store the screens under test write to, as the
        // assertions read from it.
        prefs = context.getSharedPreferences("MyPref", 0);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so the loader is released each
        // time.
        Screens.releaseImageLoader();
    }

    /**
     * The file the background picker writes the chosen image to; tests decode it to check pixels,
     * or delete it to see a new save appear.
     */
    private File background() {
        return new File(context.getDir("imageDir", 0), "chat_bg.jpg");
    }

    /**
     * Returns the row view bound at an adapter position; the holder is null, and this throws, when
     * that row is not laid out, which is why tests idle the main looper before reading rows.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void choosingAnAssetBackgroundSavesShowsAndMarksIt() throws Exception {
        STHMOWNS_Lock_Bg activity = Robolectric.buildActivity(STHMOWNS_Lock_Bg.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_viewemoji);
        assertEquals(4, list.getAdapter().getItemCount());
        ImageView shown = activity.findViewById(R.id.chat_img);

        row(list, 2).findViewById(R.id.img).performClick();
        // Waits for the shown image instead of asserting at once, since saving and displaying
        // finish after the click returns.
        Screens.waitFor(() -> shown.getDrawable() != null);
        assertEquals(2, prefs.getInt("them_no", 0));
        // The stored value is the directory holding chat_bg.jpg, not the file's own path.
        assertEquals(background().getParent(), prefs.getString("chat_bg", null));
        // bg/2.png, scaled to the screen less the bottom strip: 320 x (470 - 73).
        Bitmap saved = BitmapFactory.decodeFile(background().getPath());
        assertEquals(320, saved.getWidth());
        assertEquals(397, saved.getHeight());
        assertEquals(0xFFAD1457, saved.getPixel(100, 100));
        // Idling lets the adapter rebind its rows before their selector marks are read.
        ShadowLooper.idleMainLooper();
        for (int position = 0; position < 4; position++) {
            // Only the chosen row shows its selector; every other row is GONE, not merely
            // INVISIBLE.
            assertEquals(position == 2 ? View.VISIBLE : View.GONE, row(list, position).findViewById(R.id.selector).getVisibility());
        }

        // Reopened, the saved background shows.
        ImageView reopened = Robolectric.buildActivity(STHMOWNS_Lock_Bg.class).setup().get().findViewById(R.id.chat_img);
        // A fresh screen with no click shows the saved colour, so the background is loaded from
        // the saved file on opening.
        assertEquals(0xFFAD1457, ((BitmapDrawable) reopened.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void eachPickFromTheFirstEntryIsCroppedTwoByThreeAndShown() throws Exception {
        STHMOWNS_Lock_Bg activity = Robolectric.buildActivity(STHMOWNS_Lock_Bg.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_viewemoji);
        // Two rounds with different colours show that a second pick replaces the first, since each
        // round checks its own colour.
        for (int colour : new int[]{Color.CYAN, Color.YELLOW}) {
            // Idling first settles the previous round, so row 0 is bound again before it is
            // clicked.
            ShadowLooper.idleMainLooper();
            row(list, 0).findViewById(R.id.img).performClick();
            // Row 0 starts a for-result ACTION_PICK; the result is answered here with a 600 x 400
            // image of one colour.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Screens.galleryImage("wide" + colour, 600, 400, colour)));

            // The picked image is handed on to the crop screen by a second for-result start.
            Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(STHMOWNS_CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
            // visible() lays out the crop view so its crop window has a size; the one-second idle
            // lets it settle before the crop is read.
            STHMOWNS_CropImageActivity crop = Robolectric.buildActivity(STHMOWNS_CropImageActivity.class, cropIntent).setup().visible().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Bitmap cropped = ((com.edmodo.cropper.CropImageView) crop.findViewById(R.id.cropImageView)).getCroppedImage();
            // The crop keeps a 2:3 width-to-height ratio even on a 3:2 source, within 0.02 for
            // pixel rounding.
            assertEquals(2f / 3f, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);

            // Deleting the old file lets the wait below detect this round's save and not the
            // previous round's file.
            background().delete();
            crop.findViewById(R.id.btnDone).performClick();
            assertTrue(crop.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            Screens.waitFor(() -> background().exists());
            assertEquals(colour, BitmapFactory.decodeFile(background().getPath()).getPixel(50, 50));

            // Separate controllers do not pass the crop screen's result back, so it is fed to the
            // picker by hand.
            shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
            // Reading with a default of -1 proves the gallery entry really stored 0.
            assertEquals(0, prefs.getInt("them_no", -1));
            assertEquals(colour, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.chat_img)).getDrawable()).getBitmap().getPixel(50, 50));
        }

        // A file that is no image closes the crop screen with no result, and the background stays.
        ShadowLooper.idleMainLooper();
        row(list, 0).findViewById(R.id.img).performClick();
        Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.notAnImage("notes")));
        STHMOWNS_CropImageActivity crop = Robolectric.buildActivity(STHMOWNS_CropImageActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // The crop screen finishes during setup itself and reports RESULT_CANCELED.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Yellow, the last round's crop, is still on disk, so the failed load wrote nothing.
        assertEquals(Color.YELLOW, BitmapFactory.decodeFile(background().getPath()).getPixel(50, 50));
    }

    @Test
    public void tappingAClockThemeStoresItsDialHandsAndMaskAndCloses() throws Exception {
        STHMOWNS_Clock_ClockGallery activity = Robolectric.buildActivity(STHMOWNS_Clock_ClockGallery.class).setup().get();
        GridView grid = activity.findViewById(R.id.theme_list);
        assertEquals(2, grid.getAdapter().getCount());
        // The thumbnails load with the grid's own options, rounded corners among them.
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.ivpip_tiny);
        // The thumbnail is set after setup returns, so the test waits for it before checking its
        // type.
        Screens.waitFor(() -> thumbnail.getDrawable() != null);
        assertTrue(thumbnail.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // Clicking position 1 selects the second theme, stored below as index 1; the screen
        // finishes once its bitmaps are stored.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Screens.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());

        STHMOWNS_Clock_PrefManager clock = new STHMOWNS_Clock_PrefManager(context);
        // Applying a theme clears the first-run flag.
        assertFalse(clock.getIsFirst());
        assertEquals(1, clock.getThemeSelected());
        // Each clock part is stored as a Base64 string and decoded back to a bitmap here.
        Bitmap dial = STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getCreatedDialPad());
        // Theme 2's dial, its 600 px scaled to the 320 px screen.
        assertEquals(320, dial.getWidth());
        assertEquals(0xFF1B5E20, dial.getPixel(160, 22));
        // An opaque pixel near the top and a fully transparent one further in show the dial kept
        // its alpha through encoding.
        assertEquals(0, Color.alpha(dial.getPixel(160, 60)));
        assertEquals(0xFFFFEB3B, STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getHours()).getPixel(160, 100));
        // The mask is scaled to the same 320 px width as the dial.
        assertEquals(320, STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getMask()).getWidth());
        assertNotNull(STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getMinutes()));
        assertNotNull(STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getSecond()));
    }

    /**
     * Sends a two-finger spread along y 160: one pointer goes down at x 140, a second joins at
     * 180, then both move apart through spans of 80, 160, 240 and 320 px. Event times step by 20
     * ms from t.
     */
    private static void pinch(View view, long t) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, 160, 0));
        int[][] spans = {{140, 180}, {120, 200}, {80, 240}, {40, 280}, {0, 320}};
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = spans[i][0];
            coords[1].x = spans[i][1];
            coords[0].y = coords[1].y = 160;
            // The first step is a POINTER_DOWN whose index bits name pointer 1; later steps move
            // both pointers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Two pointers, no meta or button state, precision 1 in x and y, and zero device, edge
            // flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void photoClockShowsThePhotoThroughTheMaskTicksAndAppliesTheComposedDial() throws Exception {
        // The photo is magenta above y 300 and green below it, so the colour at the centre shows
        // how far the photo was dragged.
        Bitmap photo = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        Canvas lower = new Canvas(photo);
        lower.clipRect(0, 300, 320, 480);
        lower.drawColor(Color.GREEN);
        // Set before the activity is built, since the editor shows the photo held in this static
        // field.
        STHMOWNS_Clock_Utils.saveBit = photo;
        STHMOWNS_Clock_PIPChanger activity = Robolectric.buildActivity(STHMOWNS_Clock_PIPChanger.class).setup().visible().get();
        View photoView = activity.findViewById(R.id.image);
        // Drawing the view into an off-screen bitmap captures exactly what it shows, mask
        // included.
        Bitmap shown = Bitmap.createBitmap(photoView.getWidth(), photoView.getHeight(), Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(shown));
        // The photo shows inside the round mask and nowhere outside it.
        assertEquals(Color.MAGENTA, shown.getPixel(160, 160));
        assertEquals(0, Color.alpha(shown.getPixel(3, 3)));

        // Dragged up, the photo's lower part comes into the dial; pinched apart, it zooms in.
        long t = SystemClock.uptimeMillis();
        // Dragging up 200 px moves photo row 360 to the view's centre row 160; row 360 lies in the
        // green part below 300.
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, 100, 0));
        photoView.draw(new Canvas(shown));
        assertEquals(Color.GREEN, shown.getPixel(160, 160));
        // Before any zoom the crop spans the photo's full 320 px width.
        assertEquals(320, activity.img_photo.getCroppedBitmap().getWidth());
        pinch(photoView, t + 100);
        photoView.draw(new Canvas(shown));
        // After the spread the crop covers a narrower part of the photo, so its width drops below
        // 300.
        assertTrue(activity.img_photo.getCroppedBitmap().getWidth() < 300);

        ImageView hands = activity.findViewById(R.id.hands);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap first = ((BitmapDrawable) hands.getDrawable()).getBitmap();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each second the hands are drawn into a new bitmap, so two one-second idles leave two
        // different bitmaps.
        assertNotSame(first, ((BitmapDrawable) hands.getDrawable()).getBitmap());

        activity.findViewById(R.id.clock_apply).performClick();
        Screens.waitFor(activity::isFinishing);
        STHMOWNS_Clock_PrefManager clock = new STHMOWNS_Clock_PrefManager(context);
        assertFalse(clock.getIsFirst());
        Bitmap dial = STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getCreatedDialPad());
        // Magenta at (100, 100) is the photo seen through the dial's window, while (160, 22) keeps
        // the dial's own colour.
        assertEquals(Color.MAGENTA, dial.getPixel(100, 100));
        assertEquals(0xFF37474F, dial.getPixel(160, 22));
        assertNotNull(STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getHours()));

        // A second photo clock shows its own photo through the window of the dial applied before.
        photo.eraseColor(Color.BLUE);
        ActivityController<STHMOWNS_Clock_PIPChanger> second = Robolectric.buildActivity(STHMOWNS_Clock_PIPChanger.class).setup().visible();
        // This editor is applied straight away, with no drag or zoom.
        second.get().findViewById(R.id.clock_apply).performClick();
        Screens.waitFor(second.get()::isFinishing);
        dial = STHMOWNS_Clock_PIPChanger.decodeBase64(clock.getCreatedDialPad());
        assertEquals(Color.BLUE, dial.getPixel(100, 100));
        assertEquals(0xFF37474F, dial.getPixel(160, 22));

        // Closed, it draws the hands no more.
        second.destroy();
        hands = second.get().findViewById(R.id.hands);
        Drawable last = hands.getDrawable();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After destroy, two more seconds leave the same drawable, so the ticking stops with the
        // activity.
        assertSame(last, hands.getDrawable());
    }
}
