/*
 * Static accessors over one private preferences file named storedPreferences. Each getter reads a
 * single key with its own default, and each setter writes it with apply, which saves
 * asynchronously. Later getters on the same process see the new value at once. Favourites use one
 * key per item built from its sku, shared by both isFavorite overloads and setFavorite. These keys
 * are separate from the preferences file the wallpaper service reads.
 */
package com.nordezo.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordezo.edgelightingwithnotificationroundedcorner.R;

public class STHMOWNS_Preferences {
    /**
     * Favourite keys are this prefix plus the sku, so sku A1 is stored under fav_A1.
     */
    private static final String PREFIX_FAV = "fav_";

    /**
     * Only static members, so no instance is made.
     */
    private STHMOWNS_Preferences() {

    }

    private static SharedPreferences getStoredPreferences(Context context) {
        return context.getSharedPreferences("storedPreferences",
                Context.MODE_PRIVATE);
    }

    public static boolean getFirstTimeRun(Context context) {
        SharedPreferences preferences = getStoredPreferences(context);
        // Defaults to true, so a fresh install reads as a first run until setFirstTimeRun(false)
        // is stored.
        return preferences.getBoolean("firstTimeRun", true);
    }

    public static void setFirstTimeRun(Context context, boolean firstTimeRun) {
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putBoolean("firstTimeRun", firstTimeRun).apply();
    }

    public static String getSelectedImagePath(Context context) {
        SharedPreferences preferences = getStoredPreferences(context);
        // Null until a path has been stored.
        return preferences.getString("selectedImagePath", null);
    }

    /**
     * Unstored skus read as false. Both overloads build the same key, so marking a border by
     * object is seen when checking by sku.
     */
    public static Boolean isFavorite(Context context, STHMOWNS_Border2 border) {
        return getStoredPreferences(context)
                .getBoolean(PREFIX_FAV + border.getItemSku(), false);
    }
    public static Boolean isFavorite(Context context, String sku) {
        return getStoredPreferences(context).getBoolean(PREFIX_FAV + sku, false);
    }

    public static void setFavorite(Context context, STHMOWNS_Border2 border, boolean isFav) {
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putBoolean(PREFIX_FAV + border.getItemSku(), isFav).apply();
    }

    public static void setSelectedImagePath(Context context, String path) {
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putString("selectedImagePath", path).apply();
    }

    public static boolean getShowSoL(Context context){
        SharedPreferences preferences = getStoredPreferences(context);
        return preferences.getBoolean("showSoL", false);
    }

    public static void setShowSoL(Context context, boolean value){
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putBoolean("showSoL", value).apply();
    }

    public static boolean getShowSoLWithNotificationUponNotification(Context context){
        SharedPreferences preferences = getStoredPreferences(context);
        // The key comes from a string resource. The default of true turns this on until the user
        // changes it.
        return preferences.getBoolean(context.getString(R.string.prefs_show_notification), true);
    }

    public static void setShowSoLWithNotificationUponNotification(Context context, boolean value){
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putBoolean(context.getString(R.string.prefs_show_notification), value).apply();
    }

    public static int getColorOpacity(Context context){
        SharedPreferences preferences = getStoredPreferences(context);
        // Defaults to 100 when never set. The setter stores any int without bounding it.
        return preferences.getInt("colorOpacity", 100);
    }

    public static void setColorOpacity(Context context, int colorOpacity){
        SharedPreferences preferences = getStoredPreferences(context);
        preferences.edit().putInt("colorOpacity", colorOpacity).apply();
    }
}
