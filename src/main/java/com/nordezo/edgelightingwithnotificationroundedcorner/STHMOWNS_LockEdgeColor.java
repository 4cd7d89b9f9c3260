/*
 * A screen for the two edge colours and the dual-colour switch. Each swatch shows a colour read
 * from MyPref and opens a SpectrumDialog on click. When a colour is selected, it is stored both
 * through STHMOWNS_AppPrefrences and in MyPref, and the activity restarts with its own intent so
 * the screen is rebuilt from the new values. The toggle stores dual_color, mirrors it into the
 * mix-colour setting and shows or hides the second colour's row (lay2). onResume rereads both
 * colours.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordezo.model.STHMOWNS_AppPrefrences;
import com.thebluealliance.spectrum.SpectrumDialog;

public class STHMOWNS_LockEdgeColor extends FragmentActivity {

    STHMOWNS_AppPrefrences appPrefrences;
    RelativeLayout lay2;
    ToggleButton tg_dual_color;
    TextView dual_color;
    ImageView back;
    RelativeLayout head;

    /**
     * Swatch for the first colour; its background shows the value stored under key_edge_color1.
     */
    View color_view1;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    View color_view2;
    /**
     * Holds the application context, not this activity.
     */
    Context con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_lock_edge_color);
        appPrefrences = new STHMOWNS_AppPrefrences(STHMOWNS_LockEdgeColor.this);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();

        TextView textView = findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getAssets(),getString(R.string.font_file) );
        textView.setTypeface(typeface);
        con = getApplicationContext();

        color_view1 = findViewById(R.id.color_view1);
        // This default is used until a colour is picked. The same default is repeated in
        // show_color1 and onResume, so all copies must change together.
        int mycolor1 = prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4"));
        color_view1.setBackgroundColor(mycolor1);
        color_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show returns while the dialog is still open, so the reread below shows the
                // colour stored before this pick. The new colour is applied by the dialog's
                // callback.
                show_color1();
                int mycolor1 = prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4"));
                color_view1.setBackgroundColor(mycolor1);
            }
        });

        color_view2 = findViewById(R.id.color_view2);
        int mycolor2 = prefs.getInt("key_edge_color2", Color.parseColor("#00ff90"));
        color_view2.setBackgroundColor(mycolor2);
        color_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_color2();
                int mycolor2 = prefs.getInt("key_edge_color2", Color.parseColor("#00ff90"));
                color_view2.setBackgroundColor(mycolor2);
            }
        });

        lay2 = findViewById(R.id.lay2);

        dual_color = findViewById(R.id.dual_color);
        dual_color.setTypeface(typeface);
        tg_dual_color = findViewById(R.id.tg_dual_color);

        // Dual colour counts as on when the key has never been written.
        boolean dualColor = prefs.getBoolean("dual_color", true);
        tg_dual_color.setChecked(dualColor);
        tg_dual_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // commit writes synchronously, so dual_color is on disk before the mix-colour
                // setting is updated.
                editor.putBoolean("dual_color", isChecked);
                editor.commit();
                if (isChecked) {
                    // Keeps the mix-colour setting in STHMOWNS_AppPrefrences equal to dual_color.
                    appPrefrences.set_key_edge_mix_color(true);
                } else {
                    appPrefrences.set_key_edge_mix_color(false);
                }
                lay2.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // lay2 shows the second colour while dual colour is on; the toggle's listener follows
        // each flip.
        if (tg_dual_color.isChecked()) {
            lay2.setVisibility(View.VISIBLE);
        } else {
            lay2.setVisibility(View.GONE);
        }


        head = findViewById(R.id.head);
        back = findViewById(R.id.back);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);

        head.setLayoutParams(lp);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0, 0, 0);
        back.setLayoutParams(layoutParams);


        // The toggle is 160/1080 of the display width by 105/1920 of its height, so 160 x 105 px
        // on a 1080 x 1920 screen, with a 40/1080 right margin.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 160 / 1080, getResources().getDisplayMetrics().heightPixels * 105 / 1920);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0);
        tg_dual_color.setLayoutParams(layoutParams1);


    }

    /**
     * Opens the palette from R.array.text_color with the stored colour preselected. The dialog
     * does not close itself when a colour is tapped; the callback ends the screen instead.
     */
    private void show_color1() {
        int currentColor = prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4"));
        SpectrumDialog.Builder spectrum = new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(currentColor)
                .setDismissOnColorSelected(false)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(boolean positiveResult, int color) {
                        appPrefrences.set_key_edge_color1(color);
                        color_view1.setBackgroundColor(color);
                        editor.putInt("key_edge_color1", color);
                        editor.commit();

                        color_view1.setBackgroundColor(color);
                        color_view1.invalidate();
                        int mycolor1 = prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4"));
                        color_view1.setBackgroundColor(mycolor1);

                        // Finishing and starting the same intent rebuilds the screen, so every
                        // view reloads its state from the values just committed.
                        STHMOWNS_LockEdgeColor.this.finish();
                        STHMOWNS_LockEdgeColor.this.startActivity(getIntent());

                    }
                });
        // "dialog_1" tags the fragment in the support FragmentManager; the second dialog uses
        // "dialog_2".
        spectrum.build().show(getSupportFragmentManager(), "dialog_1");
    }

    /**
     * Same flow as show_color1, for key_edge_color2 and the second swatch, with its own default.
     */
    private void show_color2() {
        int currentColor = prefs.getInt("key_edge_color2", Color.parseColor("#00ff90"));
        SpectrumDialog.Builder spectrum = new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(currentColor)
                .setDismissOnColorSelected(false)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(boolean positiveResult, int color) {
                        appPrefrences.set_key_edge_color2(color);
                        color_view2.setBackgroundColor(color);
                        editor.putInt("key_edge_color2", color);
                        editor.commit();

                        color_view2.setBackgroundColor(color);
                        color_view2.invalidate();
                        int mycolor1 = prefs.getInt("key_edge_color2", Color.parseColor("#00ff90"));
                        color_view2.setBackgroundColor(mycolor1);

                        STHMOWNS_LockEdgeColor.this.finish();
                        STHMOWNS_LockEdgeColor.this.startActivity(getIntent());

                    }
                });
        spectrum.build().show(getSupportFragmentManager(), "dialog_2");

    }

    @Override
    protected void onResume() {
        // Repaints both swatches from MyPref whenever the screen comes back to the foreground,
        // which picks up changes made elsewhere.
        super.onResume();
        color_view1.invalidate();
        color_view2.invalidate();
        if (color_view1 != null && color_view2 != null) {
            color_view1.setBackgroundColor(prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4")));
            color_view2.setBackgroundColor(prefs.getInt("key_edge_color2", Color.parseColor("#00ff90")));
        }
    }
}
