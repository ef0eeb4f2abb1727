/*
 * Callback reporting account sign-in and logout results by account name, and sign-in failures with
 * their exception.
 */
package com.garlenix.tumblrfavs.interfaces;

public interface IAccounts {
    void accountSignIn(String userOrBlogName);
    void logoutSuccess(String accountName);
    void logoutFailed(String accountName);
    void accountSignFailed(Exception e);
}
