/*
 * Builds the lock screen from stored settings and keeps it live while it shows. It sets a
 * background image and an analog clock whose hands tick redraws each second. It also shows
 * optional text, a battery readout fed by the battery broadcast, a gradient edge, and the
 * notification list shared with STHMOWNS_NotificationService through that service's static adapter
 * field. drawHands reads dialpad and hands, so onCreate must set both before the first tick runs.
 * onDestroy undoes what onCreate started: it stops the ticking, unregisters the receiver and
 * clears the static adapter. dispatchTouchEvent feeds every touch to the gesture detector that
 * decides the unlock.
 */
package com.nordezo.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordezo.adapter.STHMOWNS_NotificationAdapter;
import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_Clock_PIPChanger;
import com.nordezo.model.STHMOWNS_Clock_PrefManager;
import com.nordezo.service.STHMOWNS_NotificationService;

import java.io.File;
import java.util.Calendar;

/**
 * The lock screen that STHMOWNS_MyReceiver opens on screen-on. It shows what the lock-screen
 * settings screens stored in "MyPref", with their defaults, and closes only on the unlock gesture
 * stored as "unlock_type": 1 double tap, 2 single tap, 3 slide.
 */
public class STHMOWNS_LockScreenActivity extends Activity {

    /**
     * Stroke width of the edge in pixels. EdgeView insets its rectangle by half of it so the
     * stroke, which is centred on the rectangle's outline, stays inside the view.
     */
    static final int EDGE_WIDTH = 12;

    SharedPreferences prefs;
    Bitmap dialpad, hours, minutes, seconds;
    ImageView hands;
    ProgressBar batteryLevel;
    TextView batteryPercent;
    GestureDetector detector;
    /**
     * Created while the activity is constructed on the main thread, so tick and drawHands run on
     * the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Redraws the hands now and then every second.
     */
    Runnable tick = new Runnable() {
        @Override
        public void run() {
            drawHands();
            // The runnable re-posts itself, so it keeps running until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scales the raw level to a percentage with integer division, reading a missing scale
            // as 100. For example, level 37 of scale 50 gives 37 * 100 / 50 = 74.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryLevel.setProgress(level);
            batteryPercent.setText(level + "%");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_lock_screen);
        // The file the lock-screen settings screens write, so keys and defaults here must match
        // theirs.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        // The background that STHMOWNS_Lock_Bg and STHMOWNS_CropImageActivity save.
        File background = new File(getDir("imageDir", MODE_PRIVATE), "chat_bg.jpg");
        // With no saved background, lock_bg keeps whatever the layout gives it.
        if (background.exists()) {
            ((ImageView) findViewById(R.id.lock_bg)).setImageBitmap(BitmapFactory.decodeFile(background.getPath()));
        }

        STHMOWNS_Clock_PrefManager prefManager = new STHMOWNS_Clock_PrefManager(this);
        // Until a clock is applied, the bundled drawables are used; after that, the Base64 strings
        // that STHMOWNS_Clock_PrefManager holds.
        if (prefManager.getIsFirst()) {
            dialpad = BitmapFactory.decodeResource(getResources(), R.drawable.dialpad);
            hours = BitmapFactory.decodeResource(getResources(), R.drawable.hours);
            minutes = BitmapFactory.decodeResource(getResources(), R.drawable.minutes);
            seconds = BitmapFactory.decodeResource(getResources(), R.drawable.seconds);
        } else {
            dialpad = STHMOWNS_Clock_PIPChanger.decodeBase64(prefManager.getCreatedDialPad());
            hours = STHMOWNS_Clock_PIPChanger.decodeBase64(prefManager.getHours());
            minutes = STHMOWNS_Clock_PIPChanger.decodeBase64(prefManager.getMinutes());
            seconds = STHMOWNS_Clock_PIPChanger.decodeBase64(prefManager.getSecond());
        }
        ((ImageView) findViewById(R.id.lock_dial)).setImageBitmap(dialpad);
        hands = findViewById(R.id.lock_hands);
        // Posted rather than called, so the first drawHands runs after onCreate returns and then
        // repeats every second.
        handler.post(tick);

        if (prefs.getBoolean("show_lock_text", false)) {
            TextView text = findViewById(R.id.lock_text);
            // "sj" marks no text saved yet, as in STHMOWNS_ShowTextLock.
            String lockText = prefs.getString("lock_text", "sj");
            // matches is a whole-string regex match, so only a stored value of exactly "sj" falls
            // back to the device model name.
            text.setText(lockText.matches("sj") ? Build.MODEL : lockText);
            text.setTextColor(prefs.getInt("text_color", Color.parseColor("#FFFFFF")));
            text.setVisibility(View.VISIBLE);
        }

        batteryLevel = findViewById(R.id.lock_battery_level);
        batteryPercent = findViewById(R.id.lock_battery_percent);
        // The battery group and its percentage are toggled separately, so the percentage can be
        // hidden while the bar shows.
        findViewById(R.id.lock_battery).setVisibility(prefs.getBoolean("show_battery", false) ? View.VISIBLE : View.GONE);
        batteryPercent.setVisibility(prefs.getBoolean("show_percentage", false) ? View.VISIBLE : View.GONE);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last value at once and the
        // readout fills without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int color1 = prefs.getInt("key_edge_color1", Color.parseColor("#df5ff4"));
        // With dual_color off, both ends of the gradient are color1, so the edge is one plain
        // colour.
        int color2 = prefs.getBoolean("dual_color", true) ? prefs.getInt("key_edge_color2", Color.parseColor("#00ff90")) : color1;
        ((FrameLayout) findViewById(R.id.lock_root)).addView(new EdgeView(this, color1, color2));

        RecyclerView list = findViewById(R.id.lock_notifications);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A fresh adapter over the service's static list, published in the static field so the
        // service's changed() refreshes this list on every post or removal.
        STHMOWNS_NotificationService.adapter = new STHMOWNS_NotificationAdapter(STHMOWNS_NotificationService.notifications);
        list.setAdapter(STHMOWNS_NotificationService.adapter);

        // Read once, so a change of unlock type takes effect on the next lock screen. It is final
        // so the listener below can capture it.
        final int unlockType = prefs.getInt("unlock_type", 1);
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each callback closes the screen only for its own gesture and returns false
                // otherwise, leaving the event unhandled.
                return unlock(unlockType == 1);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return unlock(unlockType == 2);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return unlock(unlockType == 3);
            }
        });
    }

    /**
     * Finishes the activity when the gesture is the chosen one and reports whether it did.
     */
    private boolean unlock(boolean chosen) {
        if (chosen) {
            finish();
        }
        return chosen;
    }

    /**
     * Back leaves the lock screen showing: only the unlock gesture closes it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is fed before normal dispatch and its return value is ignored, so it sees
        // touches that child views consume and the children still get every touch.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Draws the three hands at the current time on a bitmap the size of the dial, each rotated
     * about the centre.
     */
    void drawHands() {
        // Calendar.HOUR runs from 0 to 11, which is what a 30-degree-per-hour dial needs.
        Calendar cal = Calendar.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(dialpad.getWidth(), dialpad.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap[] images = {hours, minutes, seconds};
        // Hour hand: 30 degrees per hour plus the minute fraction, so 3:30 gives (3 + 30/60) * 30
        // = 105. Minute and second hands: 6 degrees per unit, so the minute hand jumps once a
        // minute. An angle of 0 draws each hand image as it is, which is its 12 o'clock position.
        float[] angles = {(cal.get(Calendar.HOUR) + cal.get(Calendar.MINUTE) / 60f) * 30,
                cal.get(Calendar.MINUTE) * 6, cal.get(Calendar.SECOND) * 6};
        for (int i = 0; i < images.length; i++) {
            // save and restore limit each rotation to one hand; otherwise the rotations would add
            // up.
            canvas.save();
            canvas.rotate(angles[i], bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            // Centres each hand on the dial, so hands smaller than the dial turn about its middle.
            canvas.drawBitmap(images[i], (bitmap.getWidth() - images[i].getWidth()) / 2f,
                    (bitmap.getHeight() - images[i].getHeight()) / 2f, null);
            canvas.restore();
        }
        // A new bitmap is made each second rather than reused.
        hands.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        // Without this the self-posting tick would keep drawing into a destroyed activity.
        handler.removeCallbacks(tick);
        unregisterReceiver(batteryReceiver);
        // Clears the static field so the service stops notifying an adapter whose list is gone; a
        // new lock screen installs its own.
        STHMOWNS_NotificationService.adapter = null;
        super.onDestroy();
    }

    /**
     * The edge around the screen, running from the first colour at the top left into the second at
     * the bottom right.
     */
    static class EdgeView extends View {

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int color1, color2;

        EdgeView(Context context, int color1, int color2) {
            super(context);
            this.color1 = color1;
            this.color2 = color2;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(EDGE_WIDTH);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Built in onDraw because the view's size is only known after layout. The gradient
            // runs diagonally from (0,0) to the bottom-right corner, and CLAMP holds the end
            // colours beyond it.
            paint.setShader(new LinearGradient(0, 0, getWidth(), getHeight(), color1, color2, Shader.TileMode.CLAMP));
            // With EDGE_WIDTH 12 on a 1080-pixel-wide view, the rectangle spans 6 to 1074, so the
            // 12-pixel stroke covers 0 to 1080 exactly.
            canvas.drawRect(EDGE_WIDTH / 2f, EDGE_WIDTH / 2f, getWidth() - EDGE_WIDTH / 2f, getHeight() - EDGE_WIDTH / 2f, paint);
        }
    }
}
