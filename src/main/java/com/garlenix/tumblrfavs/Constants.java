/*
 * Collects app-wide constants: API and post type names, broadcast action names, intent extra keys,
 * error and result codes, rating and download operation codes, storage paths, page sizes and a
 * download error enum. Most are literals, but the avatar sizes and the storage paths are computed
 * once, when the class is first loaded. Those values come from the application context's resources
 * and from the external storage directory. So Constants must not be touched before
 * TumblrFavoritesApplication can return its context.
 */
package com.garlenix.tumblrfavs;

import android.os.Environment;

public class Constants {
    public static final String API_TUMBLR_V1 = "api_v1";
    public static final String API_TUMBLR_V2 = "api_v2";
    // Tumblr api server
    public static final String API_TUMBLR_SRV = "api_srv";

    public static final String TYPE_ALL_POSTS = "all_posts";
    public static final String TYPE_LIKED_POSTS = "liked_posts";

    public static String TYPE_VIDEO = "video";
    public static String TYPE_PHOTO = "photo";
    public static String TYPE_UNKNOWN = "unknown";

    /**
     * Read from integer resources during class initialization; a null application context at that
     * moment makes the first use of any member of Constants fail.
     */
    public static final int AVATAR_BLOG_GALLERY_SIZE = TumblrFavoritesApplication.getAppContext()
            .getResources().getInteger(R.integer.blog_avatar_medium_pixels_size);
    public static final int AVATAR_BLOG_TOOLBAR_SIZE = TumblrFavoritesApplication.getAppContext()
            .getResources().getInteger(R.integer.blog_avatar_default_size);

    /**
     * Each action name is the package name followed by a dot and an action suffix, so the four
     * names differ only in that suffix.
     */
    public static final String MSG_ACTION_LIKED = TumblrFavoritesApplication.PACKAGE_NAME + ".ACTION_LIKED";
    public static final String MSG_ACTION_DISLIKED = TumblrFavoritesApplication.PACKAGE_NAME + ".ACTION_DISLIKED";
    public static final String MSG_ACTION_FOLLOW = TumblrFavoritesApplication.PACKAGE_NAME + ".ACTION_FOLLOW";
    public static final String MSG_ACTION_UNFOLLOW = TumblrFavoritesApplication.PACKAGE_NAME + ".ACTION_UNFOLLOW";
    public static final String POST_OPERATION_LIKE = "like";
    public static final String POST_OPERATION_DISLIKE = "unlike";

    /**
     * These keys are plain concatenations with no separator between the package part and the field
     * part.
     */
    public static final String IP_GALLERY_BLOG = "com.garlenix.tumblrfavsblog";
    public static final String IP_GALLERY_NAME = "com.garlenix.tumblrfavsblogName";
    public static final String IP_GALLERY_TITLE = "com.garlenix.tumblrfavsblogTitle";
    public static final String IP_GALLERY_FROM = "com.garlenix.tumblrfavsblogFrom";
    public static final String IP_GALLERY_SRC_SEARCH = "com.garlenix.tumblrfavsblogSourceSearch";
    public static final String IP_GALLERY_FOLLOW = "com.garlenix.tumblrfavsblogFollow";
    public static final String IP_GALLERY_LIKES = "com.garlenix.tumblrfavsblogLikes";
    public static final String IP_GALLERY_DOWNLOADS = "com.garlenix.tumblrfavsmediaDownloads";
    public static final String IP_MEDIA_BLOG = "com.garlenix.tumblrfavsmediaBlogTitle";
    public static final String IP_MEDIA_TYPE = "com.garlenix.tumblrfavsmediaType";
    public static final String IP_MEDIA_CAPTION = "com.garlenix.tumblrfavsmediaCaption";
    public static final String IP_MEDIA_POST_ID = "com.garlenix.tumblrfavsmediaPostId";
    public static final String IP_VIDEO_CODEC = "com.garlenix.tumblrfavsvideoCodec";
    public static final String IP_VIDEO_URL = "com.garlenix.tumblrfavsvideoUrl";
    public static final String IP_USE_JAVASCRIPT = "com.garlenix.tumblrfavsuseJavascript";
    public static final String IP_TITLE = "com.garlenix.tumblrfavstitle";
    public static final String IP_URL = "com.garlenix.tumblrfavsurl";
    public static final String IP_PHOTO_URL = "com.garlenix.tumblrfavsphotoUrl";
    public static final String IP_VIDEO_PATH = "com.garlenix.tumblrfavsvideoPath";
    public static final String IP_VIDEO_WIDTH = "com.garlenix.tumblrfavsvideoWidth";

    // intent extras
    public static final String INTENT_EXTRA_POST = "POST";
    public static final String INTENT_EXTRA_POST_ID = "POST_ID";
    public static final String INTENT_EXTRA_BLOG_NAME = "BLOG_NAME";

    // app specific errors
    public static final int SIGN_IN_FAILED = 600;
    /**
     * The app's own error codes sit in the 600s; the rate limit code reuses HTTP 429 Too Many
     * Requests, and the OAuth code is 500.
     */
    public static final int SIGN_OUT_FAILED = 601;
    public static final int LOAD_USER_INFO_FAILED = 602;
    public static final int LOAD_BLOGINFO_FAILED = 610;
    public static final int FOLLOW_BLOG_FAILED = 611;
    public static final int JUMBLR_RATE_LIMIT_EXCEEDED = 429;
    public static final int BLOGPOSTS_RETRIEVAL_FAILED = 625;
    public static final int DOWNLOAD_FAILED = 626;
    public static final int NO_LIKES_DEFINED = 627;

    public static final int LIKES_RETRIEVAL_FAILED = 621;
    public static final int LIKE_OPERATION__FAILED = 622;
    public static final int UNLIKE_OPERATION__FAILED = 624;
    public static final int OAUTH_EXCEPTION = 500;
    public static final int PERMISSIONS_NOT_GRANTED = 620;
    public static final int UNKNOWN_ERROR = 650;

    // app specific result codes
    public static final int RESULT_ACCOUNT_SWITCHED = 2000;
    /**
     * Result codes start at 2000, above every error code, so the two sets cannot collide.
     */
    public static final int RESULT_BLOG_SEARCH = 2001;
    public static final int RESULT_GALLERY_CLOSE = 2002;
    public static final int API_KEY_SWITCH = 2003;

    // rating status
    public static final int RATING_INITIAL = 0;
    /**
     * RATING_INITIAL is what AppStateManager.getRatingStatus returns when no rating status is
     * stored.
     */
    public static final int RATING_RATED = 1;
    public static final int RATING_RATE_LATER = 2;
    public static final int RATING_RATE_NEVER = 3;

    // io access download types
    public static final int OPERATION_DOWNLOAD_PHOTO = 1;
    /**
     * Operation codes run from 1 to 4 and name the kind of storage access; the write-storage
     * request code is a separate value, 201.
     */
    public static final int OPERATION_DOWNLOAD_VIDEO = 2;
    public static final int OPERATION_ACCESS_DOWNLOAD_FOLDERS = 3;
    public static final int OPERATION_DOWNLOAD_POSTS = 4;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 201;

    // oauth key type
    public static String KEYTYPE_PROD = "prod_keys";
    public static String KEYTYPE_DEV = "dev_keys";

    //app storage
    public static final String APP_ROOT_FOLDER = "/TumblrExplorer";
    public static final String APP_PHOTOS_FOLDER = "/Photos";
    public static final String APP_VIDEOS_FOLDER = "/Videos";
    /**
     * Computed once at class load: if the storage directory were "/storage/emulated/0", the photo
     * path below would be "/storage/emulated/0/TumblrExplorer/Photos".
     */
    public static final String PATH_TO_EXTERNAL_STORAGE = Environment.
            getExternalStorageDirectory().toString() + APP_ROOT_FOLDER;
    public static final String PATH_TO_EXTERNAL_PHOTO_STORAGE = PATH_TO_EXTERNAL_STORAGE  + APP_PHOTOS_FOLDER;
    public static final String PATH_TO_EXTERNAL_VIDEOS_STORAGE = PATH_TO_EXTERNAL_STORAGE  + APP_VIDEOS_FOLDER;

    // app preferences name
    public static final String APP_PREFERENCES = "TumblrExplorerPrefs";

    public static final String CRASHLYTICS_TAG_VIDEO_FORMAT = "VideoFormat";

    // page sizes
    public static final int BLOG_POST_PAGE_SIZE = 20;
    /**
     * Blog posts and liked posts are both paged 20 at a time.
     */
    public static final int LIKE_POST_PAGE_SIZE = 20;

    /**
     * Lists the ways a download can fail as enum values, kept apart from the int error codes
     * above.
     */
    public enum DOWNLOAD_ERROR_TYPE {
        DOWNLOAD_FAILED,
        WRITE_TO_STORAGE_FAILED,
        FORMAT_NOT_SUPPORTED,
        PERMISSIONS_NOT_GRANTED,
        INVALID_MEDIA_FORMAT
    }
}
