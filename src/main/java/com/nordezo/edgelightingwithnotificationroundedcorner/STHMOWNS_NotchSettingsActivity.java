/*
 * Notch-settings screen that binds five seek bars to integer keys in the same SharedPreferences
 * file as the main settings screen, storing each change as it happens. It also applies the asset
 * font to the title and labels, and sizes the header and back button from the screen dimensions.
 * The close label and the back button both leave the screen.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Notch settings
 */
public class STHMOWNS_NotchSettingsActivity extends Activity {

    /**
     * Opened with the same file name as the main settings screen, so the notch values sit beside
     * its keys and travel with its export and import.
     */
    private SharedPreferences prefs;
    ImageView back;
    RelativeLayout head;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_notch_settings);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", MODE_PRIVATE);

        // Each bar starts at its stored value, or 0 if unset, before its listener is attached, so
        // loading does not write back.
        bindSeekBarToPref(R.id.seekBarNotchWidth, "com.example.borderlight.notchwidth");
        bindSeekBarToPref(R.id.seekBarNotchHeight, "com.example.borderlight.notchheight");
        bindSeekBarToPref(R.id.seekBarNotchRadiusTop, "com.example.borderlight.notchradiustop");
        bindSeekBarToPref(R.id.seekBarNotchRadiusBottom, "com.example.borderlight.notchradiusbottom");
        bindSeekBarToPref(R.id.seekBarNotchFullness, "com.example.borderlight.notchfullnessbottom");

        TextView closeNotchSettings = findViewById(R.id.closeNotchSettings);
        closeNotchSettings.setOnClickListener(new CloseNotchClickListener());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        title = findViewById(R.id.title);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(tf);

        TextView width = findViewById(R.id.labelNotchWidth);
        TextView height = findViewById(R.id.labelNotchHeight);
        TextView topRadius = findViewById(R.id.labelNotchRadiusTop);
        TextView bottomRadius = findViewById(R.id.labelNotchRadiusBottom);
        TextView bottomFullness = findViewById(R.id.labelNotchFullness);

        width.setTypeface(tf);
        height.setTypeface(tf);
        topRadius.setTypeface(tf);
        bottomRadius.setTypeface(tf);
        bottomFullness.setTypeface(tf);

        head = findViewById(R.id.head);
        // As on the main screen, the factors cancel to the full screen size, and the height
        // becomes 150/1920 of the screen height; a 1920 px tall screen gives 150 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080,
                1920 * getResources().getDisplayMetrics().heightPixels / 1920);
        layoutParams.height = 1920 * getResources().getDisplayMetrics().heightPixels / 1920 * 150 / 1920;
        head.setLayoutParams(layoutParams);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        // Same 90/1080 square as the main screen but with a 32/1080 left margin, so a 720 px wide
        // screen gives 23040 / 1080 = 21 px.
        param.setMargins(32 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 0, 0);
        back.setLayoutParams(param);
    }

    /**
     * Binds a setting to a seek bar
     *
     * @param seekBarId ID of the seekbar in layout
     * @param pref Preference name
     */
    private void bindSeekBarToPref(final int seekBarId, final String pref) {
        SeekBar seekBar = findViewById(seekBarId);
        seekBar.setProgress(prefs.getInt(pref, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(pref, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Listener for clicks in close button in activity
     */
    class CloseNotchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finishing returns to the screen that opened this one; the values are already stored,
            // so nothing more needs saving.
            finish();
        }
    }
}
