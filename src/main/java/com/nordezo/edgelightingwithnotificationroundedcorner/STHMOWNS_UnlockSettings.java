/*
 * Screen for choosing how to unlock: double tap, single tap or slide, kept as the integer
 * "unlock_type" 1, 2 or 3 in the "MyPref" preferences. onCreate checks the radio button for the
 * stored value, then attaches a listener that commits each new choice. The text labels beside the
 * buttons check them as well. The header and back button are scaled from a 1080 by 1920 reference.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class STHMOWNS_UnlockSettings extends Activity {

    private RadioGroup myLockChoice;
    private RadioButton rb_double_tap, rb_single_tap, rb_slide;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RelativeLayout head;
    ImageView back;
    TextView double_tap, single_tap, slide, msg;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_unlock_settings);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        title = findViewById(R.id.title);
      Typeface  face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(face);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();

        myLockChoice = findViewById(R.id.myLockChoice);
        rb_double_tap = findViewById(R.id.rb_double_tap);
        rb_single_tap = findViewById(R.id.rb_single_tap);
        rb_slide = findViewById(R.id.rb_slide);

        double_tap = findViewById(R.id.double_tap);
        single_tap = findViewById(R.id.single_tap);
        slide = findViewById(R.id.slide);

        double_tap.setTypeface(face);
        single_tap.setTypeface(face);
        slide.setTypeface(face);

        msg = findViewById(R.id.msg);
        msg.setTypeface(face);


        // Tapping a label checks its radio button through the group, which fires the change
        // listener below and saves the choice.
        double_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLockChoice.check(R.id.rb_double_tap);
            }
        });

        single_tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLockChoice.check(R.id.rb_single_tap);
            }
        });

        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLockChoice.check(R.id.rb_slide);
            }
        });

        // Defaults to 1, so double tap is checked when nothing is stored. A stored value outside 1
        // to 3 leaves every button unchecked.
        int mChoice = prefs.getInt("unlock_type", 1);

        if (mChoice == 1) {
            myLockChoice.check(R.id.rb_double_tap);
        } else if (mChoice == 2) {
            myLockChoice.check(R.id.rb_single_tap);
        } else if (mChoice == 3) {
            myLockChoice.check(R.id.rb_slide);
        }

        // Attached after the restore above, so restoring the stored choice does not write it back.
        myLockChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id outside this chain, such as the -1 a cleared group reports, stores
                // nothing.
                if (checkedId == R.id.rb_double_tap) {
                    editor.putInt("unlock_type", 1);
                    editor.commit();
                } else if (checkedId == R.id.rb_single_tap) {
                    editor.putInt("unlock_type", 2);
                    editor.commit();
                } else if (checkedId == R.id.rb_slide) {
                    editor.putInt("unlock_type", 3);
                    editor.commit();
                }
            }
        });
        head = findViewById(R.id.head);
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
        // The back button is the same square of 90/1080 of the width used on the other screens, so
        // a 1440 px wide screen gives 120 px.
        RelativeLayout.LayoutParams back_para = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        back_para.addRule(RelativeLayout.CENTER_VERTICAL);
        back_para.setMargins(getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0, 0, 0);
        back.setLayoutParams(back_para);


    }
}
