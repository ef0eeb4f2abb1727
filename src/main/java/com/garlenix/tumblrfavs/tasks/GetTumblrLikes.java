/*
 * Loads one page of the user's liked posts in the background and hands them to whichever of two
 * callback types was given to the constructor. doInBackground takes the four OAuth strings and an
 * optional offset, then calls Jumblr userLikes once. Only photo and video posts are kept, each
 * expanded into UnitPost items. An empty page marks the end of the likes, and only then is the
 * total like count requested. onPostExecute reports a stored exception or an injected rate-limit
 * failure through the failure method, and otherwise passes the posts on.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.repositories.LikesRepository;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import java.util.ArrayList;

public class GetTumblrLikes extends AsyncTask<String, String, java.util.List<UnitPost>> {

    private String mUserName;
    private int mOffset;
    /**
     * Stays 0 unless the page came back empty, so the like-loader only receives a real total on
     * the final request.
     */
    private int mLikedPostsCnt = 0;
    private Boolean hasMorePosts = true;
    private IPostInfoCallback mPostInfoCallback;
    private LikesRepository.ILikeLoader mLikedCallback;
    private Exception exception;
    private static final String LOGTAG = GetTumblrLikes.class.getSimpleName();

    public GetTumblrLikes(String userName, IPostInfoCallback postInfoCallback) {
        super();
        this.mPostInfoCallback = postInfoCallback;
        this.mUserName = userName;

        mGetLikesRequestTrace = FirebasePerformance.getInstance().newTrace(GET_LIKES_REQUEST_V2);

    }

    /**
     * Only one callback is set per instance, and onPostExecute checks the post-info callback
     * first.
     */
    public GetTumblrLikes(String userName, LikesRepository.ILikeLoader likeLoader) {
        super();
        this.mLikedCallback = likeLoader;
        this.mUserName = userName;
        mGetLikesRequestTrace = FirebasePerformance.getInstance().newTrace(GET_LIKES_REQUEST_V2);
    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected java.util.List<UnitPost> doInBackground(String... params) {

        mGetLikesRequestTrace.start();

        FirebaseAnalyticsControl.getInstance().logTumblrOperation("retrieve_likes");

        java.util.List<UnitPost> posts = new ArrayList<UnitPost>();
        try {

            JumblrClient client = new JumblrClient(params[0], params[1]);
            client.setToken(params[2], params[3]);

            //default offset
            if(params.length >= 5 && params[4] != null){
                // A non-numeric offset makes Integer.valueOf throw, which the outer catch records
                // as a failure.
                this.mOffset = Integer.valueOf(params[4]);
            }else{
                this.mOffset = 0;
            }

            Log.d(LOGTAG, "Loading likes via tumblr api 2 with offset "+this.mOffset);
            java.util.List<Post> likePosts = null;

            java.util.Map params_map = new java.util.HashMap();
            // The limit and offset are sent as strings.
            params_map.put("limit", String.valueOf(Constants.LIKE_POST_PAGE_SIZE));
            params_map.put("offset", String.valueOf(this.mOffset));
            params_map.put("reblog_info", "true");

            likePosts = client.userLikes(params_map);

            //stop loading if no more posts
            hasMorePosts = likePosts.size() > 0 ? true : false;

            for(Post post : likePosts){

                try{

                    if(post.getType().equals("photo") || post.getType().equals("video")) {
                        // One liked post can produce several UnitPost items, so addAll is used.
                        posts.addAll(UnitPost.build(post));
                    }
                }catch(Exception e){
                    // A post that fails to convert is logged and skipped, and the remaining posts
                    // are still processed.
                    Log.e(LOGTAG, "Exception occurred when trying to add favorite post "+post.getId());
                }
            }

            if(!hasMorePosts){
                //if we are available to detect liked posts nb, then set it up
                mLikedPostsCnt = client.user().getLikeCount();
            }

            mGetLikesRequestTrace.incrementMetric(GET_LIKES_REQUEST_SUCCESS, 1);
            mGetLikesRequestTrace.stop();

        }catch (Exception e){
            this.exception = e;

            mGetLikesRequestTrace.incrementMetric(GET_LIKES_REQUEST_ERROR, 1);
            mGetLikesRequestTrace.stop();

        }

        return posts;
    }

    protected void onPostExecute(java.util.List<UnitPost> posts) {
        //simulate failure injection
        if(!TumblrFavoritesApplication.getInstance().getChaosMonkey().injectFailure(this.getClass(), ChaosMonkey.FAILURE_TYPE.RATE_LIMIT)) {
            if (this.exception != null) {
                TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(this.exception, LOGTAG);

                Log.d(LOGTAG, "Loading likes via tumblr api failed exception=" + this.exception.getMessage());
                if(mPostInfoCallback!= null) {
                    mPostInfoCallback.loadPostInfoFailed(this.exception);
                }else if(mLikedCallback!=null){
                    // The like-loader failure receives null, -1L and -1 because no post data is
                    // available.
                    mLikedCallback.retrieveLikesFailed(null, -1L, -1);
                }
            } else {
                Log.d(LOGTAG, "Loaded " + posts.size() + " likes via tumblr api");
                if(mPostInfoCallback != null) {
                    mPostInfoCallback.postInfoLoaded(null, posts);
                }else if(mLikedCallback != null){
                    mLikedCallback.likes(posts, mLikedPostsCnt, mUserName, mOffset, hasMorePosts);
                }
            }
        }else{
            // An injected failure can occur when no exception was recorded, so loadPostInfoFailed
            // may receive null here.
            Log.d(LOGTAG, "Injected rate limit failure");
            if(mPostInfoCallback!= null) {
                mPostInfoCallback.loadPostInfoFailed(this.exception);
            }else if(mLikedCallback!=null){
                mLikedCallback.retrieveLikesFailed(null, -1L, -1);
            }
        }
    }


    /*** metrics ***/
    private Trace mGetLikesRequestTrace;

    /**
     * Trace name for get likes request attempts.
     */
    private static final String GET_LIKES_REQUEST_V2 = "get_likes_v2_request_trace";
    /**
     * Metric incremented after each failed get likes request.
     */
    private static final String GET_LIKES_REQUEST_ERROR = "get_likes_v2_request_error";

    /**
     * Metric incremented after each successful get likes request.
     */
    private static final String GET_LIKES_REQUEST_SUCCESS = "get_likes_v2_request_success";


}//end of the GetTumblrLikes class
