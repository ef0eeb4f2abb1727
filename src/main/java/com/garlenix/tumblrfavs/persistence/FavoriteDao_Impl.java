/*
 * Implements FavoriteDao against a Room database holding favorite_table rows of accountName,
 * blogName, postId, position and post. Each write runs in a transaction opened here:
 * setTransactionSuccessful is reached only if the statement didn't throw, and endTransaction in
 * finally then commits or rolls back. Reusable statements are acquired, bound, run and released in
 * finally so later calls can reuse them. Reads bind their arguments into a pooled RoomSQLiteQuery,
 * look up cursor columns by name, build Favorite objects and always close the cursor and release
 * the query. Each overridden method first checks that it isn't called from inside a suspending
 * transaction.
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
public final class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a row that breaks a table constraint makes the insert throw and the
   * enclosing transaction roll back instead of replacing the row.
   */
  private final EntityInsertionAdapter<Favorite> __insertionAdapterOfFavorite;

  /**
   * Matches rows on accountName, blogName, postId and position but not post, so a Favorite whose
   * position differs from the stored row deletes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<Favorite> __deletionAdapterOfFavorite;

  /**
   * Both the SET values and the WHERE values come from the same entity, so the four matching
   * columns are rewritten with their own values and only post actually changes.
   */
  private final EntityDeletionOrUpdateAdapter<Favorite> __updateAdapterOfFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorites;

  /**
   * Shifts every position of one account by a signed offset in a single statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFriendsPositions;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavorite = new EntityInsertionAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `favorite_table` (`accountName`,`blogName`,`postId`,`position`,`post`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        // Nullable reference fields are bound as SQL NULL rather than skipped, so each of the five
        // placeholders always receives a value.
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.blogName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.blogName);
        }
        if (value.postId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.postId);
        }
        // position is bound with bindLong and has no null branch, which shows it is a primitive
        // int.
        stmt.bindLong(4, value.position);
        if (value.getPost() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPost());
        }
      }
    };
    this.__deletionAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite_table` WHERE `accountName` = ? AND `blogName` = ? AND `postId` = ? AND `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.blogName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.blogName);
        }
        if (value.postId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.postId);
        }
        stmt.bindLong(4, value.position);
      }
    };
    this.__updateAdapterOfFavorite = new EntityDeletionOrUpdateAdapter<Favorite>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `favorite_table` SET `accountName` = ?,`blogName` = ?,`postId` = ?,`position` = ?,`post` = ? WHERE `accountName` = ? AND `blogName` = ? AND `postId` = ? AND `position` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Favorite value) {
        if (value.accountName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountName);
        }
        if (value.blogName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.blogName);
        }
        if (value.postId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.postId);
        }
        stmt.bindLong(4, value.position);
        if (value.getPost() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPost());
        }
        // Placeholders 6 to 9 repeat the values of 1 to 4 to locate the row being updated; with a
        // changed position, no row matches and nothing is updated.
        if (value.accountName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.accountName);
        }
        if (value.blogName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.blogName);
        }
        if (value.postId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.postId);
        }
        stmt.bindLong(9, value.position);
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Ignores position, so it removes every row for that account, blog and post whatever
        // position those rows hold.
        final String _query = "DELETE FROM favorite_table WHERE accountName = ? AND blogName = ? AND postId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favorite_table WHERE accountName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFriendsPositions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // For example, an offset of 1 turns positions 0, 1, 2 into 1, 2, 3, which frees position
        // 0; an offset of -1 shifts them back down.
        final String _query = "Update favorite_table set  position = position + ? where accountName = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // The table uses no type converters, so the list is empty.
    return Collections.emptyList();
  }

  @Override
  public void insert(final Favorite fav) {
    __db.assertNotSuspendingTransaction();
    // The work is wrapped in a transaction so a failure inside the adapter leaves the table
    // unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavorite.insert(fav);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final Favorite... favs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All varargs rows go in one transaction: if the third of five rows hits a constraint, the
      // first two are rolled back as well.
      __insertionAdapterOfFavorite.insert(favs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Favorite fav) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded, so deleting a Favorite that has no matching row
      // is silently a no-op.
      __deletionAdapterOfFavorite.handle(fav);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Favorite fav) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFavorite.handle(fav);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavorite(final String accountName, final String blogName, final long postId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens and is released in finally
    // whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorite.acquire();
    int _argIndex = 1;
    // A null argument binds SQL NULL, and because NULL compared with = is never true, no row
    // matches and nothing is deleted.
    if (accountName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountName);
    }
    _argIndex = 2;
    if (blogName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, blogName);
    }
    _argIndex = 3;
    // postId is a primitive long here, so rows whose stored postId is NULL can never be deleted
    // through this method.
    _stmt.bindLong(_argIndex, postId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavorite.release(_stmt);
    }
  }

  @Override
  public void deleteFavorites(final String accountName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorites.acquire();
    int _argIndex = 1;
    if (accountName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavorites.release(_stmt);
    }
  }

  @Override
  public void updateFriendsPositions(final String accountName, final int offset) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFriendsPositions.acquire();
    int _argIndex = 1;
    // offset fills the first placeholder because it sits in the SET clause, before the accountName
    // in the WHERE clause.
    _stmt.bindLong(_argIndex, offset);
    _argIndex = 2;
    if (accountName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFriendsPositions.release(_stmt);
    }
  }

  @Override
  public List<Favorite> getAllFavorites(final String accountName) {
    // Rows come back sorted by ascending position; an unknown account yields an empty list, not
    // null.
    final String _sql = "SELECT * FROM favorite_table WHERE accountName = ?  ORDER BY position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name, and throwing if one is absent, keeps the mapping correct
      // whatever column order SELECT * returns.
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfBlogName = CursorUtil.getColumnIndexOrThrow(_cursor, "blogName");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "post");
      // The list is presized to the cursor's row count so it does not grow while rows are added.
      final List<Favorite> _result = new ArrayList<Favorite>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpPost;
        if (_cursor.isNull(_cursorIndexOfPost)) {
          _tmpPost = null;
        } else {
          _tmpPost = _cursor.getString(_cursorIndexOfPost);
        }
        // The constructor takes only accountName, post and position; blogName and postId are set
        // on the object afterwards.
        final Favorite _item = new Favorite(_tmpAccountName,_tmpPost,_tmpPosition);
        final String _tmpBlogName;
        if (_cursor.isNull(_cursorIndexOfBlogName)) {
          _tmpBlogName = null;
        } else {
          _tmpBlogName = _cursor.getString(_cursorIndexOfBlogName);
        }
        _item.blogName = _tmpBlogName;
        final Long _tmpPostId;
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _tmpPostId = null;
        } else {
          _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
        }
        // A NULL postId stays null in the boxed Long rather than becoming 0.
        _item.postId = _tmpPostId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Favorite getFavorite(final String accountName, final String blogName, final long postId,
      final int position) {
    // All four columns must match, so a Favorite stored at another position returns null.
    final String _sql = "SELECT * " + " FROM favorite_table WHERE accountName = ? AND blogName = ? AND postId = ? AND position = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    _argIndex = 2;
    if (blogName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, blogName);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, postId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, position);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfBlogName = CursorUtil.getColumnIndexOrThrow(_cursor, "blogName");
      final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "postId");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "post");
      final Favorite _result;
      // Only the first row is read; when the query matches nothing, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpPost;
        if (_cursor.isNull(_cursorIndexOfPost)) {
          _tmpPost = null;
        } else {
          _tmpPost = _cursor.getString(_cursorIndexOfPost);
        }
        _result = new Favorite(_tmpAccountName,_tmpPost,_tmpPosition);
        final String _tmpBlogName;
        if (_cursor.isNull(_cursorIndexOfBlogName)) {
          _tmpBlogName = null;
        } else {
          _tmpBlogName = _cursor.getString(_cursorIndexOfBlogName);
        }
        _result.blogName = _tmpBlogName;
        final Long _tmpPostId;
        if (_cursor.isNull(_cursorIndexOfPostId)) {
          _tmpPostId = null;
        } else {
          _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
        }
        _result.postId = _tmpPostId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getFavoritesCounter(final String accountName) {
    // COUNT returns a single row even when no rows match, so the result is 0 for an unknown
    // account.
    final String _sql = "SELECT COUNT(*) FROM favorite_table WHERE accountName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The 0 fallback covers an empty cursor so the method always returns a number.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
