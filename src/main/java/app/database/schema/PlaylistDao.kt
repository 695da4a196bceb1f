package app.database.schema

import androidx.room.Dao

@Dao
interface PlaylistDao {



}
