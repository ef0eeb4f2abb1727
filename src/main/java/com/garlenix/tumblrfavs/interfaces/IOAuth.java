/*
 * Callback for the OAuth exchange: it receives a GetTumblerOAuthTask.OAuthResult for the request
 * token and for the access token, or the exception on failure.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.tasks.GetTumblerOAuthTask;

public interface IOAuth {
    void receivedOAuthAccessToken(GetTumblerOAuthTask.OAuthResult result);
    void receivedOAuthRequestToken(GetTumblerOAuthTask.OAuthResult result);
    void authFailed(Exception e);
}
