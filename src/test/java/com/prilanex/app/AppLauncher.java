/*
 * Launches the app by hand rather than checking it: it starts the local music site, builds
 * MainActivity under Robolectric and prints the URL it loaded, the bridge registered as Android
 * and the service it started, with Robolectric's log routed to standard output. The finally block
 * stops the server even if building the activity fails.
 */
package com.prilanex.app;

import static org.robolectric.Shadows.shadowOf;

import example.musicsite.MusicSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in Robolectric with the stand-in music site up: mvn -B test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MusicSite site = MusicSite.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            System.out.println("MainActivity shows " + shadowOf(MainActivity.webView).getLastLoadedUrl()
                    + " with the bridge Android = " + shadowOf(MainActivity.webView).getJavascriptInterface("Android")
                    + "; started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            site.stop();
        }
    }
}
