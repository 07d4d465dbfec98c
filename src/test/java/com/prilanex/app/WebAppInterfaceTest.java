/*
 * Tests the WebAppInterface bridge and shares two helpers with the other tests: bridge builds a
 * MainActivity and returns the object it registered as Android, and await polls a condition set on
 * other threads. The tests check that updateServerToken posts the device's push token to the site
 * under the given user id, and that rateAndroidApp opens the market URI, falling back to the store
 * web page.
 */
package com.prilanex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

import example.musicsite.MusicSite;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    /** The bridge that MainActivity hands to its page */
    static WebAppInterface bridge() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return (WebAppInterface) shadowOf(MainActivity.webView).getJavascriptInterface("Android");
    }

    /** Waits up to five seconds for work on other threads */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Returns without failing after 100 checks 50 ms apart, so the caller's own assertion
        // reports a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void pushTokenReachesTheSite() throws Exception {
        MusicSite site = MusicSite.start();
        try {
            bridge().updateServerToken("42");
            // The token is sent on another thread, so the test waits until the site has stored
            // something under user id 42.
            await(() -> site.tokens.containsKey("42"));
            assertEquals(FirebaseInstanceId.getInstance().getToken(), site.tokens.get("42"));
        } finally {
            site.stop();
        }
    }

    @Test
    public void rateOpensTheMarketElseThePlayStorePage() {
        WebAppInterface bridge = bridge();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        bridge.rateAndroidApp();
        assertEquals("market://details?id=com.prilanex.app", app.getNextStartedActivity().getDataString());

        String store = "https://play.google.com/store/apps/details?id=com.prilanex.app";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        // Once checkActivities is on, starting an intent nothing handles throws, so the market URI
        // fails and rateAndroidApp falls back to the store URL that the added browser resolves.
        app.checkActivities(true);
        bridge.rateAndroidApp();
        assertEquals(store, app.getNextStartedActivity().getDataString());
    }
}
