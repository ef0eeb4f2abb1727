/*
 * Backs the followed-blogs screen by combining FollowedBlogsRepository, AccountsRepository and
 * TumblrKeyStore behind one view model. The constructor fetches the stored followed blogs and the
 * accounts once, and the getters return those cached LiveData objects. Load, follow, logout and
 * sign-in requests are forwarded without any return value, so results and failures can only be
 * seen through the LiveData getters.
 */
package com.garlenix.tumblrfavs.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.exceptions.BlogsException;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.FollowedBlogsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import im.delight.android.webview.AdvancedWebView;

import java.util.List;

import javax.inject.Inject;

public class FollowedBlogsViewModel extends ViewModel {
    private static final String LOGTAG = "FollowedBlogsViewModel";

    private final FollowedBlogsRepository mFollowedBlogsRepository;
    private final AccountsRepository mAccountsRepository;
    private final TumblrKeyStore mKeyStore;
    /**
     * Set only in init. Later calls to loadFollowedBlogs never replace it, so getFollowedBlogs
     * always returns this first instance.
     */
    private LiveData<List<BlogElement>> mFollowedBlogs;
    private LiveData<List<Account>> mAccounts;

    @Inject
    public FollowedBlogsViewModel(
            FollowedBlogsRepository followedBlogsRepository,
            AccountsRepository accountsRepository,
            TumblrKeyStore keyStore
            ) {
        mFollowedBlogsRepository = followedBlogsRepository;
        mAccountsRepository = accountsRepository;
        mKeyStore = keyStore;
        init();
    }

    private void init() {
        if (mFollowedBlogsRepository != null) {
            // The initial stored read uses API_TUMBLR_V2, while a later "storedBlogLoad" request
            // uses API_TUMBLR_SRV.
            mFollowedBlogs = mFollowedBlogsRepository.getStoredFollowedBlogs(Constants.API_TUMBLR_V2);
        }

        if (mAccountsRepository != null) {
            mAccounts = mAccountsRepository.getAccounts();
        }
    }

    public void followedBlog(String blogName) {
        mFollowedBlogsRepository.followBlog(blogName);
    }

    public LiveData<AccountException> getAccountException() {
        return mAccountsRepository.getAccountException();
    }

    public LiveData<List<Account>> getAccounts() {
        return mAccounts;
    }

    public LiveData<TumblrKey> getActiveKey() {
        return mKeyStore.getActiveKey();
    }

    public LiveData<BlogsException> getBlogsException() {
        return mFollowedBlogsRepository.getBlogsException();
    }

    public LiveData<Account> getCurrentAccount() {
        return mAccountsRepository.getCurrentAccount();
    }

    public LiveData<BlogElement> getFollowedBlog() {
        return mFollowedBlogsRepository.getFollowedBlog();
    }

    public LiveData<List<BlogElement>> getFollowedBlogs() {
        return mFollowedBlogs;
    }

    /**
     * Picks the repository call by exact string match. For example, "remoteBlogReload" refreshes
     * with API_TUMBLR_SRV, and "remoteBlogLoad" refreshes with API_TUMBLR_V2. "initialBlogLoad"
     * and any string that is not listed do nothing. A null method throws NullPointerException
     * because equals is called on it.
     */
    public void loadFollowedBlogs(String method) {
        if (method.equals("initialBlogLoad")) {
            // Nothing to load on the initial request
        } else if (method.equals("storedBlogLoad")) {
            // The returned LiveData is discarded, so getFollowedBlogs does not start returning the
            // result of this read.
            mFollowedBlogsRepository.getStoredFollowedBlogs(Constants.API_TUMBLR_SRV);
        } else if (method.equals("remoteBlogLoad")) {
            mFollowedBlogsRepository.refreshFollowedBlogs(Constants.API_TUMBLR_V2);
        } else if (method.equals("remoteBlogReload")) {
            mFollowedBlogsRepository.refreshFollowedBlogs(Constants.API_TUMBLR_SRV);
        }
    }

    public void logoutAccount(String name) {
        mAccountsRepository.logoutAccount(name);
    }

    public void setCurrentAccount(String name) {
        mAccountsRepository.setCurrentAccount(name);
    }

    public void signIn(AdvancedWebView webView) {
        mAccountsRepository.signIn(webView);
    }
}
