/*
 * Concrete Room database that creates, validates and opens the SQLite file holding four tables:
 * Account, UserRequestCredentials, BlogElement and favorite_table. createOpenHelper wires a
 * RoomOpenHelper delegate for schema version 2. The delegate creates or drops the tables, checks
 * on open that each existing table matches the expected columns and keys, and passes lifecycle
 * events to registered callbacks. The invalidation tracker watches the same four tables so
 * observers learn of writes. The DAO getters build each implementation lazily with double-checked
 * locking on volatile fields, so all callers of one getter share one DAO per database instance.
 */
package com.garlenix.tumblrfavs.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so that a DAO published inside the synchronized block is seen fully built by threads
  // reading it on the unlocked fast path.
  private volatile AccountDao _accountDao;

  private volatile BlogElementDao _blogElementDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile UserRequestCredentialsDao _userRequestCredentialsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. When a file stored under another version is opened, Room runs a
    // matching migration, or calls dropAllTables then createAllTables when destructive migration
    // is allowed, and otherwise fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Account is keyed by account_name alone, one row per account; the counts and avatar_url
        // allow NULL to match the nullable fields of Account.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`account_name` TEXT NOT NULL, `blog_count` INTEGER, `follow_count` INTEGER, `like_count` INTEGER, `avatar_url` TEXT, `updated` INTEGER NOT NULL, PRIMARY KEY(`account_name`))");
        // Credentials are keyed by the pair account_name and consumer_key, so one account may hold
        // rows for several consumer keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserRequestCredentials` (`account_name` TEXT NOT NULL, `consumer_key` TEXT NOT NULL, `consumer_secret` TEXT, `oauth_token` TEXT, `oauth_verifier` TEXT, PRIMARY KEY(`account_name`, `consumer_key`))");
        // The key lists account_name before blog_name, so the same blog name can appear once per
        // account.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlogElement` (`blog_name` TEXT NOT NULL, `account_name` TEXT NOT NULL, `title` TEXT, `description` TEXT, `avatar_url` TEXT, `updated` INTEGER, `follower_count` INTEGER, `post_count` INTEGER, `like_count` INTEGER, `last_refresh` INTEGER, `following` INTEGER NOT NULL, `avatar_updated` INTEGER, PRIMARY KEY(`account_name`, `blog_name`))");
        // favorite_table uses camelCase column names and a four-part key, so one post may be
        // stored at several positions for the same account and blog.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_table` (`accountName` TEXT NOT NULL, `blogName` TEXT NOT NULL, `postId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `post` TEXT NOT NULL, PRIMARY KEY(`accountName`, `blogName`, `postId`, `position`))");
        // room_master_table keeps the schema identity hash in a single row with id 42; Room
        // compares it with the hash passed to RoomOpenHelper when opening an existing file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd220f9112d6c61ade6785f10dde36342')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped without copying data, so a destructive migration loses all stored
        // rows before callbacks receive onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `Account`");
        _db.execSQL("DROP TABLE IF EXISTS `UserRequestCredentials`");
        _db.execSQL("DROP TABLE IF EXISTS `BlogElement`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs once a new file's tables exist, so registered callbacks see the freshly created
        // schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before callbacks run, so
        // callback code can already use both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each live table with the schema this code expects, in turn, and stops at the
      // first mismatch; a false result makes Room fail the open with the Expected and Found text
      // built here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, SQL type, NOT NULL flag, position in the primary key (0 when
        // not part of it), default value and where the definition came from.
        _columnsAccount.put("account_name", new TableInfo.Column("account_name", "TEXT", true, 1, null, 1));
        _columnsAccount.put("blog_count", new TableInfo.Column("blog_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("follow_count", new TableInfo.Column("follow_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("like_count", new TableInfo.Column("like_count", "INTEGER", false, 0, null, 1));
        _columnsAccount.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
        _columnsAccount.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        // Empty sets: the table is expected to carry no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(_db, "Account");
        if (! _infoAccount.equals(_existingAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "Account(com.garlenix.tumblrfavs.persistence.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsUserRequestCredentials = new HashMap<String, TableInfo.Column>(5);
        _columnsUserRequestCredentials.put("account_name", new TableInfo.Column("account_name", "TEXT", true, 1, null, 1));
        _columnsUserRequestCredentials.put("consumer_key", new TableInfo.Column("consumer_key", "TEXT", true, 2, null, 1));
        _columnsUserRequestCredentials.put("consumer_secret", new TableInfo.Column("consumer_secret", "TEXT", false, 0, null, 1));
        _columnsUserRequestCredentials.put("oauth_token", new TableInfo.Column("oauth_token", "TEXT", false, 0, null, 1));
        _columnsUserRequestCredentials.put("oauth_verifier", new TableInfo.Column("oauth_verifier", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRequestCredentials = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserRequestCredentials = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRequestCredentials = new TableInfo("UserRequestCredentials", _columnsUserRequestCredentials, _foreignKeysUserRequestCredentials, _indicesUserRequestCredentials);
        final TableInfo _existingUserRequestCredentials = TableInfo.read(_db, "UserRequestCredentials");
        if (! _infoUserRequestCredentials.equals(_existingUserRequestCredentials)) {
          return new RoomOpenHelper.ValidationResult(false, "UserRequestCredentials(com.garlenix.tumblrfavs.persistence.UserRequestCredentials).\n"
                  + " Expected:\n" + _infoUserRequestCredentials + "\n"
                  + " Found:\n" + _existingUserRequestCredentials);
        }
        final HashMap<String, TableInfo.Column> _columnsBlogElement = new HashMap<String, TableInfo.Column>(12);
        // Key positions, 2 for blog_name and 1 for account_name, must agree with the PRIMARY KEY
        // order in createAllTables or validation fails.
        _columnsBlogElement.put("blog_name", new TableInfo.Column("blog_name", "TEXT", true, 2, null, 1));
        _columnsBlogElement.put("account_name", new TableInfo.Column("account_name", "TEXT", true, 1, null, 1));
        _columnsBlogElement.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
        _columnsBlogElement.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("follower_count", new TableInfo.Column("follower_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("post_count", new TableInfo.Column("post_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("like_count", new TableInfo.Column("like_count", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("last_refresh", new TableInfo.Column("last_refresh", "INTEGER", false, 0, null, 1));
        _columnsBlogElement.put("following", new TableInfo.Column("following", "INTEGER", true, 0, null, 1));
        _columnsBlogElement.put("avatar_updated", new TableInfo.Column("avatar_updated", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlogElement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlogElement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlogElement = new TableInfo("BlogElement", _columnsBlogElement, _foreignKeysBlogElement, _indicesBlogElement);
        final TableInfo _existingBlogElement = TableInfo.read(_db, "BlogElement");
        if (! _infoBlogElement.equals(_existingBlogElement)) {
          return new RoomOpenHelper.ValidationResult(false, "BlogElement(com.garlenix.tumblrfavs.persistence.BlogElement).\n"
                  + " Expected:\n" + _infoBlogElement + "\n"
                  + " Found:\n" + _existingBlogElement);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteTable = new HashMap<String, TableInfo.Column>(5);
        _columnsFavoriteTable.put("accountName", new TableInfo.Column("accountName", "TEXT", true, 1, null, 1));
        _columnsFavoriteTable.put("blogName", new TableInfo.Column("blogName", "TEXT", true, 2, null, 1));
        _columnsFavoriteTable.put("postId", new TableInfo.Column("postId", "INTEGER", true, 3, null, 1));
        _columnsFavoriteTable.put("position", new TableInfo.Column("position", "INTEGER", true, 4, null, 1));
        _columnsFavoriteTable.put("post", new TableInfo.Column("post", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteTable = new TableInfo("favorite_table", _columnsFavoriteTable, _foreignKeysFavoriteTable, _indicesFavoriteTable);
        final TableInfo _existingFavoriteTable = TableInfo.read(_db, "favorite_table");
        if (! _infoFavoriteTable.equals(_existingFavoriteTable)) {
          return new RoomOpenHelper.ValidationResult(false, "favorite_table(com.garlenix.tumblrfavs.persistence.Favorite).\n"
                  + " Expected:\n" + _infoFavoriteTable + "\n"
                  + " Found:\n" + _existingFavoriteTable);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d220f9112d6c61ade6785f10dde36342", "d25276c815e2b310ac64cbaa83689840");
    // The helper opens the file under configuration.name with the RoomOpenHelper as its callback,
    // so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory carried by the configuration chooses the SQLite implementation that backs the
    // returned helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text-search shadow tables or views; the four
    // names listed are the tables whose writes trigger observer notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Account","UserRequestCredentials","BlogElement","favorite_table");
  }

  // Deletes every row from all four tables in one transaction and keeps the tables themselves; it
  // refuses the main thread unless main-thread queries were allowed.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Account`");
      _db.execSQL("DELETE FROM `UserRequestCredentials`");
      _db.execSQL("DELETE FROM `BlogElement`");
      _db.execSQL("DELETE FROM `favorite_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full write-ahead-log checkpoint moves the deletions into the main file before VACUUM
      // shrinks it; the cursor is closed at once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call was nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // they were supplied; AccountDao_Impl contributes an empty list.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserRequestCredentialsDao.class, UserRequestCredentialsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlogElementDao.class, BlogElementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked locking: the unlocked read serves the common case, and the second null test
  // inside synchronized stops two racing threads from each building a DAO.
  @Override
  public AccountDao userDao() {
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

  // Same lazy single-instance pattern as userDao, locking on this database object.
  @Override
  public FavoriteDao favoriteDao() {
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

  // Same lazy single-instance pattern as userDao, locking on this database object.
  @Override
  public UserRequestCredentialsDao userRequestCredentialsDao() {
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

  // Same lazy single-instance pattern as userDao, locking on this database object.
  @Override
  public BlogElementDao blogElementDao() {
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
