/*
 * Fetches one Tumblr post with the Jumblr client on a background thread and converts it to
 * UnitPost items when it is a photo or video post. doInBackground builds the client, loads the
 * post, and either returns the list or keeps the exception; onPostExecute then passes the list to
 * the callback or the exception to the application's exception manager.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.utils.JumblrRequestBuilder;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import java.util.ArrayList;
import java.util.List;

public class PostInfoLoader extends AsyncTask<String, Void, List<UnitPost>> {

    private static final String LOGTAG = PostInfoLoader.class.getSimpleName();
    private Exception exception;
    private JumblrClient client;
    private IPostInfoCallback postInfoCallback;
    private JumblrRequestBuilder requestBuilder;

    public PostInfoLoader(IPostInfoCallback postInfoCallback) {
        this.postInfoCallback = postInfoCallback;
    }

    /**
     * authData must hold six strings in order: the two JumblrClient constructor arguments, the two
     * token values, the blog name and the numeric post id. Fewer strings or a non-numeric id ends
     * in the catch. Post types other than photo and video give an empty list, not null.
     */
    protected List<UnitPost> doInBackground(String... authData) {
        FirebaseAnalyticsControl.getInstance().logTumblrOperation("post_info_load_API_V2");
        try {
            client = new JumblrClient(authData[0], authData[1]);
            client.setToken(authData[2], authData[3]);
            String blogName = authData[4];
            String postId = authData[5];
            List<UnitPost> posts = new ArrayList<>();
            Post post = client.blogPost(blogName, Long.parseLong(postId));
            if (post != null && (post.getType().equals("photo") || post.getType().equals("video"))) {
                posts.addAll(UnitPost.build(post));
            }
            return posts;
        } catch (Exception ex) {
            exception = ex;
            return null;
        }
    }

    /**
     * On failure the callback is never called; on success it receives null as its first argument
     * and the list.
     */
    protected void onPostExecute(List<UnitPost> posts) {
        if (exception != null)
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
        else {
            postInfoCallback.postInfoLoaded(null, posts);
        }
    }
}
