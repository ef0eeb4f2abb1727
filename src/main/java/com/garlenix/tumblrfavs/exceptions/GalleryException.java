/*
 * Gallery-failure exception whose constructors each fill a different subset of context: a root
 * cause, a download error type, or a blog name and post id with an optional original error code.
 * Fields a constructor does not set keep Java defaults (null or 0), so a reader must know which
 * constructor built the instance before trusting them. The switched-to-API string is only filled
 * afterwards through its setter.
 */
package com.garlenix.tumblrfavs.exceptions;

import com.garlenix.tumblrfavs.Constants;

public class GalleryException extends Exception {

    private int code;
    private Exception mRootCauseException;
    private Constants.DOWNLOAD_ERROR_TYPE mDownloadErrorType;
    private String mBlogName;
    private long mPostId;
    /**
     * Stays 0 unless the four-argument constructor was used, so 0 cannot be told apart from "not
     * given".
     */
    private int mOrigErrorCode;
    /**
     * Never set by a constructor; null until setSwitchedToAPI is called.
     */
    private String mSwitchedToAPI;

    public GalleryException(int code) {
        super();

        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public Exception getRootCauseException() {
        return mRootCauseException;
    }

    public void setRootCauseException(Exception rootCauseException) {
        this.mRootCauseException = rootCauseException;
    }

    public GalleryException(int code, Exception rootCauseException) {
        super();

        this.code = code;
        this.mRootCauseException = rootCauseException;
    }

    public GalleryException(int code, Constants.DOWNLOAD_ERROR_TYPE downloadErrorType) {
        super();

        this.code = code;
        mDownloadErrorType = downloadErrorType;
    }

    public Constants.DOWNLOAD_ERROR_TYPE getDownloadErrorType() {
        return mDownloadErrorType;
    }

    public String  getBlogName() {
        return mBlogName;
    }

    public long getPostId() {
        return mPostId;
    }

    public GalleryException(int code, String blogName, long postId) {
        super();

        this.code = code;
        this.mBlogName = blogName;
        this.mPostId = postId;
    }

    public GalleryException(int code, String blogName, long postId, int origErrorCode) {
        super();

        this.code = code;
        this.mBlogName = blogName;
        this.mPostId = postId;
        this.mOrigErrorCode = origErrorCode;
    }

    public int getOrigErrorCode() {
        return mOrigErrorCode;
    }

    public String getSwitchedToAPI() {
        return mSwitchedToAPI;
    }

    public void setSwitchedToAPI(String switchedToAPI) {
        this.mSwitchedToAPI = switchedToAPI;
    }

}
