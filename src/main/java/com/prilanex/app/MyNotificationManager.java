/*
 * Posts two kinds of notification on channel "channel-01" through the system NotificationManager:
 * a picture notification with the fixed id ID_BIG_NOTIFICATION, and a text notification with a
 * time-based id whose tap opens the caller's intent carrying a "LINK" extra. Both methods download
 * their images with getBitmapFromURL, a blocking network read, so callers need to run them off the
 * main thread. A failed download yields null, and the notification is still posted without that
 * image.
 */
package com.prilanex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyNotificationManager {


    /**
     * Used both as the PendingIntent request code and the notification id, so each new picture
     * notification replaces the previous one.
     */
    public static final int ID_BIG_NOTIFICATION = 234;
    public static final int ID_SMALL_NOTIFICATION = 235;

    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }
    public void showBigNotification(String title, String message, String imageUrl, Intent intent) {
        // With a fixed request code and FLAG_UPDATE_CURRENT, a later call reuses the same
        // PendingIntent and overwrites its extras with those of the new intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_BIG_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary shows the message with HTML markup stripped to plain text, while
        // setContentText below keeps the raw string.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        // May receive null if the download or decode fails.
        bigPictureStyle.bigPicture(getBitmapFromURL(imageUrl));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setStyle(bigPictureStyle)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentText(message);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel with an id that already exists does
        // not add a second one, so repeating this on every call is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Personalized", NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(ID_BIG_NOTIFICATION, notification);
    }

    public void showSmallNotification(String title, String message, Intent intent, String smallIcon, String link) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("LINK", link);
        NotificationManager notificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int cannot
        // overflow; for example 1,700,000,000,500 ms gives 1,700,000,000. Two calls within the
        // same second get the same id, and the second replaces the first.
        int notId = (int) ((System.currentTimeMillis() / 1000) % Integer.MAX_VALUE);
        String channelId = "channel-01";
        String channelName = "Personalized";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(getBitmapFromURL(smallIcon))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mCtx);
        stackBuilder.addNextIntent(intent);
        // The request code is the low 28 bits of the current time in milliseconds, which keeps it
        // non-negative (at most 268,435,455). Notifications posted at different milliseconds
        // therefore get distinct PendingIntents, so FLAG_UPDATE_CURRENT does not overwrite an
        // earlier notification's LINK extra.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                (int) (System.currentTimeMillis() & 0xfffffff),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(notId /* ID of notification */, builder.build());
        Log.e("APIs", "Notification Sent");
    }
    /**
     * Returns the decoded bitmap, or null on any IOException, which includes a malformed URL.
     * BitmapFactory.decodeStream can also return null when the response is not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
