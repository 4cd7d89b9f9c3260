package com.nordezo.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.nordezo.receiver.STHMOWNS_MyReceiver;

/**
 * Keeps an STHMOWNS_MyReceiver registered for the screen events while it runs. Android delivers
 * these only to receivers registered at run time.
 */
public class STHMOWNS_UpdateService extends Service {

    STHMOWNS_MyReceiver receiver = new STHMOWNS_MyReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
