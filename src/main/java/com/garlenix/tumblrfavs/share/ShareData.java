/*
 * Wraps one piece of shareable gallery content (a blog name, a post, a post URL, a downloaded
 * photo or a video link), tagged with its kind and origin, and hands each wrapper to an
 * ISharedDataCallback. The static factories build the wrappers. getBlogData and getVideo deliver a
 * single wrapper at once. getPhoto delivers the post URL and the original post at once, and the
 * photo later, when MediaDownloader calls downloadSuccess on the wrapper it was given. A consumer
 * can therefore get several onShareDataReady calls for one photo and must tell them apart by
 * getDataType.
 */
package com.garlenix.tumblrfavs.share;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.interfaces.IDownloaderCallback;
import com.garlenix.tumblrfavs.interfaces.ISharedDataCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.tasks.MediaDownloader;
import com.garlenix.tumblrfavs.utils.PermissionChecker;

import java.io.File;

public class ShareData implements IDownloaderCallback{

    /**
     * The runtime type follows mDataTpe: String for BLOG_NAME, Uri for POST_URL, VIDEO and PHOTO,
     * and UnitPost for ORIG_POST, as the factories below set it.
     */
    private Object mData;
    private SHARE_DATA mDataTpe;
    private SHARE_DATA_ORIGIN mOrigin;
    private AppCompatActivity mActivity;
    private ISharedDataCallback mCallback;


    /**
     * Package-private, so instances come from the static factories. The activity is needed to
     * build a file Uri and to reach a permission checker.
     */
    ShareData(AppCompatActivity activity){
        mActivity = activity;
    }

    public enum SHARE_DATA_ORIGIN{
        GALLERY
    }

    public enum SHARE_DATA{
        BLOG_NAME,
        ORIG_POST,
        PHOTO,
        POST_URL,
        VIDEO
    }

    private void setData(Object data){
        mData = data;
    }

    private void setDataType(SHARE_DATA data_type){
        mDataTpe = data_type;
    }

    private void setOrigin(SHARE_DATA_ORIGIN origin){
        mOrigin = origin;
    }

    @Override
    public void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorType) {
    }

    @Override
    public void downloadSuccess(File downloadedFile) {
        setOrigin(SHARE_DATA_ORIGIN.GALLERY);
        setDataType(SHARE_DATA.PHOTO);
        setData(TumblrFavoritesApplication.getUriForApplicationFile(mActivity, downloadedFile));
        mCallback.onShareDataReady(this);
    }

    public Object getData() {
        return mData;
    }

    public SHARE_DATA getDataType() {
        return mDataTpe;
    }

    public SHARE_DATA_ORIGIN getOrigin() {
        return mOrigin;
    }

    @Override
    public PermissionChecker getPermissionChecker() {
        if(mActivity instanceof GalleryActivity){
            return ((GalleryActivity)mActivity).getPermissionChecker();
        }
        return null;
    }

    public static void getBlogData(AppCompatActivity activity, String blogName, ISharedDataCallback callback){
        ShareData shareData = new ShareData(activity);
        shareData.setOrigin(SHARE_DATA_ORIGIN.GALLERY);
        shareData.setDataType(SHARE_DATA.BLOG_NAME);
        shareData.setData(blogName);
        // Delivered synchronously, before this method returns.
        callback.onShareDataReady(shareData);
    }

    public static void getPhoto(AppCompatActivity activity, UnitPost post, ISharedDataCallback callback){
        // The photo wrapper keeps the callback because it reports later, from downloadSuccess,
        // possibly after the two wrappers below have been delivered.
        ShareData mediaData = new ShareData(activity);
        mediaData.mCallback = callback;
        MediaDownloader downloader = new MediaDownloader();
        downloader.loadImageForSharing(post, mediaData, true);
        ShareData postUrlData = new ShareData(activity);
        postUrlData.mCallback = callback;

        Uri uri = Uri.parse("https://" + post.blogName + ".tumblr.com/" + post.id);
        postUrlData.setOrigin(SHARE_DATA_ORIGIN.GALLERY);
        postUrlData.setDataType(SHARE_DATA.POST_URL);
        postUrlData.setData(uri);
        callback.onShareDataReady(postUrlData);
        ShareData origPostData = new ShareData(activity);
        origPostData.mCallback = callback;
        origPostData.setOrigin(SHARE_DATA_ORIGIN.GALLERY);
        origPostData.setDataType(SHARE_DATA.ORIG_POST);
        origPostData.setData(post);
        callback.onShareDataReady(origPostData);
    }

    public static void getVideo(AppCompatActivity activity, UnitPost post, ISharedDataCallback callback){
        ShareData videoMediaData = new ShareData(activity);
        Uri uri = Uri.parse("https://" + post.blogName + ".tumblr.com/" + post.id);
        videoMediaData.setOrigin(SHARE_DATA_ORIGIN.GALLERY);
        videoMediaData.setDataType(SHARE_DATA.VIDEO);
        videoMediaData.setData(uri);
        callback.onShareDataReady(videoMediaData);
    }
}
