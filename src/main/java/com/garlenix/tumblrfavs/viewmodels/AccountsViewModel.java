/*
 * Gives the accounts screen its account list, current account, OAuth token exchange and sign-in,
 * logout and delete actions, each handed straight to AccountsRepository. The constructor reads the
 * accounts LiveData once and keeps it, so getAccounts returns that same instance for the life of
 * the view model. Every other getter asks the repository again on each call. Errors reach the UI
 * through the AccountException LiveData rather than being thrown.
 */
package com.garlenix.tumblrfavs.viewmodels;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.tasks.GetTumblerOAuthTask;

import im.delight.android.webview.AdvancedWebView;

import java.util.List;

import javax.inject.Inject;

public class AccountsViewModel extends ViewModel {
    private static final String LOGTAG = "AccountsViewModel";

    private final AccountsRepository mAccountsRepository;
    private LiveData<List<Account>> mAccounts;
    private LiveData<Account> mCurrentAccountName;

    @Inject
    public AccountsViewModel(AccountsRepository accountsRepository) {
        mAccountsRepository = accountsRepository;
        init();
    }

    private void init() {
        // When no repository is injected, both LiveData fields stay null, so getAccounts returns
        // null instead of an empty list.
        if (mAccountsRepository != null) {
            mAccounts = mAccountsRepository.getAccounts();

            mCurrentAccountName = mAccountsRepository.getCurrentAccount();
        }
    }

    /**
     * A null account is ignored without logging. An account whose name is null is logged but not
     * passed on for deletion.
     */
    public void deleteAccount(Account account) {
        if (account != null) {
            Log.i(LOGTAG, "Delete tumblrCredentials " + account.name);
            if (account.name != null) {
                mAccountsRepository.deleteAccount(account);
            }
        }
    }

    public LiveData<GetTumblerOAuthTask.OAuthResult> getAccessToken(GetTumblerOAuthTask.OAuthResult requestToken, String verifyParam) {
        return mAccountsRepository.getAccessToken(requestToken, verifyParam);
    }

    public LiveData<AccountException> getAccountException() {
        return mAccountsRepository.getAccountException();
    }

    public LiveData<List<Account>> getAccounts() {
        return mAccounts;
    }

    public LiveData<Account> getCurrentAccount() {
        return mAccountsRepository.getCurrentAccount();
    }

    /**
     * Reads the LiveData's current value at the moment of the call, so it returns null both when
     * there is no current account and when the LiveData has not received a value yet.
     */
    public String getCurrentAccountName() {
        Account currentAccount = mAccountsRepository.getCurrentAccount().getValue();

        if (currentAccount != null) {
            return currentAccount.name;
        } else {
            return null;
        }
    }

    public LiveData<GetTumblerOAuthTask.OAuthResult> getRequestToken() {
        return mAccountsRepository.getRequestToken();
    }

    public void logoutAccount(String accountName) {
        mAccountsRepository.logoutAccount(accountName);
    }

    public void signIn(AdvancedWebView webView) {
        mAccountsRepository.signIn(webView);
    }
}
