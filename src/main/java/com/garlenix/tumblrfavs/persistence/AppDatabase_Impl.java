package com.garlenix.tumblrfavs.persistence;

import androidx.room.g0;
import androidx.room.q0;
import androidx.room.x0.g;
import androidx.room.z;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SQL in createAllTables, the expected columns in onValidateSchema and the table list in
 * createInvalidationTracker describe one schema and must change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile, so a DAO published inside the synchronized block is seen fully built by threads
  // reading it on the unsynchronized path.
  private volatile AccountDao _accountDao;

  private volatile BlogElementDao _blogElementDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile UserRequestCredentialsDao _userRequestCredentialsDao;

  @Override
  protected b.s.a.c_2 createOpenHelper(z configuration) {
    // The first string passed after this callback must equal the identity_hash written into
    // room_master_table in createAllTables.
    final q0 _openCallback = new q0(configuration, new q0.a_2(2) {
      @Override
      public void createAllTables(b.s.a.b_2 _db) {
        // account_name is the NOT NULL primary key, which is what Account.equals and the delete by
        // name rely on. updated is NOT NULL to match the primitive long field.
        _db.b("CREATE TABLE IF NOT EXISTS `Account` (`account_name` TEXT NOT NULL, `blog_count` INTEGER, `follow_count` INTEGER, `like_count` INTEGER, `avatar_url` TEXT, `updated` INTEGER NOT NULL, PRIMARY KEY(`account_name`))");
        // The key is the pair (account_name, consumer_key), so one account may hold several rows
        // with different consumer keys.
        _db.b("CREATE TABLE IF NOT EXISTS `UserRequestCredentials` (`account_name` TEXT NOT NULL, `consumer_key` TEXT NOT NULL, `consumer_secret` TEXT, `oauth_token` TEXT, `oauth_verifier` TEXT, PRIMARY KEY(`account_name`, `consumer_key`))");
        _db.b("CREATE TABLE IF NOT EXISTS `BlogElement` (`blog_name` TEXT NOT NULL, `account_name` TEXT NOT NULL, `title` TEXT, `description` TEXT, `avatar_url` TEXT, `updated` INTEGER, `follower_count` INTEGER, `post_count` INTEGER, `like_count` INTEGER, `last_refresh` INTEGER, `following` INTEGER NOT NULL, `avatar_updated` INTEGER, PRIMARY KEY(`account_name`, `blog_name`))");
        // Unlike the other tables, these columns are camelCase. Because position is part of the
        // key, the same post may be stored once per position.
        _db.b("CREATE TABLE IF NOT EXISTS `favorite_table` (`accountName` TEXT NOT NULL, `blogName` TEXT NOT NULL, `postId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `post` TEXT NOT NULL, PRIMARY KEY(`accountName`, `blogName`, `postId`, `position`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single row even when this runs on a database that already has one.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd220f9112d6c61ade6785f10dde36342')");
      }

      @Override
      public void dropAllTables(b.s.a.b_2 _db) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        _db.b("DROP TABLE IF EXISTS `Account`");
        _db.b("DROP TABLE IF EXISTS `UserRequestCredentials`");
        _db.b("DROP TABLE IF EXISTS `BlogElement`");
        _db.b("DROP TABLE IF EXISTS `favorite_table`");
        // mCallbacks may be null. When set, the callbacks run only after all drops have finished.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(b.s.a.b_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(b.s.a.b_2 _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the
        // callbacks, so both already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(b.s.a.b_2 _db) {
        androidx.room.x0.c_2.a(_db);
      }

      @Override
      public void onPostMigrate(b.s.a.b_2 _db) {
      }

      // Checks each table as found on disk against the expected columns. The first mismatch
      // returns a failed result carrying both descriptions, and later tables are not checked.
      @Override
      protected q0.b_2 onValidateSchema(b.s.a.b_2 _db) {
        final HashMap<String, g.a_2> _columnsAccount = new HashMap<String, g.a_2>(6);
        _columnsAccount.put("account_name", new g.a_2("account_name", "TEXT", true, 1, null, 1));
        _columnsAccount.put("blog_count", new g.a_2("blog_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("follow_count", new g.a_2("follow_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("like_count", new g.a_2("like_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("avatar_url", new g.a_2("avatar_url", "TEXT", false, 0, null, 1));
        _columnsAccount.put("updated", new g.a_2("updated", "INTEGER", true, 0, null, 1));
        final HashSet<g.b_2> _foreignKeysAccount = new HashSet<g.b_2>(0);
        final HashSet<g.d_2> _indicesAccount = new HashSet<g.d_2>(0);
        final g _infoAccount = new g("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final g _existingAccount = g.a(_db, "Account");
        if (! _infoAccount.equals(_existingAccount)) {
          return new q0.b_2(false, "Account(com.garlenix.tumblrfavs.persistence.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, g.a_2> _columnsUserRequestCredentials = new HashMap<String, g.a_2>(5);
        // The values 1 and 2 follow PRIMARY KEY(account_name, consumer_key) in createAllTables;
        // non-key columns carry 0.
        _columnsUserRequestCredentials.put("account_name", new g.a_2("account_name", "TEXT", true, 1, null, 1));
        _columnsUserRequestCredentials.put("consumer_key", new g.a_2("consumer_key", "TEXT", true, 2, null, 1));
        _columnsUserRequestCredentials.put("consumer_secret", new g.a_2("consumer_secret", "TEXT", false, 0, null, 1));
        _columnsUserRequestCredentials.put("oauth_token", new g.a_2("oauth_token", "TEXT", false, 0, null, 1));
        _columnsUserRequestCredentials.put("oauth_verifier", new g.a_2("oauth_verifier", "TEXT", false, 0, null, 1));
        final HashSet<g.b_2> _foreignKeysUserRequestCredentials = new HashSet<g.b_2>(0);
        final HashSet<g.d_2> _indicesUserRequestCredentials = new HashSet<g.d_2>(0);
        final g _infoUserRequestCredentials = new g("UserRequestCredentials", _columnsUserRequestCredentials, _foreignKeysUserRequestCredentials, _indicesUserRequestCredentials);
        final g _existingUserRequestCredentials = g.a(_db, "UserRequestCredentials");
        if (! _infoUserRequestCredentials.equals(_existingUserRequestCredentials)) {
          return new q0.b_2(false, "UserRequestCredentials(com.garlenix.tumblrfavs.persistence.UserRequestCredentials).\n"
                  + " Expected:\n" + _infoUserRequestCredentials + "\n"
                  + " Found:\n" + _existingUserRequestCredentials);
        }
        final HashMap<String, g.a_2> _columnsBlogElement = new HashMap<String, g.a_2>(12);
        // blog_name carries 2 and account_name 1, following PRIMARY KEY(account_name, blog_name)
        // rather than the column order.
        _columnsBlogElement.put("blog_name", new g.a_2("blog_name", "TEXT", true, 2, null, 1));
        _columnsBlogElement.put("account_name", new g.a_2("account_name", "TEXT", true, 1, null, 1));
        _columnsBlogElement.put("title", new g.a_2("title", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("description", new g.a_2("description", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("avatar_url", new g.a_2("avatar_url", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("updated", new g.a_2("updated", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("follower_count", new g.a_2("follower_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("post_count", new g.a_2("post_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("like_count", new g.a_2("like_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("last_refresh", new g.a_2("last_refresh", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("following", new g.a_2("following", "INTEGER", true, 0, null, 1));
        _columnsBlogElement.put("avatar_updated", new g.a_2("avatar_updated", "INTEGER", false, 0, null, 1));
        final HashSet<g.b_2> _foreignKeysBlogElement = new HashSet<g.b_2>(0);
        final HashSet<g.d_2> _indicesBlogElement = new HashSet<g.d_2>(0);
        final g _infoBlogElement = new g("BlogElement", _columnsBlogElement, _foreignKeysBlogElement, _indicesBlogElement);
        final g _existingBlogElement = g.a(_db, "BlogElement");
        if (! _infoBlogElement.equals(_existingBlogElement)) {
          return new q0.b_2(false, "BlogElement(com.garlenix.tumblrfavs.persistence.BlogElement).\n"
                  + " Expected:\n" + _infoBlogElement + "\n"
                  + " Found:\n" + _existingBlogElement);
        }
        final HashMap<String, g.a_2> _columnsFavoriteTable = new HashMap<String, g.a_2>(5);
        _columnsFavoriteTable.put("accountName", new g.a_2("accountName", "TEXT", true, 1, null, 1));
        _columnsFavoriteTable.put("blogName", new g.a_2("blogName", "TEXT", true, 2, null, 1));
        _columnsFavoriteTable.put("postId", new g.a_2("postId", "INTEGER", true, 3, null, 1));
        _columnsFavoriteTable.put("position", new g.a_2("position", "INTEGER", true, 4, null, 1));
        _columnsFavoriteTable.put("post", new g.a_2("post", "TEXT", true, 0, null, 1));
        final HashSet<g.b_2> _foreignKeysFavoriteTable = new HashSet<g.b_2>(0);
        final HashSet<g.d_2> _indicesFavoriteTable = new HashSet<g.d_2>(0);
        final g _infoFavoriteTable = new g("favorite_table", _columnsFavoriteTable, _foreignKeysFavoriteTable, _indicesFavoriteTable);
        final g _existingFavoriteTable = g.a(_db, "favorite_table");
        if (! _infoFavoriteTable.equals(_existingFavoriteTable)) {
          return new q0.b_2(false, "favorite_table(com.garlenix.tumblrfavs.persistence.Favorite).\n"
                  + " Expected:\n" + _infoFavoriteTable + "\n"
                  + " Found:\n" + _existingFavoriteTable);
        }
        return new q0.b_2(true, null);
      }
    }, "d220f9112d6c61ade6785f10dde36342", "d25276c815e2b310ac64cbaa83689840");
    final b.s.a.c_2.b_2 _sqliteConfig = b.s.a.c_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final b.s.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g0 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same four tables as createAllTables.
    return new g0(this, _shadowTablesMap, _viewTables, "Account","UserRequestCredentials","BlogElement","favorite_table");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row of the four tables in one transaction and leaves room_master_table
    // untouched. Must not be called on the main thread.
    super.assertNotMainThread();
    final b.s.a.b_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.b("DELETE FROM `Account`");
      _db.b("DELETE FROM `UserRequestCredentials`");
      _db.b("DELETE FROM `BlogElement`");
      _db.b("DELETE FROM `favorite_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction has ended and even when a DELETE failed. SQLite
      // cannot run VACUUM inside a transaction, which is why it comes after endTransaction.
      _db.o("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.q()) {
        _db.b("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty converter list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserRequestCredentialsDao.class, UserRequestCredentialsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlogElementDao.class, BlogElementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccountDao userDao() {
    // The unsynchronized read skips the lock once the DAO exists. The second check inside the lock
    // keeps two racing threads from each building one.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public FavoriteDao favoriteDao() {
    // Same lazy single-instance pattern as userDao.
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  @Override
  public UserRequestCredentialsDao userRequestCredentialsDao() {
    // Same lazy single-instance pattern as userDao.
    if (_userRequestCredentialsDao != null) {
      return _userRequestCredentialsDao;
    } else {
      synchronized(this) {
        if(_userRequestCredentialsDao == null) {
          _userRequestCredentialsDao = new UserRequestCredentialsDao_Impl(this);
        }
        return _userRequestCredentialsDao;
      }
    }
  }

  @Override
  public BlogElementDao blogElementDao() {
    // Same lazy single-instance pattern as userDao.
    if (_blogElementDao != null) {
      return _blogElementDao;
    } else {
      synchronized(this) {
        if(_blogElementDao == null) {
          _blogElementDao = new BlogElementDao_Impl(this);
        }
        return _blogElementDao;
      }
    }
  }
}
