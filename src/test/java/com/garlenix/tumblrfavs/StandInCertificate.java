/*
 * Runs once per test run. It starts TumblrStandIn on port 0 with the shared data file and stops it
 * straight away; only the start's side effect of making the certificate is used.
 */
package com.garlenix.tumblrfavs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

import tumblr.TumblrStandIn;

/**
 * Makes the Tumblr stand-in's certificate before any test runs: the app's OkHttpClient reads the
 * trust store when the application starts, before a test's StandInRule starts the stand-in.
 */
public class StandInCertificate extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        TumblrStandIn.start(0, Paths.get("stubs/tumblr/tumblr-data.json")).stop();
    }
}
