/*
 * Stand-in for Google's FirebaseMessagingService (firebase-messaging). The real one receives push
 * messages through Google Play services from Google's servers, which can't be had here: this one
 * takes each intent that starts it as a message whose data are the intent's extras, and hands it
 * to onMessageReceived on a worker thread, as the real one does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
