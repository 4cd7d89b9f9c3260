/*
 * A settings screen for the background image. Four seek bars each store their position as an int
 * under their own key in a private preference file, and a button lets the user pick an image
 * through the system chooser. When a pick comes back, onActivityResult passes the URI to
 * STHMOWNS_ImageProvider.importFile. Only if that returns without an IOException does it set the
 * enableimage flag to true. The header and back button are sized from the display metrics.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordezo.model.STHMOWNS_ImageProvider;

import java.io.IOException;

public class STHMOWNS_ImageSettingsActivity extends Activity {

    /**
     * Request code that onActivityResult matches to tell the chooser's result apart from any
     * other.
     */
    public static final int PICK_IMAGE = 1;
    ImageView back;

    RelativeLayout head;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_image_settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This preference file is separate from the MyPref file that the crop and edge-colour
        // screens use.
        prefs = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner",
                MODE_PRIVATE);

        bindSeekBarToPref(R.id.seekBarVisibilityLocked, "com.example.borderlight.imagevisibilitylocked");
        bindSeekBarToPref(R.id.seekBarVisibilityUnlocked, "com.example.borderlight.imagevisibilityunlocked");
        bindSeekBarToPref(R.id.seekBarDesaturationLocked, "com.example.borderlight.imagedesaturationlocked");
        bindSeekBarToPref(R.id.seekBarDesaturationUnlocked, "com.example.borderlight.imagedesaturationunlocked");

        findViewById(R.id.setBgImage).setOnClickListener(new SetBgImageClickListener());
        findViewById(R.id.closeImageSettings).setOnClickListener(new CloseClickListener());

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen decorations.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        TextView title = findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(typeface);


        head = findViewById(R.id.head);
        // The header is 150/1920 of the display height, so 150 px on a 1920-pixel-tall display.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);

        head.setLayoutParams(lp);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin is 32/1080 of the width: 32 px on a 1080-wide screen, or 1440*32/1080 =
        // 42 px on a 1440-wide one.
        layoutParams.setMargins(getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0, 0, 0);
        back.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or a null Intent leaves the preferences as they
        // were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Uri pickedImage = data.getData();
                new STHMOWNS_ImageProvider().importFile(pickedImage, this);
                // Reached only after importFile returns. On IOException the toast is shown
                // instead, and the flag keeps its old value.
                prefs.edit().putBoolean("com.example.borderlight.enableimage", true)
                        .apply();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Failed to import image!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            STHMOWNS_ImageSettingsActivity.this.finish();
        }
    }

    class SetBgImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent
                    .createChooser(intent, "Select image"), PICK_IMAGE);
        }
    }

    /**
     * Loads the stored progress (0 when unset) before attaching the listener, so this initial
     * setProgress does not write back. Every later change is saved at once through apply, whether
     * it comes from the user or from code, since fromUser is not checked.
     */
    private void bindSeekBarToPref(int seekBarId, final String prefKey) {
        SeekBar bar = findViewById(seekBarId);
        bar.setProgress(prefs.getInt(prefKey, 0));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(prefKey, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
