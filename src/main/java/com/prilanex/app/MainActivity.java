/*
 * Hosts the site in a full-screen WebView with JavaScript on and a WebAppInterface bridge exposed
 * to the page as Android, starts StickyService, and loads either the link a tapped notification
 * passed or the home page. The static webView lets other components call the page's player
 * functions without holding the activity, and each new onCreate replaces it, so those calls reach
 * the latest page.
 */
package com.prilanex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

    private static final String HOME_URL = "http://www.music-site.example/";
    /**
     * Static so the static loadPlayer helpers can reach it; it is null until the first onCreate,
     * which loadPlayer checks for.
     */
    static WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Added before loadUrl so the first page already sees the bridge object.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        setContentView(webView);
        startService(new Intent(this, StickyService.class));
        // a tapped push notification hands on its link
        String link = getIntent().getStringExtra("LINK");
        webView.loadUrl(link != null ? link : HOME_URL);
    }

    /** Run the page's player from the notification's buttons */
    public static void loadPlayerPrevious() {
        loadPlayer("playerPrevious");
    }

    public static void loadPlayerPlay() {
        loadPlayer("playerPlay");
    }

    public static void loadPlayerPause() {
        loadPlayer("playerPause");
    }

    public static void loadPlayerNext() {
        loadPlayer("playerNext");
    }

    public static void loadPlayerStop() {
        loadPlayer("playerStop");
    }

    /**
     * Builds a javascript: URL, so playerNext becomes javascript:playerNext() and runs that global
     * function in the current page; before any activity exists it does nothing.
     */
    private static void loadPlayer(String function) {
        if (webView != null) {
            webView.loadUrl("javascript:" + function + "()");
        }
    }
}
