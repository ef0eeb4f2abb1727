/*
 * Declares the storage operations for BlogElement rows: reading all rows or one account's rows,
 * looking up one blog of an account, inserting, and deleting by entity, by account, or by account
 * plus blog name.
 */
package com.garlenix.tumblrfavs.persistence;

import java.util.List;

public interface BlogElementDao {
    List<BlogElement> getAll();

    List<BlogElement> findByAccount(String accountName);

    BlogElement findByAccountAndBlogName(String accountName, String blogName);

    void insertAll(BlogElement... blogs);

    void delete(BlogElement blog);

    void deleteByAccountName(String accountName);

    void deleteByAccountNameAndBlogName(String accountName, String blogName);
}
