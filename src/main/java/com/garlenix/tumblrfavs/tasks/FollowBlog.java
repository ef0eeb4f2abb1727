/*
 * Follows or unfollows a Tumblr blog in the background and returns that blog's info as a
 * BlogElement. execute takes five strings: consumer key, consumer secret, OAuth token, token
 * secret and blog name. The result reaches IFollowBlogCallback on the UI thread.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.IFollowBlogCallback;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Blog;

public class FollowBlog extends AsyncTask<String, String, BlogElement > {

    public final static String FOLLOW     = "follow";
    public final static String UNFOLLOW   = "unfollow";

    private static final String LOGTAG = FollowBlog.class.getSimpleName();

    private Exception exception;
    private IFollowBlogCallback callback;
    private boolean actionIsFollow = true;

    public FollowBlog(IFollowBlogCallback callback, boolean actionIsFollow) {
        this.actionIsFollow = actionIsFollow;
       this.callback = callback;
    }


    @Override
    protected BlogElement doInBackground(String... tokens) {

        JumblrClient client;

        try {
            client = new JumblrClient(tokens[0], tokens[1]);
            client.setToken(tokens[2], tokens[3]);
            final String blogName = tokens[4];


            // The blog is looked up before follow or unfollow runs, so a failed lookup throws
            // before anything changes. The returned element reflects the state fetched before the
            // action.
            Blog blog = client.blogInfo(blogName);
            if(blog != null){
                BlogElement blogElement = BlogElement.build(blog);

                if(actionIsFollow){
                    client.follow(blogName);
                    FirebaseAnalyticsControl.getInstance().logTumblrOperation(FOLLOW);
                }else{
                    client.unfollow(blogName);
                    FirebaseAnalyticsControl.getInstance().logTumblrOperation(UNFOLLOW);
                }

                return blogElement;
            }else{
                return null;
            }
        } catch (Exception e) {
            this.exception = e;
            return null;
        }
    }

    protected void onPostExecute(BlogElement blogElement) {

        // Errors go to followActionFailed. A null element with no error fires neither callback.
        if(exception != null){
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
            callback.followActionFailed(exception);
        }else if (blogElement != null){
            callback.followActionFinished(actionIsFollow, blogElement);
        }
    }
}
