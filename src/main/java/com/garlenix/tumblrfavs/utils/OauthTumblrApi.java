/*
 * Singleton scribejava API whose OAuth endpoints come from constants in GetTumblerOAuthTask.
 */
package com.garlenix.tumblrfavs.utils;

import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.garlenix.tumblrfavs.tasks.GetTumblerOAuthTask;

/**
 * Tumblr's OAuth 1.0a endpoints for scribejava.
 */
public class OauthTumblrApi extends DefaultApi10a {
    private static final OauthTumblrApi INSTANCE = new OauthTumblrApi();

    public static OauthTumblrApi instance() {
        return INSTANCE;
    }

    @Override
    public String getRequestTokenEndpoint() {
        return GetTumblerOAuthTask.REQUEST_TOKEN_RESOURCE;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return GetTumblerOAuthTask.ACCESS_TOKEN_RESOURCE;
    }

    @Override
    protected String getAuthorizationBaseUrl() {
        // Keeps AUTHORIZE_URL up to the first '?'; scribejava adds its own query. AUTHORIZE_URL
        // must contain '?', or substring throws.
        return GetTumblerOAuthTask.AUTHORIZE_URL.substring(0, GetTumblerOAuthTask.AUTHORIZE_URL.indexOf('?'));
    }
}
