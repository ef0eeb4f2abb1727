/*
 * Exception carrying an int account error code and an optional root cause. The root cause is kept
 * in its own field, not in Throwable's cause, so getCause() stays null and the message is null
 * because super() takes no arguments.
 */
package com.garlenix.tumblrfavs.exceptions;

public class AccountException extends Exception {

    private int code;
    /**
     * Null unless given to the two-argument constructor or set later through
     * setRootCauseException.
     */
    private Exception mRootCauseException;

    public AccountException(int code) {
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

    public AccountException(int code, Exception rootCauseException) {
        super();

        this.code = code;
        this.mRootCauseException = rootCauseException;
    }
}
