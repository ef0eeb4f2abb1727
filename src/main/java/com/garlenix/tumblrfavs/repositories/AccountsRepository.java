package com.garlenix.tumblrfavs.repositories;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IAccounts;
import com.garlenix.tumblrfavs.interfaces.IOAuth;
import com.garlenix.tumblrfavs.interfaces.IUserInfoCallback;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.tasks.GetTumblerOAuthTask.OAuthResult;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.viewmodels.SingleLiveEvent;

import dagger.Lazy;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the accounts stored on the device and runs the Tumblr OAuth sign-in in a WebView. It is
 * also the callback for user-info, token-storage and logout results, so those results return here
 * and are published through the holders below.
 */
public class AccountsRepository implements IAccounts, IUserInfoCallback
{
	private static final String LOGTAG = AccountsRepository.class.getSimpleName();

	private final MutableLiveData<List<Account>> mAccountsData = new MutableLiveData<>();
	private final MutableLiveData<Account> mAccountData = new MutableLiveData<>();
	private final SingleLiveEvent<AccountException> mExceptionData = new SingleLiveEvent<>();

	private List<Account> mAccounts = new ArrayList<>();

	private final Lazy<AccountManager> mAccountManager;
	private final TumblrApiManager mTumblrAPIManager;

	/**
	 * Set once the consent redirect has been followed, so a consent page seen again in the same
	 * sign-in is left alone. It is reset at the start of each sign-in.
	 */
	private boolean mConsentTriggered;

	/**
	 * The stored accounts and then their user info load asynchronously, so observers get values
	 * only after construction returns.
	 */
	public AccountsRepository(Lazy<AccountManager> accountManager, TumblrApiManager tumblrAPIManager)
	{
		mAccountManager = accountManager;
		mTumblrAPIManager = tumblrAPIManager;

		// init accounts dataholder by loading existing ones
		init();
	}

	/**
	 * Leaves the view hidden on a blank page with JavaScript off. The page listener ignores
	 * about:blank, so this load does not run the token check again.
	 */
	private void finishWebView(WebView webview)
	{
		webview.setVisibility(View.GONE);
		webview.stopLoading();

		webview.clearHistory();
		webview.clearCache(true);

		webview.loadUrl("about:blank");
		webview.getSettings().setJavaScriptEnabled(false);
	}

	private void init()
	{
		// by default we're loading all the data from device memory
		new GetAccountsAsyncTask(true).execute();
	}

	/**
	 * A null or empty key array sends no request.
	 */
	private void loadUserInformation(String[] accountKeys)
	{
		if (accountKeys != null && accountKeys.length > 0)
		{
			mTumblrAPIManager.getTumblrV2Api().loadUserInfo(accountKeys, this);
		}
	}

	private void prepareWebView(AdvancedWebView webview)
	{
		webview.setVisibility(View.VISIBLE);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.clearCache(true);
		webview.setCookiesEnabled(true);
		webview.setMixedContentAllowed(true);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(webview, true);
	}

	private void reportException(AccountException exception)
	{
		mExceptionData.postValue(exception);
	}

	/**
	 * Does nothing unless the result holds both the request token and the authorization URL. Every
	 * page start below is checked for the callback URL that carries the verifier.
	 */
	private void startSignIn(OAuthResult mrequestToken, final AdvancedWebView mwebview)
	{
		if (mrequestToken == null || mrequestToken.requestToken == null || mrequestToken.url == null)
		{
			return;
		}

		mConsentTriggered = false;
		prepareWebView(mwebview);

		mwebview.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				boolean bTokeninUrl = false;
				final String consentUrl = "https://www.tumblr.com/privacy/consent/begin";

				// The first consent page is skipped by URL-decoding its redirect parameter and
				// loading it directly. The URL must contain exactly one "redirect=", or the page
				// simply loads.
				if (url.startsWith(consentUrl) && !mConsentTriggered)
				{
					String[] parts = url.split("redirect=");
					if (parts.length == 2)
					{
						try
						{
							mConsentTriggered = true;
							String redirectUrl = URLDecoder.decode(parts[1], StandardCharsets.UTF_8.name());

							mwebview.loadUrl(redirectUrl);
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}

				}
				// we might see a single consent page for the EU
				// need to wait for the exit positional param url
				else if (!url.startsWith(consentUrl)
						&& !url.equals("https://www.tumblr.com/logout")
						&& !url.equals("about:blank"))
				{
					try
					{
						// pick up the oauth token and verifier from the redirect url
						Uri uri = Uri.parse(url);

						// Both parameters must be present. Any other page, such as the login form,
						// loads on unchanged.
						String oauth_token = uri.getQueryParameter("oauth_token");
						String oauth_verifier = uri.getQueryParameter("oauth_verifier");

						if (oauth_token != null && oauth_verifier != null)
						{
							bTokeninUrl = true;
						}

						if (bTokeninUrl)
						{
							// The view is closed before the exchange. The exchange's callback
							// holds this view, so it goes on to store the credentials.
							finishWebView(mwebview);

							// The original request token is sent with the verifier. The
							// oauth_token in the URL only serves as a presence check.
							getAccessToken(mrequestToken, oauth_verifier, mwebview);
						}

					} catch (UnsupportedOperationException e)
					{
						Log.e(LOGTAG, "Getting OAuth token from url failed - url=" + url);
						String consumerKey = TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey();
						FirebaseAnalyticsControl.getInstance().logOAuthError(url, consumerKey);

						reportException(new AccountException(Constants.SIGN_IN_FAILED, e));
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e(LOGTAG, "Error while signin: code=" + errorCode + " description: " + description + " failingUrl=" + failingUrl);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// WebResourceError.getDescription and getErrorCode exist only from API 23.
				if (Build.VERSION.SDK_INT >= 23)
				{
					Log.e(LOGTAG, "WebView indicates error: "
							+ error.getDescription()
							+ "  errorCode=" + error.getErrorCode());
				}
			}

		});

		mwebview.loadUrl(mrequestToken.url);
	}

	private void storeUserCredentials(OAuthResult oAuthResult)
	{
		// Nothing is stored without an access token.
		if (oAuthResult != null && oAuthResult.accessToken != null)
		{
			mTumblrAPIManager.getTumblrV2Api().storeUserTokens(oAuthResult, this);
		}
	}

	// unsets the account if it is the current one and optionally deletes it from the stored accounts
	private boolean unsetCurrentUser(String accountKey, boolean deleteStored)
	{
		String currentUser = mAccountManager.get().getCurrentAccountName();
		if (accountKey != null)
		{
			if (accountKey.equals(currentUser))
			{
				mAccountManager.get().setCurrentAccountName(null);
			}

			if (deleteStored)
			{
				// deleteStoredAccount is called only when the key is among the stored accounts.
				for (String user : mAccountManager.get().getStoredAccounts())
				{
					if (user.equals(accountKey))
					{
						mAccountManager.get().deleteStoredAccount(accountKey);
						break;
					}
				}
			}

			// Returns true for any non-null key, whether or not anything changed.
			return true;
		}

		return false;
	}

	@Override
	public void accountSignFailed(Exception e)
	{
		reportException(new AccountException(Constants.SIGN_IN_FAILED, e));
	}

	@Override
	public void accountSignIn(String accountKey)
	{
		// The current account is set before the user info request, so a null key changes nothing.
		if (accountKey != null)
		{
			// set the default account
			mAccountManager.get().setCurrentAccountName(accountKey);

			// load the user information from Tumblr
			mTumblrAPIManager.getTumblrV2Api().loadUserInfo(accountKey, this);
		}
	}

	public void deleteAccount(Account account)
	{
		if (account == null || account.name == null)
		{
			return;
		}

		Log.i(LOGTAG, "Delete tumblrCredentials from app" + account.name);
		if (account.name != null)
		{
			for (Account existingAccount : mAccounts)
			{
				if (account.name.equals(existingAccount.name))
				{
					// The break right after remove ends the loop before the iterator is used
					// again.
					mAccounts.remove(existingAccount);
					break;
				}
			}

			mAccountManager.get().deleteStoredAccount(account.name);

			// if we're removing the current account we need to figure out which one to set now as current
			String currentUser = mAccountManager.get().getCurrentAccountName();
			// If this was the current account, the first remaining cached account becomes current.
			// If none remain, the server logout runs and the current account is cleared.
			if (account.name.equals(currentUser))
			{
				if (mAccounts.size() > 0)
				{
					// set the first in the array if available
					mAccountManager.get().setCurrentAccountName(mAccounts.get(0).name);
				}
				else
				{
					// log out of the server just in case (this will signal the user as being logged out)
					logoutAccount(account.name);
					// set null if no accounts are found
					mAccountManager.get().setCurrentAccountName(null);
				}
			}

			mAccountsData.setValue(mAccounts);
		}
	}

	/**
	 * Retrieve the access tokens using the request token
	 *
	 * @param requestToken the request token result
	 * @param verifier the oauth verifier
	 */
	public LiveData<OAuthResult> getAccessToken(OAuthResult requestToken, String verifier)
	{
		MutableLiveData<OAuthResult> mData = new MutableLiveData<>();
		AuthCallback authCallback = new AuthCallback(mData);

		mTumblrAPIManager.getTumblrV2Api().getAccessToken(requestToken, verifier, authCallback);

		return mData;
	}

	public LiveData<AccountException> getAccountException()
	{
		return mExceptionData;
	}

	/**
	 * Returns the accounts stored on the device
	 *
	 * @return the accounts data
	 */
	public LiveData<List<Account>> getAccounts()
	{
		// load the stored accounts without updating their information
		new GetAccountsAsyncTask(false).execute();

		return mAccountsData;
	}

	public LiveData<Account> getCurrentAccount()
	{
		new GetCurrentAccountAsyncTask().execute();
		return mAccountData;
	}

	/**
	 * The result is only published. Without a view, no sign-in page opens.
	 */
	public LiveData<OAuthResult> getRequestToken()
	{
		MutableLiveData<OAuthResult> mData = new MutableLiveData<>();
		AuthCallback authCallback = new AuthCallback(mData);

		mTumblrAPIManager.getTumblrV2Api().getRequestToken(authCallback);

		return mData;
	}

	/**
	 * Logs the account out at Tumblr
	 *
	 * @param accountKey the account name
	 */
	public void logoutAccount(String accountKey)
	{
		if (accountKey != null)
		{
			mTumblrAPIManager.getTumblrV2Api().userLogout(accountKey, this);
		}
	}

	@Override
	public void logoutFailed(String callerId)
	{
		reportException(new AccountException(Constants.SIGN_OUT_FAILED));
	}

	@Override
	public void logoutSuccess(String accountKey)
	{
		// Cookies are cleared and the current account is unset if it matches. The stored account
		// is kept.
		TumblrFavoritesApplication.clearCookies(TumblrFavoritesApplication.getAppContext());
		unsetCurrentUser(accountKey, false);

		for (Account account : mAccounts)
		{
			// A null current account is posted only when the key is in the cached list.
			if (account.name.equals(accountKey))
			{
				mAccountData.postValue(null);
				break;
			}
		}
	}

	public void setCurrentAccount(String accountKey)
	{
		// The name is saved before the task runs, so the task reads the new current account.
		mAccountManager.get().setCurrentAccountName(accountKey);

		// Get the new account from storage and post data
		new GetCurrentAccountAsyncTask().execute();
	}

	/**
	 * Request token, then the sign-in page, then the access token, then storeUserCredentials. Each
	 * step runs from the previous step's callback.
	 */
	public void signIn(AdvancedWebView mWebView)
	{
		getRequestToken(mWebView);
	}

	@Override
	public void userInfoLoaded(Account account)
	{
		// the signed-in account joins the cached accounts (replacing its older entry), which
		// deleteAccount publishes as the stored accounts
		mAccounts.remove(account);
		mAccounts.add(account);
		Collections.sort(mAccounts);

		// post the updated account
		this.mAccountData.postValue(account);
	}


	@Override
	public void userInfoLoadingFailed(Exception e)
	{
		reportException(new AccountException(Constants.LOAD_USER_INFO_FAILED, e));

		// post the accounts we already have
		mAccountsData.postValue(mAccounts);
	}

	/**
	 * Replaces the cached accounts with the loaded ones, sorts and persists them
	 *
	 * @param accounts list of accounts
	 */
	@Override
	public void userInfoLoaded(List<Account> accounts)
	{
		if (accounts != null)
		{
			mAccounts.clear();
			mAccounts.addAll(accounts);
			// Uses Account's natural ordering. A null list leaves the cache unchanged.
			Collections.sort(mAccounts);

			// post the list of accounts
			mAccountsData.postValue(mAccounts);

			// persist all accounts
			for (Account account : mAccounts)
			{
				mAccountManager.get().saveAccount(account);
			}
		}
	}

	private void getAccessToken(OAuthResult requestToken, String verifier, AdvancedWebView webView)
	{
		AuthCallback authCallback = new AuthCallback(webView);
		mTumblrAPIManager.getTumblrV2Api().getAccessToken(requestToken, verifier, authCallback);
	}

	private void getRequestToken(AdvancedWebView webView)
	{
		AuthCallback authCallback = new AuthCallback(webView);
		mTumblrAPIManager.getTumblrV2Api().getRequestToken(authCallback);
	}

	/**
	 * Reads accounts off the main thread. onPostExecute replaces the cache on the main thread. A
	 * null result keeps the old cache. With updateInfo, user info is then requested for every
	 * account name.
	 */
	private class GetAccountsAsyncTask extends AsyncTask<Void, Void, List<Account>>
	{
		boolean mUpdateInfo = false;

		public GetAccountsAsyncTask(boolean updateInfo)
		{
			this.mUpdateInfo = updateInfo;
		}

		@Override
		protected List<Account> doInBackground(Void... params)
		{
			return mAccountManager.get().getAccounts();
		}

		@Override
		protected void onPostExecute(List<Account> accounts)
		{
			if (accounts != null)
			{
				mAccounts.clear();
				mAccounts.addAll(accounts);

				mAccountsData.setValue(mAccounts);

				// collect the account names
				String[] accountNames = new String[mAccounts.size()];
				for (int i = 0; i < mAccounts.size(); i++)
				{
					accountNames[i] = mAccounts.get(i).name;
				}

				if (mUpdateInfo)
				{
					loadUserInformation(accountNames);
				}
			}
		}
	}

	private class GetCurrentAccountAsyncTask extends AsyncTask<Void, Void, Account>
	{

		@Override
		protected Account doInBackground(Void... params)
		{
			return mAccountManager.get().getCurrentAccount();
		}

		@Override
		protected void onPostExecute(Account account)
		{
			mAccountData.setValue(account);
		}

	}

	/**
	 * Built with a holder, it only publishes results. Built with a view, it drives the sign-in: a
	 * request token opens the page and an access token is stored. authFailed reports a failed
	 * sign-in (600).
	 */
	class AuthCallback implements IOAuth
	{
		private MutableLiveData<OAuthResult> mData;
		private AdvancedWebView mWebView;

		AuthCallback(MutableLiveData<OAuthResult> data)
		{
			this.mData = data;
		}

		AuthCallback(AdvancedWebView webView)
		{
			this.mWebView = webView;
		}

		@Override
		public void authFailed(Exception e)
		{
			if (e != null)
			{
				Log.e(LOGTAG, "Couldn't  get token. Error= " + e.getMessage());
			}
			else
			{
				Log.e(LOGTAG, "Couldn't  get token. Error= " + "unknown");
			}
			reportException(new AccountException(Constants.SIGN_IN_FAILED, e));
		}

		@Override
		public void receivedOAuthAccessToken(OAuthResult requestToken)
		{
			if (mData != null)
			{
				mData.setValue(requestToken);
			}

			if (mWebView != null)
			{
				storeUserCredentials(requestToken);
			}
		}

		@Override
		public void receivedOAuthRequestToken(OAuthResult requestToken)
		{
			if (mData != null)
			{
				mData.setValue(requestToken);
			}

			// The webview was passed in when the oauth call was executed
			if (mWebView != null)
			{
				startSignIn(requestToken, mWebView);
			}
		}
	}
}
