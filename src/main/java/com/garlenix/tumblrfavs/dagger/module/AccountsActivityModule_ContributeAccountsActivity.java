/*
 * Registers an injector factory for AccountsActivity. The subcomponent's Builder is bound into the
 * map of Activity injector factories under the AccountsActivity class key. When an
 * AccountsActivity asks to be injected, the lookup by its class finds this Builder, seeds it with
 * the activity and builds a subcomponent that fills the activity's fields.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.app.Activity;

import com.garlenix.tumblrfavs.activities.AccountsActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Namespace for the {@link dagger.android.AndroidInjector} used specifically for the
 * {@link AccountsActivity}
 */
@dagger.Module(subcomponents = AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent.class)
public abstract class AccountsActivityModule_ContributeAccountsActivity {
    private AccountsActivityModule_ContributeAccountsActivity() {
    }

    /**
     * The Builder itself serves as the AndroidInjector.Factory. A second entry with the same
     * activity class key in the same map would be rejected by Dagger at compile time.
     */
    @Binds
    @IntoMap
    @ActivityKey(com.garlenix.tumblrfavs.activities.AccountsActivity.class)
    abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
            AccountsActivitySubcomponent.Builder builder);

    /**
     * Allows Dagger to generate an {@link dagger.android.AndroidInjector} for
     * {@link AccountsActivity}
     */
    @Subcomponent
    public interface AccountsActivitySubcomponent extends AndroidInjector<com.garlenix.tumblrfavs.activities.AccountsActivity> {
        /**
         * The Builder inherits seedInstance and build from AndroidInjector.Builder, so the seeded
         * activity is bound inside the subcomponent before injection.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<com.garlenix.tumblrfavs.activities.AccountsActivity> {
        }
    }
}
