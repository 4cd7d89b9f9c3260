/*
 * Opens each lock-screen settings screen under Robolectric and checks the keys it writes into
 * "MyPref" (edge colours go to "AppPrefrences" too), along with the activities and services it
 * starts. Tests act only through clicks and dialogs, then read the stored values or reopen the
 * screen to see them restored. The DecodingMediaStore shadow is installed for every test in the
 * class. Two small helpers open a fully set up screen and click a view by id.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.nordezo.Screens;
import com.nordezo.service.STHMOWNS_UpdateService;
import com.nordezo.utils.STHMOWNS_Clock_Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The lock-screen settings screens store into "MyPref" what the lock screen reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Screens.DecodingMediaStore.class)
public class LockScreenSettingsTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MyPref", 0);
    }

    /**
     * setup() takes the activity through create, start, resume and visible before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void lockScreenSettingsStartTheServiceAskForOverlayStoreTogglesAndOpenEachScreen() {
        STHMOWNS_LockScreenMainActivity activity = open(STHMOWNS_LockScreenMainActivity.class);
        // Opening the main screen starts the update service and asks, for result, for overlay
        // permission for this package.
        assertEquals(STHMOWNS_UpdateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), overlay.getData());
        // Cleared so the next started activity read later is one opened by a click.
        shadowOf(activity).clearNextStartedActivities();

        // Every toggle starts off, so one click stores true; the keys below pair with these
        // toggles in the same order.
        int[] toggles = {R.id.set_lock, R.id.tg_when_charge, R.id.tg_when_headset, R.id.tg_when_call, R.id.tg_recent_menu};
        for (int toggle : toggles) {
            click(activity, toggle);
        }
        for (String key : new String[]{"setlock", "when_charge", "when_headset", "when_call", "recent_menu"}) {
            assertTrue(key, prefs.getBoolean(key, false));
        }
        // A second click stores false, so the toggles write both states.
        click(activity, R.id.set_lock);
        assertFalse(prefs.getBoolean("setlock", true));

        int[] rows = {R.id.lock_gb, R.id.clock_style, R.id.lock_edge_color, R.id.show_text, R.id.unlock_settings, R.id.battery_settings};
        Class<?>[] screens = {STHMOWNS_Lock_Bg.class, STHMOWNS_Clock_ClockGallery.class, STHMOWNS_LockEdgeColor.class,
                STHMOWNS_ShowTextLock.class, STHMOWNS_UnlockSettings.class, STHMOWNS_BatterySettings.class};
        // Each row opens its matching screen; the two arrays share one order.
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            Screens.follow(activity, screens[i].asSubclass(Activity.class));
        }

        // The clock image row opens nothing for a file that is no image; a photo it scales so that
        // its shorter side fits the screen width, and hands it on.
        click(activity, R.id.clock_image);
        Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.notAnImage("notes")));
        // A file that is no image starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.clock_image);
        // A 200 x 400 photo has its shorter side, the width, scaled to the 320 px screen: a factor
        // of 1.6, giving 320 x 640.
        Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.galleryImage("photo", 200, 400, Color.GREEN)));
        Screens.follow(activity, STHMOWNS_Clock_PIPChanger.class);
        assertEquals(320, STHMOWNS_Clock_Utils.saveBit.getWidth());
        assertEquals(640, STHMOWNS_Clock_Utils.saveBit.getHeight());
    }

    @Test
    public void notificationToggleNeedsNotificationAccessAndOverlayIsAskedOnlyWithoutIt() {
        STHMOWNS_LockScreenMainActivity activity = open(STHMOWNS_LockScreenMainActivity.class);
        shadowOf(activity).clearNextStartedActivities();
        ToggleButton toggle = activity.findViewById(R.id.tg_when_notification);
        // Without notification access the toggle stays off, writes no key, and opens the
        // notification listener settings.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.contains("when_notification"));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clearNextStartedActivities();

        // Listing the app's listener in this secure setting grants notification access.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/com.nordezo.service.STHMOWNS_NotificationService");
        ShadowSettings.setCanDrawOverlays(true);
        activity = open(STHMOWNS_LockScreenMainActivity.class);
        // With overlay allowed, a fresh main screen asks for no permission.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(activity, R.id.tg_when_notification);
        assertTrue(prefs.getBoolean("when_notification", false));
    }

    @Test
    public void lockTextToggleDialogAndColour() {
        STHMOWNS_ShowTextLock activity = open(STHMOWNS_ShowTextLock.class);
        click(activity, R.id.tg_show_text);
        assertTrue(prefs.getBoolean("show_lock_text", false));

        click(activity, R.id.edit_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText msg = dialog.findViewById(R.id.msg);
        // Before any text is stored, the dialog offers the device model.
        assertEquals(Build.MODEL, msg.getText().toString());
        msg.setText("Hello there");
        // Cancel drops the typed text, so no lock_text key is written.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(prefs.contains("lock_text"));

        click(activity, R.id.edit_text);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.msg)).setText("Hello there");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Hello there", prefs.getString("lock_text", null));
        click(activity, R.id.edit_text);
        msg = ShadowDialog.getLatestDialog().findViewById(R.id.msg);
        // Reopening fills the dialog with the stored text.
        assertEquals("Hello there", msg.getText().toString());
        // An empty text is stored as typed, and reopens empty.
        msg.setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        click(activity, R.id.edit_text);
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());

        // Entry 2 of the colour dialog stores yellow as text_color.
        Screens.pickColour(activity, R.id.color_text, "dialog_1", 2);
        assertEquals(Color.YELLOW, prefs.getInt("text_color", 0));
    }

    @Test
    public void edgeColoursAndDualColour() {
        STHMOWNS_LockEdgeColor activity = open(STHMOWNS_LockEdgeColor.class);
        SharedPreferences app = context.getSharedPreferences("AppPrefrences", 0);
        // Dual colour starts on, so the second colour row is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay2).getVisibility());
        Screens.pickColour(activity, R.id.color_view1, "dialog_1", 1);
        assertEquals(Color.BLUE, prefs.getInt("key_edge_color1", 0));
        // Each edge colour is written under the same key to both stores.
        assertEquals(Color.BLUE, app.getInt("key_edge_color1", 0));
        activity = Screens.follow(activity, STHMOWNS_LockEdgeColor.class);
        Screens.pickColour(activity, R.id.color_view2, "dialog_2", 6);
        assertEquals(0xFFFF9800, prefs.getInt("key_edge_color2", 0));
        assertEquals(0xFFFF9800, app.getInt("key_edge_color2", 0));

        activity = Screens.follow(activity, STHMOWNS_LockEdgeColor.class);
        // One click turns dual colour off, stored as dual_color in MyPref and key_edge_mix_color
        // in AppPrefrences; a fresh screen then hides the second row.
        click(activity, R.id.tg_dual_color);
        assertFalse(prefs.getBoolean("dual_color", true));
        assertFalse(app.getBoolean("key_edge_mix_color", true));
        assertEquals(View.GONE, open(STHMOWNS_LockEdgeColor.class).findViewById(R.id.lay2).getVisibility());
    }

    @Test
    public void unlockGestureStoresTheChoiceAndShowsItOnReopening() {
        STHMOWNS_UnlockSettings activity = open(STHMOWNS_UnlockSettings.class);
        // With no stored value, double tap is checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_double_tap)).isChecked());
        click(activity, R.id.slide);
        // Clicking a row or its radio button stores the gesture as slide 3, single tap 2, double
        // tap 1.
        assertEquals(3, prefs.getInt("unlock_type", 0));
        click(activity, R.id.rb_single_tap);
        assertEquals(2, prefs.getInt("unlock_type", 0));
        click(activity, R.id.double_tap);
        assertEquals(1, prefs.getInt("unlock_type", 0));
        // The last click is single tap, so the reopened screen checks only that one.
        click(activity, R.id.single_tap);

        activity = open(STHMOWNS_UnlockSettings.class);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_single_tap)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rb_double_tap)).isChecked());

        // A stored value outside 1 to 3 leaves none checked.
        prefs.edit().putInt("unlock_type", 7).commit();
        activity = open(STHMOWNS_UnlockSettings.class);
        for (int id : new int[]{R.id.rb_double_tap, R.id.rb_single_tap, R.id.rb_slide}) {
            assertFalse(((RadioButton) activity.findViewById(id)).isChecked());
        }
    }

    @Test
    public void batteryToggles() {
        STHMOWNS_BatterySettings activity = open(STHMOWNS_BatterySettings.class);
        click(activity, R.id.tg_show_battery);
        click(activity, R.id.tg_show_percentage);
        assertTrue(prefs.getBoolean("show_battery", false));
        assertTrue(prefs.getBoolean("show_percentage", false));
        click(activity, R.id.tg_show_percentage);
        assertFalse(prefs.getBoolean("show_percentage", true));
        // A fresh screen restores the stored battery toggle as checked.
        assertTrue(((ToggleButton) open(STHMOWNS_BatterySettings.class).findViewById(R.id.tg_show_battery)).isChecked());
    }
}
