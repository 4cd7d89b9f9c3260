/*
 * Loads an image from a content uri in three passes: bounds only, a sampled decode, then an EXIF
 * read. Each pass opens a fresh stream because each one consumes the one it reads. Rotation is
 * handed to STHMOWNS_Clock_PIPChanger.rotate for 90, 180 or 270 degrees only; any other
 * orientation value returns the decoded bitmap as it is.
 */
package com.nordezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_Clock_PIPChanger;

import java.io.IOException;
import java.io.InputStream;

public class STHMOWNS_BitmapCompression {

    /**
     * Reads the image at the uri, sampled down by powers of two until its longer side fits
     * maxSize, and turned upright by its EXIF orientation. Throws IOException when the uri
     * can't be opened or holds no image.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For example, 4000 x 3000 with
        // maxSize 1024 goes 4000, 2000, 1000, so inSampleSize is 4 and the bitmap decodes as 1000
        // x 750.
        while (longer / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        // A stream that is no image decodes to null, which is reported as IOException here.
        if (bitmap == null) {
            throw new IOException("No image at " + uri);
        }

        is = context.getContentResolver().openInputStream(uri);
        // A missing orientation tag reads as ORIENTATION_NORMAL, which maps to 0 and returns the
        // bitmap unrotated.
        int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        is.close();
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        return STHMOWNS_Clock_PIPChanger.rotate(bitmap, degrees);
    }
}
