/*
 * Likes or unlikes one Tumblr post in the background. The post is identified by the blog name and
 * id shared by a list of UnitPost items, which can hold several items from the same post. The
 * constructor accepts the list only when postsHaveSameId passes; otherwise the id stays -1 and
 * doInBackground returns -1 without a request. The status returned is 0 on success, an
 * operation-specific constant for a 404, or the HTTP code of any other Jumblr error. onPostExecute
 * turns that status into the liked, disliked or failure callback.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.interfaces.ILikedCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.exceptions.JumblrException;

public class LikeBlogPost extends AsyncTask<String, String, Integer> {

    private static final String LOGTAG = LikeBlogPost.class.getSimpleName();

    private ILikedCallback mLikeCallback = null;
    private String mBlogName;
    private long mPostId;
    private Exception exception;
    private String mOperation;
    private java.util.List<UnitPost> mPosts;

    public LikeBlogPost(ILikedCallback likeCallback, java.util.List<UnitPost> posts) {
        super();
        mPostId = -1;
        mLikeCallback = likeCallback;
        if(postsHaveSameId(posts)) {
            mPosts = posts;
            mBlogName = posts.get(0).getBlogName();
            mPostId = posts.get(0).getId();
        }
    }

    /**
     * A null or empty list fails, a single post passes, and a longer list passes only when every
     * item has the first item's blog name and id.
     */
    public static boolean postsHaveSameId(java.util.List<UnitPost> posts) {
        if(posts == null || posts.size() == 0)//wrong data
            return false;
        //there's only 1 post
        if(posts.size() == 1)
            return true;

        for(int ind = 1; ind < posts.size(); ind++){
            if(!posts.get(0).getBlogName().equals(posts.get(ind).getBlogName()))
                return false;//Blog name differs
            if(!posts.get(0).getId().equals(posts.get(ind).getId()))
                return false;//Id is different
        }

        //few posts, all with same id
        return true;
    }

    @Override
    protected Integer doInBackground(String... params) {
        mOperation = "";
        try {
            JumblrClient client = new JumblrClient(params[0], params[1]);
            client.setToken(params[2], params[3]);

            // params[4] is the reblog key and params[5] the operation, read before the id check so
            // onPostExecute knows the operation even when -1 is returned.
            mOperation = params[5];

            if (mPostId == -1) {
               return -1; //invalid post id
            }

            try {
                // An operation other than "like" or "unlike" sends no request and returns 0, and
                // onPostExecute then calls no callback.
                if (mOperation.equals("like")) {
                    client.like(mPostId, params[4]);

                    FirebaseAnalyticsControl.getInstance().logTumblrOperation("like");
                }

                if (mOperation.equals("unlike")) {
                    client.unlike(mPostId, params[4]);

                    FirebaseAnalyticsControl.getInstance().logTumblrOperation("dislike");
                }
            }catch(JumblrException je){
                this.exception = je;
                //a 404 is reported with an operation-specific status code
                if(je.getResponseCode() == 404){
                    if(mOperation.equals("like")) {
                        return Constants.LIKE_OPERATION__FAILED;
                    }else if(mOperation.equals("unlike")){
                        return Constants.UNLIKE_OPERATION__FAILED;
                    }
                }
                // Any other error passes its HTTP code through; a 401 reaches likeOperationFailed
                // as 401.
                return je.getResponseCode();
            }

        } catch (NumberFormatException e) {
            this.exception = e;
            return  -1;
        }

        return 0;
    }

    protected void onPostExecute(Integer status) {
        if(this.exception != null){
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(this.exception, LOGTAG);
        }

        // Only 0 counts as success; -1 from an invalid id and every error code go to
        // likeOperationFailed.
        if(status == 0){

            if(mOperation.equals("like")){
                //post liked
                mLikeCallback.liked(mBlogName, mPostId, mPosts);
            }else if(mOperation.equals("unlike")){
                //post unliked
                mLikeCallback.disliked(mBlogName, mPostId, mPosts);
            }

        }else {
            mLikeCallback.likeOperationFailed(mBlogName, mPostId, status);
        }
    }
}//end of LikeBlogPost class
