/*
 * Builds AccountsViewModel instances for Dagger from a Provider of AccountsRepository. Both get()
 * and the static provideInstance construct a new view model on every call. newAccountsViewModel
 * takes a repository that already exists.
 */
package com.garlenix.tumblrfavs.viewmodels;

import com.garlenix.tumblrfavs.repositories.AccountsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountsViewModel_Factory implements Factory<AccountsViewModel> {
  private final Provider<AccountsRepository> accountsRepositoryProvider;

  public AccountsViewModel_Factory(Provider<AccountsRepository> accountsRepositoryProvider) {
    this.accountsRepositoryProvider = accountsRepositoryProvider;
  }

  @Override
  public AccountsViewModel get() {
    return provideInstance(accountsRepositoryProvider);
  }

  public static AccountsViewModel_Factory create(
      Provider<AccountsRepository> accountsRepositoryProvider) {
    return new AccountsViewModel_Factory(accountsRepositoryProvider);
  }

  public static AccountsViewModel newAccountsViewModel(AccountsRepository accountsRepository) {
    return new AccountsViewModel(accountsRepository);
  }

  public static AccountsViewModel provideInstance(
      Provider<AccountsRepository> accountsRepositoryProvider) {
    // Calls the provider once per view model, so scoping of the repository is left entirely to the
    // provider.
    return new AccountsViewModel(accountsRepositoryProvider.get());
  }
}
