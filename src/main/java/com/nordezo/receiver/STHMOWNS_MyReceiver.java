/*
 * Reacts to screen broadcasts. On screen-on it opens the lock screen activity when the setlock
 * flag in MyPref is true. Screen-off events are counted in a static field, and the first
 * user-present after more than two of them shows a toast, opens the main activity and resets the
 * count. The count lives only as long as the process.
 */
package com.nordezo.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_MainActivity;
import com.nordezo.lockscreen.STHMOWNS_LockScreenActivity;

public class STHMOWNS_MyReceiver extends BroadcastReceiver {

    /**
     * Refetched on every broadcast; nothing else reads it.
     */
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyReceiver", "onReceive");
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.e("MyReceiver", "In Method:  ACTION_SCREEN_OFF");
            // Counted for every screen-off, whatever the lock setting.
            countPowerOff++;

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.e("MyReceiver", "In Method:  ACTION_SCREEN_ON");

            // Unset reads as false, so no lock screen is shown until it is enabled.
            boolean lockEnabled = prefs.getBoolean("setlock", false);
            if (lockEnabled) {
                final Intent intent1 = new Intent();
                intent1.setClass(context, STHMOWNS_LockScreenActivity.class);
                // A new task flag is needed because a receiver's context is not an activity.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                try {
                    // A failed launch is printed, as elsewhere in the app.
                    PendingIntent.getActivity(context, 0, intent1, 0).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Log.e("MyReceiver", "In Method:  ACTION_USER_PRESENT");
            // The third screen-off makes the count 3, so the next unlock opens the main activity.
            if (countPowerOff > 2) {
                countPowerOff = 0;
                Toast.makeText(context, "MAIN ACTIVITY IS BEING CALLED ", Toast.LENGTH_LONG).show();
                Intent i = new Intent(context, STHMOWNS_MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP brings back an open main activity instead of stacking another.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                context.startActivity(i);
            }
        }

    }
    /**
     * Static, so the count carries over between receiver instances until the process ends.
     */
    private static int countPowerOff = 0;
}
