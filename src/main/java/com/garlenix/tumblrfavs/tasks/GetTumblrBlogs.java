/*
 * Fetches every blog the signed-in user follows on a background thread and delivers them sorted
 * with the most recently updated first. doInBackground pages through the Jumblr userFollowing call
 * twenty blogs at a time. Each blog becomes a BlogElement that keeps the refresh and avatar
 * timestamps already held in the list given to the constructor. A Firebase trace created in the
 * constructor is started there and stopped with either a success or an error metric. Any exception
 * is kept in a field, and onPostExecute on the UI thread uses it to choose between the failure and
 * loaded callbacks.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Blog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetTumblrBlogs extends AsyncTask<String, Object, java.util.List<BlogElement>> {

    private static final String LOGTAG = GetTumblrBlogs.class.getSimpleName();

    private IBlogInfoCallback mCallback;
    private Exception exception;

    private List<BlogElement> previousBlogs;

    public GetTumblrBlogs(List<BlogElement> blogElements, IBlogInfoCallback callback) {
        super();
        previousBlogs = blogElements;
        mCallback = callback;

        // The trace belongs to this task instance, so each execution records its own request
        // timing.
        mBlogInfoRequestTrace = FirebasePerformance.getInstance().newTrace(FOLLOWED_BLOGS_REQUEST_V2);

    }

    @Override
    protected java.util.List<BlogElement> doInBackground(String... params) {

        mBlogInfoRequestTrace.start();

        java.util.List<BlogElement> blogs = new ArrayList<BlogElement>();

        try {

            // params[0] and params[1] are the consumer key and secret, and params[2] and params[3]
            // the OAuth token and secret; with fewer than four entries the indexing throws, which
            // the catch below turns into a failure.
            JumblrClient client = new JumblrClient(params[0], params[1]);
            client.setToken(params[2], params[3]);

            int blog_offset = 0;

            java.util.List<Blog> followingBlogs = null;

            // The offset advances by the size of each page, and paging stops on the first page
            // with fewer than 20 blogs; 45 followed blogs give requests at offsets 0, 20 and 40
            // returning 20, 20 and 5, while exactly 40 needs a third request that returns 0.
            do{
                java.util.Map params_map = new java.util.HashMap();
                params_map.put("offset", blog_offset);
                params_map.put("limit", 20);

                followingBlogs = client.userFollowing(params_map);

                for(Blog blog : followingBlogs){

                    BlogElement blogElement = new BlogElement();
                    blogElement.title = blog.getTitle();
                    blogElement.name = blog.getName();
                    blogElement.updated = blog.getUpdated();
                    blogElement.following = true;

                    //check if refresh info is saved locally
                    if(previousBlogs != null) {

                        // The lookup matches through BlogElement.equals, and -1 means the blog was
                        // not in the saved list.
                        int ind = previousBlogs.indexOf(blogElement);
                        if (ind != -1 && previousBlogs.get(ind).last_refresh != null) {
                            blogElement.last_refresh = previousBlogs.get(ind).last_refresh;
                        }
                        //check if avatar info is saved already locally
                        if (ind != -1) {
                            blogElement.avatarUpdated = previousBlogs.get(ind).avatarUpdated;
                        }
                    }

                    blogElement.avatarUrl = AccountManager.getAvatar(blog.getName(), Constants.AVATAR_BLOG_GALLERY_SIZE);

                    //set the avatar updated time in case it wasn't an already loaded avatar
                    if(blogElement.avatarUpdated == null){
                        // A new avatar is stamped with the current time in seconds, the same scale
                        // as the updated value it is compared with below.
                        blogElement.avatarUpdated = System.currentTimeMillis()/1000L;
                    }else{
                        //check if the avatar is refreshed
                        if(blogElement.updated > blogElement.avatarUpdated){
                            //blog information is new, update avatar date as well
                            blogElement.avatarUpdated = blogElement.updated;
                        }
                    }

                    // An element equal to one already collected is dropped, so a blog returned on
                    // two pages appears only once.
                    if(!blogs.contains(blogElement))
                        blogs.add(blogElement);
                }

                blog_offset += followingBlogs.size();
            }while (followingBlogs.size() == 20);

            Collections.sort(blogs, new Comparator<BlogElement>() {
                // The comparison returns a positive value when blog2 is newer, which puts the
                // newest blogs first.
                public int compare(BlogElement blog1, BlogElement blog2) {
                    return (int)(blog2.updated - blog1.updated);
                }
            });

            mBlogInfoRequestTrace.incrementMetric(FOLLOWED_BLOGS_REQUEST_SUCCESS, 1);
            mBlogInfoRequestTrace.stop();

        }catch (Exception e){
            mBlogInfoRequestTrace.incrementMetric(FOLLOWED_BLOGS_REQUEST_ERROR, 1);
            mBlogInfoRequestTrace.stop();
            // The blogs gathered before the failure are still returned, but onPostExecute ignores
            // them once the exception is set.
            this.exception = e;
        }

        return blogs;
    }

    /**
     * When the injected rate-limit failure fires, neither callback is called.
     */
    protected void onPostExecute(java.util.List<BlogElement> blogs) {
        //simulate failure injection
        if(!TumblrFavoritesApplication.getInstance().getChaosMonkey().injectFailure(this.getClass(), ChaosMonkey.FAILURE_TYPE.RATE_LIMIT)) {
            if (exception != null) {
                TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
                mCallback.loadBlogInfoFailed(exception);
            } else {
                mCallback.blogInfoLoaded(blogs);
            }
        }
    }

    private String getAvatar(String blogName, Integer size) {

        return "https://api.tumblr.com/v2/blog/" + blogName + ".tumblr.com/avatar/" + size;
    }

    /*** metrics ***/
    private Trace mBlogInfoRequestTrace;

    /**
     * Trace name for blog info request attempts.
     */
    private static final String FOLLOWED_BLOGS_REQUEST_V2 = "followed_blog_v2_request_trace";

    /**
     * Metric incremented after each failed blog info request.
     */
    private static final String FOLLOWED_BLOGS_REQUEST_ERROR = "followed_blog_v2_request_error";

    /**
     * Metric incremented after each successful blog info request.
     */
    private static final String FOLLOWED_BLOGS_REQUEST_SUCCESS = "followed_blog_v2_request_success";

}//end of GetTumblrBlogs class
