package com.garlenix.tumblrfavs.persistence;

import android.database.Cursor;

import androidx.room.b0;
import androidx.room.c0;
import androidx.room.o0;
import androidx.room.r0;
import androidx.room.x0.b_2;
import androidx.room.x0.c_2;

import b.s.a.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the Account table. Every query reads the six columns by name, so renaming a
 * column means changing the schema in AppDatabase_Impl, these lookups and the insert statement
 * together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  private final o0 __db;

  private final c0<Account> __insertionAdapterOfAccount;

  private final b0<Account> __deletionAdapterOfAccount;

  public AccountDao_Impl(o0 __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new c0<Account>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes inserting an account_name that is already stored fail instead of
        // replacing the row. Because account_name is NOT NULL, an account with a null name fails
        // too.
        return "INSERT OR ABORT INTO `Account` (`account_name`,`blog_count`,`follow_count`,`like_count`,`avatar_url`,`updated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(f stmt, Account value) {
        // Indexes 1 to 6 follow the column list in the query above. Null fields take their own
        // branch, so any new column needs both branches at the right index.
        if (value.name == null) {
          stmt.p(1);
        } else {
          stmt.k(1, value.name);
        }
        if (value.myBlogsCount == null) {
          stmt.p(2);
        } else {
          stmt.m(2, value.myBlogsCount);
        }
        if (value.followCount == null) {
          stmt.p(3);
        } else {
          stmt.m(3, value.followCount);
        }
        if (value.likeCount == null) {
          stmt.p(4);
        } else {
          stmt.m(4, value.likeCount);
        }
        if (value.avatarUrl == null) {
          stmt.p(5);
        } else {
          stmt.k(5, value.avatarUrl);
        }
        // updated is a primitive long, so it is always bound; the column is NOT NULL.
        stmt.m(6, value.updated);
      }
    };
    this.__deletionAdapterOfAccount = new b0<Account>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only, so the other fields of the passed account are ignored. A
        // name that is not stored deletes nothing.
        return "DELETE FROM `Account` WHERE `account_name` = ?";
      }

      @Override
      public void bind(f stmt, Account value) {
        if (value.name == null) {
          stmt.p(1);
        } else {
          stmt.k(1, value.name);
        }
      }
    };
  }

  @Override
  public void insertAll(Account... users) {
    // setTransactionSuccessful is reached only when insert returns. The finally always ends the
    // transaction, so a failure on any row of the batch skips marking it successful.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Account user) {
    // Same transaction pattern as insertAll.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAccount.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Account> getAll() {
    // The result is an empty list, never null, when the table has no rows.
    final String _sql = "SELECT * FROM account";
    final r0 _statement = r0.s(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = b_2.e(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = b_2.e(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = b_2.e(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = b_2.e(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = b_2.e(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = b_2.e(_cursor, "updated");
      // Sized from the cursor's row count, so the list never grows during the loop.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Account _item;
        _item = new Account();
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
        // Read without a null check because the column is NOT NULL.
        _item.updated = _cursor.getLong(_cursorIndexOfUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Account> loadAllByAccountNames(final String[] accountNames) {
    // The SQL text is built per call, with one placeholder per array entry. A null array throws on
    // length before any query runs.
    StringBuilder _stringBuilder = androidx.room.x0.f.b();
    _stringBuilder.append("SELECT * FROM account WHERE account_name IN (");
    final int _inputSize = accountNames.length;
    androidx.room.x0.f.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final r0 _statement = r0.s(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at 1 and follows array order. A null entry binds NULL, which IN never
    // matches. Duplicate names still return each row once.
    for (String _item : accountNames) {
      if (_item == null) {
        _statement.p(_argIndex);
      } else {
        _statement.k(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = b_2.e(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = b_2.e(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = b_2.e(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = b_2.e(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = b_2.e(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = b_2.e(_cursor, "updated");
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

  @Override
  public Account findByAccountName(final String name) {
    // LIKE, not =: '%' and '_' in name act as wildcards, and SQLite matches ASCII letters
    // case-insensitively by default. With several matches, LIMIT 1 without ORDER BY returns any
    // one of them. A null name matches nothing.
    final String _sql = "SELECT * FROM account WHERE account_name LIKE ? LIMIT 1";
    final r0 _statement = r0.s(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.p(_argIndex);
    } else {
      _statement.k(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = b_2.e(_cursor, "account_name");
      final int _cursorIndexOfMyBlogsCount = b_2.e(_cursor, "blog_count");
      final int _cursorIndexOfFollowCount = b_2.e(_cursor, "follow_count");
      final int _cursorIndexOfLikeCount = b_2.e(_cursor, "like_count");
      final int _cursorIndexOfAvatarUrl = b_2.e(_cursor, "avatar_url");
      final int _cursorIndexOfUpdated = b_2.e(_cursor, "updated");
      final Account _result;
      // No matching row gives null rather than an exception.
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

  // No type converters are needed, because every field is a String, an Integer or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
