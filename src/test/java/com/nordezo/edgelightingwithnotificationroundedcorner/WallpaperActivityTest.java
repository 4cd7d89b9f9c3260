/*
 * Checks that the wallpaper entry screen writes its default settings when first opened. It also
 * checks that its intro button clears both the home and lock wallpapers and then asks the system
 * to show the border-light live wallpaper. A value changed in the settings screen must survive
 * opening the entry screen again. A shadow WallpaperManager records the flags of the last clear in
 * a static field, which the test reads after the click.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.nordezo.Screens;
import com.nordezo.service.STHMOWNS_BorderlightWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperActivityTest.RecordingWallpaperManager.class)
public class WallpaperActivityTest {

    /**
     * Robolectric's WallpaperManager keeps no record of a clear; this one does.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Holds the which argument of the latest clear, static so the test can read it without
         * reaching the shadow instance.
         */
        static int clearedWhich;

        /**
         * Replaces the framework call, so nothing is cleared; the flags are only recorded.
         */
        @Implementation
        protected void clearWallpaper(int which, int userId) {
            clearedWhich = which;
        }
    }

    @Test
    public void opensWithDefaultsOnceClearsTheWallpaperAndOffersTheLiveOne() {
        // setup() drives the activity through create, start and resume, so its first-open work has
        // run.
        STHMOWNS_WallpaperActivity activity = Robolectric.buildActivity(STHMOWNS_WallpaperActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", 0);
        // The default of 0 passed to getInt means these pass only if the screen actually wrote 10,
        // 96 and 40.
        assertEquals(10, prefs.getInt("com.example.borderlight.cyclespeed", 0));
        assertEquals(96, prefs.getInt("com.example.borderlight.radiustop", 0));
        assertEquals(40, prefs.getInt("com.example.borderlight.imagevisibilityunlocked", 0));

        activity.findViewById(R.id.intro_button).performClick();
        // Both flags OR'd together show that home and lock wallpapers are cleared in a single
        // call.
        assertEquals(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK, RecordingWallpaperManager.clearedWhich);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, STHMOWNS_BorderlightWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        activity.findViewById(R.id.btn_Setting).performClick();
        // Picks up the settings screen that the button started.
        STHMOWNS_MainSettingsActivity settings = Screens.follow(activity, STHMOWNS_MainSettingsActivity.class);
        ((SeekBar) settings.findViewById(R.id.seekBarBorderSize)).setProgress(8);
        // Opened again, the entry keeps what was set.
        Robolectric.buildActivity(STHMOWNS_WallpaperActivity.class).setup();
        // The second open did not put the default back over the stored 8.
        assertEquals(8, prefs.getInt("com.example.borderlight.bordersize", 0));
        // A fresh settings screen reads the stored 8 back into its seek bar.
        assertEquals(8, ((SeekBar) Robolectric.buildActivity(STHMOWNS_MainSettingsActivity.class).setup().get().findViewById(R.id.seekBarBorderSize)).getProgress());
    }
}
