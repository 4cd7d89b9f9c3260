/*
 * Settings screen that reads and writes the border-light options in one private SharedPreferences
 * file, shared with the notch screen. onCreate ties seek bars, two switches and three colour
 * swatches to preference keys, and each change is stored as it happens. Picking a colour commits
 * it and restarts the activity so every control reloads. The image switch may open an image
 * chooser instead; onActivityResult then sets the image flag, and onResume shows it on the switch.
 * Settings can be copied to the clipboard through the serializer and imported back, either through
 * the serializer or from a legacy Base64 object stream limited to an allow-list of classes.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nordezo.model.STHMOWNS_AppConstant;
import com.nordezo.model.STHMOWNS_AppPrefrences;
import com.nordezo.model.STHMOWNS_ImageProvider;
import com.nordezo.utils.STHMOWNS_SettingsSerializer;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class STHMOWNS_MainSettingsActivity extends FragmentActivity {

    /**
     * Request code sent with the image chooser in ImageCheckedListener and matched in
     * onActivityResult; a result under any other code is handled like a failed pick.
     */
    public static final int PICK_IMAGE = 1;
    /**
     * Allow-list used by the object stream in deserializePrefsOld: a class descriptor whose name
     * is not listed is refused before the class is loaded. The map and set types cover the
     * containers, and the boxed types cover the values. java.lang.Number is needed because a
     * serialized Integer, Float or Long also carries a descriptor for its Number superclass.
     */
    private static final Set<String> PREF_VALUE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.Boolean",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Integer",
            "java.lang.Float",
            "java.lang.Long"));
    boolean isNotification = false;
    ImageView back;
    RelativeLayout head;
    STHMOWNS_AppPrefrences appPrefrences;
    /**
     * prefs and editor point at the same file. The single editor made in onCreate is reused by the
     * colour callbacks and NotchCheckedListener, while the seek bars and the image flag open a
     * fresh editor for each write.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View color_view1, color_view2, color_view3;
    TextView title;

    /**
     * Re-reads the image flag because onActivityResult, which runs before onResume, may have
     * changed it while the chooser was open. setChecked fires ImageCheckedListener when the state
     * differs, and that listener stores the same value again. The swatches are then repainted from
     * the stored colours, using the same defaults as onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Switch imageSwitch = findViewById(R.id.switchImage);
        imageSwitch.setChecked(prefs.getBoolean("com.example.borderlight.enableimage", false));

        // Returns early if any swatch view is missing and leaves the colours as they are.
        if (color_view1 == null || color_view2 == null || color_view3 == null)
            return;

        int color_one = prefs.getInt("color_one", 0xFF0000FF);
        color_view1.setBackgroundColor(color_one);
        int color_two = prefs.getInt("color_two", 0xFFFFFF00);
        color_view2.setBackgroundColor(color_two);
        int color_three = prefs.getInt("color_three", 0xFFFF0000);
        color_view3.setBackgroundColor(color_three);
    }

    /**
     * Stores the call-edge flag. Turning it off always stores false. Turning it on stores true
     * only when the edge switch is already on and notification access is granted; otherwise the
     * stored value stays unchanged.
     */
    private void callSwitch(boolean enable) {
        isNotification = false;
        Log.i("onCheckedChanged", "onCheckedChanged: switchEnableCall" + enable);
        if (!enable) {
            appPrefrences.set_edge_switch_enableCall(false);
        } else if (appPrefrences.edge_switch_enable() && STHMOWNS_AppConstant.checkNotificationAccess(this)) {
            appPrefrences.set_edge_switch_enableCall(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs and editor must be set before bindSeekBarToPref and the swatch setup read from
        // them, so their creation comes first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sthmowns_activity_settings);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appPrefrences = new STHMOWNS_AppPrefrences(this);
        title = findViewById(R.id.title);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(tf);


        prefs = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", MODE_PRIVATE);
        editor = prefs.edit();

        // Each call loads the stored value, or 0 if absent, into its bar before the listener is
        // attached, so restoring the bar does not write back.
        bindSeekBarToPref(R.id.seekBarSpeed, "com.example.borderlight.cyclespeed");
        bindSeekBarToPref(R.id.seekBarBorderSize, "com.example.borderlight.bordersize");
        bindSeekBarToPref(R.id.seekBarBorderSizeLockscreen, "com.example.borderlight.bordersizelockscreen");
        bindSeekBarToPref(R.id.seekBarRadiusBottom, "com.example.borderlight.radiusbottom");
        bindSeekBarToPref(R.id.seekBarRadiusTop, "com.example.borderlight.radiustop");

        Switch notchSwitch = findViewById(R.id.switchNotch);
        notchSwitch.setChecked(prefs.getBoolean("com.example.borderlight.enablenotch", false));
        // The listener is attached after setChecked, so restoring the saved state does not trigger
        // a commit.
        notchSwitch.setOnCheckedChangeListener(new NotchCheckedListener());

        color_view1 = findViewById(R.id.color_view1);
        int color_one = prefs.getInt("color_one", 0xFF0000FF);
        color_view1.setBackgroundColor(color_one);
        color_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_color1();
            }
        });

        color_view2 = findViewById(R.id.color_view2);
        int color_two = prefs.getInt("color_two", 0xFFFFFF00);
        color_view2.setBackgroundColor(color_two);
        color_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_color2();
            }
        });

        color_view3 = findViewById(R.id.color_view3);
        int color_three = prefs.getInt("color_three", 0xFFFF0000);
        color_view3.setBackgroundColor(color_three);
        color_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_color3();
            }
        });

        // Same restore-then-listen order as the notch switch; onResume repeats the restore on
        // every return to the screen.
        Switch imageSwitch = findViewById(R.id.switchImage);
        imageSwitch.setChecked(prefs.getBoolean("com.example.borderlight.enableimage", false));
        imageSwitch.setOnCheckedChangeListener(new ImageCheckedListener());

        TextView showNotchSettings = findViewById(R.id.showNotchSettings);
        showNotchSettings.setOnClickListener(new ShowNotchSettingsClickListener());

        TextView showImageSettings = findViewById(R.id.showImageSettings);
        showImageSettings.setOnClickListener(new ShowImageSettingsClickListener());

        TextView copySettings = findViewById(R.id.copySettings);
        copySettings.setOnClickListener(new CopySettingsClickListener());

        TextView importSettings = findViewById(R.id.importSettings);
        importSettings.setOnClickListener(new ImportSettingsClickListener());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Sets the notification-edge flag to true every time this screen is created.
        appPrefrences.set_edge_switch_enableNotification(true);
        head = findViewById(R.id.head);
        // 1080 * w / 1080 and 1920 * h / 1920 cancel to the full screen width and height. The
        // height is then replaced with 150/1920 of the screen height, so a 2340 px tall screen
        // gives 2340 * 150 / 1920 = 182 after integer division.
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
        // The back button is a square 90/1080 of the screen width, with a left margin of 20/1080.
        // For example, a 720 px wide screen gives 64800 / 1080 = 60 px and 14400 / 1080 = 13 px.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.setMargins(20 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 0, 0);
        back.setLayoutParams(param);

        TextView speed = findViewById(R.id.labelSpeed);
        TextView borderSize = findViewById(R.id.labelBorderSize);
        TextView borderSizeLockscreen = findViewById(R.id.labelBorderSizeLockscreen);
        TextView radiusBottom = findViewById(R.id.labelRadiusBottom);
        TextView radiusTop = findViewById(R.id.labelRadiusTop);
        TextView showNotchSet = findViewById(R.id.showNotchSettings);
        TextView showImageSet = findViewById(R.id.showImageSettings);
        TextView copySet = findViewById(R.id.copySettings);
        TextView importSet = findViewById(R.id.importSettings);

        speed.setTypeface(tf);
        borderSize.setTypeface(tf);
        borderSizeLockscreen.setTypeface(tf);
        radiusBottom.setTypeface(tf);
        radiusTop.setTypeface(tf);
        showNotchSet.setTypeface(tf);
        showImageSet.setTypeface(tf);
        copySet.setTypeface(tf);
        importSet.setTypeface(tf);
    }

    /**
     * Opens a palette dialog from the R.array.text_color list with the stored first colour
     * preselected; the dialog stays open after a tap because dismiss-on-select is off. On a pick,
     * the callback paints the swatch and commits the value synchronously. It then reads the value
     * back and restarts this activity with finish and the same intent, so every view is rebuilt
     * from stored settings.
     */
    private void show_color1() {
        // Initialize the dialog with options.
        int color_one = prefs.getInt("color_one", 0xFF0000FF);
        SpectrumDialog.Builder builder = new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(color_one)
                .setDismissOnColorSelected(false);
        builder.setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                color_view1.setBackgroundColor(color);
                editor.putInt("color_one", color);
                editor.commit();
                color_view1.invalidate();
                // Reading back through prefs shows the value just committed by the shared editor.
                int color_one = prefs.getInt("color_one", 0xFF0000FF);
                color_view1.setBackgroundColor(color_one);
                finish();
                startActivity(getIntent());
            }

        });
        builder.build().show(getSupportFragmentManager(), "dialog_1");
    }

    /**
     * Same flow as show_color1 for the second swatch, using key color_two, its own default and the
     * dialog tag dialog_2.
     */
    private void show_color2() {
        int color_two = prefs.getInt("color_two", 0xFFFFFF00);
        SpectrumDialog.Builder builder = new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(color_two)
                .setDismissOnColorSelected(false);
        builder.setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                color_view2.setBackgroundColor(color);
                editor.putInt("color_two", color);
                editor.commit();
                color_view2.invalidate();
                int color_two = prefs.getInt("color_two", 0xFFFFFF00);
                color_view2.setBackgroundColor(color_two);
                finish();
                startActivity(getIntent());
            }
        });
        builder.build().show(getSupportFragmentManager(), "dialog_2");
    }

    /**
     * Same flow as show_color1 for the third swatch, using key color_three, its own default and
     * the dialog tag dialog_3.
     */
    private void show_color3() {
        int color_three = prefs.getInt("color_three", 0xFFFF0000);
        SpectrumDialog.Builder builder = new SpectrumDialog.Builder(this)
                .setColors(R.array.text_color)
                .setSelectedColor(color_three)
                .setDismissOnColorSelected(false);
        builder.setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                color_view3.setBackgroundColor(color);
                editor.putInt("color_three", color);
                editor.commit();
                color_view3.invalidate();
                int color_three = prefs.getInt("color_three", 0xFFFF0000);
                color_view3.setBackgroundColor(color_three);
                finish();
                startActivity(getIntent());
            }

        });
        builder.build().show(getSupportFragmentManager(), "dialog_3");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful PICK_IMAGE result that carries data can turn the image flag on, and
        // only after the image provider has imported the picked file without an IOException. A
        // failed import, missing data, a cancelled pick or any other request code all store false.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    new STHMOWNS_ImageProvider().importFile(data.getData(), this);
                    prefs.edit().putBoolean("com.example.borderlight.enableimage", true).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                    prefs.edit().putBoolean("com.example.borderlight.enableimage", false).apply();
                }
            } else {
                prefs.edit().putBoolean("com.example.borderlight.enableimage", false).apply();
            }
        } else {
            prefs.edit().putBoolean("com.example.borderlight.enableimage", false).apply();
        }
    }

    /**
     * Binds a setting to a seek bar
     *
     * @param seekBarId ID of the seekbar in layout
     * @param pref      Preference name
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
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Listens for clicks on the notch settings button
     */
    class ShowNotchSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the notch screen, which writes its own keys into the same preferences file.
            Intent intent = new Intent(STHMOWNS_MainSettingsActivity.this, STHMOWNS_NotchSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Listens for clicks on the image settings button
     */
    class ShowImageSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the image settings screen; nothing is stored here.
            Intent intent = new Intent(STHMOWNS_MainSettingsActivity.this, STHMOWNS_ImageSettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Listens for checked changes of image preference switch
     */
    class ImageCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning the switch on with no stored image starts the chooser and returns without
            // saving, so the stored flag waits for onActivityResult. Turning it off, or on while
            // an image exists, stores the switch state directly.
            if (isChecked) {
                // Switched on => check if an image exists
                STHMOWNS_ImageProvider ip = new STHMOWNS_ImageProvider();
                if (!ip.hasImage(STHMOWNS_MainSettingsActivity.this)) {
                    // No image => trigger photo dialog and leave the state as it is

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser's result comes back to onActivityResult under PICK_IMAGE.
                    startActivityForResult(Intent.createChooser(intent, "Select image"), PICK_IMAGE);

                    Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Please select an image first.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            prefs.edit().putBoolean("com.example.borderlight.enableimage", isChecked).apply();
        }
    }

    /**
     * Copies serialized settings to clipboard
     */
    class CopySettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            STHMOWNS_SettingsSerializer ss = new STHMOWNS_SettingsSerializer(STHMOWNS_MainSettingsActivity.this);

            // A null result is treated as failure: it shows the error toast and leaves the
            // clipboard untouched.
            String serialized = ss.serialize();
            if (serialized != null) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The label only describes the clip; import reads just the text of the first item.
                ClipData cd = ClipData.newPlainText("Borderlight settings", serialized);
                cm.setPrimaryClip(cd);

                Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Settings copied to clipboard!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Failed to export settings!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Import settings from clipboard
     */
    class ImportSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any exception in this block, such as an empty clipboard or a first item with no
            // text, ends in the generic failure toast.
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                String serialized = clip.getItemAt(0).getText().toString();

                // The two formats are told apart by shape. Text starting with the 15-character
                // marker is legacy: the marker is cut off and the rest goes to deserializePrefsOld
                // as Base64. Text wrapped in square brackets goes to the serializer, and anything
                // else is rejected.
                if (serialized.startsWith("BORDERLIGHT_SET")) {
                    // Old settings
                    if (deserializePrefsOld(serialized.substring(15))) {
                        Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_SHORT).show();

                        // Restart activity to reflect changes
                        Intent intent = getIntent();
                        // The activity finishes and restarts with the same intent so all controls
                        // reload from the imported values.
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_SHORT).show();
                    }
                } else if (serialized.startsWith("[") && serialized.endsWith("]")) {
                    // New settings
                    STHMOWNS_SettingsSerializer ss = new STHMOWNS_SettingsSerializer(STHMOWNS_MainSettingsActivity.this);
                    if (ss.deserialize(serialized)) {
                        Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_SHORT).show();

                        // Restart activity to reflect changes
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Clipboard does not contain Borderlight settings!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(STHMOWNS_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deserializes settings from base64 string
     */
    public boolean deserializePrefsOld(String serializedPrefs) {
        // Decodes the Base64 text into an object stream whose resolveClass admits only
        // PREF_VALUE_CLASSES. It reads one object, which must be a map of key to value, and stages
        // each entry with the put method for its type. The method returns the commit result, or
        // false on any failure. Edits are only committed after the whole loop, so a failing entry
        // leaves the stored preferences unchanged.
        SharedPreferences sp = getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", MODE_PRIVATE);
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            // Malformed input throws and is caught below, returning false.
            byte[] stringPrefs = Base64.decode(serializedPrefs, Base64.DEFAULT);
            bais = new ByteArrayInputStream(stringPrefs);
            ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Runs for every class descriptor in the stream, including nested values and
                    // superclasses, so one disallowed type aborts the whole read with
                    // InvalidClassException.
                    if (!PREF_VALUE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported preference type");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Get map with all settings
            Map<String, ?> entries = (Map<String, ?>) ois.readObject();
            ois.close();
            bais.close();
            // Write all settings
            SharedPreferences.Editor edit = sp.edit();
            // A null value falls through to the last branch and throws NullPointerException from
            // getClass. A value of an unmatched type throws IllegalArgumentException. The
            // Throwable handler catches both, and nothing is committed.
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                if (v instanceof Boolean)
                    // Boolean preference
                    edit.putBoolean(entry.getKey(), (Boolean) v);
                else if (v instanceof String)
                    // String presence
                    edit.putString(entry.getKey(), (String) v);
                else if (v instanceof Integer)
                    // Integer preference
                    edit.putInt(entry.getKey(), (Integer) v);
                else if (v instanceof Float)
                    // Float preference
                    edit.putFloat(entry.getKey(), (Float) v);
                else if (v instanceof Long)
                    // Long preference
                    edit.putLong(entry.getKey(), (Long) v);
                else if (v instanceof Set)
                    // String set preference
                    edit.putStringSet(entry.getKey(), (Set<String>) v);
                else
                    // Unknown preference
                    throw new IllegalArgumentException("Type " + v.getClass().getName() + " is unknown");
            }
            // commit writes synchronously and reports whether the write succeeded; that flag is
            // the method's result.
            boolean result = edit.commit();
            edit.apply();
            return result;
        } catch (IOException e) {
        } catch (Throwable e) {
        }
        finally {
            // Closing in finally also covers the paths that threw before the explicit closes
            // above.
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
            }
            try {
                if (bais != null)
                    bais.close();
            } catch (IOException e) {
            }
        }
        // Reached only after an exception has been caught.
        return false;
    }

    /**
     * Stores the state of the notch switch
     */
    class NotchCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Both branches store isChecked under the notch key and commit it synchronously
            // through the shared editor.
            if (isChecked) {
                editor.putBoolean("com.example.borderlight.enablenotch", true);
                editor.commit();
            } else {
                editor.putBoolean("com.example.borderlight.enablenotch", false);
                editor.commit();
            }
        }
    }
}
