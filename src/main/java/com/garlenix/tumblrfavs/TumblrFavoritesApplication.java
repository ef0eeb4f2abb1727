/*
 * Application-wide entry point that builds the dependency graph on startup and then serves as a
 * static hub for the rest of the app. onCreate plants logging, records the package name and
 * context, builds the Dagger component and caches each service it yields in a field, then
 * publishes the instance, configures remote config and sets analytics and API defaults. Static
 * helpers resolve app storage folders, clear the temp folder and WebView cookies, build
 * FileProvider URIs, format timestamps, trigger media scans and open the store listing. Most
 * static helpers read mInstance, mAppContext or PACKAGE_NAME, so they work only after onCreate has
 * run.
 */
package com.garlenix.tumblrfavs;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.content.FileProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.garlenix.tumblrfavs.dagger.component.DaggerTumblrFavoritesApplicationComponent;
import com.garlenix.tumblrfavs.dagger.component.TumblrFavoritesApplicationComponent;
import com.garlenix.tumblrfavs.dagger.module.ContextModule;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.facades.ExceptionManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import timber.log.Timber;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

import javax.inject.Inject;

public class TumblrFavoritesApplication extends Application implements HasActivityInjector {

    /**
     * Set in onCreate and used to build the FileProvider authority, so getUriForApplicationFile
     * depends on onCreate having run first.
     */
    public static String PACKAGE_NAME;
    private static final String LOGTAG = TumblrFavoritesApplication.class.getSimpleName();
    private static TumblrFavoritesApplication mInstance;
    private static Context mAppContext;
    /**
     * Only ever set to DEBUG in this class, so isDebugVerison effectively follows the manifest's
     * debuggable flag alone.
     */
    private static PUBLISH_TYPE appPublishType = PUBLISH_TYPE.DEBUG;

    /**
     * The no-argument Handler binds to the Looper of whichever thread first initializes this
     * class, so posts through it run on that thread.
     */
    private static Handler mHandlerForJavascriptInterface = new Handler();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static WebviewCookieHandler getWebCookieHandler() {
        // Dereferences mInstance, so calling this before onCreate throws a NullPointerException.
        return mInstance.mWebCookieHandler;
    }

    public enum PUBLISH_TYPE {DEBUG, RELEASE}

    private TumblrFavoritesApplicationComponent mComponent;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        // Returns the field filled in by TumblrFavoritesApplication_MembersInjector.
        return dispatchingAndroidInjector;
    }

    private AccountManager mAccountManager;

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    private AccountsRepository mAccountsRepository;

    public AccountsRepository getAccountsRepository() {
        return mAccountsRepository;
    }

    private AppStateManager mAppStateManager;

    public AppStateManager getAppStateManager() {
        return mAppStateManager;
    }

    private TumblrApiManager mTumblrAPIManager;

    public TumblrApiManager getTumblrAPIManager() {
        return mTumblrAPIManager;
    }

    private WebviewCookieHandler mWebCookieHandler;

    private TumblrKeyStore mTumblrKeyStore;

    public TumblrKeyStore getTumblrKeyStore() {
        return mTumblrKeyStore;
    }

    private ChaosMonkey mChaosMonkey;

    public ChaosMonkey getChaosMonkey() {
        return mChaosMonkey;
    }

    private AppDatabase mAppDatabase;

    public AppDatabase getAppDatabase() {
        return mAppDatabase;
    }

    private ExceptionManager mExceptionManager;

    public ExceptionManager getExceptionManager() {
        return mExceptionManager;
    }


    public static TumblrFavoritesApplication get(Activity activity) {
        // The cast holds because the manifest's application object is always this class.
        return (TumblrFavoritesApplication) activity.getApplication();

    }

    private void setAppContext(Context applicationContext) {

        mAppContext = applicationContext;
    }

    /**
     * Only debug builds can inject failures. rnd ranges over 0 to 99 and the test is inclusive, so
     * a rate of 5 returns true for 0 through 5, which is 6 of the 100 outcomes.
     */
    private boolean injectFailure(String key, float defaultrate) {

        if (isDebugVerison()) {
            int rnd = ThreadLocalRandom.current().nextInt(0, 100);
            if (rnd <= defaultrate) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Planted first so that every later step in startup can log through Timber.
        Timber.plant(new Timber.DebugTree());

        PACKAGE_NAME = getApplicationContext().getPackageName();
        setAppContext(getApplicationContext());

        // Must run before mInstance is published and before any getter is used, because until then
        // the cached service fields are null.
        initDagger();
        // isDebugVerison reads mInstance, so this assignment has to come before the analytics
        // decision below.
        mInstance = this;

        initRemoteConfig();

        // Analytics are turned on only for builds that are not debug builds.
        if (isDebugVerison()) {
            mAppStateManager.setAnalytics(false);
        } else {
            mAppStateManager.setAnalytics(true);
        }

        mAppStateManager.setUseAPI(Constants.API_TUMBLR_SRV);
    }

    public void checkKeyUpdate() {
        mTumblrKeyStore.checkKeyUpdate();
    }

    private void initDagger() {

        mComponent = DaggerTumblrFavoritesApplicationComponent.builder()
                .contextModule(new ContextModule(this))
                .build();

        // Each service is cached once here, so the getters above are plain field reads that return
        // the same instances for the app's lifetime.
        mAccountManager = mComponent.getAccountManager();
        mAccountsRepository = mComponent.getAccountsRepositry();
        mAppStateManager = mComponent.getAppStateManager();
        mTumblrAPIManager = mComponent.getTumblrAPIManager();
        mWebCookieHandler = mComponent.getWebViewCookieHandler();
        mTumblrKeyStore = mComponent.getKeyStore();
        mChaosMonkey = mComponent.getChaosMonkey();
        mAppDatabase = mComponent.getAppDatabase();
        mExceptionManager = mComponent.getExceptionManager();
    }

    public TumblrFavoritesApplicationComponent component() {
        return mComponent;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static File getApplicationFolder(Context ctx) {
        File privatePath = new File(getApplicationPath(ctx));
        // If mkdirs fails, the failure is only logged and the File is still returned, so callers
        // may receive a folder that does not exist.
        if (!privatePath.exists()) {
            if (!privatePath.mkdirs()) {
                Log.e(LOGTAG, "Directory [" + privatePath.getAbsolutePath() + "] does not exist and cannot be created");
            }
        }
        return privatePath;
    }

    public static String getApplicationPath(Context ctx) {
        // The Context argument is not read, so the path comes only from the external storage root
        // plus the app's root-folder constant.
        return Environment.getExternalStorageDirectory() + Constants.APP_ROOT_FOLDER;
    }

    public static TumblrFavoritesApplication getInstance() {
        return mInstance;
    }

    public static boolean isDebugVerison() {
        // Both conditions must hold: the manifest's debuggable flag and a publish type of DEBUG.
        return ((0 != (mInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) && (appPublishType == PUBLISH_TYPE.DEBUG));
    }

    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    }


    public static File getTmpFolder(Context context) {

        // The tmp folder sits inside the app folder, which getApplicationFolder creates first when
        // it is missing.
        String tmpPath = getApplicationFolder(context).getAbsolutePath() + "/tmp";

        File tmpFolder = new File(tmpPath);

        if (!tmpFolder.exists())

        {
            if (!tmpFolder.mkdirs()) {
                Log.e(LOGTAG, "Directory [" + tmpFolder.getAbsolutePath() + "] does not exist and cannot be created");
            }
        }
        return tmpFolder;
    }

    public static boolean clearTmpFolder(Context context) {
        // The tmp folder itself is kept and only its contents are deleted. Subfolders are removed
        // through recursion, and their results do not affect the return value, so a folder holding
        // only subfolders yields false.
        File tmpFolder = getTmpFolder(context);
        // reflects only the last plain file deletion
        boolean result = false;
        if (tmpFolder.isDirectory()) {
            File[] files = tmpFolder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        recursiveDeleteFolder(f);

                    } else {
                        result = f.delete();
                    }
                }
            }
        }
        return result;
    }


    /**
     * Children are deleted before the directory because File.delete fails on a non-empty
     * directory. The return value reports only whether the top directory itself was removed.
     */
    private static boolean recursiveDeleteFolder(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        recursiveDeleteFolder(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return directory.delete();
    }

    public static Uri getUriForApplicationFile(Context context, File file) {

        String fileAbsPath = file.getAbsolutePath();
        String storagePath = getApplicationPath(context);
        // The check is a plain string-prefix test on absolute paths. Files outside the app folder
        // yield null, so callers must handle a null Uri.
        if (fileAbsPath.startsWith(storagePath)) {
            Uri fileUri = FileProvider.getUriForFile(context, PACKAGE_NAME + ".fileprovider", file);
            Log.d(LOGTAG, "file uri: " + fileUri.toString());
            return fileUri;
        } else {
            Log.e(LOGTAG, "File " + fileAbsPath + "is not stored in application folder" + storagePath);
            return null;
        }

    }

    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d(LOGTAG, "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            // No completion callback is passed. flush writes the cleared cookie store to
            // persistent storage.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(LOGTAG, "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            // Before API 22, cookie changes are synced through CookieSyncManager, so the removals
            // are wrapped in startSync, stopSync and an explicit sync.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public static void clearAuthorizationCookies() {
        expireCookies("https://www.tumblr.com/oauth/authorize");
        expireCookies("https://www.tumblr.com/oauth/request_token");
        expireCookies("https://www.tumblr.com/oauth/access_token");
        expireCookies("http://www.tumblr.com/connect/login_success.html");
    }

    /**
     * Sets each cookie sent to the URL again with an expiry date in the past, which removes it.
     */
    private static void expireCookies(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // For a cookie string like "a=1; b=2", the parts "a=1" and " b=2" give the names
                // "a" and "b". Each name is rewritten with an empty value and the epoch as its
                // expiry.
                CookieManager.getInstance().setCookie(url, cookie.split("=")[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/");
            }
        }
    }

    public static String formatUnixTimestampToDateTime(long unixSeconds) {
        Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); // the format of your date
        // Fixing the zone to GMT keeps the output the same on every device. For example, 86400
        // seconds formats as "1970-01-02 00:00:00 GMT".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static String getPhotoDownloadFolder(String blogName) {
        // A null blog name selects the shared photo path. A name like "myblog" gives the external
        // storage path followed by "/myblog" and the photos-folder suffix.
        return blogName == null ? Constants.PATH_TO_EXTERNAL_PHOTO_STORAGE : Constants.PATH_TO_EXTERNAL_STORAGE + "/" + blogName + Constants.APP_PHOTOS_FOLDER;
    }

    public static String getVideoDownloadFolder(String blogName) {
        // Follows the same rule as getPhotoDownloadFolder, using the videos constants.
        return blogName == null ? Constants.PATH_TO_EXTERNAL_VIDEOS_STORAGE : Constants.PATH_TO_EXTERNAL_STORAGE + "/" + blogName + Constants.APP_VIDEOS_FOLDER;
    }

    public static String formatDateTime(long dateTime) {

        // Unlike formatUnixTimestampToDateTime, this takes milliseconds and formats in the
        // device's default locale and time zone using SHORT styles.
        Date date = new Date(dateTime);
        String formattedDate;

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        formattedDate = df.format(date);
        return formattedDate;
    }

    public static void mediaScanFile(String downloadFolder) {
        // The given path is the only entry passed to the scanner, and the completion callback does
        // nothing.
        MediaScannerConnection.scanFile(TumblrFavoritesApplication.getAppContext(),
                new String[]{downloadFolder},
                null,
                // mime type == null, the mime type will be determined from the file extension.(It is ok to just pass null as well.)
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    public static Handler getHandlerForJavascriptInterface() {
        return mHandlerForJavascriptInterface;
    }

    /*
    This is "open in google play"
        */
    public static void openGooglePlay(Activity mActivity) {
        try {
            // Tries the market: scheme first. If no app handles it, the inner catch falls back to
            // the web listing, and if that also has no handler, the outer catch logs the failure.
            Uri uri = Uri.parse("market://details?id=" + TumblrFavoritesApplication.getAppContext()
                    .getPackageName());
            Intent gotoMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
            gotoMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                mActivity.startActivity(gotoMarketIntent);
            } catch (
                    ActivityNotFoundException e) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + TumblrFavoritesApplication.getAppContext()
                                .getPackageName())));
            }
        } catch (
                ActivityNotFoundException e) {
            Log.e(LOGTAG, "Google Play not installed. Rating not possible");
        }
    }


}
