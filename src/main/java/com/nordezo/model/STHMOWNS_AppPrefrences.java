/*
 * Wraps the private "AppPrefrences" file with one reader and setters for the call and notification
 * switches, the two edge colours and the mix flag. Each setter writes one key through apply, which
 * updates the in-memory values at once and writes to disk asynchronously.
 */
package com.nordezo.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The edge-lighting flags and colours, kept in the private "AppPrefrences" file.
 */
public class STHMOWNS_AppPrefrences {

    /**
     * Opened once per wrapper; each wrapper over the same name shares the same underlying file.
     */
    private SharedPreferences prefs;

    public STHMOWNS_AppPrefrences(Context context) {
        prefs = context.getSharedPreferences("AppPrefrences", Context.MODE_PRIVATE);
    }

    public boolean edge_switch_enable() {
        // Reads false while the key has never been written.
        return prefs.getBoolean("edge_switch_enable", false);
    }

    public void set_edge_switch_enableCall(boolean value) {
        prefs.edit().putBoolean("edge_switch_enableCall", value).apply();
    }

    public void set_edge_switch_enableNotification(boolean value) {
        prefs.edit().putBoolean("edge_switch_enableNotification", value).apply();
    }

    public void set_key_edge_color1(int color) {
        prefs.edit().putInt("key_edge_color1", color).apply();
    }

    public void set_key_edge_color2(int color) {
        prefs.edit().putInt("key_edge_color2", color).apply();
    }

    public void set_key_edge_mix_color(boolean value) {
        prefs.edit().putBoolean("key_edge_mix_color", value).apply();
    }
}
