package com.garlenix.tumblrfavs.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.BlogsListAdapter;
import com.garlenix.tumblrfavs.ads.AdControl;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.billing.PurchaseChecker;
import com.garlenix.tumblrfavs.dagger.component.DaggerMainActivityComponent;
import com.garlenix.tumblrfavs.dialogs.FullScreenDialogFragment;
import com.garlenix.tumblrfavs.dialogs.RemoveAdsDialog;
import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.exceptions.BlogsException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.fragments.AddBlogFragment;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.rtdb.RtDbFacade;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.utils.NumberFormatUtils;
import com.garlenix.tumblrfavs.utils.StringUtils;
import com.garlenix.tumblrfavs.viewmodels.FollowedBlogsViewModel;
import com.tumblr.jumblr.exceptions.JumblrException;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Main screen showing the followed blogs grid. It drives the tumblr sign-in flow, ad display and
 * remote-config-driven checks. Setup finishes only after the first active tumblr key arrives.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        HasActivityInjector,
        FullScreenDialogFragment.OnConfirmListener,
        FullScreenDialogFragment.OnDiscardListener {

    /**
     * Request codes for startActivityForResult. They are matched in onActivityResult and must stay
     * distinct.
     */
    public static final int RC_SIGN_IN = 1000;
    public static final int RC_ACCOUNT_SWITCH = 1001;
    public static final int RC_BLOG_SEARCH = 1002;
    public static final int RC_GALLERY_CLOSE = 1003;
    /* ************************************************
     * Constants
     */
    private static final String LOGTAG = MainActivity.class.getSimpleName();

    /* ************************************************
     * UI attributes
     */
    @BindView(R.id.fabAddBlog)
    FloatingActionButton mFabAddBlog;
    @BindView(R.id.mainLayout)
    CoordinatorLayout mMainLayout;
    @BindView(R.id.webview)
    AdvancedWebView mWebview;
    private AdView adView;
    /* ************************************************
     * Firebase attributes
     */
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    /* ************************************************
     * Application features
     */
    private boolean mDisplayExitMsg = true;
    private boolean mShowAdsInFollowedBlogs = false;
    /* ************************************************
     * App state attributes
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * These flags keep a single sign-in flow and a single instance of each sign-in dialog. They
     * are reset when an account arrives or sign-in fails.
     */
    private boolean mSiginInInProgress = false;
    private boolean mKeyUpdateDialogDisplayed = false;
    private boolean mSignInAgainDialogDisplayed = false;
    private boolean mSignInDialogDisplayed = false;
    private boolean mConsentDialogDisplayed = false;
    private boolean mAccountSwitched = false;
    private boolean mRefreshInProgress = false;
    /* ************************************************
     * Mangers & View Model
     */
    private AccountManager mAccountManager;
    private AppStateManager mAppStateMgr;
    @Inject
    ViewModelProvider.Factory mViewModelFactory;
    private FollowedBlogsViewModel mViewModel;
    /* ************************************************
     * Component infrastructure
     */
    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector; // enable dependency injection in Activity
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.nav_view)
    NavigationView mNavigationView;
    private TumblrKeyStore mKeyStore;
    /**
     * Set once, by the first non-null active key. It gates accountChanged and the blog setup in
     * onResume.
     */
    private boolean mKeysInitialized;
    @BindView(R.id.blogList)
    RecyclerView mBlogsListView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private BlogsListAdapter blogsListAdapter;
    /**
     * Created once in onCreate and afterwards only changed in place (clear, addAll), each change
     * followed by notifyDataSetChanged on the adapter.
     */
    private List<BlogElement> mDisplayBlogs;
    private Unbinder mUnbinder;
    /* ************************************************
     * Business logic attributes
     */
    private String mCurrentAccountName;
    private String mSetFavoriteBlog;

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }

    /**
     * Will be called, if another account is switched or the current Account is signed out
     *
     * @param account Null if account is signed out, set to new account if user is switched
     */
    private void accountChanged(Account account) {

        // The observers that call this method are attached only after mKeysInitialized has been
        // set, so on that path this check always holds.
        if (mKeysInitialized) {
            // Current account is switched
            if (account != null) {
                // An account is available now. Thus, reset the sign-in flow and dialog states
                mSiginInInProgress = false;
                mKeyUpdateDialogDisplayed = false;
                mSignInAgainDialogDisplayed = false;
                mSignInDialogDisplayed = false;

                // Show toolbar since it was hidden during signin flow
                mToolbar.setVisibility(View.VISIBLE);
                getSupportActionBar().setTitle(R.string.title_activity_main);

                // The same account can be emitted again, for example when the observer becomes
                // active again. Only a different name clears and reloads the list, so repeated
                // emissions keep the displayed blogs.
                if (!account.name.equals(mCurrentAccountName)) {

                    // clear information
                    clearBlogInformation();

                    mCurrentAccountName = account.name;
                    Log.d(LOGTAG, "accountChanged: Current account switched to " + mCurrentAccountName);

                    // Shown only for a real account change. It still depends on the remote flag
                    // and prior acceptance.
                    showConsentDialog();

                    // As preparation for a later remote blog reload already populate the js with the new tumblr
                    // information, once it is switched
                    TumblrApiManager.loadDashboardViaWebView(null);

                    // Clear the refresh lock so getBlogs is not skipped because of a load started
                    // for the previous account. mAccountSwitched makes setUpBlogsForCurrentUser
                    // pick "remoteBlogLoad" instead of the stored list.
                    mRefreshInProgress = false;
                    mAccountSwitched = true;
                    setUpBlogsForCurrentUser();
                } else {
                    Log.d(LOGTAG, "accountChanged: Current account not switched. it's still " + mCurrentAccountName);
                }
            } else {
                // Current account is signed out
                if (mCurrentAccountName != null) {
                    // Current account sign-out ends a running signin flow
                    mSiginInInProgress = false;
                    // A known account was signed out. logoutSuccess clears it in the manager and
                    // starts the next sign-in.
                    logoutSuccess(mCurrentAccountName);
                } else {
                    // No account was known. signInWithTumblr shows the sign-in alert.
                    signInWithTumblr();
                }
            }
        }
    }

    /**
     * Account sign-in failed
     *
     * @param exception
     */
    private void accountSignFailed(Exception exception) {

        // All sign-in and dialog guards are reset, so a later attempt can show its dialogs and
        // start a flow again.
        showProgress(false);

        mSiginInInProgress = false;
        mKeyUpdateDialogDisplayed = false;
        mSignInAgainDialogDisplayed = false;
        mSignInDialogDisplayed = false;

        if (exception instanceof JumblrException) {
            JumblrException e = (JumblrException) exception;
            // HTTP 429 (Too Many Requests) gets its own rate-limit message. Every other failure
            // shows the generic connection message.
            if (e.getResponseCode() == Constants.JUMBLR_RATE_LIMIT_EXCEEDED) {
                // Limit exceeded exception
                showSnackbarTextInfinite(getString(R.string.alert_limit_exceeded));
            } else {
                showSnackbarTextInfinite(getString(R.string.alert_connection_auth_service_failed));
            }
        } else {
            showSnackbarTextInfinite(getString(R.string.alert_connection_auth_service_failed));
        }

    }

    /**
     * Signs-out current user & initiates signIn flow with new account
     */
    private void addAccount() {

        // Read the name from the account manager, not from mCurrentAccountName. The dialog
        // callbacks null the field right before calling here, but the account may still be signed
        // in and must be logged out first.
        String currentAccount = mAccountManager.getCurrentAccountName();
        // The add button stays hidden through the switch. logoutFailed or setUpBlogsForCurrentUser
        // shows it again.
        mFabAddBlog.setVisibility(View.GONE);
        invalidateOptionsMenu();
        mFirebaseAnalyticsControl.logUIAction("add_account");

        if (currentAccount != null) {
            // Current account is not signed-out if user is switched while current user is signed in!
            // Signout for current user should be performed before any other sign in can be started
            // --> signIn() will be performed by logoutSuccess() once the logout is done
            Log.d(LOGTAG, "Must logout current user " + currentAccount + " befor new sign in flow can be started");
            // Sign-out
            clearBlogInformation();
            mViewModel.logoutAccount(currentAccount);
        } else {
            // Start signIn flow
            signIn();
        }
    }

    /**
     * Authenticates user anonymously with google services
     */
    private void anonymousFirbaseAuthentication() {
        // Runs from onStart when Firebase has no user. The resulting anonymous user is what
        // convertAnonymousUser can later link. The activity-scoped listener is dropped when the
        // activity stops.
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the signed-in user
                            Log.d(LOGTAG, "Firebase authentication - signInAnonymously: success");
                            mCurrentUser = mAuth.getCurrentUser();
                            // Update menu items
                            invalidateOptionsMenu();
                        } else {
                            Log.w(LOGTAG, "Firebase authentication - signInAnonymously: failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Loads followed blog list
     *
     * @param favBlogs List of BlogElements
     */
    private void blogInfoLoaded(List<BlogElement> favBlogs) {

        // An empty or null result leaves the displayed list unchanged and only notifies the user
        // when a blog name is pending.
        if (favBlogs != null && favBlogs.size() > 0) {
            // Sort the individual result sets by desc update date
            Collections.sort(favBlogs, new Comparator<BlogElement>() {
                @Override
                public int compare(BlogElement o1, BlogElement o2) {
                    // Newest first. For updated values 200 and 100 with o1 = 100, the result is
                    // positive, so 200 sorts ahead.
                    return (int) (o2.updated - o1.updated);
                }
            });

            // Set all active blogs to true
            for (BlogElement be : favBlogs) {
                // Everything in this list comes from the followed set, so it is marked as
                // followed.
                be.following = true;
            }

            refreshBlogs(favBlogs);

        } else {
            if (mSetFavoriteBlog != null) {
                // notify user (e.g. server error, wrong url, etc.)
                showSnackbarText(getString(R.string.blog_doesnot_exist, mSetFavoriteBlog));
            }

            mSetFavoriteBlog = null;
        }
    }

    @Override
    public void onConfirm(Bundle result) {
        // The key must match the one used when the dialog result is built. The follow result comes
        // back through followBlogFinished.
        String blogName = result.getString(AddBlogFragment.RESULT_BLOG_NAME);
        Log.d(LOGTAG, "Adding new blog: " + blogName);
        mSetFavoriteBlog = blogName;
        mFirebaseAnalyticsControl.logUIAction("follow_via_btn");
        mViewModel.followedBlog(blogName);
    }

    @Override
    public void onDiscard() {
    }

    /**
     * Changes the content of the Navigation Header.
     *
     * @param v       The navigation header
     * @param account The current user account. Passed as parameter to keep dependencies clean
     */
    private void changeNavigationHeaderContent(View v, Account account) {

        // Without an account, the header falls back to the subtitle text and launcher icon, and
        // the stats are hidden.
        if (v != null && account != null) {

            // header text
            TextView nameField = v.findViewById(R.id.userName);
            if (nameField != null && account.name != null) {
                // set the name
                nameField.setText(account.name);
            }

            // Avatar information
            String imageUrl = account.avatarUrl;
            ImageView avatar = v.findViewById(R.id.userProfileImageView);
            if (avatar != null && imageUrl != null) {
                // Apply the transformations desired
                RequestOptions options = new RequestOptions().fitCenter();
                RequestOptions circularOption = RequestOptions
                        .circleCropTransform()
                        .priority(Priority.HIGH);
                // Glide loads a 10% thumbnail first, then the circle-cropped full avatar.
                Glide.with(this).load(imageUrl)
                        .apply(circularOption)
                        .thumbnail(0.1f)
                        .into(avatar);
            }

            View userStats = v.findViewById(R.id.userStats);
            if (userStats != null) {
                // Display follow count and like count
                userStats.setVisibility(View.VISIBLE);

                int followCount = account.followCount;
                ((TextView) v.findViewById(R.id.followingCount)).setText(NumberFormatUtils.formatLargeValues(followCount));
                int likeCount = account.likeCount;

                ((TextView) v.findViewById(R.id.likesCount)).setText(NumberFormatUtils.formatLargeValues(likeCount));

                // Set UI logic for display like view
                View likesStats = v.findViewById(R.id.likesStats);
                if (likesStats != null) {
                    likesStats.setOnClickListener(view -> {
                        mDrawerLayout.closeDrawer(Gravity.START);

                        // Open the gallery with the liked posts
                        Intent viewLikes = new Intent(this, GalleryActivity.class);
                        // The extra key must match the one GalleryActivity reads. The same key is
                        // used in onNavigationItemSelected.
                        viewLikes.putExtra(Constants.IP_GALLERY_LIKES, true);
                        startActivity(viewLikes);
                    });
                }
            }

        } else {
            // anonymous
            TextView nameField = v.findViewById(R.id.userName);
            if (nameField != null) {
                nameField.setText(getResources().getString(R.string.nav_header_subtitle));
            }
            ImageView avatar = v.findViewById(R.id.userProfileImageView);
            if (avatar != null) {
                avatar.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher_round));
            }
            View userStats = v.findViewById(R.id.userStats);
            if (userStats != null) {
                // Hide follow count and like count
                userStats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The remote config fetch runs asynchronously and is only started just before this call in
     * onCreate. This check therefore reads the codes AppStateManager kept from an earlier
     * completed fetch, not the values being fetched now.
     */
    private void checkLatestVersion() {
        // check for critical update or new available version
        int latestVerCode = mAppStateMgr.getLatestAppVersionCode();
        // 0 on failure, so any positive latest or critical code counts as newer.
        int installedVerCode = getInstalledVersionCode();
        int criticalVersionCode = mAppStateMgr.getForcedUpdateVersionCode();

        // -1 means no forced update is configured. A forced update wins over the new-version hint.
        // For example, installed 40 with critical 42 gives the blocking alert, while critical -1
        // with latest 41 gives only the snackbar.
        if (criticalVersionCode != -1 && criticalVersionCode > installedVerCode) {
            // Display force update alert
            showUpdateAppAlert();
        } else {
            if (latestVerCode > installedVerCode) {
                showSnackbarTextInfinite(getString(R.string.app_status_new_version));
            }
        }
    }

    /**
     * Clears visual information displayed by the main user interface.
     */
    private void clearBlogInformation() {
        // Scrolls to the top before emptying the list.
        mBlogsListView.smoothScrollToPosition(0);
        if (mDisplayBlogs != null) {
            mDisplayBlogs.clear();
            blogsListAdapter.notifyDataSetChanged();
        }
    }

    private void closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Handles the activity specific coupling to other entities or system parts (rx coupling)
     */
    private void configureViewModel(boolean initialSetup) {

        // Two-phase setup. The initial call creates the view model and watches only the active
        // key. The first non-null key (updateKey) calls back with false to attach the remaining
        // observers, so account and blog events are handled only once keys exist. It runs last in
        // onCreate, so every view it touches is already bound.
        if (initialSetup) {
            mViewModel = ViewModelProviders.of(this, mViewModelFactory).get(FollowedBlogsViewModel.class);

            // This is the only observer registered during onCreate. Its first non-null value
            // triggers the second setup phase.
            mViewModel.getActiveKey().observe(this, tumblrKey -> updateKey(tumblrKey));
        } else {
            // followed blogs
            mViewModel.getFollowedBlogs().observe(this, strings -> updateUI(strings));

            // current account state
            mViewModel.getCurrentAccount().observe(this, account -> accountChanged(account));

            // follow blog result (handles only the success case)
            mViewModel.getFollowedBlog().observe(this, blogElement -> followBlogFinished(blogElement));

            // Account service exception
            mViewModel.getAccountException().observe(this, exception -> handleAccountException(exception));

            // Blog service exception
            mViewModel.getBlogsException().observe(this, exception -> handleBlogsException(exception));
        }
    }

    /**
     * Links anonymous user with user sign in type
     *
     * @param credential
     */
    private void convertAnonymousUser(AuthCredential credential) {
        // Check if user has anonymous account. If so, authentication and user data migration can be performed
        // by calling link(..). In any other case the signin just can be performed normally.
        if (mCurrentUser != null && mCurrentUser.isAnonymous()) {
            // Linking attaches the Google credential to the existing anonymous Firebase user
            // instead of creating a new one. Non-anonymous or missing users are left untouched.
            mCurrentUser.linkWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Link success, store the signed-in user
                                Log.d(LOGTAG, "Firebase authentication - linkWithCredential: success");
                                mCurrentUser = task.getResult().getUser();
                                // Update menu items
                                invalidateOptionsMenu();
                            } else {
                                Log.w(LOGTAG, "Firebase authentication - linkWithCredential: failure", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Handles the interstitial ad display logic depending on defined rules.
     *
     * @param quitOnExit <true> Close app on exit <false> do not close app.
     */
    private void displayInterstitial(boolean quitOnExit) {
        // With no exit interstitial due, the activity finishes regardless of quitOnExit. Otherwise
        // the ad is attempted, and the criteria flag is reset only if an ad was actually
        // displayed, so an ad that failed to show is tried again on the next exit. The only
        // caller, quitApp, passes true.
        if (!AdControl.showInterstitialOnExit()) {
            finish();
        } else if (AdControl.showInterstitialOnExit() && quitOnExit) {
            // Display interstitial. Reset the flag after display
            if (AdControl.displayInterstitial("close_app")) {
                // ad on exit was displayed. Thus, reset the flag
                mAppStateMgr.setInterstitialAdOnExitCriteriaMatched(false);
            }
            // Finishes whether or not the interstitial was displayed.
            finish();
        } else if (quitOnExit) {
            finish();
        }
    }

    private void fetchRemoteConfig() {
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings;
        firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        // The settings call is not awaited. fetchAndActivate starts immediately. Within 3600 s of
        // the last successful fetch, cached values are served.
        mFirebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    // On failure the values below are still read from the last activated config.
                    // The toast is shown only in debug builds.
                    if (!task.isSuccessful() && TumblrFavoritesApplication.isDebugVerison()) {
                        Toast.makeText(this, "Fetch Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Read forced update information
                    String forcedVersion = mFirebaseRemoteConfig.getString(getString(R.string.app_rc_forced_update_version_code));
                    // Guards Integer.valueOf against non-numeric or empty values. In that case the
                    // stored code stays unchanged.
                    if (StringUtils.isInteger(forcedVersion)) {
                        // Set code only if the value to update is a number
                        int versionId = Integer.valueOf(forcedVersion);
                        mAppStateMgr.setForcedUpdateVersionCode(versionId);
                    }

                    // Read latest app version
                    String latestVersion = mFirebaseRemoteConfig.getString(getString(R.string.app_rc_latest_app_version));
                    mAppStateMgr.setLatestAppVersion(latestVersion);
                    String latestVersionCode = mFirebaseRemoteConfig.getString(getString(R.string.app_rc_latest_version_code));
                    if (StringUtils.isInteger(latestVersionCode)) {
                        // Set code only if the value to update is a number
                        int versionId = Integer.valueOf(latestVersionCode);
                        mAppStateMgr.setLatestAppVersionCode(versionId);
                    }

                    // Read ad logic for followed blogs
                    boolean showAds = mFirebaseRemoteConfig.getBoolean(getString(R.string.app_rc_ads_in_followed_blogs));
                    // A banner needs both the remote flag and AdControl.showAds(). An existing
                    // banner is resumed instead of recreated.
                    if (showAds && AdControl.showAds(this)) {
                        if (adView == null) {
                            // show ads and ads status is not set yet
                            initBannerAds();
                        } else {
                            adView.resume();
                        }
                    }

                    // Read UI logic retrieval method
                    String useAPI = mFirebaseRemoteConfig.getString(getString(R.string.app_rc_use_tumplr_api));
                    mAppStateMgr.setUseAPI(useAPI);

                    // Set flag that correctly decides whether banner is displayed or not
                    mShowAdsInFollowedBlogs = mFirebaseRemoteConfig.getBoolean(getString(R.string.app_rc_ads_in_followed_blogs));
                });
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(LOGTAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is passed. The access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        if (mCurrentUser != null && mCurrentUser.isAnonymous()) {
            convertAnonymousUser(credential);
        } else {
            signInWithCredentials(credential);
        }
    }

    private void followBlogFinished(BlogElement element) {

        // Null is ignored. Failures arrive through the exception observers instead.
        if (element != null) {
            Log.d(LOGTAG, "Following blog " + element.name);
            if (mCurrentAccountName != null) {
                // The follow is recorded in the realtime database only with a known account.
                RtDbFacade.getInstance().onBlogFollow(mCurrentAccountName, element.name);
            }

            showSnackbarText(getString(R.string.alert_blog_followed, element.name));
        }
    }

    /**
     * Starts loading the followed blogs of the current user with the given strategy.
     *
     * @param strategy strategy to general blog information (favorite blogs) for the current user
     */
    private void getBlogs(String strategy) {
        // mRefreshInProgress is the re-entrancy lock for blog loads. It is set below and cleared
        // in updateUI, onResume, accountChanged and updateKey. A null view model or account name
        // also skips the load, and a missing view model is skipped without a log line.
        if (mRefreshInProgress || mViewModel == null || mCurrentAccountName == null || !mAppStateMgr.isUserSignedIn()) {
            if (mRefreshInProgress) {
                Log.d(LOGTAG, "getBlogs with strategy " + strategy + " called but not executed (already running)");
            }
            if (mCurrentAccountName == null) {
                Log.d(LOGTAG, "getBlogs with strategy " + strategy + " called but not executed (no current user)");
            }
            if (!mAppStateMgr.isUserSignedIn()) {
                Log.d(LOGTAG, "getBlogs with strategy " + strategy + " called but not executed (user not signed in)");
            }
        } else {

            Log.d(LOGTAG, "getBlogs with strategy " + strategy + " executed for user " + mCurrentAccountName);

            mRefreshInProgress = true;
            // strategy must not be null. "storedBlogLoad" runs without a spinner.
            // "remoteBlogReload" shows a yellow one and "remoteBlogLoad" a red one. Any other
            // value is passed on without a spinner.
            if (!strategy.equals("storedBlogLoad")) {
                if (strategy.equals("remoteBlogReload")) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progressbar_yellow));
                    }
                    showProgress(true);
                } else if (strategy.equals("remoteBlogLoad")) {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progressbar_red));
                    }
                    showProgress(true);
                }
            }
            mViewModel.loadFollowedBlogs(strategy);
        }
    }

    private int getInstalledVersionCode() {
        // Stays 0 if the package info cannot be read.
        int versionCode = 0;

        try {
            PackageInfo packageInfo = getPackageManager().
                    getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // Version code couldn't be read --> return 0
            Log.e(LOGTAG, "Couldn't get version code froom manifest -> return 0");
        }

        return versionCode;
    }

    /**
     * Updates the main view based on exceptions from the account manager
     */
    private void handleAccountException(AccountException exception) {
        if (exception != null) {
            // 600 is sign-in failure and 601 is logout failure. Other codes only reach the toolbar
            // line below.
            switch (exception.getCode()) {
                case Constants.SIGN_IN_FAILED:
                    // sign-in failed
                    accountSignFailed(exception.getRootCauseException());
                    break;
                case Constants.SIGN_OUT_FAILED:
                    // logout failed
                    logoutFailed(mCurrentAccountName);
                    break;
            }
        }

        // never hide toolbar
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles exceptions thrown by the blogs service that couldn't be handled by the Blogs service
     *
     * @param exception
     */
    private void handleBlogsException(BlogsException exception) {
        // A failed follow (611) notifies the user about the pending blog name
        if (exception != null && exception.getCode() == Constants.FOLLOW_BLOG_FAILED) {
            blogInfoLoaded(null);
        } else if (exception != null && exception.getCode() == Constants.LOAD_BLOGINFO_FAILED) {
            // A failed load (610) releases the refresh lock and the spinner, and tells the user
            mRefreshInProgress = false;
            showProgress(false);
            showSnackbarText(getString(R.string.alert_load_blogs_failed));
        }
    }

    private void hideNavigationItems() {
        Menu nav_menu = mNavigationView.getMenu();
        nav_menu.findItem(R.id.nav_likes).setVisible(false);
    }

    private void initBannerAds() {
        // The layout becomes visible only in onAdLoaded, so no empty banner space is shown. With
        // the flag off, adView stays null and later callers try again.
        final LinearLayout layout = findViewById(R.id.blogViewBannerAdLayout);
        if (mFirebaseRemoteConfig != null) {
            mShowAdsInFollowedBlogs = mFirebaseRemoteConfig.getBoolean(getString(R.string.app_rc_ads_in_followed_blogs));
        }
        if (mShowAdsInFollowedBlogs) {
            // Only when remote config allows ads in followed blogs.
            adView = AdControl.getBannerAds(this, layout, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Make layout visible
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Synchronous check if the active tumblr key can be used by the current user.
     *
     * @return true if the active key can be used, false if not
     */
    private boolean isActiveKeyValidForCurrentUser() {
        // This is not a pure check. It may post the key update alert or call
        // handleActiveKeyMissing as a side effect.
        boolean activeKeyValidForCurUser = false;

        TumblrKey activeKey = mAppStateMgr.getActiveKey();

        // Without an active key the missing key is reported and false is returned.
        if (activeKey != null) {
            Log.d(LOGTAG, "Active key set for all users.");
            // Active key exist check for current user.
            Account account = mAccountManager.getAccount(mCurrentAccountName);
            if (account != null) {
                // Account not signed in with new active key yet --> re-signin required
                if (mAccountManager.getRequestCredentialByKey(account.name, activeKey.getKey()) == null) {
                    Log.d(LOGTAG, "Active key not accepted by current user yet. Re-signin necessary.");
                    activeKeyValidForCurUser = false;
                    keyUpdateNecessary(true);
                } else {
                    Log.d(LOGTAG, "Active key accepted by current user. Can be used without re-signin.");
                    activeKeyValidForCurUser = true;
                }

            } else {
                // no account set
                Log.d(LOGTAG, "No current account set. Thus, key has to be accepted during new sign-in flow");
                // With no current account the key is accepted during the next sign-in flow, so it
                // counts as valid here.
                activeKeyValidForCurUser = true;
            }

        } else {
            // active key not set
            Log.d(LOGTAG, "No active key set");
            // Handled by the key store.
            mKeyStore.handleActiveKeyMissing();
            activeKeyValidForCurUser = false;
        }

        return activeKeyValidForCurUser;
    }

    private void logoutFailed(String account) {
        mFabAddBlog.setVisibility(View.VISIBLE);
        Log.d(LOGTAG, "Logout for user " + account + " failed");
    }

    private void logoutSuccess(final String logOutAccount) {

        // runOnUiThread runs the body immediately when already on the main thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TumblrFavoritesApplication.clearCookies(MainActivity.this);
                Log.d(LOGTAG, "User " + logOutAccount + " successfully logged out");

                // Update current account name
                String currentAccountName = mAccountManager.getCurrentAccountName();
                // Clear the manager's current name only if it still points to the account that was
                // logged out. A switch to another account that happened in between is kept.
                if (logOutAccount != null && logOutAccount.equals(currentAccountName)) {
                    mAccountManager.setCurrentAccountName(null);
                }

                invalidateOptionsMenu();

                // Continue with signIn flow
                signIn();
            }
        });
    }

    /**
     * Quits app and displays the according interstitial.
     */
    private void quitApp() {
        if (!mDisplayExitMsg) {
            // Reset display message flag. Thus, message will be displayed when user leaves activity
            // and he can double click to leave the activity again
            mDisplayExitMsg = true;
        }
        displayInterstitial(true);
    }

    /**
     * Always true, so the exit paths always go on to showRatingDialog.
     */
    private boolean quitAppCheck() {
        return true;
    }

    private void setUpBlogsForCurrentUser() {

        // No account name leads to the sign-in path. A known but signed-out account gets the
        // re-sign-in alert. Only a signed-in account loads blogs.
        if (mCurrentAccountName == null) {
            signInWithTumblr();
        } else {
            // The account is known but not signed in.
            if (!mAppStateMgr.isUserSignedIn()) {
                Log.d(LOGTAG, "Current user " + mCurrentAccountName + " not signed in. Re-signin necessary.");
                showNotSignAgainInAlert();
            } else {
                // Account is signed in. So, avatar can be requested
                setUserAvatar(false);

                /*
                 * accountSwitched
                 * true = account changed --> remote blog load
                 * false = return from other activity --> stored blog load
                 */
                if (mAccountSwitched) {
                    getBlogs("remoteBlogLoad");
                } else {
                    getBlogs("storedBlogLoad");
                }

                // The switch flag is used once. Later returns from other activities load the
                // stored list.
                mAccountSwitched = false;
            }

            // Runs even when the re-sign-in alert was shown above.
            showNavigationItems();
            mFabAddBlog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the current accounts dashboard via WebView (tumblr API) on the UI Thread and
     * updates the navigation header with the current account.
     */
    private void setUserAvatar(boolean fromSignIn) {

        // Posted to the UI thread because the dashboard is loaded through a WebView.
        runOnUiThread(() -> TumblrApiManager.loadDashboardViaWebView(null));

        // May be null, in which case the header switches to its anonymous form.
        Account account = mAccountManager.getAccount(mCurrentAccountName);

        if (mNavigationView != null) {
            View headerLayout = mNavigationView.getHeaderView(0);
            // Trigger update (account may be null in order to unset the avatar)
            if (headerLayout != null) {
                changeNavigationHeaderContent(headerLayout, account);
            }
        }
    }

    private void showConsentDialog() {
        boolean showTermsDialog = mFirebaseRemoteConfig.getBoolean(getString(R.string.app_rc_show_tos_consent_new));

        // Needs the remote flag on, terms not yet accepted and a current account. The dialog
        // cannot be cancelled, and declining finishes the activity.
        if (showTermsDialog
                && !mAppStateMgr.getAcceptedTerms()
                && mCurrentAccountName != null
                && !mConsentDialogDisplayed) {
            mConsentDialogDisplayed = true;
            final View consentDialogLayout = getLayoutInflater().inflate(R.layout.dialog_consent, null);

            View privacyLink = consentDialogLayout.findViewById(R.id.privacy_link);
            if (privacyLink != null) {
                privacyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(LOGTAG, "Privacy Link clicked -> open Privacy Statement Link ");

                        String link = TumblrFavoritesApplication.getAppContext().getString(R.string.app_privacy_link);
                        Intent viewUrl = new Intent(TumblrFavoritesApplication.getAppContext(), WebViewActivity.class);
                        viewUrl.putExtra(Constants.IP_TITLE, TumblrFavoritesApplication.getAppContext().getString(R.string.about_privacy_link));
                        viewUrl.putExtra(Constants.IP_URL, link);
                        startActivity(viewUrl);
                    }
                });
            }

            View tosLink = consentDialogLayout.findViewById(R.id.tos_link);
            if (tosLink != null) {
                tosLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(LOGTAG, "Terms Of Service Link clicked -> open Terms Of Service Link ");

                        String link = TumblrFavoritesApplication.getAppContext().getString(R.string.app_tos_link);
                        Intent viewUrl = new Intent(TumblrFavoritesApplication.getAppContext(), WebViewActivity.class);
                        viewUrl.putExtra(Constants.IP_TITLE, getString(R.string.about_tos_link));
                        viewUrl.putExtra(Constants.IP_URL, link);
                        startActivity(viewUrl);
                    }
                });
            }

            // Accepting stores the consent so the dialog is not shown again.
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_terms_title))
                    .setView(consentDialogLayout)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_terms_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface promptsView, int which) {
                            mAppStateMgr.setAcceptedTerms(true);
                            mFirebaseAnalyticsControl.logAcceptTOS("tos_accept");
                            promptsView.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_terms_disagree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface promptsView, int which) {
                            // set false is done explicitly, since
                            // it could have been switched within this session
                            mAppStateMgr.setAcceptedTerms(false);
                            mFirebaseAnalyticsControl.logAcceptTOS("tos_not_accept");

                            finish();
                        }
                    });
            dialogBuilder.show();
        }
    }

    private void showKeyUpdateAlert() {
        // Shown at most once until the guard is reset in accountChanged, accountSignFailed or
        // onResume.
        if (!mKeyUpdateDialogDisplayed) {
            mKeyUpdateDialogDisplayed = true;
            Log.d(LOGTAG, "keyUpdateDialog is displayed");

            showProgress(false);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.tumblr_key_update_title)
                    .setMessage(R.string.tumblr_key_update_msg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is nulled so addAccount reads the still-current account
                            // from the manager and logs it out.
                            mCurrentAccountName = null;
                            clearBlogInformation();
                            addAccount();
                        }
                    })
                    .show();
        } else {
            Log.d(LOGTAG, "Another instance of the keyUpdateDialog is already displayed or corresponding triggered action is still in progress");
        }
    }

    private void showNavigationItems() {
        Menu nav_menu = mNavigationView.getMenu();
        nav_menu.findItem(R.id.nav_likes).setVisible(true);

        // The purchase entry is offered whenever ads are shown, and always in debug builds.
        if (mAppStateMgr.getSowAds() || TumblrFavoritesApplication.isDebugVerison()) {
            // Show button
            nav_menu.findItem(R.id.nav_purchase).setVisible(true);
        } else {
            // hide button
            nav_menu.findItem(R.id.nav_purchase).setVisible(false);
        }
        // updates the avatar (avatar may be outdated)
        setUserAvatar(false);
    }

    private void showNewAppRateDialog(boolean quitOnLeave) {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .icon(getResources().getDrawable(R.drawable.logo_36x36))
                .title(getString(R.string.rate_dialog_message))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.rate_dialog_ok))
                .negativeButtonText(getString(R.string.rate_dialog_cancel))
                .positiveButtonTextColor(R.color.color_blue_dark)
                .negativeButtonTextColor(R.color.color_blue_dark)
                .ratingBarColor(R.color.color_yellow_A600)
                .playstoreUrl(getResources().getString(R.string.app_link_market))
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                    }
                })
                .onThresholdFailed(new RatingDialog.Builder.RatingThresholdFailedListener() {
                    @Override
                    public void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                    }
                })
                .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rating, boolean thresholdCleared) {
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                                           @Override
                                           public void onFormSubmitted(String feedback) {
                                           }
                                       }
                ).build();
        ratingDialog.show();

        // The rating is preset to 5 and made read-only, so the dialog only offers the two buttons
        // handled below. Status 1 (rated) stops future prompts in showRatingDialog, and status 2
        // (declined) keeps the user eligible.
        RatingBar ratingBarView = ratingDialog.getRatingBarView();
        if (ratingBarView != null) {
            ratingBarView.setRating(5.0f);
            ratingBarView.setIsIndicator(true);
        }

        TextView negativeBtn = ratingDialog.getNegativeButtonTextView();

        if (negativeBtn != null) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                    // 2 is "declined", which keeps the user eligible for later prompts.
                    mAppStateMgr.saveRatingStatus(Constants.RATING_RATE_LATER);

                    mFirebaseAnalyticsControl.logRateApp(Constants.RATING_RATE_LATER);

                    if (quitOnLeave) {
                        quitApp();
                    }
                }
            });
        }

        TextView positiveBtn = ratingDialog.getPositiveButtonTextView();
        if (positiveBtn != null) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingDialog.dismiss();
                    // 1 is "rated", which stops all future prompts.
                    mAppStateMgr.saveRatingStatus(Constants.RATING_RATED);
                    mFirebaseAnalyticsControl.logRateApp(Constants.RATING_RATED);

                    // Goto Google Play
                    TumblrFavoritesApplication.openGooglePlay(MainActivity.this);

                    if (quitOnLeave) {
                        quitApp();
                    }
                }
            });
        }
    }

    /**
     * May be called from outside the main thread. With reSignInNeeded false only the log line
     * runs.
     */
    public void keyUpdateNecessary(boolean reSignInNeeded) {

        Log.d(LOGTAG, "Tumblr Key updated necessary -> switch user credentials for user " + mCurrentAccountName + " if possible or sign-in again");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown unless a re-sign-in is needed.
                if (reSignInNeeded) {
                    showKeyUpdateAlert();
                }
            }
        });
    }

    /**
     * Marshals the alert onto the main thread.
     */
    public void newSignInNecessary() {
        Log.d(LOGTAG, "New sign-in necessary");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSignInAlert();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when Google sign-in failed or was cancelled. That case
            // is only logged.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(LOGTAG, "Google sign in failed", e);
            }
        } else if (requestCode == RC_ACCOUNT_SWITCH) {
            // Result codes 2000, 2001 and 2002 must match what AccountsActivity,
            // BlogSearchActivity and GalleryActivity set. data is read without a null check on
            // this path.
            if (resultCode == Constants.RESULT_ACCOUNT_SWITCHED) {
                String switchedAccount = data.getStringExtra(getString(R.string.result_currentAccount));

                // The same account was returned, so nothing changes and the list stays. A
                // signed-out state is only logged here.
                if (switchedAccount != null && switchedAccount.equals(mCurrentAccountName)) {
                    // Current account not switched.
                    if (switchedAccount.equals(mCurrentAccountName) && !mAppStateMgr.isUserSignedIn()) {
                        // User is signed out
                        Log.d(LOGTAG, "Current user " + mCurrentAccountName + "is signed out -> must re-signin");
                    }
                } else {
                    // Current account changed. Take the current account from the account manager
                    mCurrentAccountName = mAccountManager.getCurrentAccountName();
                    // Prefer the account the account manager now reports. Only if that one is
                    // missing or not signed in is the returned name written back as current. Both
                    // paths set mAccountSwitched, and onResume, which runs after this callback,
                    // then does a remote load for the new account.
                    if (mCurrentAccountName != null && mAppStateMgr.isUserSignedIn()) {
                        // Current account is signed in --> set change indicator
                        mAccountSwitched = true;
                        clearBlogInformation();
                    } else {
                        // Current account isn't signed in yet. Thus, set the switched account
                        mCurrentAccountName = switchedAccount;
                        mAccountManager.setCurrentAccountName(switchedAccount);
                        mAccountSwitched = true;
                        clearBlogInformation();
                    }
                }
            }
        } else if (requestCode == RC_BLOG_SEARCH) {
            if (resultCode == Constants.RESULT_BLOG_SEARCH) {
                // Nothing to do after a blog search
            }
        } else if (requestCode == RC_GALLERY_CLOSE) {
            if (resultCode == Constants.RESULT_GALLERY_CLOSE) {

                // When leaving the gallery, either the interstitial or, failing that, the
                // remove-ads dialog is shown, never both. The dialog is posted with a 1 s delay.
                if (AdControl.showInterstitial(AdControl.INTERSTITIAL_TATGET.GALLERY_ACTIVITY)) {
                    AdControl.displayInterstitial("gallery_close");
                } else {
                    if (mAppStateMgr.getShowRemoveAdsDialog()) {
                        new Handler().postDelayed(new Runnable() {
                            // Using handler with postDelayed called runnable run method
                            @Override
                            public void run() {
                                final Dialog dialog = new RemoveAdsDialog(MainActivity.this);
                                // A transparent window background, so only the dialog's own layout
                                // is visible.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        }, 1000L);
                    }
                }
            }
        }
    }

    @OnClick(R.id.fabAddBlog)
    public void onAddBlogClicked() {
        // Display the dialog fragment --> blog name will be set by the confirm callback (onConfirm())
        showProgress(false);
        // Initial arguments for AddBlogFragment. The chosen name arrives in onConfirm.
        Bundle args = new Bundle();
        args.putString(AddBlogFragment.EXTRA_NAME, "Example");

        FullScreenDialogFragment dialogFragment = new FullScreenDialogFragment.Builder(this)
                .setTitle(R.string.dialog_title)
                .setConfirmButton(R.string.dialog_positive_button)
                .setOnConfirmListener(this)
                .setOnDiscardListener(this)
                .setContent(AddBlogFragment.class, args)
                .build();

        // Any running spinner was stopped above while the dialog is open.
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBackPressed() {
        // Close drawer if open
        closeDrawer();

        // Two back presses within 2000 ms lead to the exit path. Presses at 0 s and 1.5 s exit,
        // while a second press at 2.5 s counts as a first press again. super.onBackPressed() is
        // never called, so back alone never finishes the activity.
        if (doubleBackToExitPressedOnce) {
            if (!mDisplayExitMsg) {
                mDisplayExitMsg = true;
            }
            if (quitAppCheck()) {
                // Show rating dialog
                showRatingDialog(true);
            }
        } else {
            this.doubleBackToExitPressedOnce = true;
            if (mDisplayExitMsg) {
                showSnackbarText(getString(R.string.action_doubleclick_to_exit));
            }
            // Disarms the double-press window after 2 seconds.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                    if (!mDisplayExitMsg) {
                        mDisplayExitMsg = true;
                    }
                }
            }, 2000L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are bound before any field annotated with BindView is touched below.
        mUnbinder = ButterKnife.bind(this);

        // Set Facebook application id
        FacebookSdk.setApplicationId(getString(R.string.app_facebook_app_id));

        // Injection has to happen before configureViewModel reads mViewModelFactory at the end of
        // onCreate.
        DaggerMainActivityComponent.builder()
                .tumblrFavoritesApplicationComponent(TumblrFavoritesApplication.get(this).component())
                .build()
                .injectActivity(this);

        // Init UI
        mToolbar.setTitle(R.string.app_label);
        setSupportActionBar(mToolbar);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        mAccountManager = TumblrFavoritesApplication.get(this).getAccountManager();
        mAppStateMgr = TumblrFavoritesApplication.get(this).getAppStateManager();
        mKeyStore = TumblrFavoritesApplication.get(this).getTumblrKeyStore();

        // Increase and get session counter
        long sessionCounter = mAppStateMgr.getSessionCounter();
        // Counted once per activity creation. Both the exit interstitial interval and the rating
        // interval take this value modulo their interval.
        sessionCounter++;
        mAppStateMgr.setSessionCounter(sessionCounter);

        // Authentication
        mAuth = FirebaseAuth.getInstance();

        // Firebase analytics
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);

        /*
         *  INIT & ACTIVATE services
         */

        // ads
        // Initialize the Mobile Ads SDK.
        // this may take some time and affect main thread if too many services are synced
        // --> initiate it asyn
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted to the main looper, so it still runs on the main thread,
                // but only after onCreate has returned. Remote config is fetched before the
                // version and consent checks in this runnable.
                MobileAds.initialize(MainActivity.this,
                        new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {

                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                for (String adapterClass : statusMap.keySet()) {
                                    AdapterStatus status = statusMap.get(adapterClass);
                                    Log.d("MyApp", String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass, status.getDescription(), status.getLatency()));
                                }
                            }
                        });

                // Facebook
                AudienceNetworkAds.initialize(MainActivity.this);

                // remote configuration
                fetchRemoteConfig();

                // Check for app updates
                checkLatestVersion();

                // Update the criteria for displaying the interstitial on exit and init interstitials if necessary
                updateInterstitialDisplayCriteria();
                if (AdControl.showInterstitialOnExit()) {
                    AdControl.initInterstitialAd();
                }

                // Show T&Cs if they haven't agreed yet
                showConsentDialog();

                // initialize check for purchases
                PurchaseChecker mPurchaseChecker = new PurchaseChecker(MainActivity.this);
                mPurchaseChecker.listen();
            }
        });

        if (TumblrFavoritesApplication.isDebugVerison()) {
            // Debug builds write to the realtime database in testing mode.
            RtDbFacade.getInstance().setTestingMode();
        }

        // Initialize list with elements in the main list view
        mDisplayBlogs = new ArrayList<BlogElement>();
        // The cast holds because the list is created as an ArrayList on the line above.
        blogsListAdapter = new BlogsListAdapter(this, (ArrayList<BlogElement>) mDisplayBlogs);

        // Set grid view to main list view
        StaggeredGridLayoutManager stagger = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.blogs_grid_num_columns), StaggeredGridLayoutManager.VERTICAL);
        // The column count comes from a resource, so it can differ per device configuration.
        mBlogsListView.setLayoutManager(stagger);

        // Set item animator
        mBlogsListView.setItemAnimator(new DefaultItemAnimator());

        mBlogsListView.setAdapter(blogsListAdapter);

        // Hide fab once scrolling begins and show again after scrolling stopped
        mBlogsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button hidden in onScrolled reappears once scrolling is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // to show again after scrolling stops
                    mFabAddBlog.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // && binds tighter than ||, so any downward scroll (dy > 0) hides the button,
                // while an upward scroll (dy < 0) hides it only while it is shown. The button
                // comes back in onScrollStateChanged once scrolling is idle.
                if (dy > 0 || dy < 0 && mFabAddBlog.isShown()) {
                    mFabAddBlog.hide();
                }
            }
        });

        // Setting the Listener On SwipeDown .
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(LOGTAG, "onRefresh called from SwipeRefreshLayout");

                // Store the last refresh time for each entry
                long lastRefreshTime = System.currentTimeMillis() / 1000l;

                // Set current time to all BlogElements
                if (mCurrentAccountName != null) {
                    // Seconds since the epoch, stamped on every displayed blog before the remote
                    // reload. Without an account nothing is reloaded.
                    for (BlogElement be : mDisplayBlogs) {
                        be.avatarUpdated = lastRefreshTime;
                    }

                    getBlogs("remoteBlogReload");
                }
            }
        });

        // Add a listener that will call a state change callback in case the navigation drawer has been opened
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int state) {
                // The header is refreshed on every drag start.
                if (state == DrawerLayout.STATE_DRAGGING) {
                    // drawer is dragged. Refresh the avatar, since the tumblr account may have been switched
                    setUserAvatar(false);
                }
            }
        });

        // handles model view creation and subsequent initialization
        configureViewModel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Temporary files are removed and periodic key checks are stopped when the activity is
        // destroyed.
        TumblrFavoritesApplication.clearTmpFolder(this);
        mKeyStore.terminatePeriodicChecks();

        // Remove all observers in order not to recreate them later
        mViewModel.getCurrentAccount().removeObservers(this);
        mViewModel.getFollowedBlog().removeObservers(this);
        mViewModel.getAccountException().removeObservers(this);
        mViewModel.getBlogsException().removeObservers(this);

        // Unbound last, after the observers that may touch views have been removed.
        mUnbinder.unbind();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_favorites) {
            item.setChecked(true);
        } else if (id == R.id.nav_search) {
            Intent blogSearch = new Intent(this, BlogSearchActivity.class);
            startActivityForResult(blogSearch, RC_BLOG_SEARCH);
        } else if (id == R.id.nav_likes) {
            Intent viewLikes = new Intent(this, GalleryActivity.class);
            viewLikes.putExtra(Constants.IP_GALLERY_LIKES, true);
            startActivity(viewLikes);
        } else if (id == R.id.nav_downloads) {

            Intent viewGallery = new Intent(this, GalleryActivity.class);
            viewGallery.putExtra(Constants.IP_GALLERY_DOWNLOADS, true);
            startActivity(viewGallery);
        } else if (id == R.id.nav_accounts) {
            Intent accounts = new Intent(this, AccountsActivity.class);
            startActivityForResult(accounts, RC_ACCOUNT_SWITCH);
        } else if (id == R.id.nav_purchase) {
            Intent shoppingCart = new Intent(this, ShoppingCartActivity.class);
            startActivity(shoppingCart);
        } else if (id == R.id.nav_settings) {
            Intent settings = new Intent(this, SettingsActivity.class);
            startActivity(settings);
        } else if (id == R.id.nav_exit) {
            // close drawer if it's open
            closeDrawer();

            // The exit item returns early. The drawer was already handled by closeDrawer.
            if (quitAppCheck()) {
                // Show rating dialog
                showRatingDialog(true);
            }
            return true;
        }

        // Every item except exit ends here.
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onPause() {

        // The banner is destroyed, not paused. onResume builds a new one through initBannerAds
        // because adView is null again.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A load interrupted by leaving the activity must not keep later loads blocked.
        mRefreshInProgress = false;

        // Fetches the remote keys at most every 15 minutes; a free key is activated when none is.
        TumblrFavoritesApplication.get(this).checkKeyUpdate();

        if (mNavigationView != null) {
            mNavigationView.setCheckedItem(R.id.nav_favorites);

            Menu nav_menu = mNavigationView.getMenu();
            boolean showAds = AdControl.showAds(this);
            if (TumblrFavoritesApplication.isDebugVerison() || showAds) {
                // Show button
                nav_menu.findItem(R.id.nav_purchase).setVisible(true);
            } else {
                // hide button
                nav_menu.findItem(R.id.nav_purchase).setVisible(false);
            }
        }

        // Short-circuit order matters. isActiveKeyValidForCurrentUser() is skipped until the first
        // key has arrived, so its side effects (the key update alert, handleActiveKeyMissing)
        // cannot fire before the view model observers exist.
        if (!mKeysInitialized || !isActiveKeyValidForCurrentUser()) {
            clearBlogInformation();
        } else {
            // Allows the key update alert to be shown again on later checks.
            mKeyUpdateDialogDisplayed = false;

            setUpBlogsForCurrentUser();

            // adView.resume() is reached only when fetchRemoteConfig has created a banner after
            // onPause ran.
            if (AdControl.showAds(this)) {
                if (adView == null) {
                    initBannerAds();
                } else {
                    adView.resume();
                }
            } else {
                // Banner removal when ads are off. adView is nulled below so a later resume can
                // create a new one.
                if (adView != null) {
                    // Remove ad banner
                    adView.destroy();
                }
                // Hide layout in order to condense banner
                LinearLayout layout = findViewById(R.id.blogViewBannerAdLayout);
                if (layout != null) {
                    layout.setVisibility(View.INVISIBLE);
                }

                // Set ad banner view to null, since it has been destroyed
                adView = null;
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Shows the rating dialog if it is enabled and due. Otherwise the app is quit if <code>quitOnLeave</code> is set.
     *
     * @param quitOnLeave <b>true</b>: Flag indicating, app will be closed after the rating dialog is left
     */
    private void showRatingDialog(boolean quitOnLeave) {
        // check if rating is activated
        boolean showRating = mFirebaseRemoteConfig.getBoolean(getString(R.string.app_rc_rating_show_dialog));
        // Offered only when the remote flag is on and the user has never answered (0) or declined
        // before (2). A status of 1 ends prompting for good.
        if (showRating
                && (mAppStateMgr.getRatingStatus() == Constants.RATING_INITIAL
                || mAppStateMgr.getRatingStatus() == Constants.RATING_RATE_LATER)) {
            long sessionIdx = mAppStateMgr.getSessionCounter();
            long displayRatingIn = 5;

            // The session counter goes up once per onCreate. With an interval of 5, session 15
            // shows the dialog, and session 16 goes straight to quitApp when quitOnLeave is set.
            if ((sessionIdx % displayRatingIn == 0) // Display every nth. session
            ) {
                showNewAppRateDialog(quitOnLeave);
            } else {
                // quit app and check for ads presence
                if (quitOnLeave) {
                    // if no rating dialog can be displayed directly leave app and display ads if necessary
                    quitApp();
                }
            }
        } else {
            // quit app and check for ads presence
            if (quitOnLeave) {
                // if no rating dialog can be displayed directly leave app and display ads if necessary
                quitApp();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set current user if available
        mCurrentUser = mAuth.getCurrentUser();
        // Without a Firebase user, sign in anonymously so a user always exists to link later.
        if (mCurrentUser == null) {
            anonymousFirbaseAuthentication();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Consumes touch events that happen outside of the activity's window.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Touches outside the window are consumed.
        if (MotionEvent.ACTION_OUTSIDE == action) {
            return true;
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Replaces the displayed blogs with the given list.
     *
     * @param favBlogs
     */
    public void refreshBlogs(final List<BlogElement> favBlogs) {
        // An empty or null list keeps what is shown. The spinner stops either way.
        if (favBlogs != null && favBlogs.size() > 0) {
            Log.d(LOGTAG, "Updating displayed blogs. blog-cnt=" + favBlogs.size());

            // Update current view
            mDisplayBlogs.clear();
            mDisplayBlogs.addAll(favBlogs);
            blogsListAdapter.notifyDataSetChanged();
        }
        // Always stop the progress animation
        showProgress(false);
    }

    public void showSnackbarText(String text) {
        Snackbar.make(mMainLayout, text, Snackbar.LENGTH_SHORT).show();
    }

    private void showSignInAlert() {
        // Shown at most once until an account arrives or sign-in fails.
        if (!mSignInDialogDisplayed) {
            mSignInDialogDisplayed = true;
            Log.d(LOGTAG, "signInDialog is displayed");

            showProgress(false);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.tumblr_sign_in_title)
                    .setMessage(R.string.tumblr_sign_in_msg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mCurrentAccountName = null;
                            clearBlogInformation();
                            addAccount();
                        }
                    })
                    .show();
        } else {
            Log.d(LOGTAG, "Another instance of the signInDialog is already displayed or corresponding triggered action is still in progress");
        }
    }

    private void showNotSignAgainInAlert() {
        // Same once-guard. The fallback text covers a missing account name.
        if (!mSignInAgainDialogDisplayed) {
            mSignInAgainDialogDisplayed = true;
            Log.d(LOGTAG, "signInAgainDialog is displayed");
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

            // The account name is put into the message when known.
            String msg = (mCurrentAccountName != null) ? getString(R.string.tumblr_not_signed_in_msg, mCurrentAccountName) : getString(R.string.tumblr_not_signed_in_no_user_msg);

            alertBuilder.setTitle(R.string.tumblr_sign_in_title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mCurrentAccountName = null;
                            clearBlogInformation();
                            addAccount();
                        }
                    })
                    .show();
        } else {
            Log.d(LOGTAG, "Another instance of the signInAgainDialog is already displayed or corresponding triggered action is still in progress");
        }
    }

    private void showProgress(boolean show) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * Displays a alert with a snackbar with no timeout.
     *
     * @param msg
     */
    private void showSnackbarTextInfinite(String msg) {
        // Stays on screen until the close action is tapped.
        final Snackbar snackbar = Snackbar.make(mMainLayout, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Displays a alert that enforces an update in order to be able to use the app.
     */
    private void showUpdateAppAlert() {
        // Not cancellable. OK opens Google Play and finishes, so the app cannot be used past this
        // alert.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TumblrFavoritesApplication.openGooglePlay(MainActivity.this);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Starts the tumblr sign-in flow, if no user is signed in and no sign-in flow is running.
     */
    private void signIn() {
        // Don't start multiple signin flows in parallel
        if (!mSiginInInProgress) {
            // Two guards. No second flow while one is running, and no flow while a user is still
            // signed in (logout has to come first). mSiginInInProgress is cleared in
            // accountChanged and accountSignFailed.
            if (!mAppStateMgr.isUserSignedIn()) {
                mSiginInInProgress = true;
                Log.d(LOGTAG, "Starting new signin flow");
                getSupportActionBar().setTitle(R.string.app_label);

                // Hide the add button during the signin flow
                if (mFabAddBlog != null) {
                    mFabAddBlog.setVisibility(View.GONE);
                }

                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.progressbar_red));
                }

                showProgress(true);

                // The flow runs inside the bound WebView, so this needs the views bound in
                // onCreate.
                mViewModel.signIn(mWebview);
            } else {
                Log.d(LOGTAG, "User still signed in. Can't start new signin flow. --> logout first");
            }
        } else {
            Log.d(LOGTAG, "Signin already in progress. No new signin process started.");
        }
    }

    private void signInWithCredentials(AuthCredential credential) {
        // Sign in as user
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the signed-in user
                            Log.d(LOGTAG, "Firebase authentication - signInWithCredential:success");
                            mCurrentUser = mAuth.getCurrentUser();
                            // Update menu items
                            invalidateOptionsMenu();
                        } else {
                            Log.w(LOGTAG, "Firebase authentication - signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Tries the sign in to tumblr.
     */
    private void signInWithTumblr() {

        // Calls while a sign-in flow runs are ignored entirely, including the menu refresh.
        if (!mSiginInInProgress) {
            Log.d(LOGTAG, "signInWithTumblr called");

            // Update current user
            mCurrentUser = mAuth.getCurrentUser();

            // Get current tumblr user
            // Only local state is accessed (real account access is handled via the notification logic)
            mCurrentAccountName = mAccountManager.getCurrentAccountName();
            // The account name comes from local state only. The field is overwritten with the
            // manager's value, which may be null.
            boolean signedIn = mAppStateMgr.isUserSignedIn();

            if (mCurrentAccountName != null && signedIn) {
                Log.d(LOGTAG, "signInWithTumblr: Current user " + mCurrentAccountName + " is signed in -> loading favorite blogs");
                showNavigationItems();
                // Account is signed in. So, Info & avatar can be requested.
                setUserAvatar(true);

                getBlogs("storedBlogLoad");
            } else {
                // Both cases lead to the sign-in alert below.
                if (mCurrentAccountName == null) {
                    Log.d(LOGTAG, "signInWithTumblr: No current user set");
                } else if (!signedIn) {
                    Log.d(LOGTAG, "signInWithTumblr: Current user " + mCurrentAccountName + " not signed in");
                }

                clearBlogInformation();
                // Hide the views that require a signed in user
                hideNavigationItems();

                showSignInAlert();
            }

            invalidateOptionsMenu();
        }
    }

    /**
     * Check Firebase remote configuration parameters and set the
     * interstitial on exit criteria accordingly
     */
    private void updateInterstitialDisplayCriteria() {

        // The interval comes from remote config.
        long sessionLimit = mFirebaseRemoteConfig.getLong(getString(R.string.app_rc_ads_onexit_interval));
        // A limit of 0 or less means "every exit". With a limit of 3, session 9 sets the flag and
        // session 10 leaves it untouched. A flag set earlier is never cleared here, only by
        // displayInterstitial after the ad was shown.
        if (sessionLimit > 0) {
            // Displays every n'th session cycle
            if (mAppStateMgr.getSessionCounter() % sessionLimit == 0) {
                // ad on exit will be displayed. Thus, set the flag
                mAppStateMgr.setInterstitialAdOnExitCriteriaMatched(true);
            }
        } else {
            // No interval configured --> display on every exit
            mAppStateMgr.setInterstitialAdOnExitCriteriaMatched(true);
        }
    }

    /**
     * Handles an update of the active tumblr key. The first key completes the view model setup,
     * later keys trigger a reload of the blogs if none are displayed.
     *
     * @param activeKey
     */
    private void updateKey(TumblrKey activeKey) {
        // A null key means no usable key is available at the moment. Nothing is loaded until the
        // next non-null value arrives.
        if (activeKey != null) {
            if (!mKeysInitialized) {
                // Complete the view model setup
                mKeysInitialized = true;
                configureViewModel(false);
            } else {
                // Key was initialized before.
                Log.d(LOGTAG, "Switched to new tumblr key " + activeKey);
                // Reload on a key switch only when the list is empty, so a key change never
                // replaces blogs that are already displayed.
                if (isActiveKeyValidForCurrentUser()
                        && mDisplayBlogs.size() == 0) {
                    mRefreshInProgress = false;
                    setUpBlogsForCurrentUser();
                }
            }
        } else {
            Log.d(LOGTAG, "Currently no not rate limited tumblr key available -> wait for update");
        }
    }

    /**
     * Shows the received followed blogs.
     *
     * @param blogElements
     */
    private void updateUI(List<BlogElement> blogElements) {

        // Release the refresh lock before anything else, even for an empty result, so the next
        // getBlogs call is not skipped.
        mRefreshInProgress = false;
        if (blogElements != null && blogElements.size() > 0) {
            Log.d(LOGTAG, "Received " + blogElements.size() + " followed blogs");
            // An empty or null result keeps the current list on screen. Only a non-empty result
            // replaces it.
            mDisplayBlogs.clear();
            blogInfoLoaded(blogElements);
        } else {
            Log.d(LOGTAG, "UpdateUI triggered without any followed blogs");
        }
    }
}
