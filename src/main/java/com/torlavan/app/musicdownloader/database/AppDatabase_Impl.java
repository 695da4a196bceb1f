/*
 * Supplies the database's open helper, invalidation tracker, DAO and table clearing.
 * createOpenHelper wraps AppDatabaseOpenHelper, at version 1, in a RoomOpenHelper, and that
 * delegate calls back into dispatchCreate and dispatchOpen. The DAO is created once, on first
 * request.
 */
package com.torlavan.app.musicdownloader.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.schema.AppDatabaseOpenHelper;
import app.database.schema.PlaylistDao;
import app.database.schema.PlaylistSongDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {

  /**
   * Volatile so that the unlocked read in getPlaylistDetailDao sees a fully built DAO.
   */
  public volatile PlaylistDao playlistDao;

  @Override
  public PlaylistDao getPlaylistDetailDao() {
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        // A second check under the lock stops two racing threads from each creating a DAO.
        if(playlistDao == null) {
          playlistDao = new PlaylistSongDaoImpl(this);
        }
        return playlistDao;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // This hash must equal the one createAllTables writes to room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new AppDatabaseOpenHelper(this, 1), "e47fbd30e220421ad2b8f6d83f275b06");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables in the schema for change tracking to cover them.
    return new InvalidationTracker(this, "songs", "playlists", "playlist_detail");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The link rows are checked against songs and playlists only at commit.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // All three deletes commit together or not at all.
      _db.execSQL("DELETE FROM `songs`");
      _db.execSQL("DELETE FROM `playlists`");
      _db.execSQL("DELETE FROM `playlist_detail`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, because VACUUM cannot run inside
      // one; the inTransaction check skips it while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /** Called by the open helper's delegate when the database file is new. */
  public void dispatchCreate(SupportSQLiteDatabase _db) {
    // mCallbacks may be null when no callbacks were registered.
    if (mCallbacks != null) {
      for (Callback _callback : mCallbacks) {
        _callback.onCreate(_db);
      }
    }
  }

  /** Called by the open helper's delegate on every open: starts change tracking for LiveData queries. */
  public void dispatchOpen(SupportSQLiteDatabase _db) {
    // The database is stored before tracking starts and before any callback runs.
    mDatabase = _db;
    internalInitInvalidationTracker(_db);
    if (mCallbacks != null) {
      for (Callback _callback : mCallbacks) {
        _callback.onOpen(_db);
      }
    }
  }

}
