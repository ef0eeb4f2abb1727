/*
 * Runs the accounts screen: it lists stored accounts, lets the user add, switch and delete them,
 * and returns the chosen account name to the caller when it closes. onCreate binds the views,
 * injects the view-model factory and prepares the web view that sign-in runs in. It then observes
 * three view-model streams: the account list goes to updateUI, the current account to
 * accountChanged, and errors to handleAccountException. Adding and deleting both end in a null
 * current-account emission. mAddAccountTriggered decides whether that emission leads to a new
 * sign-in or to removing the deleted entry.
 */
package com.garlenix.tumblrfavs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.AccountAdapter;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.dagger.component.DaggerAccountsActivityComponent;
import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IUserInfoCallback;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.viewmodels.AccountsViewModel;
import com.tumblr.jumblr.exceptions.JumblrException;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Acts as the activity injector for its own component and as the IUserInfoCallback; each callback
 * moves its work onto the UI thread with runOnUiThread.
 */
public class AccountsActivity extends AppCompatActivity implements HasActivityInjector, IUserInfoCallback {
    private static final String LOGTAG = AccountsActivity.class.getSimpleName();

    private Unbinder mUnbinder;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.accountsLayout)
    CoordinatorLayout mAccountsLayout;
    @BindView(R.id.accounts)
    RecyclerView mAccountsView;
    @BindView(R.id.fab_add_account)
    FloatingActionButton mFABAddAccount;
    @BindView(R.id.account_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.webview)
    AdvancedWebView mWebview;

    private AccountManager mAccountManager;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    /**
     * This is the same list object handed to AccountAdapter in onCreate, and it is only ever
     * cleared and refilled here. If it were reassigned, the adapter would keep showing the old
     * list.
     */
    private List<Account> mAccounts;
    private List<String> mStoredAccounts;
    /**
     * Local copy of the current account name, sent back as the result extra and compared against
     * the logged-out name in logoutSuccess. accountChanged sets it without writing to
     * AccountManager.
     */
    private String mCurrentAccountName;
    private AccountAdapter mAccountsAdapter;
    /**
     * True while a logout is running as the first half of adding an account. addAccount sets it;
     * deleteAccount and logoutFailed clear it. It sends a null current-account emission either to
     * signIn or to removing mDeletedAccountName.
     */
    private boolean mAddAccountTriggered;
    /**
     * Name handed to logoutSuccess when a null current-account emission arrives and no add is in
     * progress.
     */
    private String mDeletedAccountName;
    private AppStateManager mAppStateManager;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    @Inject
    ViewModelProvider.Factory mViewModelFactory;
    private AccountsViewModel mViewModel;

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }

    /**
     * Back and the toolbar up button both finish with RESULT_ACCOUNT_SWITCHED and the current
     * name, even if nothing changed. That name is null once the last account has been deleted.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.result_currentAccount), mCurrentAccountName);
        setResult(Constants.RESULT_ACCOUNT_SWITCHED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        // Binding must follow setContentView, because every bound view is used further down in
        // onCreate.
        mUnbinder = ButterKnife.bind(this);

        // Injection fills mViewModelFactory, which configureViewModel needs at the end of
        // onCreate.
        DaggerAccountsActivityComponent.builder()
                .tumblrFavoritesApplicationComponent(TumblrFavoritesApplication.get(this).component())
                .build()
                .injectActivity(this);

        // Sign-in is handed this web view (see signIn), so JavaScript and cookies, including
        // third-party ones, are enabled on it. History and cache are cleared so it starts without
        // earlier pages.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.clearHistory();
        mWebview.clearCache(true);
        CookieManager mCookieManager = android.webkit.CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptThirdPartyCookies(mWebview, true);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
        mAccountManager = TumblrFavoritesApplication.get(this).getAccountManager();
        mAppStateManager = TumblrFavoritesApplication.get(this).getAppStateManager();

        // The initial name comes from AccountManager. The list starts empty and is filled by the
        // view model's account stream.
        mCurrentAccountName = mAccountManager.getCurrentAccountName();
        mAccounts = new ArrayList<>();
        mStoredAccounts = new ArrayList<>();
        mAccountsAdapter = new AccountAdapter(this, mAccounts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mAccountsView.setLayoutManager(layoutManager);
        mAccountsView.setItemAnimator(new DefaultItemAnimator());
        mAccountsView.setAdapter(mAccountsAdapter);

        mFABAddAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAccount();
            }
        });

        // Runs last, because its observers touch the adapter and views created above.
        configureViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Observers are dropped before the views are unbound, so no emission lands on a view field
        // set to null.
        mViewModel.getAccounts().removeObservers(this);
        mViewModel.getCurrentAccount().removeObservers(this);
        mViewModel.getAccountException().removeObservers(this);

        mUnbinder.unbind();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.result_currentAccount), mCurrentAccountName);
                setResult(Constants.RESULT_ACCOUNT_SWITCHED, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(AccountsViewModel.class);
        // Only the account stream is null-checked; the current-account and exception streams are
        // assumed to exist.
        if (mViewModel.getAccounts() != null) {
            mViewModel.getAccounts()
                    .observe(this,
                            accounts -> updateUI(accounts));
        }
        mViewModel.getCurrentAccount()
                .observe(this,
                        account -> accountChanged(account));

        mViewModel.getAccountException()
                .observe(this,
                        accountException -> handleAccountException(accountException));
    }

    /**
     * Sign-in failures pass their root cause to accountSignFailed, and sign-out failures reset the
     * add flow through logoutFailed. Whatever the code, including null or an unknown code, the
     * toolbar and add button are shown again, undoing what signIn hid.
     */
    private void handleAccountException(AccountException accountException) {
        if (accountException != null) {
            switch (accountException.getCode()) {
                // sign in failed
                case Constants.SIGN_IN_FAILED:
                    accountSignFailed(accountException.getRootCauseException());
                    break;
                // logout failed
                case Constants.SIGN_OUT_FAILED:
                    logoutFailed(mCurrentAccountName);
                    break;
            }
        }

        mToolbar.setVisibility(View.VISIBLE);
        mFABAddAccount.setVisibility(View.VISIBLE);
    }

    /**
     * A non-null account is added only if no entry already has its name, so repeated emissions
     * don't duplicate it. Null means the logout finished: it goes on with adding an account, or
     * else drops the account deleted last.
     */
    private void accountChanged(Account account) {
        if (account != null) {
            mToolbar.setVisibility(View.VISIBLE);
            mCurrentAccountName = account.name;
            boolean currentUser = false;
            for (Account storedAccount : mAccounts) {
                if (account.name.equals(storedAccount.name)) {
                    currentUser = true;
                    break;
                }
            }
            if (!currentUser) {
                mAccounts.add(account);
                // The list is re-sorted after the append so that its order matches what updateUI
                // produces, using Account's natural ordering.
                Collections.sort(mAccounts);
                mAccountsAdapter.reloadCurrentAccount();
                mAccountsAdapter.notifyDataSetChanged();
            }
            mProgressBar.setVisibility(View.INVISIBLE);
            mFABAddAccount.setVisibility(View.VISIBLE);
        } else {
            // Example: during an add whose current name was "a", this calls logoutSuccess("a");
            // during a delete of "b", it calls logoutSuccess("b").
            logoutSuccess(mAddAccountTriggered ? mCurrentAccountName : mDeletedAccountName);
        }
    }

    /**
     * Replaces the whole list with a sorted copy of the emission. It also re-reads the current
     * name from AccountManager, since a delete or switch may have changed it there.
     */
    private void updateUI(List<Account> accounts) {
        Log.d(LOGTAG, "Accounts were updated. Received " + accounts.size() + " accounts");
        mAccounts.clear();
        mAccounts.addAll(accounts);
        Collections.sort(mAccounts);
        mCurrentAccountName = mAccountManager.getCurrentAccountName();
        mAccountsAdapter.reloadCurrentAccount();
        mAccountsAdapter.notifyDataSetChanged();
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A null account is ignored. The name is recorded and the add flag cleared, so the null
     * current-account emission that follows is handled as a deletion in logoutSuccess.
     */
    public void deleteAccount(final Account account) {

        if ((account == null)) {
            return;
        }
        Log.i(LOGTAG, "Delete tumblrCredentials " + account.name);
        mDeletedAccountName = account.name;
        mViewModel.deleteAccount(account);

        mAddAccountTriggered = false;
        FirebaseAnalyticsControl.getInstance().logAccountAction("account_deleted");
    }

    /**
     * In both branches, cookies are cleared through the application and progress is hidden on the
     * UI thread. The deletion branch erases the account from storage and from the list. The add
     * branch only clears the current name, without erasing storage, and starts sign-in.
     */
    private void logoutSuccess(String logOutAccount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TumblrFavoritesApplication.clearCookies(AccountsActivity.this);
                mProgressBar.setVisibility(View.INVISIBLE);
                if (!mAddAccountTriggered) {
                    unsetCurrentUser(logOutAccount, true);
                    Account removeAccount = null;
                    for (Account account : mAccounts) {
                        if (account.name.equals(logOutAccount)) {
                            removeAccount = account;
                            break;
                        }
                    }
                    // remove(null) leaves the list unchanged when no entry had the logged-out
                    // name.
                    mAccounts.remove(removeAccount);
                    // Example: with accounts [a, b, c] and b current, deleting b leaves [a, c] and
                    // makes a current. This overwrites the null that unsetCurrentUser stored;
                    // deleting the last account stores null.
                    if (logOutAccount != null && mCurrentAccountName != null && logOutAccount.equals(mCurrentAccountName)) {
                        if (mAccounts.size() > 0) {
                            mCurrentAccountName = mAccounts.get(0).name;
                        } else {
                            mCurrentAccountName = null;
                        }
                        mAccountManager.setCurrentAccountName(mCurrentAccountName);
                    }
                    FirebaseAnalyticsControl.getInstance().logAccountAction("account_deleted");
                    mAccountsAdapter.reloadCurrentAccount();
                    mAccountsAdapter.notifyDataSetChanged();
                } else {
                    // Has been triggered by add account
                    boolean logoutSuccess = unsetCurrentUser(logOutAccount, false);
                    // unsetCurrentUser returns false only for a null name, so sign-in is skipped
                    // when there was no account to log out.
                    if (logoutSuccess) {
                            invalidateOptionsMenu();
                            signIn();
                    }
                }
            }
        });
    }

    /**
     * Clearing the add flag here means a later null current-account emission is treated as a
     * deletion, not as the end of an add.
     */
    private void logoutFailed(String logOutAccount) {
        mFABAddAccount.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mAddAccountTriggered = false;
    }

    /**
     * A response code equal to the rate-limit constant gets its own message. Every other Jumblr
     * code and every other exception type gets the generic auth-service message. All of them stay
     * on screen until closed.
     */
    private void accountSignFailed(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFABAddAccount.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                if (e instanceof JumblrException) {
                    // Limit exceeded
                    JumblrException jumblrException = (JumblrException) e;
                    if (jumblrException.getResponseCode() == Constants.JUMBLR_RATE_LIMIT_EXCEEDED) {
                        showSnackbarTextInfinite(getString(R.string.alert_limit_exceeded));
                    } else {
                        showSnackbarTextInfinite(getString(R.string.alert_connection_auth_service_failed));
                    }
                } else if (e instanceof UnsupportedOperationException) {
                    showSnackbarTextInfinite(getString(R.string.alert_connection_auth_service_failed));
                } else {
                    showSnackbarTextInfinite(getString(R.string.alert_connection_auth_service_failed));
                }
            }
        });
    }

    /**
     * The toolbar stays hidden until accountChanged or handleAccountException makes it visible
     * again.
     */
    private void signIn() {
        mToolbar.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mViewModel.signIn(mWebview);
    }

    /**
     * Writes the name both locally and to AccountManager, so the returned result and the stored
     * state agree. A null account changes nothing.
     */
    public void switchCurrentAccount(Account account) {
        if (account != null) {
            Log.i(LOGTAG, "Switching to tumblrCredentials " + account.name);
            mCurrentAccountName = account.name;
            mAccountManager.setCurrentAccountName(mCurrentAccountName);
            mAccountsAdapter.reloadCurrentAccount();
            mAccountsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the current name from AccountManager rather than the local field. With a current
     * account, it logs that account out first and sets the add flag, so the resulting null
     * emission reaches signIn through logoutSuccess. Without one, it signs in directly.
     */
    private void addAccount() {
        String currentAccountName = mAccountManager.getCurrentAccountName();
        mFirebaseAnalyticsControl.logUIAction("add_account");
        if (currentAccountName != null) {
            mFABAddAccount.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mAddAccountTriggered = true;
            mViewModel.logoutAccount(currentAccountName);
        } else {
            invalidateOptionsMenu();
            mFABAddAccount.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            signIn();
        }
    }

    private void showSnackbarTextInfinite(String text) {
        // LENGTH_INDEFINITE keeps the message until the close action is tapped, and the action
        // dismisses it only while it is still shown.
        final Snackbar snackbar = Snackbar.make(mAccountsLayout, text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((snackbar != null) && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Returns false, and changes nothing, only for a null name. AccountManager's current name is
     * cleared only if it matches. The stored entry is deleted only when erasing is requested and
     * the name is among the stored accounts. Example: with current "a", unsetCurrentUser("b",
     * true) keeps "a" current and deletes "b" if it is stored.
     */
    private boolean unsetCurrentUser(String username, boolean eraseUserFromStorage) {
        String currentAccount = mAccountManager.getCurrentAccountName();
        if (username != null) {
            if (username.equals(currentAccount)) {
                mAccountManager.setCurrentAccountName(null);
            }
            if (eraseUserFromStorage) {
                for (String storedAccount : mAccountManager.getStoredAccounts())
                    if (storedAccount.equals(username)) {
                        mAccountManager.deleteStoredAccount(username);
                        break;
                    }
            }

            return true;
        }
        return false;
    }

    /**
     * Merges the result: existing entries whose names are absent from the incoming list are kept,
     * and every incoming entry is added. Same-named entries are therefore replaced. Example:
     * existing [a, b] and incoming [b2, c], where b2 is named b, give [a, b2, c], which is then
     * sorted. A null list leaves mAccounts untouched, but the button still comes back.
     */
    @Override
    public void userInfoLoaded(List<Account> accounts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                if (accounts != null) {
                    List<Account> tmpAccounts = new ArrayList<>();
                    for (Account storedAccount : mAccounts) {
                        boolean isNewAccount = true;
                        for (Account tmpAccount : accounts) {
                            if (tmpAccount.name.equals(storedAccount.name)) {
                                isNewAccount = false;
                                break;
                            }
                        }
                        if (isNewAccount) {
                            tmpAccounts.add(storedAccount);
                        }
                    }
                    tmpAccounts.addAll(accounts);
                    mAccounts.clear();
                    mAccounts.addAll(tmpAccounts);
                    Collections.sort(mAccounts);
                    mAccountsAdapter.reloadCurrentAccount();
                    mAccountsAdapter.notifyDataSetChanged();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
                mFABAddAccount.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void userInfoLoaded(Account accounts) {

    }

    /**
     * Only restores the progress bar and add button; no message is shown.
     */
    @Override
    public void userInfoLoadingFailed(Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                mFABAddAccount.setVisibility(View.VISIBLE);
            }
        });
    }
}
