/*
 * Signs out of the Tumblr website by sending a GET for the logout page through Volley, naming the
 * affected account in an IAccounts callback. The background thread only enqueues the request. The
 * outcome arrives later in the Volley listeners, and only the success listener clears the
 * signed-in flag.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.interfaces.IAccounts;

public class TumblrAccountTask extends AsyncTask<String, String, Boolean> {

    public static final String TUMBLR_LOGOUT_URL = "https://www.tumblr.com/logout";

    private IAccounts mCallback;

    public TumblrAccountTask(IAccounts callback) {
        mCallback = callback;
    }

    private boolean fireTumblrRequest(final String account) {

        // A fresh queue is built for each call from the application context.
        RequestQueue queue = Volley.newRequestQueue(TumblrFavoritesApplication.getAppContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, TUMBLR_LOGOUT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        TumblrFavoritesApplication.getInstance().getAppStateManager().setUserSignedIn(false);
                        mCallback.logoutSuccess(account);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCallback.logoutFailed(account);
            }
        });

        queue.add(stringRequest);

        // Returns as soon as the request is queued, so true says nothing about whether logout
        // worked; only the listeners report that.
        return true;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the account name handed back to logoutSuccess or logoutFailed.
        return fireTumblrRequest(params[0]);
    }

}
