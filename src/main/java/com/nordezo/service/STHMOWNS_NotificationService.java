package com.nordezo.service;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.nordezo.adapter.STHMOWNS_NotificationAdapter;
import com.nordezo.model.STHMOWNS_Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the posted notifications for the lock screen and drops removed ones. The user grants it
 * notification access in the system settings.
 */
public class STHMOWNS_NotificationService extends NotificationListenerService {

    public static final List<STHMOWNS_Notification> notifications = new ArrayList<>();
    /**
     * The notifications' keys, at the same places as in notifications.
     */
    private static final List<String> keys = new ArrayList<>();
    /**
     * The lock screen's list while it shows; told of every change.
     */
    public static STHMOWNS_NotificationAdapter adapter;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String app = sbn.getPackageName();
        try {
            PackageManager pm = getPackageManager();
            app = pm.getApplicationLabel(pm.getApplicationInfo(app, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle extras = sbn.getNotification().extras;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sbn.getPostTime());
        STHMOWNS_Notification notification = new STHMOWNS_Notification(app,
                extras.getCharSequence(Notification.EXTRA_TITLE, "").toString(),
                extras.getCharSequence(Notification.EXTRA_TEXT, "").toString(), calendar);

        // A notification posted again under its key is updated in place.
        int index = keys.indexOf(sbn.getKey());
        if (index >= 0) {
            notifications.set(index, notification);
        } else {
            keys.add(sbn.getKey());
            notifications.add(notification);
        }
        changed();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        int index = keys.indexOf(sbn.getKey());
        if (index >= 0) {
            keys.remove(index);
            notifications.remove(index);
            changed();
        }
    }

    private static void changed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
