/*
 * Each test sets up the lock screen's inputs first: stored values, settings-screen clicks,
 * broadcasts or posted notifications. It then opens the lock screen and checks what it shows, or
 * which gesture finishes it. Helpers build activities through their full lifecycle and send
 * broadcasts, then idle the main looper so receivers run before asserting. They also synthesise
 * tap and slide touch sequences and draw views into bitmaps to sample pixels. The tests share the
 * "MyPref" preferences and an image loader that is released after each test.
 */
package com.nordezo.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordezo.Screens;
import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_BatterySettings;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_Clock_ClockGallery;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_LockEdgeColor;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_Lock_Bg;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_MainActivity;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_ShowTextLock;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_UnlockSettings;
import com.nordezo.service.STHMOWNS_NotificationService;
import com.nordezo.service.STHMOWNS_UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen at run time: opened by the screen events, showing what the settings screens
 * stored, listing notifications and closing on the chosen gesture only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The file that setlock, unlock_type and chat_bg are read from and written to in these
        // tests.
        prefs = app.getSharedPreferences("MyPref", 0);
    }

    @After
    public void tearDown() {
        // Releases the image loader the screens share, so one test's loaded images do not carry
        // into the next.
        Screens.releaseImageLoader();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, resume and layout, so views have sizes before pixels are
        // read.
        return Robolectric.buildActivity(type).setup().get();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; idling runs the receivers before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    private String nextStarted() {
        // Takes the next queued start off the application, so each call sees only what started
        // since the previous call; null when nothing did.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void screenEventsReachTheReceiverWhileTheServiceRuns() {
        // Only created, not started; the test shows screen events reach the receiver from this
        // point until destroy.
        ServiceController<STHMOWNS_UpdateService> service = Robolectric.buildService(STHMOWNS_UpdateService.class).create();
        broadcast(Intent.ACTION_SCREEN_ON);
        // With setlock not yet stored, screen-on starts nothing.
        assertNull(nextStarted());
        prefs.edit().putBoolean("setlock", true).commit();
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(STHMOWNS_LockScreenActivity.class.getName(), nextStarted());

        // Three screen-offs followed by user-present open the main activity.
        for (int i = 0; i < 3; i++) {
            broadcast(Intent.ACTION_SCREEN_OFF);
        }
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(STHMOWNS_MainActivity.class.getName(), nextStarted());
        // The count starts again: two screen-offs are not enough, a third is.
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(nextStarted());
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(STHMOWNS_MainActivity.class.getName(), nextStarted());

        // After destroy, screen-on starts nothing even though setlock is still true.
        service.destroy();
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(nextStarted());
    }

    private static int pixel(View view, int x, int y) {
        // The bitmap takes the view's laid-out size; createBitmap rejects a zero width or height,
        // so the view must have been measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static Bitmap shown(Activity activity, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void assertNear(int expected, int actual) {
        // Each channel may differ by up to 40, which absorbs gradient blending and antialiasing;
        // alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    /**
     * The edge, the last view the lock screen adds, runs from `first` at the top left into
     * `second` at the bottom right.
     */
    private static void assertEdge(Activity activity, int first, int second) {
        ViewGroup root = activity.findViewById(R.id.lock_root);
        // getChildCount() - 1 picks the last child added, which is the edge view.
        View edge = root.getChildAt(root.getChildCount() - 1);
        // Both samples sit 3 px in from a corner: x = width - 4 is the third pixel in from the
        // last index, width - 1.
        assertNear(first, pixel(edge, 3, 3));
        assertNear(second, pixel(edge, edge.getWidth() - 4, edge.getHeight() - 4));
    }

    private static void touch(Activity activity, long downTime, long time, int action, float y) {
        // All events use x 160 and share one downTime, so a down, its moves and its up read as one
        // gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 160, y, 0));
    }

    private static void tap(Activity activity, long t) {
        // A down and an up at y 200, 30 ms apart, with no movement.
        touch(activity, t, t, MotionEvent.ACTION_DOWN, 200);
        touch(activity, t, t + 30, MotionEvent.ACTION_UP, 200);
    }

    private static void singleTap(Activity activity) {
        tap(activity, SystemClock.uptimeMillis());
        // Advances the main looper 500 ms, so work the lock screen posts with a delay after a tap
        // runs before the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void doubleTap(Activity activity) {
        long t = SystemClock.uptimeMillis();
        tap(activity, t);
        // The second tap starts 100 ms after the first, close enough that the pair counts as a
        // double tap, as the unlock test shows.
        tap(activity, t + 100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void slide(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // Moves upward 300 px in 20 ms, from y 400 through 250 to 100.
        touch(activity, t, t, MotionEvent.ACTION_DOWN, 400);
        touch(activity, t, t + 10, MotionEvent.ACTION_MOVE, 250);
        touch(activity, t, t + 20, MotionEvent.ACTION_UP, 100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsWhatTheSettingsScreensStoredAndUnlocksBySlideOnly() throws Exception {
        STHMOWNS_Lock_Bg background = open(STHMOWNS_Lock_Bg.class);
        ((RecyclerView) background.findViewById(R.id.recycler_viewemoji)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        // Waits until the choice is stored under chat_bg before opening the next screen.
        Screens.waitFor(() -> prefs.contains("chat_bg"));
        STHMOWNS_Clock_ClockGallery gallery = open(STHMOWNS_Clock_ClockGallery.class);
        GridView themes = gallery.findViewById(R.id.theme_list);
        // Chooses the second theme; the gallery finishing marks the choice as done.
        themes.performItemClick(themes.getChildAt(1), 1, 1);
        Screens.waitFor(gallery::isFinishing);

        STHMOWNS_ShowTextLock text = open(STHMOWNS_ShowTextLock.class);
        // Turns the text on, then sets it through the edit dialog's field and its OK button.
        text.findViewById(R.id.tg_show_text).performClick();
        text.findViewById(R.id.edit_text).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).setText("Good night");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The colour picked here is the one the lock text later shows as Color.YELLOW.
        Screens.pickColour(text, R.id.color_text, "dialog_1", 2);
        STHMOWNS_BatterySettings battery = open(STHMOWNS_BatterySettings.class);
        battery.findViewById(R.id.tg_show_battery).performClick();
        battery.findViewById(R.id.tg_show_percentage).performClick();
        STHMOWNS_LockEdgeColor edge = open(STHMOWNS_LockEdgeColor.class);
        // The first edge colour comes from dialog_1 and the second from dialog_2 on the screen
        // that opens next; assertEdge later finds blue at the top left and red at the bottom
        // right.
        Screens.pickColour(edge, R.id.color_view1, "dialog_1", 1);
        Screens.pickColour(Screens.follow(edge, STHMOWNS_LockEdgeColor.class), R.id.color_view2, "dialog_2", 3);
        open(STHMOWNS_UnlockSettings.class).findViewById(R.id.slide).performClick();
        // Sticky, so the lock screen can read it when it opens; 21 of a scale of 50 gives 21 * 100
        // / 50 = 42, the level and percent shown below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));

        STHMOWNS_LockScreenActivity lock = open(STHMOWNS_LockScreenActivity.class);
        // The pixel of the background picked above.
        assertEquals(0xFF1565C0, shown(lock, R.id.lock_bg).getPixel(5, 5));
        assertEquals(0xFF1B5E20, shown(lock, R.id.lock_dial).getPixel(160, 22));
        TextView lockText = lock.findViewById(R.id.lock_text);
        assertTrue(lockText.isShown());
        assertEquals("Good night", lockText.getText().toString());
        assertEquals(Color.YELLOW, lockText.getCurrentTextColor());
        assertTrue(lock.findViewById(R.id.lock_battery).isShown());
        assertEquals(42, ((ProgressBar) lock.findViewById(R.id.lock_battery_level)).getProgress());
        assertEquals("42%", ((TextView) lock.findViewById(R.id.lock_battery_percent)).getText().toString());
        assertEdge(lock, Color.BLUE, Color.RED);

        // Slide was chosen, so a double tap and a single tap must both leave the lock screen open.
        doubleTap(lock);
        singleTap(lock);
        assertFalse(lock.isFinishing());
        slide(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void withNothingStoredShowsTheDefaultsTheTimeAndUnlocksByDoubleTapOnly() {
        STHMOWNS_LockScreenActivity lock = open(STHMOWNS_LockScreenActivity.class);
        // With no background stored, the image view has no drawable at all.
        assertNull(shown(lock, R.id.lock_bg));
        assertEquals(0xFF37474F, shown(lock, R.id.lock_dial).getPixel(300, 40));
        assertFalse(lock.findViewById(R.id.lock_text).isShown());
        assertFalse(lock.findViewById(R.id.lock_battery).isShown());
        // The built-in edge gradient, used when no edge colours are stored.
        assertEdge(lock, 0xFFDF5FF4, 0xFF00FF90);

        // The bundled hands, 600 px: the second hand alone reaches 240 px from the centre, the
        // minute hand 200 px.
        // Drawn again until no second passes while drawing, so `now` is the time the hands show.
        Calendar now;
        // If a second ticked between reading now and drawing, the hands would not match now;
        // redrawing until the second is unchanged removes that race.
        do {
            now = Calendar.getInstance();
            lock.drawHands();
        } while (Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND));
        Bitmap hands = shown(lock, R.id.lock_hands);
        // 6 degrees a second; at 15 s the angle is 90°, sin 1 and cos 0, so the sample lands at
        // (540, 300), right of centre.
        double seconds = Math.toRadians(now.get(Calendar.SECOND) * 6);
        // y subtracts the cosine because screen y grows downward, so 0 s points straight up.
        assertEquals(0xFFFF1744, hands.getPixel((int) (300 + 240 * Math.sin(seconds)), (int) (300 - 240 * Math.cos(seconds))));
        double minutes = Math.toRadians(now.get(Calendar.MINUTE) * 6);
        int minute = hands.getPixel((int) (300 + 200 * Math.sin(minutes)), (int) (300 - 200 * Math.cos(minutes)));
        // When the second and minute values are equal, both hands point the same way and the
        // second hand's colour covers the minute sample, so the check is waived.
        assertTrue(minute == 0xFF81D4FA || now.get(Calendar.SECOND) == now.get(Calendar.MINUTE));
        // After a second the lock screen has drawn a new hands bitmap, which is checked by
        // identity rather than by pixels.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(hands == shown(lock, R.id.lock_hands));

        // Neither a single tap nor a slide unlocks by default; only the double tap that follows
        // does.
        singleTap(lock);
        slide(lock);
        assertFalse(lock.isFinishing());
        doubleTap(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void singleTapUnlocksWhenChosenAndNoOtherGestureNorBackDoes() {
        // Under unlock_type 2, single tap is the unlock gesture, as this test shows.
        prefs.edit().putInt("unlock_type", 2).commit();
        STHMOWNS_LockScreenActivity lock = open(STHMOWNS_LockScreenActivity.class);
        doubleTap(lock);
        slide(lock);
        // A full back press, down then up, must not close the lock screen either.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
        singleTap(lock);
        assertTrue(lock.isFinishing());
    }

    private static StatusBarNotification posted(String pkg, int id, String title, String text, long time) {
        // Builder with a channel id; the channel "c" only needs a name here, since the lock screen
        // reads the title and text.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        // The key of a StatusBarNotification is built from user, package, id and tag, so the same
        // package and id give the same key.
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification, Process.myUserHandle(), null, time);
    }

    @Test
    public void postedNotificationsShowOnTheLockScreenAndRemovedOnesGo() {
        // setupService runs onCreate so the listener can take posts.
        STHMOWNS_NotificationService listener = Robolectric.setupService(STHMOWNS_NotificationService.class);
        Calendar time = Calendar.getInstance();
        // Only the time of day matters here: 14:05 is shown as "2:05".
        time.set(2026, Calendar.DECEMBER, 17, 14, 5);
        StatusBarNotification mail = posted(app.getPackageName(), 1, "Mail", "Two new messages", time.getTimeInMillis());
        StatusBarNotification chat = posted("org.example.chat", 2, "Chat", "Hi", time.getTimeInMillis());
        // Posted before the lock screen opens, so the list must pick it up when it opens.
        listener.onNotificationPosted(mail);

        STHMOWNS_LockScreenActivity lock = open(STHMOWNS_LockScreenActivity.class);
        RecyclerView list = lock.findViewById(R.id.lock_notifications);
        // Posted after opening; the list updates once the main looper runs.
        listener.onNotificationPosted(chat);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The app's own package is shown under its label.
        assertEquals("Edge Lighting", ((TextView) row.findViewById(R.id.notification_app)).getText().toString());
        assertEquals("Mail", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Two new messages", ((TextView) row.findViewById(R.id.notification_text)).getText().toString());
        assertEquals("2:05", ((TextView) row.findViewById(R.id.notification_time)).getText().toString());
        // An app that cannot be looked up shows under its package name.
        assertEquals("org.example.chat", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notification_app)).getText().toString());

        // Posted again under the same key, a notification is updated in place.
        listener.onNotificationPosted(posted(app.getPackageName(), 1, "Mail", "Three new messages", time.getTimeInMillis()));
        // The update and the removal are each applied, leaving only the updated mail.
        listener.onNotificationRemoved(chat);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Three new messages", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_text)).getText().toString());
        listener.onNotificationRemoved(mail);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
