/*
 * Shows a settings screen with two toggles that store the "show_battery" and "show_percentage"
 * flags in the private "MyPref" preferences, and keeps the screen on while it is open. onCreate
 * loads the layout and applies the asset font. It sizes the header, back button and toggles as
 * fractions of the display, scaled from a 1080 by 1920 reference. It then restores each toggle
 * from its stored flag before attaching the listener that writes the flag back.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

public class STHMOWNS_BatterySettings extends Activity {

	TextView show_battery;
	TextView show_percentage;

	RelativeLayout head;
	ImageView back;

	ToggleButton tg_show_battery;
	ToggleButton tg_show_percentage;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sthmowns_activity_battery_settings);

		// Keeps the display awake only while this window is showing, because the flag belongs to
		// the window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		prefs = this.getSharedPreferences("MyPref",
				MODE_PRIVATE);
		editor = prefs.edit();

		TextView title = findViewById(R.id.title);

		// The asset font path comes from the font_file string resource. One Typeface is shared by
		// the title and both labels.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				getString(R.string.font_file));

		title.setTypeface(tf);

		show_battery = findViewById(R.id.show_battery);
		show_percentage = findViewById(R.id.show_percentage);
		
		show_battery.setTypeface(tf);
		show_percentage.setTypeface(tf);

		head = findViewById(R.id.head);
		back = findViewById(R.id.back);

		tg_show_battery = findViewById(R.id.tg_show_battery);
		tg_show_percentage = findViewById(R.id.tg_show_percentage);
		
		// Width scales against 1080 and height against 1920, each with integer division. On a 720
		// by 1280 display the toggle is 720*160/1080 = 106 px wide and 1280*105/1920 = 70 px high,
		// with a right margin of 720*40/1080 = 26 px.
		LayoutParams params = new LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 160 / 1080),
				(getResources().getDisplayMetrics().heightPixels * 105 / 1920));


			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0,
					(getResources().getDisplayMetrics().widthPixels * 40 / 1080), 0);

		tg_show_battery.setLayoutParams(params);
		
		// The second toggle gets the same size and placement as the first, but in its own params
		// object.
		LayoutParams params1 = new LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 160 / 1080),
				(getResources().getDisplayMetrics().heightPixels * 105 / 1920));

			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params1.setMargins(0, 0,
					(getResources().getDisplayMetrics().widthPixels * 40 / 1080), 0);
		
			tg_show_percentage.setLayoutParams(params1);
		
		// The header takes the full display width and 150/1920 of the height, for example 100 px
		// on a 1280 px tall display.
		LayoutParams headparams = new LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 1080 / 1080),
				(getResources().getDisplayMetrics().heightPixels * 150 / 1920));

		head.setLayoutParams(headparams);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onBackPressed();
			}
		});

		// Both sides are computed from the display width, so the back button stays square, for
		// example 60 by 60 px on a 720 px wide display.
		LayoutParams backparams = new LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 90 / 1080,
				getResources().getDisplayMetrics().widthPixels * 90 / 1080);
		backparams.addRule(RelativeLayout.CENTER_VERTICAL);
		backparams.setMargins(
				getResources().getDisplayMetrics().widthPixels * 32 / 1080, 0,
				0, 0);
		back.setLayoutParams(backparams);

		
		// The stored state is restored before the listener is attached, so this setChecked does
		// not trigger a write. A missing key shows the toggle off.
		tg_show_battery.setChecked(prefs.getBoolean("show_battery", false));
		tg_show_battery
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// commit writes synchronously on the UI thread, so the flag is stored as
						// soon as the toggle changes.
						editor.putBoolean("show_battery", isChecked);
						editor.commit();
					}
				});
		
		tg_show_percentage.setChecked(prefs.getBoolean("show_percentage", false));
		tg_show_percentage
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						editor.putBoolean("show_percentage", isChecked);
						editor.commit();
					}
				});
	
	}

}
