/*
 * Each setter writes one key with its own apply, so a group of setters is several asynchronous
 * writes, not one transaction. getInstance just builds a new wrapper each call, and every instance
 * reads the same file. STHMOWNS_LockScreenActivity checks getIsFirst and, once it is false,
 * decodes the dial pad and three hands from getCreatedDialPad, getHours, getMinutes and getSecond.
 * A writer therefore needs all four strings stored before clearing is_first, or the lock screen
 * decodes an unset string.
 */
package com.nordezo.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The applied clock, kept in the private "ClockPrefs" file: the dial pad, the hands, the mask and
 * the blurred photo as Base64 PNG strings, which read as "" while unset, and the theme flags.
 */
public class STHMOWNS_Clock_PrefManager {

    /**
     * Every getter and setter goes through this one file handle.
     */
    private SharedPreferences prefs;

    public STHMOWNS_Clock_PrefManager(Context context) {
        prefs = context.getSharedPreferences("ClockPrefs", Context.MODE_PRIVATE);
    }

    /**
     * No caching: each call constructs a fresh wrapper over the same file.
     */
    public static STHMOWNS_Clock_PrefManager getInstance(Context context) {
        return new STHMOWNS_Clock_PrefManager(context);
    }

    public String getCreatedDialPad() {
        return prefs.getString("created_dial_pad", "");
    }

    public void setCreatedDialPad(String value) {
        prefs.edit().putString("created_dial_pad", value).apply();
    }

    public String getHours() {
        return prefs.getString("hours", "");
    }

    public void setHours(String value) {
        prefs.edit().putString("hours", value).apply();
    }

    public String getMinutes() {
        return prefs.getString("minutes", "");
    }

    public void setMinutes(String value) {
        prefs.edit().putString("minutes", value).apply();
    }

    public String getSecond() {
        return prefs.getString("second", "");
    }

    public void setSecond(String value) {
        prefs.edit().putString("second", value).apply();
    }

    public String getMask() {
        return prefs.getString("mask", "");
    }

    public void setMask(String value) {
        prefs.edit().putString("mask", value).apply();
    }

    public void setCreatedPIPPhotoBlur(String value) {
        prefs.edit().putString("created_pip_photo_blur", value).apply();
    }

    /**
     * True until a clock is applied.
     */
    public boolean getIsFirst() {
        // Defaults to true, so a fresh install with no key takes the bundled-drawable branch on
        // the lock screen.
        return prefs.getBoolean("is_first", true);
    }

    public void setIsFirst(boolean value) {
        prefs.edit().putBoolean("is_first", value).apply();
    }

    public void setIsClockUpdate(boolean value) {
        prefs.edit().putBoolean("is_clock_update", value).apply();
    }

    public int getThemeSelected() {
        // 0 when no theme has been stored.
        return prefs.getInt("theme_selected", 0);
    }

    public void setThemeSelected(int value) {
        prefs.edit().putInt("theme_selected", value).apply();
    }
}
