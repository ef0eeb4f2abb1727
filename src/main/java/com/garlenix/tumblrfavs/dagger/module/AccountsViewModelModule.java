package com.garlenix.tumblrfavs.dagger.module;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garlenix.tumblrfavs.dagger.key.ViewModelKey;
import com.garlenix.tumblrfavs.dagger.scope.AccountsActivityScope;
import com.garlenix.tumblrfavs.viewmodels.AccountsViewModel;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory;

import dagger.Binds;
import dagger.multibindings.IntoMap;

/**
 * Instructs Dagger to generate the {@link ViewModelFactory} and register {@link AccountsViewModel}
 * with the {@link ViewModelFactory}.
 */
@dagger.Module
public abstract class AccountsViewModelModule {

    /**
     * instructs dagger generate a {@link ViewModelProvider.Factory} instance that is capable of generating a {@link ViewModel}.
     * @param viewModelFactory dependency of {@link ViewModelFactory}
     * @return a {@link ViewModelProvider.Factory} instance so that the {@link AccountsViewModel} can be created by
     * callers.
     */
    @AccountsActivityScope
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory viewModelFactory);

    /**
     * instructs dagger to register {@link AccountsViewModel} in the view model map under its
     * {@link ViewModelKey}.  The key is used when deciding what view model instance the factory
     * returns for a requested class.
     * @param accountsViewModel the {@link AccountsViewModel} instance.  Dagger will return this
     * when a caller requests the {@link AccountsViewModel}.
     * @return the {@link AccountsViewModel} associated with this key
     */
    @AccountsActivityScope
    @Binds
    @IntoMap
    @ViewModelKey(AccountsViewModel.class)
    abstract ViewModel bindAccountsViewModel(AccountsViewModel accountsViewModel);
}
