/*
 * A started service whose only job is to receive onTaskRemoved. When the app's task is swiped away
 * while the player controls are showing (ActivityClass value 1), it resets the value to 0 and
 * cancels notification 101.
 */
package com.prilanex.app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class StickyService extends Service {

    private SharedPreferences mPrefs;
    NotificationManager notificationManager;

    @Override
    public void onTaskRemoved(Intent rootIntent){
        Log.e("Sticky", "Task Removed Called");
        if(((ActivityClass) this.getApplicationContext()).getValue() == 1) {
            ((ActivityClass) this.getApplicationContext()).setValue(0);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system restart the service after killing it, so it can go on
        // receiving onTaskRemoved.
        return START_STICKY;
    }
}
