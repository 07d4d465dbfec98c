/*
 * Draws and controls a custom media-player notification (id 101, channel "channel-02") built from
 * a collapsed and an expanded RemoteViews. Its button taps are PendingIntents that send action
 * strings back to this service, and onStartCommand maps each action to a static MainActivity
 * player call. The close action also resets the ActivityClass value to 0 and cancels the
 * notification. Objects made with the Context constructor serve only to draw the notification,
 * while the system-created instance handles the intents. showNotification creates the views,
 * builder and manager that updateNotification and removeNotification reuse, so it must run first
 * on the same object.
 */
package com.prilanex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationService extends Service {

    private final String LOG_TAG = "NotificationService";
    private Context mCtx;
    /**
     * Kept after showNotification so that updateNotification can rebuild the notification from the
     * same builder.
     */
    NotificationCompat.Builder status;
    NotificationManager notificationManager;
    private final String channelId = "channel-02";
    /**
     * Kept so that updates change these same objects, which the stored builder still references.
     */
    RemoteViews views, bigViews;

    /**
     * The system instantiates the service through this constructor. mCtx stays null in that
     * instance, so only onStartCommand and onTaskRemoved are usable there, not showNotification.
     */
    public NotificationService(){

    }
    /**
     * This object is never attached as a running Service, so it uses mCtx instead of its own
     * Context methods.
     */
    public NotificationService(Context mCtx) {
        this.mCtx = mCtx;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(LOG_TAG, "Start Notification");
        // a sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        // Every action string compared below matches one set on the PendingIntents in
        // showNotification.
        if (intent.getAction().equals("com.prilanex.app.action.startforeground")) {
            // nothing to do for this action
        } else if (intent.getAction().equals("com.prilanex.app.action.prev")) {
            Log.e(LOG_TAG, "Clicked Previous");
            MainActivity.loadPlayerPrevious();
        } else if (intent.getAction().equals("com.prilanex.app.action.play")) {
            Log.e(LOG_TAG, "Clicked Play");
            MainActivity.loadPlayerPlay();
        } else if (intent.getAction().equals("com.prilanex.app.action.pause")) {
            Log.e(LOG_TAG, "Clicked Pause");
            MainActivity.loadPlayerPause();
        } else if (intent.getAction().equals("com.prilanex.app.action.next")) {
            Log.e(LOG_TAG, "Clicked Next");
            MainActivity.loadPlayerNext();
        } else if (intent.getAction().equals("com.prilanex.app.action.stopforeground")) {
            Log.e(LOG_TAG, "Received Stop Foreground Intent");
            ((ActivityClass) this.getApplicationContext()).setValue(0);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification was posted as ongoing, so this cancel and removeNotification are
            // the ways to remove it.
            notificationManager.cancel(101);
            MainActivity.loadPlayerStop();
        }
        // START_STICKY is returned for every action, so the system restarts the service after
        // killing it and delivers a null intent, handled above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        Log.e(LOG_TAG, "Task Removed Called");
        if(((ActivityClass) this.getApplicationContext()).getValue() == 1) {
            ((ActivityClass) this.getApplicationContext()).setValue(0);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
        }
    }
    /**
     * Downloads the image once for each view, so this makes two blocking network reads. A failed
     * download sets a null bitmap.
     */
    public void showNotification(int prevState, int nextState, String title, String artist, String imgUrl){
        Log.e(LOG_TAG, "Show Notification Clicked");
        views = new RemoteViews(mCtx.getPackageName(), R.layout.status_bar);
        bigViews = new RemoteViews(mCtx.getPackageName(), R.layout.status_bar_expanded);
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, getBitmapFromImgURL(imgUrl));
        views.setImageViewBitmap(R.id.status_bar_album_art, getBitmapFromImgURL(imgUrl));
        // A state of 0 dims the button to alpha 60 of 255, and any other value makes it fully
        // opaque. The collapsed layout names the previous button status_bar_previous, while the
        // expanded one uses status_bar_prev.
        if(prevState == 0) {
            bigViews.setInt(R.id.status_bar_prev, "setAlpha", 60);
            views.setInt(R.id.status_bar_previous, "setAlpha", 60);
        } else {
            bigViews.setInt(R.id.status_bar_prev, "setAlpha", 255);
            views.setInt(R.id.status_bar_previous, "setAlpha", 255);
        }
        if(nextState == 0) {
            bigViews.setInt(R.id.status_bar_next, "setAlpha", 60);
            views.setInt(R.id.status_bar_next, "setAlpha", 60);
        } else {
            bigViews.setInt(R.id.status_bar_next, "setAlpha", 255);
            views.setInt(R.id.status_bar_next, "setAlpha", 255);
        }
        Intent notificationIntent = new Intent(mCtx, MainActivity.class);
        notificationIntent.setAction("com.prilanex.app.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0: if a matching PendingIntent already exists, it is reused as
        // is.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mCtx, 0, notificationIntent, 0);

        // All five service PendingIntents use request code 0, but their actions differ, so
        // Intent.filterEquals keeps them distinct and each button delivers its own action.
        Intent previousIntent = new Intent(mCtx, NotificationService.class);
        previousIntent.setAction("com.prilanex.app.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(mCtx, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(mCtx, NotificationService.class);
        playIntent.setAction("com.prilanex.app.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(mCtx, 0,
                playIntent, 0);

        Intent pauseIntent = new Intent(mCtx, NotificationService.class);
        pauseIntent.setAction("com.prilanex.app.action.pause");
        PendingIntent ppauseIntent = PendingIntent.getService(mCtx, 0,
                pauseIntent, 0);

        Intent nextIntent = new Intent(mCtx, NotificationService.class);
        nextIntent.setAction("com.prilanex.app.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(mCtx, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(mCtx, NotificationService.class);
        closeIntent.setAction("com.prilanex.app.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(mCtx, 0,
                closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_pause, ppauseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_pause, ppauseIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_previous, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        // A new notification always starts in the playing state, showing pause and hiding play.
        // updateNotification switches this with its playing argument.
        bigViews.setViewVisibility(R.id.status_bar_play, View.GONE);
        bigViews.setViewVisibility(R.id.status_bar_pause, View.VISIBLE);
        views.setViewVisibility(R.id.status_bar_play, View.GONE);
        views.setViewVisibility(R.id.status_bar_pause, View.VISIBLE);
        views.setTextViewText(R.id.status_bar_track_name, title);
        bigViews.setTextViewText(R.id.status_bar_track_name, title);

        views.setTextViewText(R.id.status_bar_artist_name, artist);
        bigViews.setTextViewText(R.id.status_bar_artist_name, artist);
        Log.e(LOG_TAG, "Trying To Create Controls");
        // The builder holds references to views and bigViews, so later changes to those objects
        // appear in each rebuild.
        status = new NotificationCompat.Builder(mCtx, channelId);
        status.setContent(views);
        status.setCustomBigContentView(bigViews);
        // Ongoing stops the user from swiping the notification away. OnlyAlertOnce keeps the
        // repeated notify calls for id 101 from updates from sounding again.
        status.setOngoing(true);
        status.setSmallIcon(R.drawable.ic_stat_name);
        status.setContentIntent(pendingIntent);
        status.setOnlyAlertOnce(true);
        notificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Music Controls";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = status.build();
        // The id 101 must match the cancel calls in this class and in StickyService.
        notificationManager.notify(101, notification);
        Log.e(LOG_TAG, "Created Controls");
    }

    /**
     * Changes the stored RemoteViews and posts again under id 101. playing == 1 shows the pause
     * button, and any other value shows play.
     */
    public void updateNotification(int prevState, int nextState, String title, String artist, String imgUrl, int playing){
        Log.e(LOG_TAG, "Update Notification Clicked");
        Log.e(LOG_TAG, "Previous = " + prevState + ", Next = " + nextState);
        Log.e(LOG_TAG, "Playing = " + playing);
        // The views are null unless showNotification ran on this same object, in which case
        // nothing is posted.
        if(views!= null && bigViews != null) {
            bigViews.setImageViewBitmap(R.id.status_bar_album_art, getBitmapFromImgURL(imgUrl));
            views.setImageViewBitmap(R.id.status_bar_album_art, getBitmapFromImgURL(imgUrl));
            if (prevState == 0) {
                bigViews.setInt(R.id.status_bar_prev, "setAlpha", 60);
                views.setInt(R.id.status_bar_previous, "setAlpha", 60);
            } else {
                bigViews.setInt(R.id.status_bar_prev, "setAlpha", 255);
                views.setInt(R.id.status_bar_previous, "setAlpha", 255);
            }
            if(nextState == 0) {
                bigViews.setInt(R.id.status_bar_next, "setAlpha", 60);
                views.setInt(R.id.status_bar_next, "setAlpha", 60);
            } else {
                bigViews.setInt(R.id.status_bar_next, "setAlpha", 255);
                views.setInt(R.id.status_bar_next, "setAlpha", 255);
            }
            views.setTextViewText(R.id.status_bar_track_name, title);
            bigViews.setTextViewText(R.id.status_bar_track_name, title);

            views.setTextViewText(R.id.status_bar_artist_name, artist);
            bigViews.setTextViewText(R.id.status_bar_artist_name, artist);
            if(playing == 1) {
                bigViews.setViewVisibility(R.id.status_bar_play, View.GONE);
                bigViews.setViewVisibility(R.id.status_bar_pause, View.VISIBLE);
                views.setViewVisibility(R.id.status_bar_play, View.GONE);
                views.setViewVisibility(R.id.status_bar_pause, View.VISIBLE);
            }
            else {
                bigViews.setViewVisibility(R.id.status_bar_pause, View.GONE);
                bigViews.setViewVisibility(R.id.status_bar_play, View.VISIBLE);
                views.setViewVisibility(R.id.status_bar_pause, View.GONE);
                views.setViewVisibility(R.id.status_bar_play, View.VISIBLE);
            }
            Notification notification = status.build();
            notificationManager.notify(101, notification);
            Log.e(LOG_TAG, "Updated Controls");
        } else {
            Log.e(LOG_TAG, "Controls Not Updated");
        }
    }
    public void removeNotification() {
        Log.e(LOG_TAG, "Remove Notification Clicked");
        // Relies on notificationManager having been set by showNotification on this object.
        notificationManager.cancel(101);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Same download as in MyNotificationManager: returns null on any IOException, including a
     * malformed URL, or when the data is not an image.
     */
    private Bitmap getBitmapFromImgURL(String strURL) {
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
