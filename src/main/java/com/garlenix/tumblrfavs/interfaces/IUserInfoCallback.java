/*
 * Callback delivering one Account or a list of them, or the exception when loading user info
 * fails.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.persistence.Account;

import java.util.List;

public interface IUserInfoCallback {
    void userInfoLoaded(Account element);
    void userInfoLoaded(List<Account> elements);
    void userInfoLoadingFailed(Exception e);
}
