/*
 * Turns each incoming push message's data map into a notification through MyNotificationManager,
 * using the picture style when an imageUrl key is present and the small style otherwise; both are
 * handed an intent for MainActivity built here.
 */
package com.prilanex.app;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Show each push message: with a picture when it carries an image URL */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());
        // Only the presence of imageUrl decides: such a message ignores any smallIcon or link
        // keys, and absent keys reach the manager as null.
        if (data.get("imageUrl") != null) {
            myNotificationManager.showBigNotification(data.get("title"), data.get("message"), data.get("imageUrl"), intent);
        } else {
            myNotificationManager.showSmallNotification(data.get("title"), data.get("message"), intent, data.get("smallIcon"), data.get("link"));
        }
    }
}
