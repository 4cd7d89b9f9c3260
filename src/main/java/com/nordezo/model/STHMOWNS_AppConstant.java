package com.nordezo.model;

import android.content.Context;
import android.provider.Settings;

public class STHMOWNS_AppConstant {

    /**
     * True when the secure setting "enabled_notification_listeners" names this package. The
     * edge-lighting settings ask this.
     */
    public static boolean checkNotificationAccess(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }
}
