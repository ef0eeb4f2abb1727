package com.garlenix.tumblrfavs.interfaces;

/**
 * Receives the outcome of signing an account in or out.
 */
public interface IAccounts {
    void accountSignIn(String userOrBlogName);
    void logoutSuccess(String msg);
    void logoutFailed(String msg);
    void accountSignFailed(Exception e);
}
