/*
 * Loads Tumblr blog info for a list of blog names on a background thread and returns it as
 * BlogElement records, sorted by most recent update first. execute expects four strings, in this
 * order: consumer key, consumer secret, OAuth token and token secret; they build the JumblrClient.
 * A blog the API rejects with a JumblrException is skipped, while any other exception aborts the
 * load and is reported through loadBlogInfoFailed on the UI thread. When an older list is
 * supplied, blogs found in it are marked as followed and keep their last refresh time and avatar
 * state.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.exceptions.JumblrException;
import com.tumblr.jumblr.types.Blog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlogInfoLoader extends AsyncTask<String, Void, List<BlogElement> > {

    private static final String LOGTAG = BlogInfoLoader.class.getSimpleName();

    private Exception exception;
    private IBlogInfoCallback blogInfoCallback;
    private JumblrClient client;
    private List<String> mFavoriteBlogs;
    private List<BlogElement> previousBlogs;

    public BlogInfoLoader(IBlogInfoCallback callback, List<String> favoriteBlogs) {
        blogInfoCallback = callback;
        previousBlogs = null;
        mFavoriteBlogs = favoriteBlogs;
    }

    /**
     * Matching against oldBlogs relies on BlogElement.equals through indexOf.
     */
    public BlogInfoLoader(IBlogInfoCallback callback, List<String> favoriteBlogs, List<BlogElement> oldBlogs) {
        blogInfoCallback = callback;
        previousBlogs = oldBlogs;
        mFavoriteBlogs = favoriteBlogs;
    }

    /**
     * Builds one element per fetched blog. Duplicates by equals are dropped, keeping the first. An
     * index of -1 means the blog was not in the previous list, so no state is carried over.
     */
    private List<BlogElement> createBlogElements(List<Blog> blogList){
        List<BlogElement> blogs = new ArrayList<>();
        for(Blog blog : blogList){
            BlogElement blogElement = BlogElement.build(blog);
            if(previousBlogs != null){
                int index = previousBlogs.indexOf(blogElement);
                if(index != -1){
                    blogElement.following = true;
                }
                // A null last_refresh in the old entry is not copied, so the freshly built value
                // stays.
                if(index != -1 && previousBlogs.get(index).last_refresh != null)
                    blogElement.last_refresh = previousBlogs.get(index).last_refresh;

                if(index != -1){
                    blogElement.avatarUpdated = previousBlogs.get(index).avatarUpdated;
                }
            }

            if(!blogs.contains(blogElement))
                blogs.add(blogElement);
        }
        return blogs;
    }

    /**
     * Redirects are not followed, so the Location header of the first response can be read.
     * Returns that header for 200, 301 or 302, and null for any other code or for an exception,
     * which is only logged.
     */
    private String sendGet(String url) {
        URL obj;
        try {
            obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            // optional default is GET
            conn.setRequestMethod("GET");


            conn.setInstanceFollowRedirects(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                return conn.getHeaderField("Location"); // Get the new location
            }
        }catch (Exception ex){
            Log.e(LOGTAG, "Error getting blog avatar link: " + ex.getMessage());
        }
        return null;
    }   

    @Override
    protected List<BlogElement> doInBackground(String... tokens) {

        FirebaseAnalyticsControl.getInstance().logTumblrOperation("blog_info_load_API_V2");
        List<Blog>  blogList;

        // A null or empty list skips all network work. Since no exception is set, onPostExecute
        // then passes null to blogInfoLoaded.
        if(mFavoriteBlogs != null && mFavoriteBlogs.size() > 0){
            try {
                client = new JumblrClient(tokens[0], tokens[1]);
                client.setToken(tokens[2], tokens[3]);

                blogList = new ArrayList<>();
                for(String favoriteBlog : mFavoriteBlogs){
                    try{
                        // A failure for one blog is logged and skipped, so it does not abort the
                        // others.
                        blogList.add(client.blogInfo(favoriteBlog));
                    }catch (JumblrException ex){
                        Log.w(LOGTAG, "Couldn't access blog information of blog " + favoriteBlog);
                    }
                }
                List<BlogElement> blogs = createBlogElements(blogList);

                // Sorts by updated, largest first: for updated values 100 and 250, the blog with
                // 250 comes first.
                Collections.sort(blogs, new Comparator<BlogElement>() {
                    public int compare ( BlogElement blog1 , BlogElement blog2 ) {
                        // Descending order of update time
                        return (int)(blog2.updated - blog1.updated);

                    }
                });


                return blogs;
            } catch (Exception e) {
                // Stored for onPostExecute, which runs on the UI thread and uses it to choose
                // between the failure and success callbacks.
                this.exception = e;

                return null;
            }
        }else{
            return null;
        }
    }

    protected void onPostExecute(List<BlogElement> blogList) {

        if(exception != null){
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
            blogInfoCallback.loadBlogInfoFailed(exception);
        }else {
            blogInfoCallback.blogInfoLoaded(blogList);
        }
    }
}
