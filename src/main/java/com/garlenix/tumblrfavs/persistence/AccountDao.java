/*
 * Declares Account table operations: list all, filter by names, find one by name, batch insert,
 * delete.
 */
package com.garlenix.tumblrfavs.persistence;

import java.util.List;

public interface AccountDao {
    List<Account> getAll();

    List<Account> loadAllByAccountNames(String[] accountNames);

    Account findByAccountName(String name);

    void insertAll(Account... users);

    void delete(Account user);
}
