/*
 * Lets the user choose an API consumer key and secret, either typed into a form or collected from
 * the user's registered-apps page shown in an embedded WebView. The add button loads the
 * registration page. When navigation reaches the apps page, that load is stopped and the page is
 * reloaded through loadHtmlViaWebView. Its injected script passes the page HTML to
 * MyJavaScriptInterface, which posts it to htmlLoaded on the main-looper handler. htmlLoaded
 * parses the HTML with Jsoup into TumblrKey entries and merges them into mTumblrCredentials, the
 * list given to the RecyclerView adapter. Saving writes the key to AppStateManager and
 * TumblrKeyStore, and the public switchKey and unsetCustomKey open the edit form or a removal
 * confirmation.
 */
package com.garlenix.tumblrfavs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.TumblrKeyAdapter;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.dagger.component.DaggerCustomKeyActivityComponent;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IWebViewHTMLLoaderCallback;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Implements the HTML loader callback so it can receive the harvested page, and
 * HasActivityInjector so its injected dispatching injector can be handed out.
 */
public class CustomKeyActivity extends AppCompatActivity implements IWebViewHTMLLoaderCallback, HasActivityInjector {

    private static final String LOGTAG = CustomKeyActivity.class.getSimpleName();

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.webview) WebView mWebview;
    @BindView(R.id.credentials) RecyclerView mTumblrCredentialsView;
    @BindView(R.id.keys_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.et_consumer_key) EditText mConsumerKeyEt;
    @BindView(R.id.et_consumer_secret) EditText mConsumerSecretEt;
    @BindView(R.id.btn_save_credentials) Button btnSave;
    @BindView(R.id.btn_cancel) Button btnCancel;
    @BindView(R.id.consumer_key_layout) LinearLayout mConsumerKeyLayout;
    @BindView(R.id.fab_add_key) FloatingActionButton mFABAddKey;

    /**
     * Assigned through CustomKeyActivity_MembersInjector during the component injection in
     * onCreate, and returned by activityInjector.
     */
    @Inject DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    /**
     * Handed to the adapter when it is created. Every change made here is followed by
     * notifyDataSetChanged so the list view stays in step.
     */
    private List<TumblrKey> mTumblrCredentials;
    private TumblrKeyAdapter mTumblrCredentialsAdapter;
    /**
     * URL of the last page whose load started, or null after initWebView resets it. The touch
     * listener reads it to decide whether to hide the key form.
     */
    private String mLoadedUrl;

    /**
     * Bound to the main looper. It runs the WebView setup in loadHtmlViaWebView and is passed to
     * MyJavaScriptInterface, so htmlLoaded runs on the main thread.
     */
    private Handler mHandler;
    private AccountManager mAccountManager;
    private TumblrApiManager mTumblrAPIManager;
    private AppStateManager mAppStateManager;
    private TumblrKeyStore mTumblrKeyStore;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    private Unbinder mUnbinder;

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }

    /**
     * Hides the add button while a harvest runs. Only the no-consumers branch of htmlLoaded shows
     * it again.
     */
    private void addKey() {
        mFABAddKey.setVisibility(View.GONE);
        initWebView();
    }

    /**
     * Linear search by id, returning the first matching index or -1. For example, list ids [A, B]
     * and a key with id B give 1. Every list entry must have a non-null id, because
     * currKey.getId() is dereferenced.
     */
    private int getKeyIndex(TumblrKey key) {
        int ret = -1;

        for (int i = 0; i < mTumblrCredentials.size(); i++) {
            TumblrKey currKey = mTumblrCredentials.get(i);
            if (currKey.getId().equals(key.getId())) return i;
        }

        return ret;
    }

    /**
     * Resets mLoadedUrl, shows the progress bar, enables JavaScript and installs a client that
     * watches for the apps page before starting at the registration page.
     */
    private void initWebView() {
        mLoadedUrl = null;
        mProgressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebview.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // When navigation reaches the apps page, this load is abandoned. The same page is
                // requested again through loadHtmlViaWebView, which attaches the JavaScript bridge
                // and replaces this client.
                if (url.equals("https://www.tumblr.com/oauth/apps")) {
                    mWebview.stopLoading();

                    CustomKeyActivity.this.loadHtmlViaWebView(mWebview, mHandler, "https://www.tumblr.com/oauth/apps", CustomKeyActivity.this);
                } else if (url.equals("https://www.tumblr.com/oauth/register")) {
                    // Only the registration page makes the WebView visible. loadHtmlViaWebView
                    // hides it again for the harvest.
                    mWebview.setVisibility(View.VISIBLE);
                }
                // Recorded for every page, including the apps page after its reload has been
                // queued.
                mLoadedUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Views become null once the bindings are cleared in onDestroy, so a late callback
                // must not touch them.
                if (mProgressBar != null) {
                    // The progress bar is hidden only after the registration page finishes. Other
                    // pages keep it showing.
                    if (url != null && url.equals("https://www.tumblr.com/oauth/register")) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the WebView while any page other than the apps page is current hides
                // the manual form. Returning false lets the touch still reach the WebView.
                if (mLoadedUrl != null && !mLoadedUrl.equals("https://www.tumblr.com/oauth/apps")) {
                    mConsumerKeyLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mWebview.loadUrl("https://www.tumblr.com/oauth/register");
    }

    /**
     * Acts only on HTML reported for the apps page and ignores every other URL. It arrives on the
     * main thread through the handler that MyJavaScriptInterface posts to.
     */
    @Override
    public void htmlLoaded(String url, String html) {
        if (url.equals("https://www.tumblr.com/oauth/apps")) {

            // Each element with class "consumers" is treated as one registered app block.
            Elements divs = Jsoup.parse(html).getElementsByClass("consumers");

            // An empty result means the page listed no apps. In that case the else branch brings
            // back the add button.
            if (divs != null && divs.size() > 0) {

                List<TumblrKey> newKeys = new ArrayList<>();

                for (Element div : divs) {
                    TumblrKey key = new TumblrKey();

                    Element icon = div.select("a").first();
                    if (icon != null) {
                        Elements icons = icon.getElementsByClass("icon");
                        // The icon URL is taken only when the first anchor holds exactly one
                        // "icon" element.
                        if (icons != null && icons.size() == 1) {

                            String iconUrl = icons.attr("src");
                            key.setAppIconUrl(iconUrl);
                        }
                    }

                    Elements divAppName = div.getElementsByClass("app_name");
                    // The app name is set only when there is exactly one "app_name" element.
                    if (divAppName != null && divAppName.size() == 1) {
                        Element divName = divAppName.get(0);

                        String appName = divName.text();
                        key.setAppName(appName);
                    }

                    Elements credentials = div.getElementsByClass("credentials");
                    // A key is harvested only when the block has exactly one "credentials" element
                    // holding exactly one "key" element. The key text is trimmed.
                    if (credentials != null && credentials.size() == 1) {
                        Element divCredentials = credentials.get(0);
                        Elements key_divs = divCredentials.getElementsByClass("key");
                        if (key_divs != null && key_divs.size() == 1) {
                            Elements keyDiv = divCredentials.getElementsByClass("key");
                            if (keyDiv != null) {
                                Element divKey = keyDiv.get(0);
                                String consKey = divKey.text();
                                key.setKey(consKey.trim());

                                Elements secretDiv = div.getElementsByClass("secret");

                                if (secretDiv != null) {
                                    Element divSecretWrapper = div.getElementById("secret_key_wrapper");
                                    if (divSecretWrapper != null) {
                                        Node link = divSecretWrapper.select("a").first();
                                        if (link != null) {
                                            String onclick = link.attr("onclick");
                                            if (onclick != null) {
                                                // the secret is the second quoted argument of the onclick handler
                                                String[] consSecret = onclick.split("'");
                                                // For example, f('a','b') splits on quotes into
                                                // "f(", "a", ",", "b", ")", which is five parts, so
                                                // index 3 is the secret. Any other shape drops the
                                                // whole entry.
                                                if (consSecret.length == 5) {
                                                    String consSecretKey = consSecret[3];
                                                    key.setSecret(consSecretKey);

                                                    // The id is set to the consumer key, so an entry
                                                    // already in the list with the same key is removed
                                                    // first. A second harvest therefore replaces entries
                                                    // instead of duplicating them.
                                                    key.setId(key.getKey());
                                                    int idx = getKeyIndex(key);
                                                    if (idx != -1) mTumblrCredentials.remove(idx);

                                                    // add the key
                                                    newKeys.add(key);

                                                    Log.d(LOGTAG, "Found App=" + key.getAppName() + " Key=" + key.getKey() + " IconUrl=" + key.getAppIconUrl());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The list and adapter change only when at least one complete key/secret pair was
                // found.
                if (newKeys.size() > 0) {
                    mTumblrCredentials.addAll(newKeys);
                    mTumblrCredentialsAdapter.notifyDataSetChanged();
                    showSnackbarText(getString(R.string.custom_key_select));
                }

            } else {
                mFABAddKey.setVisibility(View.VISIBLE);
                showSnackbarText(getString(R.string.custom_key_no_key));
            }

            // Runs in both branches, so the progress bar disappears whether or not apps were
            // found.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void htmlLoadingFailed(String url, Exception e) {
    }

    /**
     * First hides mWebview and shows progress on the UI thread. The other steps use the webview
     * argument, which is the same view at the only call here.
     */
    public void loadHtmlViaWebView(final WebView webview, final Handler handlerForJavascriptInterface, String url, final IWebViewHTMLLoaderCallback callback) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                mWebview.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // Posting defers the new load until the current onPageStarted callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webview.getSettings().setJavaScriptEnabled(true);

                // loading js interface
                webview.addJavascriptInterface(new MyJavaScriptInterface(CustomKeyActivity.this, TumblrFavoritesApplication.getAppContext(), handlerForJavascriptInterface, callback, url), "HtmlViewer");

                // Replaces the client set by initWebView. From here on, later pages in this
                // WebView no longer trigger the registration-page handling or the progress-bar
                // hiding.
                webview.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Log.d(LOGTAG, "Url " + url + " loaded in webview ");
                        // This call inject JavaScript into the page which just finished loading.
                        webview.loadUrl("javascript:window.HtmlViewer.showHTML" + "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        mLoadedUrl = url;
                        super.onPageStarted(view, url, favicon);
                    }
                });

                webview.loadUrl(url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_key);

        mUnbinder = ButterKnife.bind(this);

        // Created before injection and before any WebView work, because both loadHtmlViaWebView
        // and the JavaScript bridge post to it.
        mHandler = new Handler(Looper.getMainLooper());

        // Fills dispatchingAndroidInjector from the application-level component.
        DaggerCustomKeyActivityComponent.builder()
                .tumblrFavoritesApplicationComponent(TumblrFavoritesApplication.get(this).component())
                .build()
                .injectActivity(this);

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
        mAccountManager = TumblrFavoritesApplication.get(this).getAccountManager();
        mTumblrAPIManager = TumblrFavoritesApplication.get(this).getTumblrAPIManager();
        mAppStateManager = TumblrFavoritesApplication.get(this).getAppStateManager();
        mTumblrKeyStore = TumblrFavoritesApplication.get(this).getTumblrKeyStore();

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_custom_key));

        // The list must exist before the adapter is built around it.
        mTumblrCredentials = new ArrayList<>();

        mTumblrCredentialsAdapter = new TumblrKeyAdapter(this, mTumblrCredentials);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        mTumblrCredentialsView.setLayoutManager(mLayoutManager);
        mTumblrCredentialsView.setItemAnimator(new DefaultItemAnimator());
        mTumblrCredentialsView.setAdapter(mTumblrCredentialsAdapter);

        // A previously saved custom key is pre-filled into the form and shown as the first list
        // entry. Without one, a hint snackbar is shown instead.
        TumblrKey customKey = mAppStateManager.getCustomKey();
        if (customKey != null) {
            mConsumerKeyEt.setText(customKey.getKey());
            mConsumerSecretEt.setText(customKey.getSecret());

            mTumblrCredentials.add(customKey);
            mTumblrCredentialsAdapter.notifyDataSetChanged();
        } else {
            showSnackbarText(getString(R.string.custom_key_no_key));
        }

        mFABAddKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addKey();
            }
        });

        // The form starts hidden. It becomes visible only through switchKey.
        mConsumerKeyLayout.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConsumerKeyEt.setText("");
                mConsumerSecretEt.setText("");
                mConsumerKeyLayout.setVisibility(View.GONE);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customKey = mConsumerKeyEt.getText().toString();
                String customSecret = mConsumerSecretEt.getText().toString();

                // Both values must be longer than 10 characters. For example, a 10-character key
                // is rejected and only logged. The form is hidden in either case.
                if (customKey != null && customKey.length() > 10 && customSecret != null && customSecret.length() > 10) {

                    TumblrKey tumblrKey = new TumblrKey();
                    // The id is the key itself, matching htmlLoaded, so getKeyIndex treats both as
                    // the same entry.
                    tumblrKey.setId(customKey);
                    tumblrKey.setKey(customKey);
                    tumblrKey.setSecret(customSecret);

                    // The key is stored both as the saved custom key and as the store's active
                    // key, then the adapter reloads its notion of the current key before
                    // redrawing.
                    mAppStateManager.setCustomKey(tumblrKey);

                    mTumblrKeyStore.setActiveKey(tumblrKey);
                    mFirebaseAnalyticsControl.logUIAction("define_custom_key");
                    Log.d(LOGTAG, "Custom Key: " + customKey);

                    mTumblrCredentialsAdapter.reloadCurrentKey();
                    mTumblrCredentialsAdapter.notifyDataSetChanged();
                } else {
                    Log.d(LOGTAG, "Invalid custom key and/or secret");
                }

                mConsumerKeyLayout.setVisibility(View.GONE);
            }
        });

        // Any change of scroll state hides the form.
        mTumblrCredentialsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mConsumerKeyLayout.setVisibility(View.GONE);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load must be stopped before unbind, because unbind sets mWebview to null.
        mWebview.stopLoading();
        mUnbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An informational dialog with a single OK button that only dismisses it.
     */
    private void showKeyUpdateAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.custom_tumblr_key_update_title)
                .setMessage(R.string.custom_tumblr_key_update_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The snackbar is attached to the root layout view found by id.
     */
    private void showSnackbarText(String text) {
        Snackbar.make(findViewById(R.id.customKeyActivityLayout), text, Snackbar.LENGTH_SHORT).show();
    }

    private void showRemoveKeyAlert(final TumblrKey tumblrKey) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.custom_tumblr_key_remove_title)
                .setMessage(R.string.custom_tumblr_key_remove_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // On confirm, the form is cleared and hidden, the saved custom key is cleared,
                    // the key is deleted from the store, and the adapter refreshes its current key
                    // and redraws.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mConsumerKeyEt.setText("");
                        mConsumerSecretEt.setText("");
                        mConsumerKeyLayout.setVisibility(View.GONE);
                        mAppStateManager.setCustomKey(null);

                        mTumblrKeyStore.deleteKey(tumblrKey);

                        mTumblrCredentialsAdapter.reloadCurrentKey();
                        mTumblrCredentialsAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only fills the form and shows it with a notice. Nothing is stored until the save button
     * accepts the values.
     */
    public void switchKey(TumblrKey key) {
        mConsumerKeyEt.setText(key.getKey());
        mConsumerSecretEt.setText(key.getSecret());
        mConsumerKeyLayout.setVisibility(View.VISIBLE);

        showKeyUpdateAlert();
    }

    /**
     * Nothing is removed until the user confirms in the dialog.
     */
    public void unsetCustomKey(TumblrKey key) {
        showRemoveKeyAlert(key);
    }


}
