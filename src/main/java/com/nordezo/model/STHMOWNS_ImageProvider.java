/*
 * Imports a picked image as the app's background and reads it back. importFile decodes the uri,
 * centre-crops anything larger than the real display size to exactly that size, writes it as PNG
 * to bg.png in the files directory and then sets the hasnewimage flag in the shared preferences
 * that the wallpaper engine listens to. getImage and hasImage only look at that same file, so a
 * read between imports returns the last image written.
 */
package com.nordezo.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class STHMOWNS_ImageProvider {

    /**
     * Decodes the image at the uri, scales it down if it is larger than the screen, and stores it
     * as bg.png in the app's files directory, replacing any earlier one. The context must be an
     * Activity, because of the cast below. Throws IOException when the uri holds no image.
     */
    public void importFile(Uri uri, Context context) throws IOException {
        // The same fixed path is rebuilt in getImage and hasImage; all three must agree.
        File backgroundFile = new File(context.getFilesDir() + File.separator + "bg.png");

        Log.e("BL##", "Decode start: " + System.nanoTime());
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap image = BitmapFactory.decodeStream(in);
        // The stream is closed before the null check, so a uri that holds no image still releases
        // it.
        in.close();
        Log.e("BL##", "Decode End: " + System.nanoTime());
        if (image == null) {
            throw new IOException("No image at " + uri);
        }

        Point displaySize = new Point();
        // getRealSize gives the full panel size, system bars included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(displaySize);
        }
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;

        Log.e("BL##", String.format("DW: %d, OW: %d, DH: %d, OH: %d", displayWidth, image.getWidth(), displayHeight, image.getHeight()));

        // A resize happens when either side is larger. extractThumbnail scales to cover the target
        // and crops the centre, so a 4000x3000 photo on a 1080x2340 display becomes exactly
        // 1080x2340. A smaller image is kept at its own size.
        if (displayWidth < image.getWidth() || displayHeight < image.getHeight()) {
            //perform resize
            Log.e("BL##", "Image resized");
            image = ThumbnailUtils.extractThumbnail(image, displayWidth, displayHeight);
        } else {
            Log.e("BL##", "Image not resized");
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(backgroundFile);
            Log.e("BL##", "Compress start: " + System.nanoTime());
            // PNG is lossless, so the quality argument of 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.e("BL##", "Compress end: " + System.nanoTime());

            // The flag goes into the preferences file the wallpaper engine watches. It is only set
            // once the output stream opened, so the engine reloads only after a write.
            SharedPreferences prefs = context.getSharedPreferences("com.nordezo.edgelightingwithnotificationroundedcorner", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("com.example.borderlight.hasnewimage", true).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no image was imported yet.
     */
    public Bitmap getImage(Context context){
        File backgroundFile = new File(context.getFilesDir() + File.separator + "bg.png");
        if(!backgroundFile.exists()){
            return null;
        }
        return BitmapFactory.decodeFile(context.getFilesDir() + File.separator + "bg.png");
    }

    /**
     * Checks only that the file exists, not that it still decodes.
     */
    public boolean hasImage(Context context){
        File backgroundFile = new File(context.getFilesDir() + File.separator + "bg.png");
        return backgroundFile.exists();
    }

}
