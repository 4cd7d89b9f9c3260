package com.nordezo.utils;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Hand-over points between the lock background screen and the crop screen.
 */
public class STHMOWNS_Utils {

    public static Uri selectedImageUri;
    public static Bitmap bit;
}
