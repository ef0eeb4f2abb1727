/*
 * Runs the two network steps of Tumblr's OAuth 1.0a sign-in with ScribeJava in the background. Run
 * with no arguments, it fetches a request token and the authorization URL to show the user. Run
 * with the request token, its secret and the verifier, it trades them for an access token. The
 * outcome reaches the IOAuth callback on the UI thread.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth1AccessToken;
import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.interfaces.IOAuth;
import com.garlenix.tumblrfavs.utils.OauthTumblrApi;

public class GetTumblerOAuthTask extends AsyncTask<String, String, GetTumblerOAuthTask.OAuthResult > {

    public static final String TUMBLR_LOGIN_SUCCESS_URL = "http://www.tumblr.com/connect/login_success.html";
    public static final String REQUEST_TOKEN_RESOURCE = "https://www.tumblr.com/oauth/request_token";
    public static final String ACCESS_TOKEN_RESOURCE = "https://www.tumblr.com/oauth/access_token";
    public static final String AUTHORIZE_URL = "https://www.tumblr.com/oauth/authorize?oauth_token=%s";

    private static final String LOGTAG = GetTumblerOAuthTask.class.getSimpleName();

    private final OAuth10aService service;
    private Exception exception;
    private IOAuth mFinishedCallback;

    public GetTumblerOAuthTask(IOAuth callback, String consumerKey, String consumerSecret){
        mFinishedCallback = callback;
        // Each task builds its own service. Because an AsyncTask instance runs only once, each of
        // the two steps needs a new task.
        service = new ServiceBuilder(consumerKey).apiSecret(consumerSecret).callback("http://www.tumblr.com/connect/login_success.html").build(OauthTumblrApi.instance());
    }

    /**
     * Only the fields for the step that ran are set: requestToken and url, or accessToken.
     */
    public static class OAuthResult{
        public OAuth1RequestToken requestToken;
        public String url;
        public OAuth1AccessToken accessToken;
    }

    private OAuthResult getAccessToken(String... tokens){
        OAuthResult result = new OAuthResult();

        String token = tokens[0];
        String tokenSecret = tokens[1];
        String verifier = tokens[2];

        try {
            result.accessToken = service.getAccessToken(new OAuth1RequestToken(token, tokenSecret), verifier);

        } catch (Exception e) {
            this.exception = e;
            return null;
        }
        return result;
    }

    private OAuthResult getRequestToken(){
        OAuthResult result = new OAuthResult();

        try {
            result.requestToken = service.getRequestToken();
            result.url = service.getAuthorizationUrl(result.requestToken);

        } catch (Exception e) {
            this.exception = e;
            return null;
        }
        return result;
    }

    @Override
    protected OAuthResult doInBackground(String... tokens) {

        // Any other argument count, such as 1, 2 or 4, returns null with no exception;
        // onPostExecute reports that as authFailed(null).
        if(tokens != null && tokens.length == 3){
            return getAccessToken(tokens);
        }else if(tokens == null || tokens.length == 0){
            return getRequestToken();
        }

        return null;

    }

    protected void onPostExecute(OAuthResult result) {
        // An injected failure takes priority and reports authFailed even when the real request
        // succeeded.
        if(TumblrFavoritesApplication.getInstance().getChaosMonkey().injectFailure(this.getClass(), ChaosMonkey.FAILURE_TYPE.OAUTH_ERROR)){
            mFinishedCallback.authFailed(exception);
        }else{
            if(exception != null){
                TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
                mFinishedCallback.authFailed(exception);
            }else{
                // Which success callback fires depends on which token the step set.
                if(result != null){
                    if(result.requestToken != null)
                        mFinishedCallback.receivedOAuthRequestToken(result);

                    if(result.accessToken != null)
                        mFinishedCallback.receivedOAuthAccessToken(result);

                }else{
                    mFinishedCallback.authFailed(exception);
                }
            }
        }
    }
}
