/*
 * Defines the Room database over the song, playlist and playlist-detail tables, saved in a file
 * named app_db. getInstance creates one shared instance on first use and returns it after that.
 * build returns a new, separate database on every call. Each database gets a callback that seeds
 * the default playlists, and a journal mode chosen from the device's memory class.
 */
package com.torlavan.app.musicdownloader.database

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.database.schema.DefaultPlaylistSeeder
import app.database.schema.PlaylistDao
import com.torlavan.app.musicdownloader.model.Playlist
import com.torlavan.app.musicdownloader.model.PlaylistDetail
import com.torlavan.app.musicdownloader.model.Song
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(entities = [Song::class, Playlist::class, PlaylistDetail::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getPlaylistDetailDao(): PlaylistDao

    companion object {

        /**
         * Volatile makes sure a thread that reads instance outside the lock sees a fully set
         * value.
         */
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two racing threads from each building a
                // database.
                instance ?: build(context).apply { instance = this }
            }

        fun build(context: Context) =
            Room.databaseBuilder(context, AppDatabase::class.java, "app_db")
                .addCallback(AppDatabaseCallback(context))
                .setJournalMode(
                    // WAL unless the device reports itself as low on RAM (the check needs API 19)
                    if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?)
                            ?.let {
                                // On API below 19 the result is always true, so WAL is used. On
                                // newer devices, a low-RAM device gets TRUNCATE. If no
                                // ActivityManager is returned, the let block does not run, null ==
                                // true is false, and TRUNCATE is used.
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !it.isLowRamDevice
                            } == true
                    ) RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING
                    else RoomDatabase.JournalMode.TRUNCATE
                )
                .build()

        /**
         * A new database gets the default playlists. The seeding runs in the background, as it
         * needs the database that is still being opened here.
         */
        class AppDatabaseCallback(private val context: Context) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Room calls this only when the database file is first created, not on later
                // opens. So default playlists deleted later are not seeded again.
                CoroutineScope(Dispatchers.IO).launch { DefaultPlaylistSeeder(getInstance(context)).seed() }
            }
        }

    }
}
