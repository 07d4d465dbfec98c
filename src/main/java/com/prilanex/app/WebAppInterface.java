/*
 * Exposes methods to JavaScript running in a WebView: registering the device's push token with the
 * server, creating, updating or removing the player notification, and opening the app's store
 * page. The ActivityClass value records whether the controls exist: 0 makes the next player call
 * create them, and 1 makes it update them. The static musicPlayerInstance and the static request
 * queue are shared across instances and live as long as the process.
 */
package com.prilanex.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    Context mContext;

    static NotificationService musicPlayerInstance;
    static RequestQueue requestQueue;
    /** Instantiate the interface and set the context */
    WebAppInterface(Context ctx) {
        mContext = ctx;

    }

    /** Send the push token of this device to the server for the given user */
    @JavascriptInterface
    public void updateServerToken(final String id) {
        // getToken returns null until a token is available, and in that case nothing is sent.
        final String token = FirebaseInstanceId.getInstance().getToken();
        if(token != null) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.music-site.example/_serverScripts/updateAppToken.php",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                            } catch (JSONException e) {
                                // returned data is not JSONObject?
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                // Sent as form-encoded POST fields.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("userID", id);

                    return params;
                }
            };
            // Created lazily with the application context, which outlives any single activity.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            }
            requestQueue.add(postRequest);
        }
    }

    /** Create the player notification controls, or update them once they exist */
    @JavascriptInterface
    public void updatePlayerControls(int prevState, int nextState, String title, String artist, String imgUrl, int playing, int initiator) {
        // WebView calls JavascriptInterface methods on a background thread, so the image downloads
        // in NotificationService do not run on the main thread here.
        Log.e("Player Controls Called", "State =" + ((ActivityClass) this.mContext.getApplicationContext()).getValue() + " Initiator =" + initiator);
        // On 0, a new NotificationService object is created and shown, then the value is set to 1,
        // so every later call updates that same object.
        if(((ActivityClass) mContext.getApplicationContext()).getValue() == 0) {
            Log.e("Player Controls Called", "Trying To Create Controls");
        musicPlayerInstance = new NotificationService(mContext.getApplicationContext());
            musicPlayerInstance.showNotification(prevState, nextState, title, artist, imgUrl);
            ((ActivityClass) mContext.getApplicationContext()).setValue(1);
        } else {
            Log.e("Player Controls Called", "Trying To Update Controls");

            musicPlayerInstance.updateNotification(prevState, nextState, title, artist, imgUrl, playing);
        }
    }

    /** Remove the player notification controls */
    @JavascriptInterface
    public void removePlayerControls() {
        Log.e("Player Controls Removed", "Removed Called");
        ((ActivityClass) mContext.getApplicationContext()).setValue(0);
        if (musicPlayerInstance != null) {
            musicPlayerInstance.removeNotification();
        }
    }

    @JavascriptInterface
    public void rateAndroidApp() {
        try {
            // Opens the store app through the market scheme. If no app handles that scheme,
            // ActivityNotFoundException is thrown and the web store page is opened instead.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.prilanex.app")));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.prilanex.app")));
        }
    }


}
