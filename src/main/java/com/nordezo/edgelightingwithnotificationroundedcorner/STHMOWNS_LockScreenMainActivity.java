/*
 * Settings screen for the lock-screen features. It sizes its toolbar, back button and toggles as
 * fractions of a 1080x1920 reference screen. Each toggle reads and writes a boolean flag in the
 * private "MyPref" preferences through one shared editor, and the text rows open the other setting
 * screens. On first creation it may ask for overlay permission, and it starts
 * STHMOWNS_UpdateService. Picking an image flows through onActivityResult, then getResizeBitmap,
 * then the static STHMOWNS_Clock_Utils.saveBit, which STHMOWNS_Clock_PIPChanger is then started to
 * use.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordezo.model.STHMOWNS_Clock_PrefManager;
import com.nordezo.service.STHMOWNS_UpdateService;
import com.nordezo.utils.STHMOWNS_Clock_Utils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class STHMOWNS_LockScreenMainActivity extends Activity {
    TextView msg_lock,lock_gb,clock_style,lock_edge_color, clock_image,show_text,unlock_settings,battery_settings;
    TextView when_notification,when_charge,when_headset,when_call,recent_menu;
    ToggleButton set_lock,tg_when_notification,tg_when_charge,tg_when_headset,tg_when_call,tg_recent_menu;
    Typeface face;
    ImageView back;
    RelativeLayout head;
    /**
     * prefs and editor are created once in onCreate. Every toggle listener then writes through the
     * same editor and calls commit, which writes each change to disk synchronously before the
     * listener returns.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    STHMOWNS_Clock_PrefManager prefmanager;
    Uri selectedImageUri;
    /**
     * Request code matched in onActivityResult. The overlay-permission request uses 123 instead,
     * so the two results never get mixed up.
     */
    private final int SELECT_IMAGE = 125;
    /**
     * Holds the most recently picked image after getResizeBitmap has scaled it. The same object is
     * handed on through STHMOWNS_Clock_Utils.saveBit.
     */
    Bitmap bm_gallery_camera=null;
    /**
     * Used only by getResize as the divisor that turns the screen width into a scale for the
     * bitmap's intrinsic width.
     */
    public final int ASPECT_HEIGHT=600;
    /**
     * Written only by getResize. getResizeBitmap declares locals with the same names, so it leaves
     * these fields untouched.
     */
    int finalWidth,finalHeight;
    /**
     * Filled in by getScreenSize, which both resize methods call first, so the values always match
     * the current display.
     */
    int screen_height, screen_width;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_lock_screen2);
        // Keeps the display from timing out while this settings screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The font asset path comes from a string resource. Every row label below uses this same
        // typeface.
        face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        prefmanager = new STHMOWNS_Clock_PrefManager(this);
        // Keys kept in this file by this screen: setlock, when_notification, when_charge,
        // when_headset, when_call and recent_menu.
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = prefs.edit();
        when_notification= findViewById(R.id.when_notification);
        when_charge= findViewById(R.id.when_charge);
        when_headset= findViewById(R.id.when_headset);
        when_call= findViewById(R.id.when_call);
        recent_menu= findViewById(R.id.recent_menu);
        when_notification.setTypeface(face);
        when_charge.setTypeface(face);
        when_headset.setTypeface(face);
        when_call.setTypeface(face);
        recent_menu.setTypeface(face);
        head = findViewById(R.id.head);
        // Width is the full screen width, since the factor is 1080/1080. Height is 150/1920 of the
        // screen height, so a 2400-pixel-tall screen gives 2400*150/1920 = 187 after integer
        // division.
        RelativeLayout.LayoutParams rel_toolbar = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 1080) / 1080, (getResources().getDisplayMetrics().heightPixels * 150) / 1920);
        head.setLayoutParams(rel_toolbar);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A square back button whose side is 90/1080 of the screen width, used for both width and
        // height. A 1440-pixel-wide screen gives 120 px, and the left margin 32/1080 of the width
        // gives 42 px.
        RelativeLayout.LayoutParams imgparms = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 90) / 1080, (getResources().getDisplayMetrics().widthPixels * 90) / 1080);
        imgparms.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms.setMargins((getResources().getDisplayMetrics().widthPixels * 32) / 1080, 0, 0, 0);
        back.setLayoutParams(imgparms);
        // Overlay permission exists as a runtime setting only from API 23. Here the system
        // settings page opens on each creation of this screen while the permission is still
        // missing, and the result for code 123 is not acted on.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 123);
            }
        }
        lock_edge_color = findViewById(R.id.lock_edge_color);
        lock_edge_color.setTypeface(face);
        lock_edge_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this,STHMOWNS_LockEdgeColor.class));
            }
        });
        msg_lock = findViewById(R.id.msg_lock);
        msg_lock.setTypeface(face);
        // The service is started on every onCreate. Calling startService again on a running
        // service delivers another start request rather than creating a second instance.
        startService(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_UpdateService.class));
        set_lock = findViewById(R.id.set_lock);
        // An absent key reads as false, so every toggle starts off until the user changes it.
        set_lock.setChecked(prefs.getBoolean("setlock", false));
        set_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("setlock", isChecked);
                editor.commit();
            }
        });
        lock_gb = findViewById(R.id.lock_gb);
        lock_gb.setTypeface(face);
        lock_gb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_Lock_Bg.class));
            }
        });
        clock_style = findViewById(R.id.clock_style);
        clock_style.setTypeface(face);
        clock_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_Clock_ClockGallery.class));
            }
        });
        clock_image = findViewById(R.id.clock_image);
        clock_image.setTypeface(face);
        clock_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"), SELECT_IMAGE);
            }
        });
        show_text = findViewById(R.id.show_text);
        show_text.setTypeface(face);
        show_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_ShowTextLock.class));
            }
        });

        tg_when_notification = findViewById(R.id.tg_when_notification);
        // This flag is saved only while this package holds notification access, in which case
        // turning it on and off are both stored.
        tg_when_notification.setChecked(prefs.getBoolean("when_notification", false));
        tg_when_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkNotificationEnabled()){
                    editor.putBoolean("when_notification", isChecked);
                    editor.commit();
                }
                else {
                    // Without notification access the option stays off and the user is sent to grant it
                    tg_when_notification.setChecked(false);
                    Intent intent = new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                }

            }
        });


        // The charge, headset, call and recent-menu toggles below save their state directly, with
        // no permission check.
        tg_when_charge = findViewById(R.id.tg_when_charge);
        tg_when_charge.setChecked(prefs.getBoolean("when_charge", false));
        tg_when_charge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    editor.putBoolean("when_charge", isChecked);
                    editor.commit();

            }
        });
        tg_when_headset = findViewById(R.id.tg_when_headset);
        tg_when_headset.setChecked(prefs.getBoolean("when_headset", false));
        tg_when_headset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    editor.putBoolean("when_headset", isChecked);
                    editor.commit();

            }
        });
        tg_when_call = findViewById(R.id.tg_when_call);
        tg_when_call.setChecked(prefs.getBoolean("when_call", false));
        tg_when_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    editor.putBoolean("when_call", isChecked);
                    editor.commit();

            }
        });
        tg_recent_menu = findViewById(R.id.tg_recent_menu);
        tg_recent_menu.setChecked(prefs.getBoolean("recent_menu", false));
        tg_recent_menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    editor.putBoolean("recent_menu", isChecked);
                    editor.commit();

            }
        });
        unlock_settings = findViewById(R.id.unlock_settings);
        unlock_settings.setTypeface(face);
        unlock_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_UnlockSettings.class));
            }
        });
        battery_settings = findViewById(R.id.battery_settings);
        battery_settings.setTypeface(face);
        battery_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(STHMOWNS_LockScreenMainActivity.this, STHMOWNS_BatterySettings.class));
            }
        });
        // Each toggle gets its own params object with identical values: 160/1080 of the width by
        // 105/1920 of the height, centred vertically and aligned to the parent's right with a
        // right margin of 40/1080 of the width. On a 1080x1920 screen that is 160x105 px with a 40
        // px margin.
        RelativeLayout.LayoutParams imgparms1 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms1.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms1.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        set_lock.setLayoutParams(imgparms1);

        RelativeLayout.LayoutParams imgparms2 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms2.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms2.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        tg_when_notification.setLayoutParams(imgparms2);
        RelativeLayout.LayoutParams imgparms3 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms3.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms3.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        tg_when_charge.setLayoutParams(imgparms3);
        RelativeLayout.LayoutParams imgparms4 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms4.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms4.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        tg_when_headset.setLayoutParams(imgparms4);
        RelativeLayout.LayoutParams imgparms5 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms5.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms5.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        tg_when_call.setLayoutParams(imgparms5);
        RelativeLayout.LayoutParams imgparms6 = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 160) / 1080, (getResources().getDisplayMetrics().heightPixels * 105) / 1920);
        imgparms6.addRule(RelativeLayout.CENTER_VERTICAL);
        imgparms6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgparms6.setMargins(0,0,(getResources().getDisplayMetrics().widthPixels * 40) / 1080,0);
        tg_recent_menu.setLayoutParams(imgparms6);
    }

    /**
     * Reads the secure setting that lists the enabled notification listener components as one
     * string, then checks whether the package name appears anywhere in it. A missing setting makes
     * contains throw on null, and the catch turns that into false.
     */
    public boolean checkNotificationEnabled() {
        boolean MyReturn=false;
        try {
            String notificationEnabled = Settings.Secure.getString(getContentResolver(),"enabled_notification_listeners");
            String mycomponent=getPackageName();
            // This is a plain substring test, so any listed component whose text includes the
            // package name counts as a match.
            if(notificationEnabled.contains(mycomponent)) {
                MyReturn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MyReturn;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful SELECT_IMAGE pick is handled. The overlay-permission request (123),
        // cancelled picks and picks that can't be opened or decoded fall through with no effect.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_IMAGE) {
                selectedImageUri = data.getData();
                try {
                    // Decodes the picked image at its full size. If it cannot be opened or read,
                    // the method returns before the bitmap, saveBit or any screen changes.
                    bm_gallery_camera = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The scaled copy is published through a static field instead of an intent extra.
                // STHMOWNS_Clock_PIPChanger receives only the selected theme position from
                // prefmanager.
                bm_gallery_camera=getResizeBitmap(bm_gallery_camera);
                STHMOWNS_Clock_Utils.saveBit=bm_gallery_camera;
                Intent intent = new Intent(this, STHMOWNS_Clock_PIPChanger.class);
                intent.putExtra("position",prefmanager.getThemeSelected());
                startActivity(intent);
            }
        }
    }

    private void getScreenSize() {

        // Stores the default display's size in pixels into screen_width and screen_height. Both
        // resize methods depend on these fields.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

    }

    // Scales the bitmap so its shorter side matches the screen width
    public Bitmap getResizeBitmap(Bitmap bitmap) {
        float factor=0.0f;
        getScreenSize();
        int width= screen_width;
        // A landscape or square image is scaled by its height and a portrait one by its width. For
        // example, 4000x3000 on a 1080-wide screen gives factor 1080/3000 = 0.36 and a 1440x1080
        // result, while 3000x4000 gives 1080x1440.
        if(bitmap.getWidth()>=bitmap.getHeight()) {
            factor = (float) width / (float) bitmap.getHeight();
        }
        else {
            factor = (float) width / (float) bitmap.getWidth();
        }
        // The float products are truncated toward zero by the int casts. This can lose a pixel
        // when the factor isn't exact.
        int finalWidth = (int) ((float) bitmap.getWidth() * factor);
        int finalHeight = (int) ((float) bitmap.getHeight() * factor);

        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
    }

    public Bitmap getResize(Bitmap bitmap) {
        getScreenSize();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The intrinsic size comes from the drawable, which scales the bitmap's pixel size to the
        // screen density. It is not always the raw pixel count.
        int bitmap_wd = drawable.getIntrinsicWidth();
        int bitmap_ht = drawable.getIntrinsicHeight();
        // Width is screen_width*bitmap_wd/600, and height keeps the aspect ratio through integer
        // math. For example, a 1080-wide screen and an intrinsic 300x400 drawable give
        // 1080*300/600 = 540 wide and 540*400/300 = 720 high.
        finalWidth = ((screen_width * bitmap_wd) /ASPECT_HEIGHT);
        finalHeight = (((screen_width * bitmap_wd) / ASPECT_HEIGHT)* bitmap_ht)/bitmap_wd;
        // Filtering is off, so scaling is nearest-neighbour. The results are also left in the
        // fields finalWidth and finalHeight.
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
    }


}
