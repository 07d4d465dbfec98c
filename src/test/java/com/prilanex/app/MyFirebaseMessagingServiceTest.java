/*
 * Drives push messages end to end: each test starts the local music site, builds an intent like
 * the one Firebase delivers, lets the manifest pick the service, and reads the notification it
 * posts. The service works on another thread, so receive polls until a notification appears. The
 * cases cover a linked message whose tap opens the link in MainActivity, an image message shown in
 * the picture style, and image URLs that answer 404 and are left out.
 */
package com.prilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import example.musicsite.MusicSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final String ART = "http://www.music-site.example/art.png";
    private static final String MISSING = "http://www.music-site.example/missing.png";
    private static final String LINK = "http://www.music-site.example/album/7";
    /**
     * Started in setUp and stopped in tearDown for each test, so art.png can be fetched over HTTP.
     */
    private MusicSite site;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    /**
     * Shadow of the same NotificationManager the app posts to, used to count and read what was
     * posted.
     */
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    @Before
    public void setUp() throws Exception {
        site = MusicSite.start();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Hands a push message to the service that the manifest registers for it */
    private Notification receive(String... data) throws Exception {
        Bundle extras = new Bundle();
        // Arguments alternate key and value, so "title", "New album" puts title=New album in the
        // extras; an odd count throws at the last key.
        for (int i = 0; i < data.length; i += 2) {
            extras.putString(data[i], data[i + 1]);
        }
        // The MESSAGING_EVENT action limited to this package matches the manifest's declaration,
        // so resolveService finds the service by that declaration instead of by class name.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtras(extras);
        String service = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
        // startCommand hands the intent to onStartCommand, which passes its extras to
        // onMessageReceived on a new thread and returns at once.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), message).create().startCommand(0, 1);
        // await gives up after about five seconds without failing; an empty list then makes get(0)
        // throw.
        WebAppInterfaceTest.await(() -> notifications.size() > 0);
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void messageWithALinkOpensItInMainActivity() throws Exception {
        Notification notification = receive("title", "New album", "message", "Out now", "smallIcon", ART, "link", LINK);
        assertEquals("channel-01", notification.getChannelId());
        assertNotNull(notification.getLargeIcon());
        // Sending the content intent records its activity intent as started, which is then used to
        // build MainActivity the way a tap would.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        assertEquals(LINK, shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void messageWithAnImageShowsItsPicture() throws Exception {
        Notification notification = receive("title", "New album", "message", "Out <b>now</b>", "imageUrl", ART);
        assertNotNull(notifications.getNotification(MyNotificationManager.ID_BIG_NOTIFICATION));
        assertEquals("channel-01", notification.getChannelId());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void picturesThatCannotBeFetchedAreLeftOut() throws Exception {
        assertNull(receive("title", "New album", "message", "Out now", "smallIcon", MISSING, "link", LINK).getLargeIcon());
        // Cleared between the two messages because receive returns the first posted notification,
        // which would otherwise still be the small one.
        notificationManager.cancelAll();
        Notification big = receive("title", "New album", "message", "Out now", "imageUrl", MISSING);
        assertNull(big.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
