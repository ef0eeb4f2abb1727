/*
 * Room DAO for account_table that looks up credentials by account, by consumer key, by both, or by
 * a set of keys, and inserts or deletes them.
 */
package com.garlenix.tumblrfavs.persistence;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface UserRequestCredentialsDao {
    @Query("SELECT * FROM account_table")
    List<UserRequestCredentials> getAll();

    @Query("SELECT * FROM account_table WHERE accountName = :accountName")
    List<UserRequestCredentials> findByAccount(String accountName);

    /**
     * Returns a single object, so only one row is given back even if several accounts share a key,
     * and null if none does.
     */
    @Query("SELECT * FROM account_table WHERE key = :consumerKey")
    UserRequestCredentials findByConsumerKey(String consumerKey);

    @Query("SELECT * FROM account_table WHERE accountName = :accountName AND key = :consumerKey")
    UserRequestCredentials findByAccountAndConsumerKey(String accountName, String consumerKey);

    @Query("SELECT * FROM account_table WHERE key IN(:keys)")
    List<UserRequestCredentials> loadAllByKeys(String[] keys);

    /**
     * REPLACE means inserting an existing accountName overwrites that account's stored
     * credentials.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(UserRequestCredentials... credentials);

    @Delete
    void delete(UserRequestCredentials credentials);

}
