/*
 * Stores and reads playlists, songs and the link rows between them, using Room's adapters, shared
 * statements and query helpers on one RoomDatabase. Each write runs in its own transaction.
 * Inserts and updates go through adapters built once in the constructor, and deletes go through
 * shared statements that are acquired, bound, executed and released. getPlaylistDetailSongs reads
 * one playlist's link rows and collects their distinct playlist and song ids. It fills those ids
 * in batches through fetchPlaylistRelations and fetchSongRelations, then pairs each link row with
 * its lists; two other reads return a single offline path or a raw cursor.
 */
package app.database.schema;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torlavan.app.musicdownloader.model.Playlist;
import com.torlavan.app.musicdownloader.model.PlaylistDetail;
import com.torlavan.app.musicdownloader.model.PlaylistDetailSongs;
import com.torlavan.app.musicdownloader.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data access for playlists, songs and the playlist_detail rows linking them. In every adapter,
 * the bind order in bind() must match the placeholder order of the SQL returned by createQuery() beside it.
 */
public final class PlaylistSongDaoImpl implements PlaylistDao {
    /**
     * Every adapter, shared statement and query in this class is built on or run against this one
     * database.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Playlist> playlistInsertionAdapter;

    public final EntityInsertionAdapter<PlaylistDetail> playlistDetailInsertionAdapter;

    public final EntityInsertionAdapter<Song> songInsertionAdapter;

    public final EntityDeletionOrUpdateAdapter<Song> songUpdateAdapter;

    /**
     * Each shared statement compiles its SQL once and is handed out by acquire(); every delete
     * method below pairs acquire() with release() in a finally block so the next call can reuse
     * it.
     */
    public final SharedSQLiteStatement deletePlaylistDetailsStatement;

    public final SharedSQLiteStatement deletePlaylistDetailStatement;

    public final SharedSQLiteStatement deleteSongByIdStatement;

    public final SharedSQLiteStatement deleteSongByTitleStatement;

    public PlaylistSongDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.playlistInsertionAdapter = new EntityInsertionAdapter<Playlist>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a Playlist whose id is still 0 is
                // inserted without an explicit id; OR ABORT makes a constraint conflict abort the
                // statement with an error rather than skip or replace the row.
                return "INSERT OR ABORT INTO `playlists` (`id`,`name`,`isSystem`,`isQueue`,`albumId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Playlist value) {
                // The id is bound as given; the nullif in the SQL, not this line, decides whether
                // it reaches the table.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                // Booleans are stored as 1 or 0, matching the != 0 test that
                // fetchPlaylistRelations uses to read them back.
                final int _tmp = value.isSystem() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                final int _tmp_1 = value.isQueue() ? 1 : 0;
                stmt.bindLong(4, _tmp_1);
                stmt.bindLong(5, value.getAlbumId());
                stmt.bindLong(6, value.getCreatedAt());
            }
        };
        this.playlistDetailInsertionAdapter = new EntityInsertionAdapter<PlaylistDetail>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE turns a conflicting link row into a silent no-op, so
                // insertPlaylistDetail returns normally and its transaction commits even when
                // nothing was added.
                return "INSERT OR IGNORE INTO `playlist_detail` (`playlistId`,`songId`,`createdAt`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final PlaylistDetail value) {
                stmt.bindLong(1, value.getPlaylistId());
                stmt.bindLong(2, value.getSongId());
                stmt.bindLong(3, value.getCreatedAt());
            }
        };
        this.songInsertionAdapter = new EntityInsertionAdapter<Song>(__db) {
            @Override
            public String createQuery() {
                // Unlike playlists, a song is inserted with the id it carries, and a conflict
                // leaves the existing row untouched rather than raising an error.
                return "INSERT OR IGNORE INTO `songs` (`id`,`title`,`artist`,`thumb`,`onlinePath`,`offlinePath`,`duration`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Song value) {
                // Each of the five string columns binds NULL when its getter returns null, so
                // bindString is only reached with a non-null value.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getArtist());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumb());
                }
                if (value.getOnlinePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOnlinePath());
                }
                if (value.getOfflinePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOfflinePath());
                }
                stmt.bindLong(7, value.getDuration());
            }
        };
        this.songUpdateAdapter = new EntityDeletionOrUpdateAdapter<Song>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice: placeholder 1 rewrites it and placeholder 8 selects the
                // row, and both are bound from the same getter, so the id itself never changes. A
                // song with no matching row updates nothing and raises no error.
                return "UPDATE OR ABORT `songs` SET `id` = ?,`title` = ?,`artist` = ?,`thumb` = ?,`onlinePath` = ?,`offlinePath` = ?,`duration` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Song value) {
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getArtist());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumb());
                }
                if (value.getOnlinePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOnlinePath());
                }
                if (value.getOfflinePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOfflinePath());
                }
                stmt.bindLong(7, value.getDuration());
                // Binds the WHERE key; it has to stay the last binding because it fills the eighth
                // placeholder in the SQL.
                stmt.bindLong(8, value.getId());
            }
        };
        final AtomicBoolean _insertionCompleted = new AtomicBoolean(false);
        final AtomicBoolean _upsertionCompleted = new AtomicBoolean(false);
        final AtomicBoolean _upsertionCompleted_1 = new AtomicBoolean(false);
        this.deletePlaylistDetailsStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One placeholder, the playlist id; removes every link row of that playlist and
                // leaves the playlist and song rows in place.
                final String _query = "DELETE FROM playlist_detail WHERE playlistId = ?";
                return _query;
            }
        };
        this.deletePlaylistDetailStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Two placeholders, playlist id then song id, in the order
                // removeSongFromPlaylistDetail binds them.
                final String _query = "DELETE FROM playlist_detail WHERE playlistId = ? AND songId = ?";
                return _query;
            }
        };
        this.deleteSongByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM songs WHERE id = ?";
                return _query;
            }
        };
        this.deleteSongByTitleStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on title with =, so every song with exactly that title is removed, not
                // just one.
                final String _query = "DELETE FROM songs WHERE title = ?";
                return _query;
            }
        };
    }

    /**
     * Fills the lists in map with the playlist rows whose id equals the map key. Callers create
     * empty lists first and read them afterwards, so results arrive by adding to those shared list
     * objects rather than through a return value.
     */
    public final void fetchPlaylistRelations(final LongSparseArray<ArrayList<Playlist>> map) {
        // An empty map would produce "IN ()", so it returns before any SQL is built.
        if (map.isEmpty()) {
            return;
        }
        // Query the keys in batches of 999
        if (map.size() > 999) {
            // Each batch map holds the same list objects as map, so filling a batch fills the
            // caller's lists. Example: 2100 keys give recursive calls with 999, 999 and 102 keys,
            // the last one from the leftover check after the loop.
            LongSparseArray<ArrayList<Playlist>> _tmpInnerMap = new LongSparseArray<ArrayList<Playlist>>(999);
            int _tmpInnerIndex = 0;
            int _tmpIndex = 0;
            final int _limit = map.size();
            while (_tmpInnerIndex < _limit) {
                _tmpInnerMap.put(map.keyAt(_tmpInnerIndex), map.valueAt(_tmpInnerIndex));
                _tmpInnerIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchPlaylistRelations(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<Playlist>>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                fetchPlaylistRelations(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`name`,`isSystem`,`isQueue`,`albumId`,`createdAt` FROM `playlists` WHERE `id` IN (");
        final int _inputSize = map.size();
        // Appends one comma-separated "?" per key, so the placeholder count equals _argCount and
        // the number of bindings made by the loop below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Row order in the result does not matter, because each row is routed to a list by its own
        // id.
        for (int i = 0; i < map.size(); i++) {
            final long _item = map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // Opens no transaction of its own; when reached from getPlaylistDetailSongs it runs inside
        // that callback's transaction.
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            // Without an id column no row could be matched to a key, so nothing is added.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfIsSystem = CursorUtil.getColumnIndex(_cursor, "isSystem");
            final int _cursorIndexOfIsQueue = CursorUtil.getColumnIndex(_cursor, "isQueue");
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndex(_cursor, "albumId");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
            while (_cursor.moveToNext()) {
                final long _key = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Playlist> _tmpRelation = map.get(_key);
                if (_tmpRelation != null) {
                    final String _tmpName;
                    // Each missing optional column falls back to a default: null for text, false
                    // for flags and 0 for numbers.
                    if (_cursorIndexOfName == -1) {
                        _tmpName = null;
                    } else {
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                    }
                    final boolean _tmpIsSystem;
                    if (_cursorIndexOfIsSystem == -1) {
                        _tmpIsSystem = false;
                    } else {
                        final int _tmp = _cursor.getInt(_cursorIndexOfIsSystem);
                        _tmpIsSystem = _tmp != 0;
                    }
                    final boolean _tmpIsQueue;
                    if (_cursorIndexOfIsQueue == -1) {
                        _tmpIsQueue = false;
                    } else {
                        final int _tmp_1 = _cursor.getInt(_cursorIndexOfIsQueue);
                        _tmpIsQueue = _tmp_1 != 0;
                    }
                    final int _tmpAlbumId;
                    if (_cursorIndexOfAlbumId == -1) {
                        _tmpAlbumId = 0;
                    } else {
                        _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                    }
                    final long _tmpCreatedAt;
                    if (_cursorIndexOfCreatedAt == -1) {
                        _tmpCreatedAt = 0L;
                    } else {
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                    }
                    // The constructor takes no id, so the id is set afterwards, and only when the
                    // id column is present.
                    final Playlist _item_1 = new Playlist(_tmpName, _tmpIsSystem, _tmpIsQueue, _tmpAlbumId, _tmpCreatedAt);
                    if (_cursorIndexOfId != -1) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item_1.setId(_tmpId);
                    }
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Uses the same batching and routing as fetchPlaylistRelations, applied to songs keyed by song
     * id.
     */
    public final void fetchSongRelations(final LongSparseArray<ArrayList<Song>> map) {
        if (map.isEmpty()) {
            return;
        }
        // Query the keys in batches of 999
        if (map.size() > 999) {
            LongSparseArray<ArrayList<Song>> _tmpInnerMap = new LongSparseArray<ArrayList<Song>>(999);
            int _tmpInnerIndex = 0;
            int _tmpIndex = 0;
            final int _limit = map.size();
            while (_tmpInnerIndex < _limit) {
                _tmpInnerMap.put(map.keyAt(_tmpInnerIndex), map.valueAt(_tmpInnerIndex));
                _tmpInnerIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchSongRelations(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<Song>>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                fetchSongRelations(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SELECT `id`,`title`,`artist`,`thumb`,`onlinePath`,`offlinePath`,`duration` FROM `songs` WHERE `id` IN (");
        final int _inputSize = map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < map.size(); i++) {
            final long _item = map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "title");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndex(_cursor, "artist");
            final int _cursorIndexOfThumb = CursorUtil.getColumnIndex(_cursor, "thumb");
            final int _cursorIndexOfOnlinePath = CursorUtil.getColumnIndex(_cursor, "onlinePath");
            final int _cursorIndexOfOfflinePath = CursorUtil.getColumnIndex(_cursor, "offlinePath");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndex(_cursor, "duration");
            while (_cursor.moveToNext()) {
                // Each song row is appended to the list for its own id, so a key with no matching
                // song keeps an empty list.
                final long _key = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Song> _tmpRelation = map.get(_key);
                if (_tmpRelation != null) {
                    final int _tmpId;
                    if (_cursorIndexOfId == -1) {
                        _tmpId = 0;
                    } else {
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                    }
                    final String _tmpTitle;
                    if (_cursorIndexOfTitle == -1) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpArtist;
                    if (_cursorIndexOfArtist == -1) {
                        _tmpArtist = null;
                    } else {
                        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                    }
                    final String _tmpThumb;
                    if (_cursorIndexOfThumb == -1) {
                        _tmpThumb = null;
                    } else {
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                    }
                    final String _tmpOnlinePath;
                    if (_cursorIndexOfOnlinePath == -1) {
                        _tmpOnlinePath = null;
                    } else {
                        _tmpOnlinePath = _cursor.getString(_cursorIndexOfOnlinePath);
                    }
                    final String _tmpOfflinePath;
                    if (_cursorIndexOfOfflinePath == -1) {
                        _tmpOfflinePath = null;
                    } else {
                        _tmpOfflinePath = _cursor.getString(_cursorIndexOfOfflinePath);
                    }
                    final int _tmpDuration;
                    if (_cursorIndexOfDuration == -1) {
                        _tmpDuration = 0;
                    } else {
                        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                    }
                    // Song takes its id through the constructor, whereas Playlist receives it
                    // through setId.
                    final Song _item_1 = new Song(_tmpId, _tmpTitle, _tmpArtist, _tmpThumb, _tmpOnlinePath, _tmpOfflinePath, _tmpDuration);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public LiveData<List<PlaylistDetailSongs>> getPlaylistDetailSongs(final long playListId) {
        // Rows come oldest first by createdAt, the opposite of getPlaylistDetailCursor, which
        // orders newest first.
        final String _sql = "SELECT * FROM playlist_detail WHERE playlistId = ? ORDER BY createdAt ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playListId);
        // The same bound statement is run again on every rerun of call(), so call() itself never
        // releases it.
        final Callable<List<PlaylistDetailSongs>> _resultCallback = new Callable<List<PlaylistDetailSongs>>() {
            // When this callback is finalized, its statement goes back into the shared pool.
            @Override
            public void finalize() {
                _statement.release();
            }

            @Override
            public List<PlaylistDetailSongs> call() {
                Cursor _cursor;
                // setTransactionSuccessful() is reached only after the whole result is built.
                // endTransaction() runs on every exit,
                // including when the query or a lookup throws.
                database.beginTransaction();
                try {
                    _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                        final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "songId");
                        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                        // The capacity of 10 is only a starting size; both maps grow as keys are
                        // added.
                        final LongSparseArray<ArrayList<Playlist>> _collectionPlaylists = new LongSparseArray<ArrayList<Playlist>>(10);
                        final LongSparseArray<ArrayList<Song>> _collectionSongs = new LongSparseArray<ArrayList<Song>>(10);
                        // In the first pass, each distinct playlist id and song id is recorded
                        // with an empty list, so the two batch fetches know every key. Example:
                        // rows (7,3) and (7,5) give playlist key 7 and song keys 3 and 5.
                        while (_cursor.moveToNext()) {
                            final long _tmpKey = _cursor.getLong(_cursorIndexOfPlaylistId);
                            ArrayList<Playlist> _tmpPlaylistsCollection = _collectionPlaylists.get(_tmpKey);
                            if (_tmpPlaylistsCollection == null) {
                                _tmpPlaylistsCollection = new ArrayList<Playlist>();
                                _collectionPlaylists.put(_tmpKey, _tmpPlaylistsCollection);
                            }
                            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfSongId);
                            ArrayList<Song> _tmpSongsCollection = _collectionSongs.get(_tmpKey_1);
                            if (_tmpSongsCollection == null) {
                                _tmpSongsCollection = new ArrayList<Song>();
                                _collectionSongs.put(_tmpKey_1, _tmpSongsCollection);
                            }
                        }
                        // Rewinds to before the first row so the second pass visits every row
                        // again.
                        _cursor.moveToPosition(-1);
                        // Both fetches run inside the same transaction as the link query, so all
                        // three reads see one database state.
                        fetchPlaylistRelations(_collectionPlaylists);
                        fetchSongRelations(_collectionSongs);
                        final List<PlaylistDetailSongs> _result = new ArrayList<PlaylistDetailSongs>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final PlaylistDetail _tmpPlaylistDetail;
                            // A row whose three columns are all null maps to a null
                            // playlistDetail; a row with at least one value builds a
                            // PlaylistDetail.
                            if (_cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfSongId) && _cursor.isNull(_cursorIndexOfCreatedAt)) {
                                _tmpPlaylistDetail = null;
                            } else {
                                final long _tmpPlaylistId;
                                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                                final int _tmpSongId;
                                // songId is read as an int, matching removeSongFromPlaylistDetail
                                // and deleteSongById, which take an int song id.
                                _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
                                final long _tmpCreatedAt;
                                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                                _tmpPlaylistDetail = new PlaylistDetail(_tmpPlaylistId,_tmpSongId,_tmpCreatedAt);
                            }
                            // Lists are looked up by the row's own keys and are shared, not
                            // copied. In the example, both rows for playlist 7 hold the same
                            // ArrayList instance, so changing one item's playlists changes the
                            // other's.
                            ArrayList<Playlist> _tmpPlaylistsCollection_1 = _collectionPlaylists.get(_cursor.getLong(_cursorIndexOfPlaylistId));
                            if (_tmpPlaylistsCollection_1 == null) {
                                _tmpPlaylistsCollection_1 = new ArrayList<Playlist>();
                            }
                            ArrayList<Song> _tmpSongsCollection_1 = _collectionSongs.get(_cursor.getLong(_cursorIndexOfSongId));
                            if (_tmpSongsCollection_1 == null) {
                                _tmpSongsCollection_1 = new ArrayList<Song>();
                            }
                            final PlaylistDetailSongs _item = new PlaylistDetailSongs();
                            _item.playlistDetail = _tmpPlaylistDetail;
                            _item.setPlaylists(_tmpPlaylistsCollection_1);
                            _item.setSongs(_tmpSongsCollection_1);
                            _result.add(_item);
                        }
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        };
        // Lists every table the callback reads from; an unknown table fails here.
        return database.getInvalidationTracker().createLiveData(new String[]{"playlists", "songs", "playlist_detail"}, true, _resultCallback);
    }

    /**
     * Returns the row id from insertAndReturnId; an ABORT conflict reaches the caller as an
     * exception thrown out of the adapter.
     */
    @Override
    public long insertPlaylist(final Playlist playlist) {
        // setTransactionSuccessful() is reached only if the insert returns normally, and
        // endTransaction() runs on every exit.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = playlistInsertionAdapter.insertAndReturnId(playlist);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Delegates to the interface's default body, passing this DAO, and wraps the call in one
     * transaction, so the writes it makes on this database commit or roll back together.
     */
    @Override
    public void updateSong(final long songId, final Song song) {
        database.beginTransaction();
        try {
            // Any exception skips setTransactionSuccessful(), and endTransaction() still runs.
            PlaylistDao.DefaultImpls.updateSong(this, songId, song);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertPlaylistDetail(final PlaylistDetail playlistDetail) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A conflicting link row is dropped by the OR IGNORE SQL, so this returns normally
            // either way.
            playlistDetailInsertionAdapter.insert(playlistDetail);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertSong(final Song song) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A conflict is ignored here as well: an existing song with the same id keeps its old
            // values, and updateSong is the way to change them.
            songInsertionAdapter.insert(song);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateSong(final Song song) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle() runs the UPDATE for this one song; the affected-row count it produces is
            // not used, so a missing song goes unreported.
            songUpdateAdapter.handle(song);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public String getOfflinePath(final int id) {
        // Acquired with one argument slot; the statement is released in the finally block after
        // the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT offlinePath FROM songs WHERE id = ?", 1);
        _statement.bindLong(1, id);
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Returns "" both when no song has this id and when its offlinePath is NULL, so
            // callers cannot tell the two apart. Example: for an id with no row, moveToFirst is
            // false and the result is "".
            return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : "";
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor getPlaylistDetailCursor(final long playlistId) {
        // Returns full song rows for one playlist, newest link first, through the join on songId;
        // songs without a link row for this playlist are left out.
        final String _sql = "SELECT songs.* FROM songs INNER JOIN playlist_detail ON songs.id = playlist_detail.songId WHERE playlist_detail.playlistId = ? ORDER BY playlist_detail.createdAt DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, playlistId);
        // The cursor goes back to the caller still open, so closing it is the caller's job.
        return database.query(_statement);
    }

    @Override
    public void deletePlaylistDetails(final long playlistId) {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts, and it is
        // released after endTransaction in the finally block, even when the delete throws.
        final SupportSQLiteStatement _stmt = deletePlaylistDetailsStatement.acquire();
        _stmt.bindLong(1, playlistId);
        database.beginTransaction();
        try {
            // The affected-row count is ignored, so a playlist with no link rows is simply a
            // no-op.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deletePlaylistDetailsStatement.release(_stmt);
        }
    }

    @Override
    public void removeSongFromPlaylistDetail(final long playlistId, final int songId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deletePlaylistDetailStatement.acquire();
        _stmt.bindLong(1, playlistId);
        // The int song id is widened to long for binding; only the link row that matches both ids
        // is deleted.
        _stmt.bindLong(2, songId);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deletePlaylistDetailStatement.release(_stmt);
        }
    }

    @Override
    public void deleteSongById(final int id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteSongByIdStatement.acquire();
        // Removes only the song row; this method issues no delete on playlist_detail.
        _stmt.bindLong(1, id);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteSongByIdStatement.release(_stmt);
        }
    }

    @Override
    public void deleteSongByTitle(final String title) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteSongByTitleStatement.acquire();
        // A null title binds SQL NULL, and because title = NULL is never true in SQL, such a call
        // deletes no rows.
        if (title == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, title);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteSongByTitleStatement.release(_stmt);
        }
    }
}
