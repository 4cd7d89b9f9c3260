/*
 * Lets the user crop the image whose URI is held in STHMOWNS_Utils.selectedImageUri to a fixed 2:3
 * frame, and stores the result as a background image. onCreate sizes the header from the display,
 * loads the bitmap and hands it to the CropImageView, while findById wires the back and done
 * buttons. Done crops, scales the crop to the screen width and to the height left after a header
 * band, publishes it in STHMOWNS_Utils.bit and starts SaveTask, whose onPostExecute writes the
 * file to app-private storage. The activity then returns RESULT_OK with an empty Intent.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.nordezo.utils.STHMOWNS_BitmapCompression;
import com.nordezo.utils.STHMOWNS_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class STHMOWNS_CropImageActivity extends Activity {
    TextView txt_crop;

    CropImageView cropImageView;

    /**
     * bit holds the last scaled crop handed to saveBitmapImage, and b is the reference SaveTask
     * reads and writes to disk.
     */
    Bitmap bmp, b, bit;

    /**
     * h and w are the display height and width in pixels from onCreate, which set the size of the
     * saved image; col is the header colour.
     */
    int h, w, col;

    String ImagePath;
    DisplayMetrics dis;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int screenWidth;
    int screenHeight;
    Uri selectedImageUri;
    private File mFileTemp;
    Boolean isFromMain = false;
    Boolean isFromCropper = false;
    /**
     * Static reference to the running instance: set in onCreate and cleared in onDestroy, so it is
     * non-null only while this screen exists.
     */
    public static Context con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keeps the display awake while the user crops; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sthmowns_crop_image);
        dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);
        h = dis.heightPixels;
        w = dis.widthPixels;
        // Must run after setContentView, because every view it looks up comes from that layout.
        findById();

        con = STHMOWNS_CropImageActivity.this;
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        head = findViewById(R.id.head);
        // Header height scales from a 1920-pixel design. A 1920-pixel-tall display gets 150 px,
        // and a 2400-pixel one gets 2400*150/1920 = 187 px after integer division. The width is
        // the full display width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);

        head.setLayoutParams(lp);

        // The header colour is read from "my_color" in MyPref, with a fixed default when the key
        // is unset.
        col = pref.getInt("my_color", Color.parseColor("#FF007F"));
        head.setBackgroundColor(col);

        isFromMain = getIntent().getBooleanExtra("isFromMain", false);
        isFromCropper = getIntent().getBooleanExtra("isFromCropper", false);
        // If no URI was stored in STHMOWNS_Utils, bmp stays unset. If the image can't be opened
        // or decoded, the screen closes with no result, so nothing is cropped or saved.
        if (STHMOWNS_Utils.selectedImageUri != null) {
            selectedImageUri = STHMOWNS_Utils.selectedImageUri;
            try {
                // screenHeight is passed as a size argument. The copy on the next line gives a
                // mutable ARGB_8888 bitmap for the crop view.
                bmp = STHMOWNS_BitmapCompression.getCorrectlyOrientedImage(getApplicationContext(), selectedImageUri, screenHeight);
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }
        }

        cropImageView.setImageBitmap(bmp);
        // A fixed 2:3 frame is two units wide for every three tall. The crop is still stretched to
        // the screen size when saved.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(2, 3);
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    void findById() {
        txt_crop = findViewById(R.id.txt_crop);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        txt_crop.setTypeface(typeface);
        cropImageView = findViewById(R.id.cropImageView);
        // The frame starts unfixed, and the 2:3 ratio is set again 500 ms later on the main
        // thread, after onCreate has returned.
        cropImageView.setFixedAspectRatio(false);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropImageView.setAspectRatio(2, 3) ;
            }
        },500);

        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the b and bit fields; only saveBitmapImage copies the scaled
                // crop into the field.
                Bitmap b = cropImageView.getCroppedImage();

                // Scales to the display width and to the display height minus 160/1920 of it. For
                // example, 1080 x 1920 gives 1080 x (1920 - 160) = 1080 x 1760. Passing false
                // turns off filtering.
                Bitmap bit = Bitmap.createScaledBitmap(b, w, h-getResources().getDisplayMetrics().heightPixels * 160 / 1920, false);

                // Only starts the save. The disk write happens in SaveTask.onPostExecute, which
                // runs on the main thread after this handler has called setResult and finish.
                saveBitmapImage(bit);
                if (isFromMain) {
                    Intent in = new Intent();
                    // Both branches return RESULT_OK with an empty Intent.
                    setResult(RESULT_OK, in);
                    finish();

                } else {
                    Intent in = new Intent();
                    setResult(RESULT_OK, in);
                    finish();
                }

            }
        });

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back button is a square 90/1080 of the display width with a 40/1080 left margin.
        // That is 90 px and 40 px on a 1080-wide screen, or 120 px and 53 px on a 1440-wide one.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        back.setLayoutParams(layoutParams);

        // The done button uses the same size, pinned to the right edge with a matching right
        // margin.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0);
        btnDone.setLayoutParams(layoutParams1);

    }

    ImageView back;
    ImageView btnDone;
    RelativeLayout head;


    /**
     * Stores the bitmap both in this instance and in the static STHMOWNS_Utils.bit, so other code
     * can read the crop without opening the file.
     */
    public void saveBitmapImage(Bitmap bit) {
        this.bit = bit;
        STHMOWNS_Utils.bit = bit;
        new STHMOWNS_CropImageActivity.SaveTask().execute("");

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        con = null;
        super.onDestroy();
    }

    /**
     * doInBackground only moves bit into b; the actual write happens in onPostExecute on the main
     * thread.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            b = bit;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            saveToInternalStorage(b);

            super.onPostExecute(result);
        }
    }

    /**
     * Writes the bitmap to chat_bg.jpg in the app-private imageDir, replacing any earlier file,
     * and returns the directory's absolute path. The bytes are PNG-encoded; PNG is lossless, so
     * the quality of 100 has no effect.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Create imageDir
        File mypath = new File(directory, "chat_bg.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Failures are printed and swallowed, and the caller still gets the directory path.
            e.printStackTrace();
        } finally {
            try {
                // fos stays null when the stream could not be opened, so close is skipped.
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }
}
