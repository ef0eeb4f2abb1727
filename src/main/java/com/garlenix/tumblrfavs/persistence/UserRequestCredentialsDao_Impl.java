/*
 * Stores and reads UserRequestCredentials rows in a Room-managed SQLite table. Each object's five
 * string fields map to the account_name, consumer_key, consumer_secret, oauth_token and
 * oauth_verifier columns. The constructor builds two reusable statement adapters on the shared
 * RoomDatabase: one inserts rows and one deletes them by account name plus consumer key. Both
 * writes run inside a transaction. Each read acquires a pooled query, binds its arguments and
 * turns cursor rows into new objects, then closes the cursor and releases the query. List reads
 * return an empty list when nothing matches, and single-row reads return null.
 */
package com.garlenix.tumblrfavs.persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserRequestCredentialsDao_Impl implements UserRequestCredentialsDao {
  // Shared database handle; every write transaction and every read query in this class goes
  // through it.
  private final RoomDatabase __db;

  // Reused for every insert; binds one object's fields into the five placeholders of the INSERT.
  private final EntityInsertionAdapter<UserRequestCredentials> __insertionAdapterOfUserRequestCredentials;

  // Reused for every delete; binds only the account name and consumer key, so the other three
  // fields of the passed object play no part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<UserRequestCredentials> __deletionAdapterOfUserRequestCredentials;

  public UserRequestCredentialsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserRequestCredentials = new EntityInsertionAdapter<UserRequestCredentials>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo the statement instead of replacing
        // or skipping the existing row.
        return "INSERT OR ABORT INTO `UserRequestCredentials` (`account_name`,`consumer_key`,`consumer_secret`,`oauth_token`,`oauth_verifier`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRequestCredentials value) {
        // Placeholder indexes 1 to 5 follow the column order written in the INSERT text; a null
        // field is stored as SQL NULL.
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
        if (value.secret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.secret);
        }
        if (value.oauthToken == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.oauthToken);
        }
        if (value.oauthVerifier == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.oauthVerifier);
        }
      }
    };
    this.__deletionAdapterOfUserRequestCredentials = new EntityDeletionOrUpdateAdapter<UserRequestCredentials>(__db) {
      @Override
      public String createQuery() {
        // Matches on account_name and consumer_key only. SQL '=' is never true against NULL, so an
        // object with either of those fields null removes no row.
        return "DELETE FROM `UserRequestCredentials` WHERE `account_name` = ? AND `consumer_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRequestCredentials value) {
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.key == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.key);
        }
      }
    };
  }

  // Room reads this list of type converters; it is empty because every column maps directly to a
  // String field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(UserRequestCredentials... credentials) {
    // Blocking call; Room checks that it is not being made from inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All objects in the varargs go in one transaction. If any insert aborts, the exception
      // skips setTransactionSuccessful, and endTransaction rolls back rows already inserted in
      // this call. An empty array inserts nothing.
      __insertionAdapterOfUserRequestCredentials.insert(credentials);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on every path; it commits only
      // if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(UserRequestCredentials credentials) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one object; its affected-row count is not used, so
      // deleting a row that does not exist completes without error.
      __deletionAdapterOfUserRequestCredentials.handle(credentials);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserRequestCredentials> findByAccount(String account) {
    // LIKE instead of '=': SQLite's LIKE ignores ASCII letter case by default and treats % and _
    // in the argument as wildcards. For example, "Bob" also matches "bob", and "b%" matches every
    // name starting with b.
    final String _sql = "SELECT * FROM userrequestcredentials WHERE account_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null account binds NULL; LIKE NULL is never true, so the result is an empty list.
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks any of the five columns.
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_key");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_secret");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthVerifier = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_verifier");
      // The capacity comes from the row count. With no matching rows the method returns an empty
      // list, not null.
      final List<UserRequestCredentials> _result = new ArrayList<UserRequestCredentials>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRequestCredentials _item;
        _item = new UserRequestCredentials();
        // Each column is tested for SQL NULL first so that null values come back as Java null.
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _item.accountName = null;
        } else {
          _item.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfSecret)) {
          _item.secret = null;
        } else {
          _item.secret = _cursor.getString(_cursorIndexOfSecret);
        }
        if (_cursor.isNull(_cursorIndexOfOauthToken)) {
          _item.oauthToken = null;
        } else {
          _item.oauthToken = _cursor.getString(_cursorIndexOfOauthToken);
        }
        if (_cursor.isNull(_cursorIndexOfOauthVerifier)) {
          _item.oauthVerifier = null;
        } else {
          _item.oauthVerifier = _cursor.getString(_cursorIndexOfOauthVerifier);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether mapping finishes or throws. The cursor is closed before the pooled query is
      // released for reuse, and neither may be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserRequestCredentials> getAll() {
    // No WHERE or ORDER BY, so every row is returned, in whatever order SQLite produces.
    final String _sql = "SELECT * FROM userrequestcredentials";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_key");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_secret");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthVerifier = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_verifier");
      // Each row is mapped the same way as in findByAccount.
      final List<UserRequestCredentials> _result = new ArrayList<UserRequestCredentials>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserRequestCredentials _item;
        _item = new UserRequestCredentials();
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _item.accountName = null;
        } else {
          _item.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfSecret)) {
          _item.secret = null;
        } else {
          _item.secret = _cursor.getString(_cursorIndexOfSecret);
        }
        if (_cursor.isNull(_cursorIndexOfOauthToken)) {
          _item.oauthToken = null;
        } else {
          _item.oauthToken = _cursor.getString(_cursorIndexOfOauthToken);
        }
        if (_cursor.isNull(_cursorIndexOfOauthVerifier)) {
          _item.oauthVerifier = null;
        } else {
          _item.oauthVerifier = _cursor.getString(_cursorIndexOfOauthVerifier);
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
  public List<UserRequestCredentials> loadAllByKeys(String[] keys) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built at run time because the length of the IN list depends on keys. An empty
    // array gives "IN ()", which SQLite accepts and which matches no row.
    _stringBuilder.append("SELECT * FROM userrequestcredentials WHERE consumer_key IN (");
    final int _inputSize = keys.length;
    // Adds one "?" per key. For example, three keys give "IN (?,?,?)", bound at indexes 1 to 3. A
    // null array throws on keys.length. Very large arrays can exceed SQLite's bound-parameter
    // limit.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key, so _argCount always equals keys.length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : keys) {
      // A null key binds NULL, which IN never matches, so that key adds no rows. Duplicate keys do
      // not produce duplicate rows, because IN tests membership.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_key");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_secret");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthVerifier = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_verifier");
      final List<UserRequestCredentials> _result = new ArrayList<UserRequestCredentials>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 to keep the row object apart from the loop variable _item used for binding
        // above.
        final UserRequestCredentials _item_1;
        _item_1 = new UserRequestCredentials();
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _item_1.accountName = null;
        } else {
          _item_1.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item_1.key = null;
        } else {
          _item_1.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfSecret)) {
          _item_1.secret = null;
        } else {
          _item_1.secret = _cursor.getString(_cursorIndexOfSecret);
        }
        if (_cursor.isNull(_cursorIndexOfOauthToken)) {
          _item_1.oauthToken = null;
        } else {
          _item_1.oauthToken = _cursor.getString(_cursorIndexOfOauthToken);
        }
        if (_cursor.isNull(_cursorIndexOfOauthVerifier)) {
          _item_1.oauthVerifier = null;
        } else {
          _item_1.oauthVerifier = _cursor.getString(_cursorIndexOfOauthVerifier);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserRequestCredentials findByAccountAndConsumerKey(String account, String key) {
    // Both columns use LIKE, so the case and wildcard rules noted in findByAccount apply to each.
    // LIMIT 1 keeps only the first match, and without ORDER BY, SQLite decides which row that is
    // when several match.
    final String _sql = "SELECT * FROM userrequestcredentials WHERE consumer_key LIKE ? AND account_name LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The key binds to index 1 and the account to index 2 because consumer_key comes first in the
    // SQL, the reverse of the parameter order. Swapping them would compare each value with the
    // wrong column.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_key");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_secret");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthVerifier = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_verifier");
      final UserRequestCredentials _result;
      // moveToFirst returns false on an empty result, which leads to the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new UserRequestCredentials();
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _result.accountName = null;
        } else {
          _result.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfSecret)) {
          _result.secret = null;
        } else {
          _result.secret = _cursor.getString(_cursorIndexOfSecret);
        }
        if (_cursor.isNull(_cursorIndexOfOauthToken)) {
          _result.oauthToken = null;
        } else {
          _result.oauthToken = _cursor.getString(_cursorIndexOfOauthToken);
        }
        if (_cursor.isNull(_cursorIndexOfOauthVerifier)) {
          _result.oauthVerifier = null;
        } else {
          _result.oauthVerifier = _cursor.getString(_cursorIndexOfOauthVerifier);
        }
      } else {
        // Callers get null when no row matches both patterns, including when either argument is
        // null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserRequestCredentials findByConsumerKey(String key) {
    // Filters on the consumer key alone with LIKE, so a row from any account can match; only the
    // first match is kept.
    final String _sql = "SELECT * FROM userrequestcredentials WHERE consumer_key LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_key");
      final int _cursorIndexOfSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "consumer_secret");
      final int _cursorIndexOfOauthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_token");
      final int _cursorIndexOfOauthVerifier = CursorUtil.getColumnIndexOrThrow(_cursor, "oauth_verifier");
      final UserRequestCredentials _result;
      // Builds the object from the first row only, with the same null checks as the list reads.
      if(_cursor.moveToFirst()) {
        _result = new UserRequestCredentials();
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _result.accountName = null;
        } else {
          _result.accountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        if (_cursor.isNull(_cursorIndexOfSecret)) {
          _result.secret = null;
        } else {
          _result.secret = _cursor.getString(_cursorIndexOfSecret);
        }
        if (_cursor.isNull(_cursorIndexOfOauthToken)) {
          _result.oauthToken = null;
        } else {
          _result.oauthToken = _cursor.getString(_cursorIndexOfOauthToken);
        }
        if (_cursor.isNull(_cursorIndexOfOauthVerifier)) {
          _result.oauthVerifier = null;
        } else {
          _result.oauthVerifier = _cursor.getString(_cursorIndexOfOauthVerifier);
        }
      } else {
        // No match, or a null key, returns null rather than an object with empty fields.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, in the same order as the other reads: close the cursor, then
      // return the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
