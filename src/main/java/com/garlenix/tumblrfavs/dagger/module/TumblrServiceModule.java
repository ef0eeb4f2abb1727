/*
 * Provides the Tumblr API clients, each application-scoped. TumblrSrvAPI and TumblrV1API are built
 * on the injected OkHttpClient, TumblrV2API also takes the key store and account manager, and
 * TumblrApiManager combines all three clients.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.tumblr.TumblrSrvAPI;
import com.garlenix.tumblrfavs.tumblr.TumblrV1API;
import com.garlenix.tumblrfavs.tumblr.TumblrV2API;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

@Module
public class TumblrServiceModule {
    @TumblrFavoritesApplicationScope
    @Provides
    public TumblrApiManager tumblrAPIManager(TumblrSrvAPI tumblrSrvAPI,
                                             TumblrV1API tumblrV1API,
                                             TumblrV2API tumblrV2API){
        return new TumblrApiManager(tumblrSrvAPI, tumblrV1API, tumblrV2API);
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public TumblrSrvAPI tumbrlSrvAPI(OkHttpClient client){
        return new TumblrSrvAPI(client);
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public TumblrV1API tumbrlV1API(OkHttpClient client){
        return new TumblrV1API(client);
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public TumblrV2API tumbrlV2API(OkHttpClient client, TumblrKeyStore tumblrKeyStore, AccountManager accountManager){
        return new TumblrV2API(client, tumblrKeyStore, accountManager);
    }
}
