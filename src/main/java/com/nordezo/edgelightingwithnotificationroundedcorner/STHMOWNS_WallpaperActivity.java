/*
 * Entry screen for the border-light live wallpaper. onCreate stages default border settings in
 * their own preferences file, sizes the header and back button, and wires two buttons. The intro
 * button clears the current wallpaper and opens the system live-wallpaper picker for
 * STHMOWNS_BorderlightWallpaperService. The settings button starts STHMOWNS_MainSettingsActivity.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.service.STHMOWNS_BorderlightWallpaperService;

import java.io.IOException;

public class STHMOWNS_WallpaperActivity extends Activity {

    boolean m_setup = false;

    RelativeLayout head;
    TextView title;
    ImageView back, btnSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_wallpaper);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_setup = false;

        WallpaperManager wallManager = WallpaperManager.getInstance(this);
        if (wallManager.getWallpaperInfo() != null) {
            // The result of this check is not used.
            wallManager.getWallpaperInfo().getPackageName().equals(this.getPackageName());
        }

        // Write the default border light settings.
        SharedPreferences filePrefs = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", Context.MODE_PRIVATE);
        SharedPreferences.Editor fe = filePrefs.edit();
        // They are applied only while no border settings are stored yet, so later openings keep
        // what the user set. They live in their own preferences file, separate from "MyPref".
        fe.putInt("com.example.borderlight.cyclespeed", 10);
        fe.putInt("com.example.borderlight.bordersize", 20);
        fe.putInt("com.example.borderlight.bordersizelockscreen", 20);
        fe.putInt("com.example.borderlight.radiusbottom", 76);
        fe.putInt("com.example.borderlight.radiustop", 96);
        fe.putInt("com.example.borderlight.notchwidth", 158);
        fe.putInt("com.example.borderlight.notchheight", 80);
        fe.putInt("com.example.borderlight.notchradiustop", 28);
        fe.putInt("com.example.borderlight.notchradiusbottom", 50);
        fe.putInt("com.example.borderlight.notchfullnessbottom", 82);
        fe.putInt("com.example.borderlight.imagevisibilitylocked", 100);
        fe.putInt("com.example.borderlight.imagevisibilityunlocked", 40);
        fe.putInt("com.example.borderlight.imagedesaturationlocked", 0);
        fe.putInt("com.example.borderlight.imagedesaturationunlocked", 50);
        // The puts above only stage values in the editor. When this key already exists, apply
        // never runs and all fourteen staged values are dropped, so this one check decides for
        // every key.
        if (!filePrefs.contains("com.example.borderlight.cyclespeed")) {
            fe.apply();
        }

        m_setup = true;

        View btn = findViewById(R.id.intro_button);
        btn.setOnClickListener(new IntroButtonListener());
        // Lets the window extend past the screen decorations such as the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        title = findViewById(R.id.title);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(face);

        head = findViewById(R.id.head);
        // This header takes 160/1920 of the height, taller than the 150/1920 header on the other
        // two screens, and uses LinearLayout params.
        LinearLayout.LayoutParams head_para = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 160 / 1920);
        head.setLayoutParams(head_para);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams back_para = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        back_para.addRule(RelativeLayout.CENTER_VERTICAL);
        back_para.setMargins(getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0, 0, 0);
        back.setLayoutParams(back_para);

        btnSetting = findViewById(R.id.btn_Setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(STHMOWNS_WallpaperActivity.this, STHMOWNS_MainSettingsActivity.class));
            }
        });

    }

    /**
     * An inner class, so it can call this activity's methods and use the activity as the Context
     * for the component name.
     */
    class IntroButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Activity.clearWallpaper resets the wallpaper to the system default. If it throws
                // IOException, the trace is printed and the picker still opens.
                clearWallpaper();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Asks the system to show the live-wallpaper preview for the border-light service
            // directly, rather than the full wallpaper list.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(STHMOWNS_WallpaperActivity.this, STHMOWNS_BorderlightWallpaperService.class));
            startActivity(intent);

            // Called right after startActivity so the fade animations replace the default
            // transition into the picker.
            overridePendingTransition(R.anim.introfadein, R.anim.introfadeout);


        }
    }
}
