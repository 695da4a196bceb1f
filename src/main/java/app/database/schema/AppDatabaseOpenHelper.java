/*
 * Creates, checks, drops and opens an SQLite schema of three tables: songs, playlists, and
 * playlist_detail, which links the two. createAllTables writes the tables, two indices and a
 * master row holding an identity hash. onValidateSchema builds the expected shape of each table
 * and compares it with what TableInfo.read finds in the file. onCreate and onOpen forward to the
 * AppDatabase_Impl given to the constructor, and onOpen turns on foreign-key enforcement first.
 * The DDL strings and the TableInfo descriptions must name the same columns, keys and indices, or
 * an existing database fails validation.
 */
package app.database.schema;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.torlavan.app.musicdownloader.database.AppDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabaseOpenHelper extends RoomOpenHelper.Delegate {

    /**
     * Receives the dispatchCreate and dispatchOpen calls, which run that database's registered
     * callbacks.
     */
    public final AppDatabase_Impl database;

    /**
     * The version goes to the superclass unchanged; AppDatabase_Impl.createOpenHelper passes 1.
     */
    public AppDatabaseOpenHelper(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, which matches the true notNull flags that onValidateSchema
        // expects for songs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `songs` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `thumb` TEXT NOT NULL, `onlinePath` TEXT NOT NULL, `offlinePath` TEXT NOT NULL, `duration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Unlike songs, the id here uses AUTOINCREMENT, so SQLite does not reuse the id of a
        // deleted playlist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isSystem` INTEGER NOT NULL, `isQueue` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)");
        // The composite primary key lets a song appear at most once per playlist, so inserting the
        // same pair again breaks the key. Deleting a song or a playlist removes its link rows, but
        // only while foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_detail` (`playlistId` INTEGER NOT NULL, `songId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `songId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`songId`) REFERENCES `songs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Each foreign-key column gets its own index, under the exact names that onValidateSchema
        // expects.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_detail_playlistId` ON `playlist_detail` (`playlistId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_detail_songId` ON `playlist_detail` (`songId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, and the hash text must equal the one
        // AppDatabase_Impl passes to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e47fbd30e220421ad2b8f6d83f275b06')");
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSongs = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, type, notNull and primary-key position; id is position 1 of the
        // key, and columns outside the key use 0.
        _columnsSongs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSongs.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsSongs.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
        _columnsSongs.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsSongs.put("onlinePath", new TableInfo.Column("onlinePath", "TEXT", true, 0, null, 1));
        _columnsSongs.put("offlinePath", new TableInfo.Column("offlinePath", "TEXT", true, 0, null, 1));
        _columnsSongs.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSongs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSongs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSongs = new TableInfo("songs", _columnsSongs, _foreignKeysSongs, _indicesSongs);
        // Reads the live column, foreign-key and index layout of the table from the open database.
        final TableInfo _existingSongs = TableInfo.read(_db, "songs");
        // Any difference in a column, key or index fails the check, and the checks stop at the
        // first table that differs.
        if (!_infoSongs.equals(_existingSongs)) {
            // The message names the table and its model class and prints both layouts, so the
            // mismatch can be seen by comparing them.
            return new RoomOpenHelper.ValidationResult(false, "songs(com.torlavan.app.musicdownloader.model.Song).\n"
                    + " Expected:\n" + _infoSongs + "\n"
                    + " Found:\n" + _existingSongs);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(6);
        _columnsPlaylists.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPlaylists.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("isQueue", new TableInfo.Column("isQueue", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0, null, 1));
        _columnsPlaylists.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
        final TableInfo _existingPlaylists = TableInfo.read(_db, "playlists");
        if (!_infoPlaylists.equals(_existingPlaylists)) {
            return new RoomOpenHelper.ValidationResult(false, "playlists(com.torlavan.app.musicdownloader.model.Playlist).\n"
                    + " Expected:\n" + _infoPlaylists + "\n"
                    + " Found:\n" + _existingPlaylists);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistDetail = new HashMap<String, TableInfo.Column>(3);
        // Key positions 1 and 2 follow the order in PRIMARY KEY(playlistId, songId); swapping them
        // would fail validation.
        _columnsPlaylistDetail.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, 1));
        _columnsPlaylistDetail.put("songId", new TableInfo.Column("songId", "INTEGER", true, 2, null, 1));
        _columnsPlaylistDetail.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistDetail = new HashSet<TableInfo.ForeignKey>(2);
        // Arguments follow the DDL in createAllTables(): referenced table, ON DELETE, ON UPDATE, local columns,
        // referenced columns. Changing one side without the other makes validation fail.
        _foreignKeysPlaylistDetail.add(new TableInfo.ForeignKey("playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
        _foreignKeysPlaylistDetail.add(new TableInfo.ForeignKey("songs", "CASCADE", "NO ACTION", Arrays.asList("songId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlaylistDetail = new HashSet<TableInfo.Index>(2);
        // false marks the index as not unique, matching the plain CREATE INDEX in createAllTables().
        _indicesPlaylistDetail.add(new TableInfo.Index("index_playlist_detail_playlistId", false, Arrays.asList("playlistId")));
        _indicesPlaylistDetail.add(new TableInfo.Index("index_playlist_detail_songId", false, Arrays.asList("songId")));
        final TableInfo _infoPlaylistDetail = new TableInfo("playlist_detail", _columnsPlaylistDetail, _foreignKeysPlaylistDetail, _indicesPlaylistDetail);
        final TableInfo _existingPlaylistDetail = TableInfo.read(_db, "playlist_detail");
        if (!_infoPlaylistDetail.equals(_existingPlaylistDetail)) {
            return new RoomOpenHelper.ValidationResult(false, "playlist_detail(com.torlavan.app.musicdownloader.model.PlaylistDetail).\n"
                    + " Expected:\n" + _infoPlaylistDetail + "\n"
                    + " Found:\n" + _existingPlaylistDetail);
        }
        // Reached only when songs, playlists and playlist_detail all match.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS makes each drop a no-op when the table is missing; room_master_table is not
        // dropped here.
        _db.execSQL("DROP TABLE IF EXISTS `songs`");
        _db.execSQL("DROP TABLE IF EXISTS `playlists`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist_detail`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        // Runs once, when the schema has just been created.
        database.dispatchCreate(_db);
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        // The ON DELETE CASCADE of playlist_detail acts only while foreign keys are on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        database.dispatchOpen(_db);
    }
}
