/*
 * Checks consumer keys off the UI thread by making one blog-info request per key against a test
 * blog named in string resources. Each key is marked rate-limited if its request throws, and
 * marked clear otherwise. The same key objects come back in input order, and the list goes to the
 * callback on the UI thread when a callback was given.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.tumblr.jumblr.JumblrClient;

import java.util.ArrayList;
import java.util.List;

public class TumblrKeyTester extends AsyncTask<String, String, List<TumblrKey>> {

    private final static String LOGTAG = TumblrKeyTester.class.getSimpleName();
    /**
     * These key objects are changed in place, so the caller's instances carry the new rate-limited
     * flags.
     */
    private List<TumblrKey> mTestKeys;
    private TumblrKeyStore.ITestKeys mCallback;

    public TumblrKeyTester(List<TumblrKey> keys, TumblrKeyStore.ITestKeys callback) {
        mTestKeys = keys;
        mCallback = callback;
    }

    private void injectErrorKeys() {
        TumblrKey key1 = new TumblrKey();
        key1.setId("YOUR_TUMBLR_CONSUMER_KEY_1");
        key1.setKey("YOUR_TUMBLR_CONSUMER_KEY_1");
        key1.setSecret("YOUR_TUMBLR_CONSUMER_SECRET_1");

        mTestKeys.add(key1);

        TumblrKey key2 = new TumblrKey();
        key2.setId("YOUR_TUMBLR_CONSUMER_KEY_2");
        key2.setKey("YOUR_TUMBLR_CONSUMER_KEY_2");
        key2.setSecret("YOUR_TUMBLR_CONSUMER_SECRET_2");

        mTestKeys.add(key2);

        TumblrKey key3 = new TumblrKey();
        key3.setId("xyz");
        key3.setKey("xyz");
        key3.setSecret("fgsdfgsdf");

        mTestKeys.add(key3);
    }

    @Override
    protected List<TumblrKey> doInBackground(String... params) {

        List<TumblrKey> returnKeys = new ArrayList<TumblrKey>();

        for (TumblrKey key : mTestKeys) {
            JumblrClient client = null;
            try {
                // A new client is built for every key so each test uses only that key and secret.
                client = new JumblrClient(key.getKey(), key.getSecret());

                String testBlog = TumblrFavoritesApplication.getAppContext().getResources().getString(R.string.app_test_blog);
                // This will force query the blog
                client.blogInfo(testBlog);
                key.setRateLimited(false);
            } catch (Exception e) {
                // Any exception flags the key, not only rate-limit errors: a network failure marks
                // it rate-limited too.
                key.setRateLimited(true);
            }

            returnKeys.add(key);

        }

        return returnKeys;
    }

    @Override
    protected void onPostExecute(List<TumblrKey> keys) {

        // The callback is optional; with null the tested keys are simply dropped.
        if (mCallback != null) {
            mCallback.testedKeys(keys);
        }

    }

}
