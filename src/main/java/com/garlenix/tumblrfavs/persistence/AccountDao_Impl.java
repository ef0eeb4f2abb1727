/*
 * Implements AccountDao on top of a RoomDatabase by binding Account fields to SQL statements and
 * reading cursor rows back into new Account objects. The constructor builds two adapters once: one
 * runs INSERT OR ABORT over all six columns, the other runs a DELETE keyed by account_name. Each
 * write runs inside its own transaction. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments, queries through DBUtil and maps columns by name, then closes the cursor and releases
 * the statement in a finally block. Nullable Integer and String fields round-trip as SQL NULL,
 * while updated is a primitive long and is always written as a number.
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
public final class AccountDao_Impl implements AccountDao {
  // Runs every statement and owns the transactions; it is also handed to both adapters built in
  // the constructor.
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call: it compiles the statement from createQuery and
  // fills it through bind for each entity.
  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  // Used only by delete; it binds just the primary key, so the other Account fields play no part
  // in which row is removed.
  private final EntityDeletionOrUpdateAdapter<Account> __deletionAdapterOfAccount;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row whose account_name is already stored fail with a constraint error
        // instead of replacing it; the column order here fixes bind positions 1 to 6 below.
        return "INSERT OR ABORT INTO `Account` (`account_name`,`blog_count`,`follow_count`,`like_count`,`avatar_url`,`updated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        // A null name is bound as NULL, which the NOT NULL account_name column rejects, so
        // inserting an Account without a name fails.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        // The three counts are nullable Integers: null becomes SQL NULL, otherwise the unboxed int
        // is widened to long for bindLong.
        if (value.myBlogsCount == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.myBlogsCount);
        }
        if (value.followCount == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.followCount);
        }
        if (value.likeCount == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.likeCount);
        }
        if (value.avatarUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatarUrl);
        }
        // updated is a primitive long, so it is always bound; an Account whose updated was never
        // set stores 0.
        stmt.bindLong(6, value.updated);
      }
    };
    this.__deletionAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Account` WHERE `account_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        // A null name binds NULL, and account_name = NULL is never true in SQL, so nothing is
        // deleted.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
      }
    };
  }

  // Inserts all given Accounts in one transaction. If any row fails, for example when users holds
  // two Accounts named "a" or a name already stored, the exception skips setTransactionSuccessful
  // and reaches the caller, and endTransaction rolls back, so none of the rows stay.
  @Override
  public void insertAll(Account... users) {
    // Room's guard against running this blocking call while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached, so it has to run in
      // finally even when insert throws.
      __db.endTransaction();
    }
  }

  // Removes the row whose account_name equals user.name, in its own transaction; the affected-row
  // count from handle is dropped, so deleting a name that is not stored returns normally.
  @Override
  public void delete(Account user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAccount.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every Account row in whatever order SQLite returns them, building a fresh Account per
  // row; an empty table gives an empty list, never null.
  @Override
  public List<Account> getAll() {
    final String _sql = "SELECT * FROM account";
    // 0 is the number of bound arguments; the statement comes from a shared pool and has to be
    // released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the result into a fully loaded cursor, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once before the loop, so a missing column throws
      // IllegalArgumentException up front rather than mid-iteration.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      // getCount presizes the list to the number of rows.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Account _item;
        _item = new Account();
        // isNull is checked first so that a SQL NULL becomes a Java null field rather than a value
        // read by getString or getInt.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfMyBlogsCount)) {
          _item.myBlogsCount = null;
        } else {
          _item.myBlogsCount = _cursor.getInt(_cursorIndexOfMyBlogsCount);
        }
        if (_cursor.isNull(_cursorIndexOfFollowCount)) {
          _item.followCount = null;
        } else {
          _item.followCount = _cursor.getInt(_cursorIndexOfFollowCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _item.likeCount = null;
        } else {
          _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _item.avatarUrl = null;
        } else {
          _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        // No null check: updated is NOT NULL in the schema and the field is a primitive long.
        _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the stored Accounts whose name is in accountNames. Names not stored are simply absent,
  // duplicate names do not duplicate rows, and result order follows SQLite rather than the array;
  // a null array throws NullPointerException when its length is read.
  @Override
  public List<Account> loadAllByAccountNames(final String[] accountNames) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM account WHERE account_name IN (");
    final int _inputSize = accountNames.length;
    // One placeholder per name: for {"a","b","c"} the SQL becomes SELECT * FROM account WHERE
    // account_name IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQL parameters are 1-based, so the first name binds to index 1 and the third to index 3.
    int _argIndex = 1;
    for (String _item : accountNames) {
      // A null element binds NULL, which matches no row inside an IN list.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      // Row mapping repeats getAll field for field, so any change to the Account columns has to be
      // made in all three readers.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Account _item_1;
        _item_1 = new Account();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item_1.name = null;
        } else {
          _item_1.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfMyBlogsCount)) {
          _item_1.myBlogsCount = null;
        } else {
          _item_1.myBlogsCount = _cursor.getInt(_cursorIndexOfMyBlogsCount);
        }
        if (_cursor.isNull(_cursorIndexOfFollowCount)) {
          _item_1.followCount = null;
        } else {
          _item_1.followCount = _cursor.getInt(_cursorIndexOfFollowCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _item_1.likeCount = null;
        } else {
          _item_1.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _item_1.avatarUrl = null;
        } else {
          _item_1.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        _item_1.updated = _cursor.getLong(_cursorIndexOfUpdated);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first Account whose name matches, or null when none does. Matching uses SQLite
  // LIKE, so ASCII letters compare without regard to case and any % or _ inside name acts as a
  // wildcard; with several matches, LIMIT 1 keeps whichever row SQLite yields first.
  @Override
  public Account findByAccountName(final String name) {
    final String _sql = "SELECT * FROM account WHERE account_name LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL; LIKE against NULL is never true, so the method returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final Account _result;
      // moveToFirst is false on an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new Account();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfMyBlogsCount)) {
          _result.myBlogsCount = null;
        } else {
          _result.myBlogsCount = _cursor.getInt(_cursorIndexOfMyBlogsCount);
        }
        if (_cursor.isNull(_cursorIndexOfFollowCount)) {
          _result.followCount = null;
        } else {
          _result.followCount = _cursor.getInt(_cursorIndexOfFollowCount);
        }
        if (_cursor.isNull(_cursorIndexOfLikeCount)) {
          _result.likeCount = null;
        } else {
          _result.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        }
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _result.avatarUrl = null;
        } else {
          _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        _result.updated = _cursor.getLong(_cursorIndexOfUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Account needs no type converters; AppDatabase_Impl reports this empty list for AccountDao.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
