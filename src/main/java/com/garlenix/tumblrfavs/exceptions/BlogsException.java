/*
 * Exception carrying an int blogs error code and an optional root cause. The root cause lives in
 * its own field rather than in Throwable's cause, so getCause() and getMessage() both return null.
 */
package com.garlenix.tumblrfavs.exceptions;

public class BlogsException extends Exception {

    private int code;
    /**
     * Null unless supplied by the two-argument constructor or by the setter.
     */
    private Exception mRootCauseException;

    public BlogsException(int code) {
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

    public BlogsException(int code, Exception rootCauseException) {
        super();

        this.code = code;
        this.mRootCauseException = rootCauseException;
    }
}
