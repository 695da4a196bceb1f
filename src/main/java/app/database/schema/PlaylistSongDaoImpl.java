package app.database.schema;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.torlavan.app.musicdownloader.model.Playlist;
import com.torlavan.app.musicdownloader.model.PlaylistDetail;
import com.torlavan.app.musicdownloader.model.PlaylistDetailSongs;
import com.torlavan.app.musicdownloader.model.Song;

import j.a.a.b.b.m_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import k.u.i_2;
import k.u.k_2;
import k.u.l_2;
import k.u.n_2;

/**
 * Data access for playlists, songs and the playlist_detail rows linking them. In every adapter,
 * the bind order in d() must match the placeholder order of the SQL returned by b() beside it.
 */
public final class PlaylistSongDaoImpl implements PlaylistDao {
    public final i_2 database;

    public final k.u.c<Playlist> playlistInsertionAdapter;

    public final k.u.c<PlaylistDetail> playlistDetailInsertionAdapter;

    public final k.u.c<Song> songInsertionAdapter;

    public final k.u.b<Song> songUpdateAdapter;

    public final n_2 deletePlaylistDetailsStatement;

    public final n_2 deletePlaylistDetailStatement;

    public final n_2 deleteSongByIdStatement;

    public final n_2 deleteSongByTitleStatement;

    public PlaylistSongDaoImpl(final i_2 __db) {
        this.database = __db;
        this.playlistInsertionAdapter = new k.u.c<Playlist>(__db) {
            @Override
            public String b() {
                // nullif turns a bound id of 0 into NULL, so a playlist with id 0 is not stored
                // with a literal key of 0. A constraint violation aborts the statement.
                return "INSERT OR ABORT INTO `playlists` (`id`,`name`,`isSystem`,`isQueue`,`albumId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void d(final k.w.a.f.f stmt, final Playlist value) {
                stmt.e.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.getName());
                }
                // Booleans are stored as 1 or 0.
                final int _tmp = value.isSystem() ? 1 : 0;
                stmt.e.bindLong(3, _tmp);
                final int _tmp_1 = value.isQueue() ? 1 : 0;
                stmt.e.bindLong(4, _tmp_1);
                stmt.e.bindLong(5, value.getAlbumId());
                stmt.e.bindLong(6, value.getCreatedAt());
            }
        };
        this.playlistDetailInsertionAdapter = new k.u.c<PlaylistDetail>(__db) {
            @Override
            public String b() {
                // A row that breaks a table constraint is skipped silently instead of failing the
                // call.
                return "INSERT OR IGNORE INTO `playlist_detail` (`playlistId`,`songId`,`createdAt`) VALUES (?,?,?)";
            }

            @Override
            public void d(final k.w.a.f.f stmt, final PlaylistDetail value) {
                stmt.e.bindLong(1, value.getPlaylistId());
                stmt.e.bindLong(2, value.getSongId());
                stmt.e.bindLong(3, value.getCreatedAt());
            }
        };
        this.songInsertionAdapter = new k.u.c<Song>(__db) {
            @Override
            public String b() {
                // A song that breaks a table constraint, for example a repeated id under a key, is
                // skipped silently, and the stored row is left unchanged.
                return "INSERT OR IGNORE INTO `songs` (`id`,`title`,`artist`,`thumb`,`onlinePath`,`offlinePath`,`duration`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void d(final k.w.a.f.f stmt, final Song value) {
                stmt.e.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.getTitle());
                }
                if (value.getArtist() == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.getArtist());
                }
                if (value.getThumb() == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.getThumb());
                }
                if (value.getOnlinePath() == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.getOnlinePath());
                }
                if (value.getOfflinePath() == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.getOfflinePath());
                }
                stmt.e.bindLong(7, value.getDuration());
            }
        };
        this.songUpdateAdapter = new k.u.b<Song>(__db) {
            @Override
            public String b() {
                // Parameters 1 to 7 carry the new values and parameter 8 is the id in WHERE. Both
                // ids come from the same Song, so a row's id is rewritten to its own value and
                // never moved.
                return "UPDATE OR ABORT `songs` SET `id` = ?,`title` = ?,`artist` = ?,`thumb` = ?,`onlinePath` = ?,`offlinePath` = ?,`duration` = ? WHERE `id` = ?";
            }

            @Override
            public void d(final k.w.a.f.f stmt, final Song value) {
                stmt.e.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.getTitle());
                }
                if (value.getArtist() == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.getArtist());
                }
                if (value.getThumb() == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.getThumb());
                }
                if (value.getOnlinePath() == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.getOnlinePath());
                }
                if (value.getOfflinePath() == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.getOfflinePath());
                }
                stmt.e.bindLong(7, value.getDuration());
                // Binds the WHERE id. It must stay eighth to match the last placeholder.
                stmt.e.bindLong(8, value.getId());
            }
        };
        final AtomicBoolean _insertionCompleted = new AtomicBoolean(false);
        final AtomicBoolean _upsertionCompleted = new AtomicBoolean(false);
        final AtomicBoolean _upsertionCompleted_1 = new AtomicBoolean(false);
        this.deletePlaylistDetailsStatement = new n_2(__db) {
            @Override
            public String b() {
                // Removes every link row of a playlist. The playlist row itself stays.
                final String _query = "DELETE FROM playlist_detail WHERE playlistId = ?";
                return _query;
            }
        };
        this.deletePlaylistDetailStatement = new n_2(__db) {
            @Override
            public String b() {
                // Removes one song from one playlist. Both ids must match.
                final String _query = "DELETE FROM playlist_detail WHERE playlistId = ? AND songId = ?";
                return _query;
            }
        };
        this.deleteSongByIdStatement = new n_2(__db) {
            @Override
            public String b() {
                final String _query = "DELETE FROM songs WHERE id = ?";
                return _query;
            }
        };
        this.deleteSongByTitleStatement = new n_2(__db) {
            @Override
            public String b() {
                // Removes every song with this title, not just one. A NULL title matches nothing,
                // since = NULL is never true in SQL.
                final String _query = "DELETE FROM songs WHERE title = ?";
                return _query;
            }
        };
    }

    /**
     * Fills each list in map with the playlists whose id equals its key. The keys must already be
     * present with their lists. An empty map runs no query.
     */
    public final void fetchPlaylistRelations(final k.e.e<ArrayList<Playlist>> map) {
        if (map.k() == 0) {
            return;
        }
        // Query the keys in batches of 999
        if (map.k() > 999) {
            k.e.e<ArrayList<Playlist>> _tmpInnerMap = new k.e.e<ArrayList<Playlist>>(999);
            int _tmpInnerIndex = 0;
            int _tmpIndex = 0;
            final int _limit = map.k();
            while (_tmpInnerIndex < _limit) {
                _tmpInnerMap.j(map.i(_tmpInnerIndex), map.l(_tmpInnerIndex));
                _tmpInnerIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchPlaylistRelations(_tmpInnerMap);
                    _tmpInnerMap = new k.e.e<ArrayList<Playlist>>(999);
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
        final int _inputSize = map.k();
        k.u.q.c.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final k_2 _stmt = k_2.n(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < map.k(); i++) {
            final long _item = map.i(i);
            _stmt.p(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = k.u.q.b.a(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = m_2.G(_cursor, "id");
            // Without an id column, no row can be matched to a key, so every list stays as it was.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = m_2.G(_cursor, "id");
            final int _cursorIndexOfName = m_2.G(_cursor, "name");
            final int _cursorIndexOfIsSystem = m_2.G(_cursor, "isSystem");
            final int _cursorIndexOfIsQueue = m_2.G(_cursor, "isQueue");
            final int _cursorIndexOfAlbumId = m_2.G(_cursor, "albumId");
            final int _cursorIndexOfCreatedAt = m_2.G(_cursor, "createdAt");
            while (_cursor.moveToNext()) {
                final long _key = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Playlist> _tmpRelation = map.f(_key);
                // Rows whose id is not a requested key are skipped.
                if (_tmpRelation != null) {
                    final String _tmpName;
                    // A column missing from the cursor yields null, false or 0 instead of an
                    // error.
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
                        // Any nonzero value reads as true, matching the 1/0 written by the insert
                        // adapter.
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
                    final Playlist _item_1 = new Playlist(_tmpName, _tmpIsSystem, _tmpIsQueue, _tmpAlbumId, _tmpCreatedAt);
                    // The constructor takes no id, so the id is set afterwards, and only when the
                    // column exists.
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
     * Fills each list in map with the songs whose id equals its key, under the same batching and
     * empty-map rules as fetchPlaylistRelations.
     */
    public final void fetchSongRelations(final k.e.e<ArrayList<Song>> map) {
        if (map.k() == 0) {
            return;
        }
        // Query the keys in batches of 999
        if (map.k() > 999) {
            k.e.e<ArrayList<Song>> _tmpInnerMap = new k.e.e<ArrayList<Song>>(999);
            int _tmpInnerIndex = 0;
            int _tmpIndex = 0;
            final int _limit = map.k();
            while (_tmpInnerIndex < _limit) {
                _tmpInnerMap.j(map.i(_tmpInnerIndex), map.l(_tmpInnerIndex));
                _tmpInnerIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchSongRelations(_tmpInnerMap);
                    _tmpInnerMap = new k.e.e<ArrayList<Song>>(999);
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
        final int _inputSize = map.k();
        k.u.q.c.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final k_2 _stmt = k_2.n(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < map.k(); i++) {
            final long _item = map.i(i);
            _stmt.p(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = k.u.q.b.a(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = m_2.G(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfId = m_2.G(_cursor, "id");
            final int _cursorIndexOfTitle = m_2.G(_cursor, "title");
            final int _cursorIndexOfArtist = m_2.G(_cursor, "artist");
            final int _cursorIndexOfThumb = m_2.G(_cursor, "thumb");
            final int _cursorIndexOfOnlinePath = m_2.G(_cursor, "onlinePath");
            final int _cursorIndexOfOfflinePath = m_2.G(_cursor, "offlinePath");
            final int _cursorIndexOfDuration = m_2.G(_cursor, "duration");
            while (_cursor.moveToNext()) {
                final long _key = _cursor.getLong(_itemKeyIndex);
                final ArrayList<Song> _tmpRelation = map.f(_key);
                if (_tmpRelation != null) {
                    final int _tmpId;
                    // A missing id column gives an id of 0 here, since Song takes its id in the
                    // constructor.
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
        // Rows come back oldest first by createdAt.
        final String _sql = "SELECT * FROM playlist_detail WHERE playlistId = ? ORDER BY createdAt ASC";
        final k_2 _statement = k_2.n(_sql, 1);
        int _argIndex = 1;
        _statement.p(_argIndex, playListId);
        final k.u.g_2 invalidationTracker = database.e;
        // Lists every table the callback reads from. They are checked and handed on with it below.
        final String[] tableNames = new String[]{"playlists", "songs", "playlist_detail"};
        final Callable<List<PlaylistDetailSongs>> _resultCallback = new Callable<List<PlaylistDetailSongs>>() {
            // When this callback is finalized, its statement goes back into k_2.m under the key
            // _statement.k. The map is locked while it is changed.
            @Override
            public void finalize() {
                // Return the statement to the shared pool and trim the pool when it grows too large
                synchronized (k_2.m) {
                    k_2.m.put(_statement.k, _statement);
                    // Once the map holds more than 15 entries, it is cut down to 10 by dropping
                    // the highest keys first. For example, 16 entries lose 6.
                    if (k_2.m.size() > 15) {
                        int toRemove = k_2.m.size() - 10;
                        final Iterator<Integer> iterator = k_2.m.descendingKeySet().iterator();
                        while (toRemove-- > 0) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public List<PlaylistDetailSongs> call() {
                Cursor _cursor;
                // i() is reached only after the whole result is built. e() runs on every exit,
                // including when the query or a lookup throws.
                database.c();
                try {
                    _cursor = k.u.q.b.a(database, _statement, true, null);
                    try {
                        final int _cursorIndexOfPlaylistId = m_2.H(_cursor, "playlistId");
                        final int _cursorIndexOfSongId = m_2.H(_cursor, "songId");
                        final int _cursorIndexOfCreatedAt = m_2.H(_cursor, "createdAt");
                        final k.e.e<ArrayList<Playlist>> _collectionPlaylists = new k.e.e<ArrayList<Playlist>>(10);
                        final k.e.e<ArrayList<Song>> _collectionSongs = new k.e.e<ArrayList<Song>>(10);
                        // First pass: register each distinct playlistId and songId with an empty
                        // list. Each id is then queried once, however many rows share it.
                        while (_cursor.moveToNext()) {
                            final long _tmpKey = _cursor.getLong(_cursorIndexOfPlaylistId);
                            ArrayList<Playlist> _tmpPlaylistsCollection = _collectionPlaylists.f(_tmpKey);
                            if (_tmpPlaylistsCollection == null) {
                                _tmpPlaylistsCollection = new ArrayList<Playlist>();
                                _collectionPlaylists.j(_tmpKey, _tmpPlaylistsCollection);
                            }
                            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfSongId);
                            ArrayList<Song> _tmpSongsCollection = _collectionSongs.f(_tmpKey_1);
                            if (_tmpSongsCollection == null) {
                                _tmpSongsCollection = new ArrayList<Song>();
                                _collectionSongs.j(_tmpKey_1, _tmpSongsCollection);
                            }
                        }
                        // Rewind to before the first row so the second pass sees every row again.
                        // Without this, the loop below would read nothing.
                        _cursor.moveToPosition(-1);
                        // Both lookups must finish before the second pass, which only reads the
                        // lists they fill.
                        fetchPlaylistRelations(_collectionPlaylists);
                        fetchSongRelations(_collectionSongs);
                        final List<PlaylistDetailSongs> _result = new ArrayList<PlaylistDetailSongs>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final PlaylistDetail _tmpPlaylistDetail;
                            // A row whose three columns are all NULL gets a null playlistDetail
                            // instead of an object holding zeros.
                            if (_cursor.isNull(_cursorIndexOfPlaylistId) && _cursor.isNull(_cursorIndexOfSongId) && _cursor.isNull(_cursorIndexOfCreatedAt)) {
                                _tmpPlaylistDetail = null;
                            } else {
                                final long _tmpPlaylistId;
                                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                                final int _tmpSongId;
                                _tmpSongId = _cursor.getInt(_cursorIndexOfSongId);
                                final long _tmpCreatedAt;
                                _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                                _tmpPlaylistDetail = new PlaylistDetail(_tmpPlaylistId,_tmpSongId,_tmpCreatedAt);
                            }
                            ArrayList<Playlist> _tmpPlaylistsCollection_1 = _collectionPlaylists.f(_cursor.getLong(_cursorIndexOfPlaylistId));
                            // An id with no matching playlist or song still gets an empty list, so
                            // the setters never receive null.
                            if (_tmpPlaylistsCollection_1 == null) {
                                _tmpPlaylistsCollection_1 = new ArrayList<Playlist>();
                            }
                            ArrayList<Song> _tmpSongsCollection_1 = _collectionSongs.f(_cursor.getLong(_cursorIndexOfSongId));
                            if (_tmpSongsCollection_1 == null) {
                                _tmpSongsCollection_1 = new ArrayList<Song>();
                            }
                            final PlaylistDetailSongs _item = new PlaylistDetailSongs();
                            _item.playlistDetail = _tmpPlaylistDetail;
                            _item.setPlaylists(_tmpPlaylistsCollection_1);
                            _item.setSongs(_tmpSongsCollection_1);
                            _result.add(_item);
                        }
                        database.i();
                        return _result;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    database.e();
                }
            }
        };
        final k.u.f liveDataContainer = invalidationTracker.i;
        final String[] resolvedTables = invalidationTracker.d(tableNames);
        for (String table : resolvedTables) {
            // Names are compared in lowercase with Locale.US, so letter case and the device locale
            // cannot cause a false mismatch. An unknown table fails here, before anything is
            // returned.
            if (!invalidationTracker.a_5.containsKey(table.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException("There is no table with name " + table);
            }
        }
        return new l_2<>(liveDataContainer.b, liveDataContainer, true, _resultCallback, resolvedTables);
    }

    @Override
    public long insertPlaylist(final Playlist playlist) {
        // b() runs before c(). i() is reached only if the insert returns normally, and e() runs on
        // every exit.
        database.b();
        database.c();
        try {
            final long _result = playlistInsertionAdapter.e(playlist);
            database.i();
            return _result;
        } finally {
            database.e();
        }
    }

    @Override
    public void updateSong(final long songId, final Song song) {
        database.c();
        try {
            // i() is reached only if A0 returns normally. Any exception skips it, and e() still
            // runs.
            g.f.a.c.c.p.e.A0(this, songId, song);
            database.i();
        } finally {
            database.e();
        }
    }
}
