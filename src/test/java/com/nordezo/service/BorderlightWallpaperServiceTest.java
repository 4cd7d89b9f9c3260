/*
 * start() wraps an ImageReader's surface in a proxy SurfaceHolder, creates the wallpaper engine
 * from a set-up service, reports the surface size and makes the engine visible. frame() then runs
 * one main-looper task, which is the engine's next frame, and reads that image back into ARGB
 * ints. Tests store values before start() or between frames, which shows the engine rereads them
 * for each frame without a restart. Some tests sleep on real time to let timed animations move on.
 * tearDown hides the engine so it stops drawing.
 */
package com.nordezo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.nordezo.Screens;
import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_ImageSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/**
 * Drives the live wallpaper's engine on a surface whose frames are read back, from the settings
 * stored under the keys the settings screens write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderlightWallpaperServiceTest {

    /**
     * The surface size, used for the reader, onSurfaceChanged and pixel indexing alike.
     */
    private static final int W = 320, H = 470;
    /**
     * Prefix of most setting keys; the colour keys are stored without it.
     */
    private static final String P = "com.example.borderlight.";

    private Context context;
    private SharedPreferences prefs;
    private ImageReader reader;
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", 0);
        // Room for two buffered frames; frame() closes each image after reading it, so the reader
        // never fills.
        reader = ImageReader.newInstance(W, H, PixelFormat.RGBA_8888, 2);
    }

    @After
    public void tearDown() {
        // Hides the engine so it stops posting frames after the test; every test calls start(), so
        // engine is set.
        engine.onVisibilityChanged(false);
    }

    private void start() {
        final Surface surface = reader.getSurface();
        // Only getSurface returns a real value; boolean methods answer false and all others null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.getReturnType() == boolean.class ? false : null);
        // onCreateEngine is called on the set-up service directly, with no system wallpaper
        // binding.
        engine = Robolectric.setupService(STHMOWNS_BorderlightWallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
        engine.onVisibilityChanged(true);
    }

    /**
     * Runs the engine's next frame and returns what it drew, as ARGB pixels.
     */
    private int[] frame() {
        // Runs a single queued main-looper task, the engine's next frame, so each call yields
        // exactly one new image.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Image image = reader.acquireNextImage();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        // Rows may be padded beyond W * 4 bytes, so offsets use the row stride.
        int stride = image.getPlanes()[0].getRowStride();
        int[] pixels = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int o = y * stride + x * 4;
                // Robolectric's native surface hands the bytes over in B, G, R, A order.
                pixels[y * W + x] = Color.argb(buffer.get(o + 3) & 255, buffer.get(o + 2) & 255, buffer.get(o + 1) & 255, buffer.get(o) & 255);
            }
        }
        image.close();
        return pixels;
    }

    private static int at(int[] pixels, int x, int y) {
        return pixels[y * W + x];
    }

    /**
     * Waits out the 300 ms delay and the 1 s growth of the border after the wallpaper shows.
     */
    private static void grown() throws InterruptedException {
        // 1400 ms covers the 300 ms delay and the 1000 ms growth, plus 100 ms of margin.
        Thread.sleep(1400);
    }

    private void keyguard(boolean up) {
        // Sets what KeyguardManager reports for restricted input mode; the engine treats true as
        // locked, as the next test shows.
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(up);
    }

    @Test
    public void drawsTheTurningGradientBorderInsideTheRoundedOutline() throws Exception {
        // Top corners round at 60 px and bottom ones at 30 px; three colours are set for the
        // gradient.
        prefs.edit().putInt(P + "bordersize", 40).putInt(P + "radiustop", 60).putInt(P + "radiusbottom", 30)
                .putInt(P + "cyclespeed", 20).putInt("color_one", Color.RED).putInt("color_two", Color.GREEN)
                .putInt("color_three", Color.BLUE).commit();
        start();
        grown();
        int[] first = frame();
        // The 40 px stroke runs 1 px outside the edge, so 19 px of it show.
        assertEquals(255, Color.alpha(at(first, 10, H / 2)));
        assertEquals(0, Color.alpha(at(first, 30, H / 2)));
        assertEquals(0, Color.alpha(at(first, W / 2, H / 2)));
        // Outside the rounded corners the screen is masked black.
        assertEquals(Color.BLACK, at(first, 3, 3));
        assertEquals(Color.BLACK, at(first, W - 3, H - 3));
        // At y 60 the top 60 px corner curve has ended, so this point is inside the outline and
        // not masked.
        assertNotEquals(Color.BLACK, at(first, 3, 60));

        // Around the border all three colours show.
        int[] dominant = new int[3];
        // Samples every 4 px, 4 px in from each side (W - 5 and H - 5 are 4 px from the last
        // index), skipping 60 px near the corners.
        for (int x = 60; x < W - 60; x += 4) {
            count(dominant, at(first, x, 4));
            count(dominant, at(first, x, H - 5));
        }
        for (int y = 60; y < H - 60; y += 4) {
            count(dominant, at(first, 4, y));
            count(dominant, at(first, W - 5, y));
        }
        assertTrue(dominant[0] > 0 && dominant[1] > 0 && dominant[2] > 0);

        // At speed 20 the gradient turns a degree a millisecond.
        Thread.sleep(90);
        int[] later = frame();
        assertNotEquals(at(first, W / 2, 4), at(later, W / 2, 4));
    }

    private static void count(int[] dominant, int colour) {
        int r = Color.red(colour), g = Color.green(colour), b = Color.blue(colour);
        // A colour counts as dominant only when its channel is more than twice each of the other
        // two.
        if (r > 2 * g && r > 2 * b) dominant[0]++;
        if (g > 2 * r && g > 2 * b) dominant[1]++;
        if (b > 2 * r && b > 2 * g) dominant[2]++;
    }

    @Test
    public void lockScreenWidthWhileLockedThenTheBorderSizeOnUnlock() throws Exception {
        // Width 80 while locked against 20 when unlocked, so x 30 tells the two apart.
        prefs.edit().putInt(P + "bordersize", 20).putInt(P + "bordersizelockscreen", 80).commit();
        keyguard(true);
        start();
        grown();
        // Locked, the 80 px stroke covers x 30.
        assertEquals(255, Color.alpha(at(frame(), 30, H / 2)));
        // Unlocked, the border narrows over half a second.
        keyguard(false);
        // Just after unlocking the narrowing has barely begun, so x 30 is still covered.
        assertEquals(255, Color.alpha(at(frame(), 30, H / 2)));
        // After 600 ms the stroke has reached 20 px: x 30 is clear and x 5 still painted.
        Thread.sleep(600);
        int[] unlocked = frame();
        assertEquals(0, Color.alpha(at(unlocked, 30, H / 2)));
        assertEquals(255, Color.alpha(at(unlocked, 5, H / 2)));
    }

    @Test
    public void notchIsMaskedOnlyWhenEnabledAndRebuiltWhenItsSettingsChange() {
        // The notch settings are stored, but the notch is not yet enabled.
        prefs.edit().putInt(P + "notchwidth", 40).putInt(P + "notchheight", 60).putInt(P + "notchradiustop", 10)
                .putInt(P + "notchradiusbottom", 20).putInt(P + "notchfullnessbottom", 50).commit();
        start();
        assertEquals(0, Color.alpha(at(frame(), W / 2, 40)));
        // Enabling between frames takes effect on the next frame.
        prefs.edit().putBoolean(P + "enablenotch", true).commit();
        int[] notched = frame();
        assertEquals(Color.BLACK, at(notched, W / 2, 40));
        assertEquals(Color.BLACK, at(notched, W / 2 + 30, 20));
        // Below the notch (y 70) and beyond its side (x + 50) the screen stays transparent.
        assertEquals(0, Color.alpha(at(notched, W / 2, 70)));
        assertEquals(0, Color.alpha(at(notched, W / 2 + 50, 20)));

        // With the height raised to 100, y 80 falls inside the rebuilt notch.
        prefs.edit().putInt(P + "notchheight", 100).commit();
        assertEquals(Color.BLACK, at(frame(), W / 2, 80));
    }

    /**
     * Picks a one-colour image in the image settings screen.
     */
    private static void importImage(int colour) {
        STHMOWNS_ImageSettingsActivity settings = Robolectric.buildActivity(STHMOWNS_ImageSettingsActivity.class).setup().get();
        settings.findViewById(R.id.setBgImage).performClick();
        // Answers the picker the button started with a one-colour 100 x 100 gallery image.
        Screens.answer(settings, Activity.RESULT_OK, new Intent().setData(Screens.galleryImage("image" + colour, 100, 100, colour)));
    }

    @Test
    public void drawsTheImportedImageWithItsVisibilityAndDesaturationAndReloadsANewOne() throws Exception {
        // Imported before the wallpaper runs.
        importImage(Color.RED);
        // Full visibility and no desaturation, so the image shows in its own colour.
        prefs.edit().putInt(P + "imagevisibilityunlocked", 100).putInt(P + "imagedesaturationunlocked", 0).commit();
        start();
        assertEquals(Color.RED, at(frame(), W / 2, H / 2));
        // The 100 px image is drawn centred at its own size, so 60 px above the centre falls
        // outside it.
        assertEquals(0, Color.alpha(at(frame(), W / 2, H / 2 - 60)));

        prefs.edit().putInt(P + "imagevisibilityunlocked", 50).commit();
        int darkened = at(frame(), W / 2, H / 2);
        // Half visibility scales red to about 255 * 0.5 = 127.5, and a tolerance of 2 allows for
        // rounding.
        assertEquals(128, Color.red(darkened), 2);
        assertEquals(0, Color.green(darkened));
        prefs.edit().putInt(P + "imagevisibilityunlocked", 100).putInt(P + "imagedesaturationunlocked", 100).commit();
        int grey = at(frame(), W / 2, H / 2);
        // At full desaturation all three channels are equal.
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));

        // Imported while it runs, hidden behind the settings screen.
        prefs.edit().putInt(P + "imagedesaturationunlocked", 0).commit();
        // The image is replaced while the engine is hidden; showing it again must load the new
        // file.
        engine.onVisibilityChanged(false);
        importImage(Color.BLUE);
        engine.onVisibilityChanged(true);
        assertEquals(Color.BLUE, at(frame(), W / 2, H / 2));

        // With the image disabled, the centre shows nothing.
        prefs.edit().putBoolean(P + "enableimage", false).commit();
        assertEquals(0, Color.alpha(at(frame(), W / 2, H / 2)));
    }
}
