/*
 * Checks that the manifest's launcher entry and its two buttons work under Robolectric. It
 * resolves the MAIN/LAUNCHER intent for this package, asserts it lands on STHMOWNS_MainActivity,
 * and builds that activity with the same intent. It then clicks each button and uses
 * Screens.follow to confirm the expected screen was started and can be created.
 */
package com.nordezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_LockScreenMainActivity;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_MainActivity;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherFromTheManifestOpensBothEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolution goes through the manifest, so this checks the declared launcher rather than a
        // named class.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(STHMOWNS_MainActivity.class.getName(), launcher.activityInfo.name);

        Activity main = Robolectric.buildActivity(STHMOWNS_MainActivity.class, launch).setup().get();
        main.findViewById(R.id.edge_lighting).performClick();
        // follow pops the started intent, so the second follow sees only the lock-screen start.
        Screens.follow(main, STHMOWNS_WallpaperActivity.class);
        main.findViewById(R.id.lock_screen).performClick();
        Screens.follow(main, STHMOWNS_LockScreenMainActivity.class);
    }
}
