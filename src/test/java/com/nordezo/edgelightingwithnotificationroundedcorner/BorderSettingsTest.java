/*
 * Drives STHMOWNS_MainSettingsActivity, STHMOWNS_NotchSettingsActivity and
 * STHMOWNS_ImageSettingsActivity under Robolectric and reads back the package-named preferences
 * file. In that file the border keys carry the prefix P and the three colour keys do not. The
 * Screens helpers act for the user: pickColour works the colour dialog, follow builds the screen
 * an activity started, answer returns a picker result, and galleryImage and notAnImage serve
 * content uris. The import tests also round-trip text through the clipboard and call
 * STHMOWNS_SettingsSerializer directly, in both its bracketed and older formats.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.SeekBar;
import android.widget.Switch;

import com.nordezo.Screens;
import com.nordezo.utils.STHMOWNS_SettingsSerializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * The border settings screens store under the keys the live wallpaper reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderSettingsTest {

    /**
     * Prefix for every border, notch and image key; color_one, color_two and color_three are
     * stored without it.
     */
    private static final String P = "com.example.borderlight.";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; the file name matches the one the settings screens write.
        prefs = context.getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", 0);
    }

    /**
     * Moves the seek bar and checks the value stored under the wallpaper's key.
     */
    private void slide(Activity activity, int seekBarId, String key, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
        // The -1 default makes a missing key fail, since every progress the tests set is 0 or
        // more.
        assertEquals(progress, prefs.getInt(P + key, -1));
    }

    private File image() {
        // Where the image settings store an imported image; the serializer looks for the same file
        // before restoring enableimage.
        return new File(context.getFilesDir(), "bg.png");
    }

    @Test
    public void seekBarsNotchSwitchColoursAndLinksOfTheBorderSettings() {
        STHMOWNS_MainSettingsActivity activity = Robolectric.buildActivity(STHMOWNS_MainSettingsActivity.class).setup().get();
        // setProgress from code still fires the change listener, which is what writes the stored
        // value.
        slide(activity, R.id.seekBarSpeed, "cyclespeed", 17);
        slide(activity, R.id.seekBarBorderSize, "bordersize", 33);
        slide(activity, R.id.seekBarBorderSizeLockscreen, "bordersizelockscreen", 44);
        slide(activity, R.id.seekBarRadiusTop, "radiustop", 120);
        slide(activity, R.id.seekBarRadiusBottom, "radiusbottom", 70);
        activity.findViewById(R.id.switchNotch).performClick();
        assertTrue(prefs.getBoolean(P + "enablenotch", false));

        // Palette items 3, 5 and 6 of R.array.text_color.
        Screens.pickColour(activity, R.id.color_view1, "dialog_1", 3);
        assertEquals(Color.RED, prefs.getInt("color_one", 0));
        // Storing a colour finishes the screen and starts a fresh instance of it, which the next
        // step follows and uses.
        assertTrue(activity.isFinishing());
        activity = Screens.follow(activity, STHMOWNS_MainSettingsActivity.class);
        Screens.pickColour(activity, R.id.color_view2, "dialog_2", 5);
        assertEquals(0xFF00FF90, prefs.getInt("color_two", 0));
        activity = Screens.follow(activity, STHMOWNS_MainSettingsActivity.class);
        Screens.pickColour(activity, R.id.color_view3, "dialog_3", 6);
        assertEquals(0xFFFF9800, prefs.getInt("color_three", 0));

        activity = Screens.follow(activity, STHMOWNS_MainSettingsActivity.class);
        // The reopened instance loads the stored notch flag and border size into its controls.
        assertTrue(((Switch) activity.findViewById(R.id.switchNotch)).isChecked());
        assertEquals(33, ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).getProgress());
        activity.findViewById(R.id.showNotchSettings).performClick();
        // Each follow consumes its started intent, so the next click's screen is the next one
        // found.
        Screens.follow(activity, STHMOWNS_NotchSettingsActivity.class);
        activity.findViewById(R.id.showImageSettings).performClick();
        Screens.follow(activity, STHMOWNS_ImageSettingsActivity.class);
    }

    @Test
    public void notchSettingsStoreWhatTheNotchReads() {
        STHMOWNS_NotchSettingsActivity activity = Robolectric.buildActivity(STHMOWNS_NotchSettingsActivity.class).setup().get();
        slide(activity, R.id.seekBarNotchWidth, "notchwidth", 150);
        slide(activity, R.id.seekBarNotchHeight, "notchheight", 90);
        slide(activity, R.id.seekBarNotchRadiusTop, "notchradiustop", 25);
        slide(activity, R.id.seekBarNotchRadiusBottom, "notchradiusbottom", 45);
        slide(activity, R.id.seekBarNotchFullness, "notchfullnessbottom", 80);
        activity.findViewById(R.id.closeNotchSettings).performClick();
        // The close button finishes the screen without starting another.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageSettingsStoreTheImageValuesAndImportThePickedImage() {
        STHMOWNS_ImageSettingsActivity activity = Robolectric.buildActivity(STHMOWNS_ImageSettingsActivity.class).setup().get();
        slide(activity, R.id.seekBarVisibilityLocked, "imagevisibilitylocked", 90);
        slide(activity, R.id.seekBarVisibilityUnlocked, "imagevisibilityunlocked", 30);
        slide(activity, R.id.seekBarDesaturationLocked, "imagedesaturationlocked", 10);
        slide(activity, R.id.seekBarDesaturationUnlocked, "imagedesaturationunlocked", 60);

        // A file that is no image imports nothing.
        activity.findViewById(R.id.setBgImage).performClick();
        // answer pops the for-result intent and delivers the result as the picker would.
        Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.notAnImage("notes")));
        assertFalse(image().exists());
        // A failed decode leaves enableimage unwritten as well as the file absent.
        assertFalse(prefs.contains(P + "enableimage"));

        activity.findViewById(R.id.setBgImage).performClick();
        // The intent started for a result is a chooser whose EXTRA_INTENT holds the actual pick
        // request.
        Intent chooser = Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.galleryImage("large", 640, 940, Color.BLUE)));
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Larger than the 320 x 470 display, so scaled down to it.
        Bitmap stored = BitmapFactory.decodeFile(image().getPath());
        // 640 x 940 is exactly twice 320 x 470, so the scaled image fills the display with its
        // aspect kept.
        assertEquals(320, stored.getWidth());
        assertEquals(470, stored.getHeight());
        // hasnewimage is set along with enableimage once the file is written.
        assertTrue(prefs.getBoolean(P + "hasnewimage", false));
        assertTrue(prefs.getBoolean(P + "enableimage", false));

        activity.findViewById(R.id.closeImageSettings).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageSwitchPicksAnImageWhenThereIsNoneAndKeepsItOffWhenThePickIsCancelled() {
        ActivityController<STHMOWNS_MainSettingsActivity> controller = Robolectric.buildActivity(STHMOWNS_MainSettingsActivity.class).setup();
        STHMOWNS_MainSettingsActivity activity = controller.get();
        Switch imageSwitch = activity.findViewById(R.id.switchImage);

        imageSwitch.performClick();
        // The switch click starts the picker without storing enableimage yet.
        assertFalse(prefs.contains(P + "enableimage"));
        Screens.answer(activity, Activity.RESULT_CANCELED, null);
        // Pause and resume come before the checks, so the switch is checked as the resumed screen
        // shows it.
        controller.pause().resume();
        // A default of true makes the check pass only on a stored false.
        assertFalse(prefs.getBoolean(P + "enableimage", true));
        assertFalse(imageSwitch.isChecked());
        assertFalse(image().exists());

        imageSwitch.performClick();
        Screens.answer(activity, Activity.RESULT_OK, new Intent().setData(Screens.galleryImage("small", 100, 80, Color.GREEN)));
        controller.pause().resume();
        assertTrue(prefs.getBoolean(P + "enableimage", false));
        assertTrue(imageSwitch.isChecked());
        // Smaller than the display, so kept at its own size.
        assertEquals(100, BitmapFactory.decodeFile(image().getPath()).getWidth());

        // With an image, the switch turns it off and on without a picker.
        imageSwitch.performClick();
        assertFalse(prefs.getBoolean(P + "enableimage", true));
        imageSwitch.performClick();
        assertTrue(prefs.getBoolean(P + "enableimage", false));
        // answer also popped the plain started-activity list, so null here means the two toggles
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void clip(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private String clipboard() {
        // Reads the first item of the primary clip as text; the copy button must have set a clip,
        // or this throws on null.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * The clipboard is set before the screen is built, so the import click reads it.
     */
    private STHMOWNS_MainSettingsActivity importFrom(String text) {
        clip(text);
        STHMOWNS_MainSettingsActivity activity = Robolectric.buildActivity(STHMOWNS_MainSettingsActivity.class).setup().get();
        activity.findViewById(R.id.importSettings).performClick();
        return activity;
    }

    @Test
    public void copiedSettingsImportBackAndOtherTextIsRefused() {
        // commit writes synchronously, so the copied text reflects these values.
        prefs.edit().putInt(P + "bordersize", 31).putInt(P + "radiusbottom", 61).putInt(P + "notchwidth", 120)
                .putBoolean(P + "enablenotch", true).commit();
        STHMOWNS_MainSettingsActivity activity = Robolectric.buildActivity(STHMOWNS_MainSettingsActivity.class).setup().get();
        activity.findViewById(R.id.copySettings).performClick();
        String copied = clipboard();
        // The current export format is wrapped in square brackets.
        assertTrue(copied.startsWith("[") && copied.endsWith("]"));

        // Different values, so a successful import is visible in the checks that follow.
        prefs.edit().putInt(P + "bordersize", 5).putInt(P + "radiusbottom", 6).putInt(P + "notchwidth", 7)
                .putBoolean(P + "enablenotch", false).commit();
        activity = importFrom(copied);
        assertEquals("Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(31, prefs.getInt(P + "bordersize", 0));
        assertEquals(61, prefs.getInt(P + "radiusbottom", 0));
        assertEquals(120, prefs.getInt(P + "notchwidth", 0));
        assertTrue(prefs.getBoolean(P + "enablenotch", false));
        // The screen reopens on the imported values.
        assertEquals(31, ((SeekBar) Screens.follow(activity, STHMOWNS_MainSettingsActivity.class).findViewById(R.id.seekBarBorderSize)).getProgress());

        // Text without brackets is reported as not being settings at all.
        importFrom("hello");
        assertEquals("Clipboard does not contain Borderlight settings!", ShadowToast.getTextOfLatestToast());
        // Bracketed text whose body cannot be read is a failed import rather than a foreign one.
        importFrom("[H4sIAAAA]");
        assertEquals("Failed to import settings!", ShadowToast.getTextOfLatestToast());
        // The refused imports left the earlier imported value in place.
        assertEquals(31, prefs.getInt(P + "bordersize", 0));
    }

    /**
     * Builds the older export format: a marker prefix followed by the Base64 of a Java-serialized
     * HashMap, encoded with DEFAULT, which wraps lines.
     */
    private static String oldFormat(HashMap<String, Serializable> map) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map);
        }
        return "BORDERLIGHT_SET" + Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void olderFormatRestoresItsMapAndRefusesOtherClasses() throws Exception {
        HashMap<String, Serializable> map = new HashMap<>();
        map.put(P + "radiustop", 77);
        // A Boolean and plain Integers are value types the import accepts.
        map.put(P + "enablenotch", true);
        map.put("color_one", Color.GREEN);
        importFrom(oldFormat(map));
        assertEquals("Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals(77, prefs.getInt(P + "radiustop", 0));
        assertTrue(prefs.getBoolean(P + "enablenotch", false));
        assertEquals(Color.GREEN, prefs.getInt("color_one", 0));

        map.put(P + "radiustop", 12);
        // An ArrayList value makes the whole map refused, so radiustop stays at 77 rather than 12.
        map.put("list", new ArrayList<String>());
        importFrom(oldFormat(map));
        assertEquals("Failed to import settings!", ShadowToast.getTextOfLatestToast());
        assertEquals(77, prefs.getInt(P + "radiustop", 0));
    }

    /**
     * Builds the current format by hand: plain text gzipped, Base64-encoded without wrapping, and
     * bracketed. As the tests use it, the plain text is name:value pairs joined by underscores.
     */
    private static String bracketed(String plain) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(plain.getBytes());
        }
        return "[" + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP) + "]";
    }

    @Test
    public void serializerImportsTheImageFlagOnlyWithAnImageAndRejectsDamagedEntries() throws Exception {
        STHMOWNS_SettingsSerializer serializer = new STHMOWNS_SettingsSerializer(context);
        prefs.edit().putBoolean(P + "enableimage", true).putInt(P + "cyclespeed", 12).commit();
        // Exported while enableimage is true and cyclespeed is 12.
        String exported = serializer.serialize();

        prefs.edit().putBoolean(P + "enableimage", false).putInt(P + "cyclespeed", 3).commit();
        assertTrue(serializer.deserialize(exported));
        assertEquals(12, prefs.getInt(P + "cyclespeed", 0));
        // With no bg.png present, the import keeps enableimage false even though the export held
        // true.
        assertFalse(prefs.getBoolean(P + "enableimage", true));

        // An empty file is enough for the import to restore the image flag.
        assertTrue(image().createNewFile());
        assertTrue(serializer.deserialize(exported));
        assertTrue(prefs.getBoolean(P + "enableimage", false));

        // A bad number or a missing value saves nothing of the text; unknown names are ignored.
        assertFalse(serializer.deserialize(bracketed("bordersize:9_cyclespeed:x")));
        assertFalse(serializer.deserialize(bracketed("bordersize:9_cyclespeed")));
        // 0 is the read default, so bordersize:9 from the two refused texts was never written.
        assertEquals(0, prefs.getInt(P + "bordersize", 0));
        assertTrue(serializer.deserialize(bracketed("bordersize:9_unknown:4")));
        assertEquals(9, prefs.getInt(P + "bordersize", 0));
        // The unknown name was skipped rather than stored under the prefix.
        assertFalse(prefs.contains(P + "unknown"));
        assertFalse(serializer.deserialize(null));
        // Null and an empty bracketed body both return false.
        assertFalse(serializer.deserialize("[]"));
    }
}
