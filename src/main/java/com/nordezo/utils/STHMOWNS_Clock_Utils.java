package com.nordezo.utils;

import android.graphics.Bitmap;

/**
 * Hand-over points between the clock screens.
 */
public class STHMOWNS_Clock_Utils {

    public static int pos;
    public static Bitmap dialpad, hours, minutes, seconds, clockmask;
    /**
     * The picked photo, set before STHMOWNS_Clock_PIPChanger opens.
     */
    public static Bitmap saveBit;
}
