/*
 * Checks MainActivity's launch under Robolectric: JavaScript is on, a WebAppInterface is exposed
 * as Android, the home page is loaded and StickyService is started; and a LINK extra in the
 * launching intent is loaded in place of the home page.
 */
package com.prilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsHomePageWithBridgeAndStartsStickyService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = MainActivity.webView;
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);
        assertEquals("http://www.music-site.example/", shadowOf(webView).getLastLoadedUrl());
        // onCreate starts StickyService before loading any page, so it is the next started service
        // the shadow reports.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StickyService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void linkExtraIsLoadedInsteadOfHomePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("LINK", "http://www.music-site.example/album/7");
        // The intent goes to buildActivity so getIntent inside onCreate sees the extra, as when a
        // notification is tapped.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("http://www.music-site.example/album/7", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }
}
