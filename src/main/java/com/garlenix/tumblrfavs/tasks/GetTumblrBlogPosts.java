/*
 * Runs a blog-posts request through Jumblr off the main thread and expands each photo or video
 * post into UnitPost items. Any exception in the background is stored, and onPostExecute then
 * reports a failure instead. On success the callback receives a new BlogElement built from the
 * blog and account names, along with the item list. onPostExecute runs on the main thread, so the
 * callback does too.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of 20 posts of a blog via tumblr api 2. params must be consumer key, consumer
 * secret, token, token secret, blog name and offset, in that order. Only photo and video posts
 * are kept.
 */
public class GetTumblrBlogPosts extends AsyncTask<String, Void, List<UnitPost>> {

    private static final String LOGTAG = GetTumblrBlogPosts.class.getSimpleName();

    private final String mAccountName;
    private final IPostInfoCallback mCallback;
    private String mBlogName;
    /**
     * Written only in doInBackground and read in onPostExecute; AsyncTask makes background writes
     * visible to onPostExecute.
     */
    private Exception exception;

    public GetTumblrBlogPosts(String accountName, IPostInfoCallback callback) {
        mAccountName = accountName;
        mCallback = callback;
    }

    @Override
    protected List<UnitPost> doInBackground(String... params) {
        List<UnitPost> posts = new ArrayList<>();
        try {
            // Fewer than six params throw ArrayIndexOutOfBoundsException here, which the catch
            // below turns into a failure report.
            JumblrClient client = new JumblrClient(params[0], params[1]);
            client.setToken(params[2], params[3]);
            mBlogName = params[4];

            Map<String, Object> paramsMap = new HashMap<>();
            // The offset is passed as the string it came in as.
            paramsMap.put("offset", params[5]);
            paramsMap.put("limit", Constants.BLOG_POST_PAGE_SIZE);
            // Asks the API to include reblog data in each returned post.
            paramsMap.put("reblog_info", true);

            for (Post post : client.blogPosts(mBlogName, paramsMap)) {
                if (post.getType().equals("photo") || post.getType().equals("video")) {
                    // build returns a collection, so one post can add several items.
                    posts.addAll(UnitPost.build(post));
                }
            }
        } catch (Exception e) {
            // Posts collected before the exception are still returned, but onPostExecute ignores
            // them once exception is set.
            this.exception = e;
        }
        return posts;
    }

    protected void onPostExecute(List<UnitPost> posts) {
        if (exception != null) {
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
            mCallback.loadPostInfoFailed(exception);
        } else {
            // The count is of UnitPost items, which can exceed the number of API posts.
            Log.d(LOGTAG, "Loaded " + posts.size() + " posts of " + mBlogName + " via tumblr api");
            // A fresh object with only name and accountName set, not one read from storage.
            BlogElement blog = new BlogElement();
            blog.name = mBlogName;
            blog.accountName = mAccountName;
            mCallback.postInfoLoaded(blog, posts);
        }
    }
}
