/*
 * Implements BlogElementDao over a Room database with SQL on the BlogElement table. Each write
 * runs in a transaction that is marked successful only after the statement finishes, so an
 * exception rolls the work back. Each read runs one query, maps each cursor row into a new
 * BlogElement by column name, and closes the cursor and releases the query in finally. Inserts and
 * entity deletes use adapters built once in the constructor. The two delete-by-name methods reuse
 * shared prepared statements that are acquired and released around each call.
 */
package com.garlenix.tumblrfavs.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BlogElementDao_Impl implements BlogElementDao {
  /**
   * Database that every statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Binds all twelve BlogElement fields into the INSERT, one row per element.
   */
  private final EntityInsertionAdapter<BlogElement> __insertionAdapterOfBlogElement;

  /**
   * Deletes the row whose account_name and blog_name match the given element.
   */
  private final EntityDeletionOrUpdateAdapter<BlogElement> __deletionAdapterOfBlogElement;

  /**
   * Reusable DELETE statement, acquired and released around each deleteByAccountName call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAccountName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAccountNameAndBlogName;

  public BlogElementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlogElement = new EntityInsertionAdapter<BlogElement>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation, such as a unique or primary-key conflict,
        // abort the statement and throw. insertAll's transaction then ends without being marked
        // successful, and none of the batch is kept.
        return "INSERT OR ABORT INTO `BlogElement` (`blog_name`,`account_name`,`title`,`description`,`avatar_url`,`updated`,`follower_count`,`post_count`,`like_count`,`last_refresh`,`following`,`avatar_updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlogElement value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.accountName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.accountName);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        if (value.avatarUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatarUrl);
        }
        if (value.updated == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.updated);
        }
        if (value.followerCount == null) {
          stmt.bindNull(7);
        } else {
          // The Integer counts are widened to long because SupportSQLiteStatement binds integers
          // only as long.
          stmt.bindLong(7, value.followerCount);
        }
        if (value.postCount == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.postCount);
        }
        if (value.likeCount == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.likeCount);
        }
        if (value.last_refresh == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.last_refresh);
        }
        final int _tmp;
        // The boolean is stored as integer 1 or 0 because SQLite has no boolean type.
        _tmp = value.following ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if (value.avatarUpdated == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.avatarUpdated);
        }
      }
    };
    this.__deletionAdapterOfBlogElement = new EntityDeletionOrUpdateAdapter<BlogElement>(__db) {
      @Override
      public String createQuery() {
        // Only account_name and blog_name identify the row; the other fields of the passed element
        // play no part.
        return "DELETE FROM `BlogElement` WHERE `account_name` = ? AND `blog_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlogElement value) {
        // A null accountName binds NULL, and account_name = NULL is never true in SQL, so such an
        // element deletes nothing.
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
      }
    };
    this.__preparedStmtOfDeleteByAccountName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM blogelement WHERE account_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAccountNameAndBlogName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM blogelement WHERE account_name = ? AND blog_name = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(BlogElement... blogs) {
    // Room check run before every operation in this class; it throws instead of running a blocking
    // call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element of the varargs array is inserted inside the one transaction; an empty array
      // inserts nothing.
      __insertionAdapterOfBlogElement.insert(blogs);
      // Marked successful only after every row is in; if insert throws, endTransaction in finally
      // rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BlogElement blog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this single element; finding no matching row is not an error.
      __deletionAdapterOfBlogElement.handle(blog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAccountName(String accountName) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared holder and handed back in finally, only after the
    // transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAccountName.acquire();
    int _argIndex = 1;
    // A null accountName matches no row, since account_name = NULL is never true.
    if (accountName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountName);
    }
    __db.beginTransaction();
    try {
      // Removes every blog row of the account in one statement; the affected-row count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing returns the statement to the shared holder so the next call can acquire it
      // again.
      __preparedStmtOfDeleteByAccountName.release(_stmt);
    }
  }

  @Override
  public void deleteByAccountNameAndBlogName(String accountName, String blogName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAccountNameAndBlogName.acquire();
    int _argIndex = 1;
    if (accountName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountName);
    }
    // Binding order follows the placeholders: account name first, blog name second.
    _argIndex = 2;
    if (blogName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, blogName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAccountNameAndBlogName.release(_stmt);
    }
  }

  @Override
  public List<BlogElement> getAll() {
    // The query has no arguments, so it is acquired with zero bind slots.
    final String _sql = "SELECT * FROM blogelement";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and without first copying the results into
    // memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position. getColumnIndexOrThrow throws if a
      // column is missing, so a renamed column fails here instead of mapping wrong data.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_name");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follower_count");
      final int _cursorIndexOfPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "post_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfLastRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "last_refresh");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfAvatarUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_updated");
      // Preallocates room for as many rows as the cursor reports.
      final List<BlogElement> _result = new ArrayList<BlogElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlogElement _item;
        _item = new BlogElement();
        // Checking isNull keeps SQL NULL as a Java null; this matters most for the boxed Long and
        // Integer fields, because getLong and getInt return primitives that cannot express null.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _item.accountName = null;
        } else {
          _item.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _item.avatarUrl = null;
        } else {
          _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _item.updated = null;
        } else {
          _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfFollowerCount)) {
          _item.followerCount = null;
        } else {
          // getInt reads the stored integer into the Integer field; values written from Integer
          // fields fit in this range.
          _item.followerCount = _cursor.getInt(_cursorIndexOfFollowerCount);
        }
        if (_cursor.isNull(_cursorIndexOfPostCount)) {
          _item.postCount = null;
        } else {
          _item.postCount = _cursor.getInt(_cursorIndexOfPostCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _item.likeCount = null;
        } else {
          _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfLastRefresh)) {
          _item.last_refresh = null;
        } else {
          _item.last_refresh = _cursor.getLong(_cursorIndexOfLastRefresh);
        }
        final int _tmp;
        // following has no null check because the field is a primitive boolean; any non-zero
        // integer reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfFollowing);
        _item.following = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfAvatarUpdated)) {
          _item.avatarUpdated = null;
        } else {
          _item.avatarUpdated = _cursor.getLong(_cursorIndexOfAvatarUpdated);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BlogElement> findByAccount(String accountName) {
    // LIKE follows SQLite's rules: it is case-insensitive for ASCII letters, and % or _ inside
    // accountName act as wildcards, so such a name can match other accounts.
    final String _sql = "SELECT * FROM blogelement WHERE account_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountName == null) {
      // A null accountName binds NULL; LIKE NULL is never true, so the result is an empty list.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_name");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follower_count");
      final int _cursorIndexOfPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "post_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfLastRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "last_refresh");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfAvatarUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_updated");
      // Row mapping matches getAll column for column, so a change to one reader must be repeated
      // in the other readers.
      final List<BlogElement> _result = new ArrayList<BlogElement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlogElement _item;
        _item = new BlogElement();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _item.accountName = null;
        } else {
          _item.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _item.avatarUrl = null;
        } else {
          _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _item.updated = null;
        } else {
          _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfFollowerCount)) {
          _item.followerCount = null;
        } else {
          _item.followerCount = _cursor.getInt(_cursorIndexOfFollowerCount);
        }
        if (_cursor.isNull(_cursorIndexOfPostCount)) {
          _item.postCount = null;
        } else {
          _item.postCount = _cursor.getInt(_cursorIndexOfPostCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _item.likeCount = null;
        } else {
          _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfLastRefresh)) {
          _item.last_refresh = null;
        } else {
          _item.last_refresh = _cursor.getLong(_cursorIndexOfLastRefresh);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFollowing);
        _item.following = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfAvatarUpdated)) {
          _item.avatarUpdated = null;
        } else {
          _item.avatarUpdated = _cursor.getLong(_cursorIndexOfAvatarUpdated);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BlogElement findByAccountAndBlogName(String accountName, String blogName) {
    // Placeholders come in blog-then-account order, the reverse of the method parameters. LIMIT 1
    // returns at most one row, and with no ORDER BY the choice among several LIKE matches is
    // unspecified.
    final String _sql = "SELECT * FROM blogelement WHERE blog_name LIKE ? AND account_name LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // blogName binds to slot 1 and accountName to slot 2, matching the SQL text.
    if (blogName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, blogName);
    }
    _argIndex = 2;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_name");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follower_count");
      final int _cursorIndexOfPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "post_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfLastRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "last_refresh");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfAvatarUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_updated");
      final BlogElement _result;
      // moveToFirst is false for an empty result, in which case the method returns null rather
      // than throwing.
      if (_cursor.moveToFirst()) {
        _result = new BlogElement();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _result.accountName = null;
        } else {
          _result.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _result.avatarUrl = null;
        } else {
          _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _result.updated = null;
        } else {
          _result.updated = _cursor.getLong(_cursorIndexOfUpdated);
        }
        if (_cursor.isNull(_cursorIndexOfFollowerCount)) {
          _result.followerCount = null;
        } else {
          _result.followerCount = _cursor.getInt(_cursorIndexOfFollowerCount);
        }
        if (_cursor.isNull(_cursorIndexOfPostCount)) {
          _result.postCount = null;
        } else {
          _result.postCount = _cursor.getInt(_cursorIndexOfPostCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _result.likeCount = null;
        } else {
          _result.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfLastRefresh)) {
          _result.last_refresh = null;
        } else {
          _result.last_refresh = _cursor.getLong(_cursorIndexOfLastRefresh);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFollowing);
        _result.following = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfAvatarUpdated)) {
          _result.avatarUpdated = null;
        } else {
          _result.avatarUpdated = _cursor.getLong(_cursorIndexOfAvatarUpdated);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps to a String, number or boolean, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
