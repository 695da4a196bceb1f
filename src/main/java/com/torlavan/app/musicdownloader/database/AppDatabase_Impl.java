package com.torlavan.app.musicdownloader.database;

import app.database.schema.PlaylistDao;
import app.database.schema.PlaylistSongDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {

  public volatile PlaylistDao playlistDao;

  @Override
  public PlaylistDao getPlaylistDetailDao() {
    if (playlistDao != null) {
      return playlistDao;
    } else {
      synchronized(this) {
        // Rechecked inside the lock so two threads racing past the first check still build only
        // one DAO.
        if(playlistDao == null) {
          playlistDao = new PlaylistSongDaoImpl(this);
        }
        return playlistDao;
      }
    }
  }

}
