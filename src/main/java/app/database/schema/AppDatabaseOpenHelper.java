package app.database.schema;

import com.torlavan.app.musicdownloader.database.AppDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import k.u.j_2;
import k.u.q.d;

public class AppDatabaseOpenHelper extends j_2.a {

    public final AppDatabase_Impl database;

    public AppDatabaseOpenHelper(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void a(k.w.a.b _db) {
        // Statements run on the underlying SQLiteDatabase
        k.w.a.f.a db = (k.w.a.f.a) _db;
        // Every table and index uses IF NOT EXISTS, so running this against a file that already
        // has them leaves the existing objects unchanged.
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `songs` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `thumb` TEXT NOT NULL, `onlinePath` TEXT NOT NULL, `offlinePath` TEXT NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isSystem` INTEGER NOT NULL, `isQueue` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        // The two-column primary key allows a song at most once per playlist, and ON DELETE
        // CASCADE removes its rows when the playlist or the song is deleted.
        db.e.execSQL("CREATE TABLE IF NOT EXISTS `playlist_detail` (`playlistId` INTEGER NOT NULL, `songId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `songId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`songId`) REFERENCES `songs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.e.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_detail_playlistId` ON `playlist_detail` (`playlistId`)");
        db.e.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_detail_songId` ON `playlist_detail` (`songId`)");
        db.e.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row in room_master_table,
        // overwriting any hash stored earlier.
        db.e.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e47fbd30e220421ad2b8f6d83f275b06')");
    }

    /**
     * Each table as found in the file is compared with the expected columns, foreign keys and
     * indices. The first mismatch returns a failed result holding both descriptions, and the
     * tables after it are not checked.
     */
    @Override
    public j_2.b b(k.w.a.b _db) {
        final HashMap<String, d.a> _columnsSongs = new HashMap<String, d.a>(7);
        // The third argument matches NOT NULL. The fourth is the column's place in the primary
        // key, 0 meaning not part of it; playlist_detail uses 1 and 2 for its two-column key.
        _columnsSongs.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
        _columnsSongs.put("title", new d.a("title", "TEXT", true, 0, null, 1));
        _columnsSongs.put("artist", new d.a("artist", "TEXT", true, 0, null, 1));
        _columnsSongs.put("thumb", new d.a("thumb", "TEXT", true, 0, null, 1));
        _columnsSongs.put("onlinePath", new d.a("onlinePath", "TEXT", true, 0, null, 1));
        _columnsSongs.put("offlinePath", new d.a("offlinePath", "TEXT", true, 0, null, 1));
        _columnsSongs.put("duration", new d.a("duration", "INTEGER", true, 0, null, 1));
        final HashSet<d.b> _foreignKeysSongs = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesSongs = new HashSet<d.d_2>(0);
        final d _infoSongs = new d("songs", _columnsSongs, _foreignKeysSongs, _indicesSongs);
        final d _existingSongs = d.a(_db, "songs");
        if (!_infoSongs.equals(_existingSongs)) {
            return new j_2.b(false, "songs(com.torlavan.app.musicdownloader.model.Song).\n"
                    + " Expected:\n" + _infoSongs + "\n"
                    + " Found:\n" + _existingSongs);
        }
        final HashMap<String, d.a> _columnsPlaylists = new HashMap<String, d.a>(6);
        _columnsPlaylists.put("id", new d.a("id", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("name", new d.a("name", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("isSystem", new d.a("isSystem", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("isQueue", new d.a("isQueue", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("albumId", new d.a("albumId", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("createdAt", new d.a("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet<d.b> _foreignKeysPlaylists = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesPlaylists = new HashSet<d.d_2>(0);
        final d _infoPlaylists = new d("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final d _existingPlaylists = d.a(_db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
            return new j_2.b(false, "playlists(com.torlavan.app.musicdownloader.model.Playlist).\n"
                    + " Expected:\n" + _infoPlaylists + "\n"
                    + " Found:\n" + _existingPlaylists);
        }
        final HashMap<String, d.a> _columnsPlaylistDetail = new HashMap<String, d.a>(3);
        _columnsPlaylistDetail.put("playlistId", new d.a("playlistId", "INTEGER", true, 1, null, 1));
        _columnsPlaylistDetail.put("songId", new d.a("songId", "INTEGER", true, 2, null, 1));
        _columnsPlaylistDetail.put("createdAt", new d.a("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet<d.b> _foreignKeysPlaylistDetail = new HashSet<d.b>(2);
        // Arguments follow the DDL in a(): referenced table, ON DELETE, ON UPDATE, local columns,
        // referenced columns. Changing one side without the other makes validation fail.
        _foreignKeysPlaylistDetail.add(new d.b("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
        _foreignKeysPlaylistDetail.add(new d.b("songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("id")));
        final HashSet<d.d_2> _indicesPlaylistDetail = new HashSet<d.d_2>(2);
        // false marks the index as not unique, matching the plain CREATE INDEX in a().
        _indicesPlaylistDetail.add(new d.d_2("index_playlist_detail_playlistId", false, Arrays.asList("playlistId")));
        _indicesPlaylistDetail.add(new d.d_2("index_playlist_detail_songId", false, Arrays.asList("songId")));
        final d _infoPlaylistDetail = new d("playlist_detail", _columnsPlaylistDetail, _foreignKeysPlaylistDetail, _indicesPlaylistDetail);
        final d _existingPlaylistDetail = d.a(_db, "playlist_detail");
        if (!_infoPlaylistDetail.equals(_existingPlaylistDetail)) {
            return new j_2.b(false, "playlist_detail(com.torlavan.app.musicdownloader.model.PlaylistDetail).\n"
                    + " Expected:\n" + _infoPlaylistDetail + "\n"
                    + " Found:\n" + _existingPlaylistDetail);
        }
        return new j_2.b(true, null);
    }
}
