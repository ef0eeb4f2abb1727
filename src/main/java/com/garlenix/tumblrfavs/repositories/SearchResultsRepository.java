/*
 * Finds blogs that match a keyword search and publishes their loaded details through one LiveData.
 * A search first clears the shared host and blog lists. It then gathers blog names, either from
 * tagged photo posts fetched on a background thread or from hosts scraped out of a search page's
 * HTML. Next it asks the Tumblr API manager to load blog info, with this object as the callback.
 * The callbacks either publish the loaded blogs or, on failure, retry the same host list against
 * the next API in a fixed sequence before publishing an empty list; each published value is a
 * fresh copy of the blog list.
 */
package com.garlenix.tumblrfavs.repositories;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.models.SearchParameters;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchResultsRepository implements IBlogInfoCallback {
    private static final String LOGTAG = "SearchResultsRepository";
    private static final String SEARCH_RESULTS = "search_results";
    private static String SEARCH_URL = "https://duckduckgo.com/";
    /**
     * Records which API the pending blog-info request used; loadBlogInfoFailed reads it to choose
     * the next one in the order V1, SRV, V2.
     */
    private String mCurrentApi = Constants.API_TUMBLR_V1;
    /**
     * Both getters return this same LiveData, so every search posts into it and observers see
     * whichever search posts last.
     */
    private final MutableLiveData<List<BlogElement>> mData = new MutableLiveData<>();
    /**
     * These lists are wrapped as synchronized because network callbacks, the search thread and the
     * caller's thread all clear or fill them.
     */
    private List<BlogElement> mBlogs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the blog host names of the current search; they are kept until blog info loads, so
     * that failure retries can resend the same hosts.
     */
    private List<String> mCurrentSearchResults = Collections.synchronizedList(new ArrayList<>());
    private final OkHttpClient mClient;
    private final AccountManager mAccountManager;
    private final TumblrApiManager mTumblrAPIManager;
    private final TumblrKeyStore mKeyStore;

    @Inject
    public SearchResultsRepository(OkHttpClient client) {
        this.mClient = client;
        this.mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
        this.mTumblrAPIManager = TumblrFavoritesApplication.getInstance().getTumblrAPIManager();
        this.mKeyStore = TumblrFavoritesApplication.getInstance().getTumblrKeyStore();

        // Cookies are loaded once, at construction, before any search can send a request.
        mTumblrAPIManager.loadCookies("garlenix");
    }

    /**
     * Each new host list starts at V1, which resets any fallback position left over from an
     * earlier search.
     */
    private void blogSearchResults(List<String> searchResultBlogs) {
        mCurrentApi = Constants.API_TUMBLR_V1;
        loadBlogInfos(Constants.API_TUMBLR_V1, searchResultBlogs);
    }

    /**
     * Keywords are joined with "+", so ["cats", "art"] becomes "cats+art". A null or empty keyword
     * list sends nothing and posts nothing, so observers keep the previous value.
     */
    private void executeSearchQuery(SearchParameters parameters) {
        mCurrentSearchResults.clear();
        mBlogs.clear();

        List<String> queries = parameters.getKeywords();
        if (queries != null && queries.size() > 0) {
            String query = queries.get(0);
            for (int i = 1; i < queries.size(); i++) {
                query = query + "+" + queries.get(i);
            }

            // For ["cats", "art"] the query part reads "?q=cats+art+tumblr&ia=web".
            String url = SEARCH_URL + "?q=" + query + "+tumblr&ia=web";

            if (url != null) {
                Request request = new Request.Builder().url(url).build();

                // The call is enqueued through the Firebase Performance wrapper so that it is
                // traced; both callbacks run on an OkHttp thread, not the caller's.
                FirebasePerfOkHttpClient.enqueue(mClient.newCall(request), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request is only logged and mData is not updated, so observers
                        // receive no value for this search.
                        if (e != null) {
                            Log.e("Error.Response", e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body into memory; the hosts found are added to
                        // the list that was cleared when the search started.
                        List<String> searchResultBlogs = extractTumblrBlogs(response.body().string());
                        mCurrentSearchResults.addAll(searchResultBlogs);
                        blogSearchResults(mCurrentSearchResults);
                    }
                });
            }
        }
    }

    /**
     * Only the first keyword is used, as a tag. Credentials are looked up for the current account
     * and the active consumer key; if none are found, the thread ends without posting anything.
     */
    private void executeSearchQuery2(SearchParameters parameters) {
        mCurrentSearchResults.clear();
        mBlogs.clear();

        List<String> queries = parameters.getKeywords();
        if (queries != null && queries.size() > 0) {
            String query = queries.get(0);
            new Thread() {
                @Override
                public void run() {
                    UserRequestCredentials userRequestCredentials = mAccountManager.
                            getRequestCredentialByKey(mAccountManager.getCurrentAccountName(),
                                    mKeyStore.getConsumerKey());

                    if(userRequestCredentials != null) {
                        JumblrClient client = new JumblrClient(userRequestCredentials.key, userRequestCredentials.secret);
                        client.setToken(userRequestCredentials.oauthToken, userRequestCredentials.oauthVerifier);

                        // Asks for photo posts only, at most 20, with reblog info included.
                        Map params = new HashMap();
                        params.put("type", "photo");
                        params.put("limit", String.valueOf(20));
                        params.put("reblog_info", "true");

                        // Blocking network call, which is why this body runs on its own thread.
                        // Only the first keyword is sent as the tag. A failed request goes to the
                        // exception manager and ends the search with an empty result.
                        List<Post> posts;
                        try {
                            posts = client.tagged(query, params);
                        } catch (Exception e) {
                            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(e, LOGTAG);
                            mData.postValue(new ArrayList<>(mBlogs));
                            return;
                        }

                        // blogs will contain all blogs having posts matching the query
                        List<String> blogs = null;
                        // Counts posts per blog, but only the distinct names go on: posts from a,
                        // b, a give {a=2, b=1} and then the names a and b, in HashMap order.
                        Map<String, Integer> postCountPerBlog = new HashMap<>();
                        for (Post post : posts) {
                            if(postCountPerBlog.containsKey(post.getBlogName())) {
                                postCountPerBlog.put(post.getBlogName(), (postCountPerBlog.get(post.getBlogName()) + 1));
                            } else {
                                postCountPerBlog.put(post.getBlogName(), 1);
                            }
                        }
                        blogs = new ArrayList<String>(postCountPerBlog.keySet());
                        mCurrentSearchResults.addAll(blogs);
                        blogSearchResults(mCurrentSearchResults);
                    }
                }
            }.start();
        }
    }

    /**
     * Extracts .tumblr.com host addresses from HTML.
     *
     * @param html the HTML code
     * @return a list of hosts that were found
     */
    public static List<String> extractTumblrBlogs(String html) {
        Map<String, String> links = new HashMap<String, String>();
        Matcher m = Pattern.compile("(https?://)?([-A-Za-z0-9+]+)?\\.tumblr\\.com+").matcher(html);
        while (m.find()) {
            String url = m.group();
            url = url.replace("http://", "").replace("https://","");

            if(!url.startsWith("www.")) {
                links.put(url, url);
            }
        }
        return new ArrayList<>(links.values());
    }

    /**
     * Sends all hosts in one request, with this repository as the callback for both success and
     * failure.
     */
    private void loadBlogInfos(String api, List<String> blogHosts) {
        if (blogHosts != null && blogHosts.size() > 0) {
            mTumblrAPIManager.getAPI(api).loadBlogsInfo(blogHosts.toArray(new String[blogHosts.size()]), this, false);
        } else {
            // A null or empty host list makes no request: the search ends with an empty result.
            mData.postValue(new ArrayList<>(mBlogs));
        }
    }

    @Override
    public void blogInfoLoaded(List<BlogElement> blogs) {
        // A non-empty result also clears the stored hosts, so a later failure callback finds none
        // and posts an empty list instead of retrying. A null or empty result posts an empty list
        // and keeps the hosts.
        mBlogs.clear();
        if (blogs != null && blogs.size() > 0) {
            mCurrentSearchResults.clear();
            mBlogs.clear();
            mBlogs.addAll(blogs);
        }
        mData.postValue(new ArrayList<>(mBlogs));
    }

    @Override
    public void blogInfoLoaded(BlogElement blog) {

    }

    /**
     * Uses setValue rather than postValue, so it must be called on the main thread; observers get
     * the empty list immediately.
     */
    public void clearSearchResults() {
        mCurrentSearchResults.clear();
        mBlogs.clear();
        mData.setValue(new ArrayList<>(mBlogs));
    }

    /**
     * Null parameters start no search and only return the shared LiveData. Otherwise the tag
     * search runs, the same as in getSearchResults2.
     */
    public LiveData<List<BlogElement>> getSearchResults(SearchParameters parameters) {
        if (parameters != null) {
            executeSearchQuery2(parameters);
        }
        return mData;
    }

    public LiveData<List<BlogElement>> getSearchResults2(SearchParameters parameters) {
        if (parameters != null) {
            executeSearchQuery2(parameters);
        }
        return mData;
    }

    @Override
    public void loadBlogInfoFailed(Exception e) {
        mBlogs.clear();
        if(mCurrentSearchResults != null && mCurrentSearchResults.size() > 0) {
            if(mCurrentApi.equals(Constants.API_TUMBLR_V1)) {
                mCurrentApi = Constants.API_TUMBLR_SRV;
                loadBlogInfos(Constants.API_TUMBLR_SRV, mCurrentSearchResults);
            } else if(mCurrentApi.equals(Constants.API_TUMBLR_SRV)) {
                mCurrentApi = Constants.API_TUMBLR_V2;
                loadBlogInfos(Constants.API_TUMBLR_V2, mCurrentSearchResults);
            } else {
                mData.postValue(new ArrayList<>(mBlogs));
            }
        } else {
            mData.postValue(new ArrayList<>(mBlogs));
        }
    }
}
