/*
 * Declares the component for BlogSearchActivity and its search fragment, scoped to
 * BlogSearchActivityScope, combining three modules with bindings from the application component.
 */
package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.activities.BlogSearchActivity;
import com.garlenix.tumblrfavs.dagger.module.BlogSearchActivityModule;
import com.garlenix.tumblrfavs.dagger.module.BlogSearchFragmentModule;
import com.garlenix.tumblrfavs.dagger.module.SearchResultViewModelModule;
import com.garlenix.tumblrfavs.dagger.scope.BlogSearchActivityScope;

import dagger.Component;

@BlogSearchActivityScope
@Component(modules = {SearchResultViewModelModule.class, BlogSearchActivityModule.class, BlogSearchFragmentModule.class}, dependencies = {
        TumblrFavoritesApplicationComponent.class })
public interface BlogSearchActivityComponent {

    // Fills the activity's injected members.
    void injectActivity(BlogSearchActivity blogSearchActivity);

}
