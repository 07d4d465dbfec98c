/*
 * Tests the controls notification that the page drives through the bridge: updatePlayerControls
 * posts or updates notification 101 on channel-02 and sets the application's value to 1, while
 * removePlayerControls and task removal cancel it and reset the value to 0. Each button of the
 * small and big layouts sends an intent that NotificationService turns into a player call on
 * MainActivity's page. Each test starts the local music site for album art and gets the bridge by
 * creating a MainActivity.
 */
package com.prilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import example.musicsite.MusicSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    private static final String ART = "http://www.music-site.example/art.png";
    private MusicSite site;
    private ActivityClass app;
    private NotificationManager notificationManager;
    private WebAppInterface bridge;

    @Before
    public void setUp() throws Exception {
        site = MusicSite.start();
        app = (ActivityClass) RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        bridge = WebAppInterfaceTest.bridge();
        // bridge() has just created a MainActivity, which started StickyService; clearing the
        // queue keeps that start out of getNextStartedService when the buttons are checked.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** The notification's small and big views, applied as the system shows them */
    private View[] shown() {
        // Inflates contentView and bigContentView against a throwaway parent, so tests read text,
        // images and visibility as displayed instead of through RemoteViews internals.
        Notification notification = shadowOf(notificationManager).getNotification(101);
        FrameLayout parent = new FrameLayout(app);
        return new View[] {notification.contentView.apply(app, parent), notification.bigContentView.apply(app, parent)};
    }

    /**
     * Per the calls below, a previous or next flag of 0 dims that button to alpha 60 and 1 leaves
     * it at 255, and a playing flag of 1 hides play and shows pause.
     */
    private void assertShown(String title, String artist, int prevAlpha, int nextAlpha, int play, int pause) {
        View[] views = shown();
        // The previous button has a different id in each layout, status_bar_previous in the small
        // view and status_bar_prev in the big one, so it is indexed by view.
        int[] prevIds = {R.id.status_bar_previous, R.id.status_bar_prev};
        for (int i = 0; i < views.length; i++) {
            assertEquals(title, ((TextView) views[i].findViewById(R.id.status_bar_track_name)).getText().toString());
            assertEquals(artist, ((TextView) views[i].findViewById(R.id.status_bar_artist_name)).getText().toString());
            assertEquals(prevAlpha, ((ImageView) views[i].findViewById(prevIds[i])).getImageAlpha());
            assertEquals(nextAlpha, ((ImageView) views[i].findViewById(R.id.status_bar_next)).getImageAlpha());
            assertEquals(play, views[i].findViewById(R.id.status_bar_play).getVisibility());
            assertEquals(pause, views[i].findViewById(R.id.status_bar_pause).getVisibility());
            ImageView art = views[i].findViewById(R.id.status_bar_album_art);
            assertEquals(32, ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
        }
    }

    /**
     * NotificationService calls MainActivity's player helpers, so the WebView's last loaded URL
     * names the function a button ran.
     */
    private void assertLoaded(String function) {
        assertEquals("javascript:" + function + "()", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void controlsAreShownThenUpdated() {
        // Arguments 0 and 1 dim previous and enable next, and the trailing 1, 0 mark the track as
        // playing, so pause shows and play is gone.
        bridge.updatePlayerControls(0, 1, "Track", "Artist", ART, 1, 0);
        assertEquals(1, app.getValue());
        assertEquals("channel-02", shadowOf(notificationManager).getNotification(101).getChannelId());
        assertShown("Track", "Artist", 60, 255, View.GONE, View.VISIBLE);

        bridge.updatePlayerControls(1, 0, "Track 2", "Artist 2", ART, 0, 1);
        assertShown("Track 2", "Artist 2", 255, 60, View.VISIBLE, View.GONE);
    }

    @Test
    public void controlsAreUpdatedByTheBridgeOfANewMainActivity() {
        bridge.updatePlayerControls(0, 0, "Track", "Artist", ART, 1, 0);
        // A bridge from a second MainActivity updates the same notification 101, as both views
        // then carry the new track.
        WebAppInterfaceTest.bridge().updatePlayerControls(1, 1, "Track 2", "Artist 2", ART, 0, 1);
        assertShown("Track 2", "Artist 2", 255, 255, View.VISIBLE, View.GONE);
    }

    @Test
    public void removingControlsCancelsTheNotification() {
        // With the static musicPlayerInstance cleared, removing controls before any were shown
        // must not throw, before a real show and removal follow.
        WebAppInterface.musicPlayerInstance = null;
        bridge.removePlayerControls();
        bridge.updatePlayerControls(1, 1, "Track", "Artist", ART, 1, 0);
        bridge.removePlayerControls();
        assertEquals(0, app.getValue());
        assertNull(shadowOf(notificationManager).getNotification(101));
    }

    @Test
    public void buttonsRunThePagesPlayer() {
        bridge.updatePlayerControls(1, 1, "Track", "Artist", ART, 1, 0);
        Notification notification = shadowOf(notificationManager).getNotification(101);
        // getSavedIntent reads the intent inside the PendingIntent, showing that a tap on the
        // notification body opens MainActivity.
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());

        View[] views = shown();
        int[][] ids = {{R.id.status_bar_previous, R.id.status_bar_play, R.id.status_bar_pause, R.id.status_bar_next},
                {R.id.status_bar_prev, R.id.status_bar_play, R.id.status_bar_pause, R.id.status_bar_next}};
        String[] functions = {"playerPrevious", "playerPlay", "playerPause", "playerNext"};
        // Each click's PendingIntent is only recorded as a started service, so
        // startNotificationService runs that intent for NotificationService to act on.
        for (int v = 0; v < views.length; v++) {
            for (int i = 0; i < functions.length; i++) {
                views[v].findViewById(ids[v][i]).performClick();
                startNotificationService(shadowOf(app).getNextStartedService());
                assertLoaded(functions[i]);
            }
        }
        // The collapse button is only in the big view; it stops the player, cancels the
        // notification and resets the value to 0.
        views[1].findViewById(R.id.status_bar_collapse).performClick();
        startNotificationService(shadowOf(app).getNextStartedService());
        assertEquals(0, app.getValue());
        assertNull(shadowOf(notificationManager).getNotification(101));
        assertLoaded("playerStop");
    }

    private static void startNotificationService(Intent intent) {
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aStartWithoutActionRunsNothing() {
        // onStartCommand is called directly so its result can be read: a null intent and one
        // without an action both return START_STICKY, and the page stays on the home URL, so no
        // player function ran.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(app, NotificationService.class), 0, 2));
        assertEquals("http://www.music-site.example/", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void swipingTheAppAwayCancelsTheControls() {
        bridge.updatePlayerControls(1, 1, "Track", "Artist", ART, 1, 0);
        // onTaskRemoved runs when the app is swiped from recents; StickyService and
        // NotificationService must each tear down the controls, so each is checked after a fresh
        // show.
        Robolectric.buildService(StickyService.class).create().get().onTaskRemoved(null);
        assertEquals(0, app.getValue());
        assertNull(shadowOf(notificationManager).getNotification(101));

        bridge.updatePlayerControls(1, 1, "Track", "Artist", ART, 1, 0);
        Robolectric.buildService(NotificationService.class).create().get().onTaskRemoved(null);
        assertEquals(0, app.getValue());
        assertNull(shadowOf(notificationManager).getNotification(101));
    }
}
