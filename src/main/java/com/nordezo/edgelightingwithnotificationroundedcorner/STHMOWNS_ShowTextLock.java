/*
 * Settings screen for the lock-screen text. A toggle saves whether the text is shown, a tap on the
 * edit label opens a full-screen dialog for typing the text, and a tap on the color label opens a
 * palette picker. The three values go to the "MyPref" preferences under "show_lock_text",
 * "lock_text" and "text_color", and each write is followed by a synchronous commit. onCreate reads
 * the stored values back to set up the toggle and the color swatch, so a saved color appears when
 * the screen is created again. Every size is scaled from a 1080 by 1920 reference to the real
 * screen pixels.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.thebluealliance.spectrum.SpectrumDialog;

public class STHMOWNS_ShowTextLock extends FragmentActivity {

    ToggleButton tg_show_text;
    RelativeLayout head;
    SharedPreferences prefs;
    /**
     * One editor is shared by every listener, and each put is followed by commit so the value is
     * on disk before any later read or restart.
     */
    SharedPreferences.Editor editor;
    /**
     * Loaded in onCreate from the asset named by R.string.font_file and reused by the text dialog,
     * so show_text_dialog relies on onCreate having run first.
     */
    Typeface face;
    TextView edit_text, show_text, color_text;
    ImageView back;
    View color_view;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_show_text_lock);
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();
        // White is the fallback when no color has been stored yet.
        int color = prefs.getInt("text_color", Color.parseColor("#FFFFFF"));
        color_view = findViewById(R.id.color_view);
        color_view.setBackgroundColor(color);
        face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title = findViewById(R.id.title);
        title.setTypeface(face);
        color_text = findViewById(R.id.color_text);
        color_text.setTypeface(face);
        color_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_color();
            }
        });
        show_text = findViewById(R.id.show_text);
        show_text.setTypeface(face);
        edit_text = findViewById(R.id.edit_text);
        edit_text.setTypeface(face);
        edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_text_dialog();
            }
        });


        head = findViewById(R.id.head);
        // The header spans the full width and 150/1920 of the height, so a 1280 px tall screen
        // gives 1280*150/1920 = 100 px. Multiplying before dividing keeps the integer result from
        // truncating to zero.
        RelativeLayout.LayoutParams head_para = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        head.setLayoutParams(head_para);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The back button is a square with sides of 90/1080 of the width, so a 720 px wide screen
        // gives 720*90/1080 = 60 px. It has a left margin of 32/1080 of the width.
        RelativeLayout.LayoutParams back_para = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        back_para.addRule(RelativeLayout.CENTER_VERTICAL);
        back_para.setMargins(getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0, 0, 0);
        back.setLayoutParams(back_para);


        tg_show_text = findViewById(R.id.tg_show_text);
        // The toggle is off unless a value was saved. It is set before the listener is attached,
        // so restoring the state does not write it back.
        tg_show_text.setChecked(prefs.getBoolean("show_lock_text", false));
        tg_show_text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean("show_lock_text", isChecked);
                editor.commit();
            }
        });


        // The toggle box is 160/1080 of the width by 105/1920 of the height and is pinned to the
        // right edge with a margin of 40/1080 of the width.
        RelativeLayout.LayoutParams tg_param = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 160 / 1080, getResources().getDisplayMetrics().heightPixels * 105 / 1920);
        tg_param.addRule(RelativeLayout.CENTER_VERTICAL);
        tg_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tg_param.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0);
        tg_show_text.setLayoutParams(tg_param);
    }

    /**
     * Opens a dialog with the stored text ready to edit. Only the ok button saves, and cancel or
     * back discards the edit. It reads face and prefs, which onCreate sets.
     */
    public void show_text_dialog() {
        final View dialogLayout = getLayoutInflater().inflate(R.layout.sthmowns_dialog, null);
        final Dialog textDialog = new Dialog(STHMOWNS_ShowTextLock.this, R.style.MaterialDialogSheet);
        textDialog.setContentView(dialogLayout);
        textDialog.setCancelable(true);

        textDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textDialog.getWindow().setGravity(Gravity.CENTER);
        textDialog.show();

        LinearLayout main = dialogLayout.findViewById(R.id.main_lay);
        LinearLayout.LayoutParams head_para = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 800 / 1080, getResources().getDisplayMetrics().heightPixels * 550 / 1920);
        head_para.gravity = Gravity.CENTER;
        main.setLayoutParams(head_para);

        TextView title = dialogLayout.findViewById(R.id.title);
        title.setTypeface(face);
        final EditText msg = dialogLayout.findViewById(R.id.msg);
        // "sj" is the fallback when nothing is stored. As a pattern it matches only that exact
        // string, so a stored "sj" also falls back to the device model name from Build.MODEL.
        String text = prefs.getString("lock_text", "sj");
        if (text.matches("sj")) {
            msg.setText(Build.MODEL);
        } else {
            msg.setText(text);
        }
        msg.setTypeface(face);
        // Puts the cursor after the last character so that typing appends to the text.
        msg.setSelection(msg.getText().length());
        LinearLayout.LayoutParams edt_param = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 765 / 1080, getResources().getDisplayMetrics().heightPixels * 130 / 1920);
        edt_param.gravity = Gravity.CENTER;
        msg.setLayoutParams(edt_param);
        LinearLayout.LayoutParams title_para = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_para.gravity = Gravity.CENTER;
        // The top margin is a quarter of 125/1920 of the height. At 1920 px that is 125/4 = 31 px
        // after integer division.
        title_para.setMargins(0, getResources().getDisplayMetrics().heightPixels * 125 / 1920 / 4, 0, 0);
        title.setLayoutParams(title_para);
        ImageView cancel = dialogLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });
        ImageView ok = dialogLayout.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is stored as it is. An empty string is stored too, and it no
                // longer falls back to the model name because it does not match "sj".
                editor.putString("lock_text", msg.getText().toString());
                editor.commit();
                textDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams btn_cancel_param = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 230 / 1080, getResources().getDisplayMetrics().heightPixels * 110 / 1920);
        btn_cancel_param.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        cancel.setLayoutParams(btn_cancel_param);
        LinearLayout.LayoutParams btn_ok_param = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 230 / 1080, getResources().getDisplayMetrics().heightPixels * 110 / 1920);
        // ok gets a 20/1080 margin on its left and cancel a 20/1080 margin on its right, so the
        // two buttons sit 40/1080 of the width apart.
        btn_ok_param.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0);
        ok.setLayoutParams(btn_ok_param);

    }

    /**
     * Opens a palette of the colors in R.array.text_color with the stored color preselected.
     */
    private void show_color() {
        int cur_color = prefs.getInt("text_color", Color.parseColor("#FFFFFF"));
        new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(cur_color)
                .setDismissOnColorSelected(false)
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(boolean positiveResult, int color) {
                        color_view.setBackgroundColor(color);
                        editor.putInt("text_color", color);
                        editor.commit();
                        color_view.setBackgroundColor(color);
                        int saved_color = prefs.getInt("text_color", Color.parseColor("#FFFFFF"));
                        color_view.setBackgroundColor(saved_color);
                        color_view.invalidate();
                        color_view.refreshDrawableState();
                        finish();
                        startActivity(getIntent());
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "dialog_1");
        // Runs as soon as show returns and before any pick, so it only repaints the swatch with
        // the color that is already stored.
        int cur_color1 = prefs.getInt("text_color", Color.parseColor("#FFFFFF"));
        color_view.setBackgroundColor(cur_color1);
    }
}
