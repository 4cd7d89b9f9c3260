/*
 * Shows the launcher layout and wires its two buttons. Each button starts its screen with an
 * explicit intent from this activity: edge_lighting opens STHMOWNS_WallpaperActivity and
 * lock_screen opens STHMOWNS_LockScreenMainActivity.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one entry for the edge lighting, one for the lock screen.
 */
public class STHMOWNS_MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views to
        // attach the listeners to.
        setContentView(R.layout.sthmowns_activity_main);

        findViewById(R.id.edge_lighting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_MainActivity.this, STHMOWNS_WallpaperActivity.class));
            }
        });
        findViewById(R.id.lock_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_MainActivity.this, STHMOWNS_LockScreenMainActivity.class));
            }
        });
    }
}
