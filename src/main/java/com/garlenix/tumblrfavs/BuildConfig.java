package com.garlenix.tumblrfavs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlenix.tumblrfavs";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.1";
  public static final int VERSION_CODE = 137;
  public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
  public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
  public static final String TUMBLR_API_CONSUMER_SECRET = "YOUR_TUMBLR_API_CONSUMER_SECRET";
  public static final String TUMBLR_API_CONSUMER_KEY = "YOUR_TUMBLR_API_CONSUMER_KEY";
  public static final String TUMBLR_API_CONSUMER_KEY_DEV = "YOUR_TUMBLR_API_CONSUMER_KEY_DEV";
  public static final String TUMBLR_API_CONSUMER_SECRET_DEV = "YOUR_TUMBLR_API_CONSUMER_SECRET_DEV";
}
