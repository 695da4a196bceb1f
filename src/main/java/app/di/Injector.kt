/*
 * Builds the app's view models and their shared dependencies by hand. Each view model provider
 * feeds a factory from the application, the media session connection or the playlist DAO, then
 * gets the instance from ViewModelProvider, so repeated calls in one activity return the same view
 * model. The media connection is kept as one process-wide instance in
 * MediaSessionConnection.instance and is created on the first request.
 */
package app.di

import android.content.ComponentName
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.media.MusicService
import app.database.schema.PlaylistDao
import app.media.session.MediaSessionConnection
import app.viewmodel.DownloadsViewModel
import app.viewmodel.MainActivityViewModel
import app.viewmodel.PlayerViewModel

fun FragmentActivity.provideDownloadsViewModel(): DownloadsViewModel {
    val dao = provideAppDao()
    val factory = DownloadsViewModel.DownloadsViewModelFactory(App.application(), dao)
    // ViewModelProvider only uses the factory when no DownloadsViewModel is stored for this
    // activity yet.
    return ViewModelProvider(this, factory).get(DownloadsViewModel::class.java)
}

fun FragmentActivity.provideMainActivityViewModel(): MainActivityViewModel {
    val application = application
    val connection = provideMediaConnection()
    val dao = provideAppDao()
    val factory = MainActivityViewModel.ViewModelFactory(
        application,
        connection,
        dao
    )

    return ViewModelProvider(this, factory).get(MainActivityViewModel::class.java)
}

fun provideMediaConnection(): MediaSessionConnection {
    val context = App.application().applicationContext
    val componentName = ComponentName(context, MusicService::class.java)

    // Double-checked creation: the unlocked read serves the common case, and the second read
    // inside the lock stops two threads that both saw null from each building a connection.
    return MediaSessionConnection.instance ?: synchronized(MediaSessionConnection) {
        MediaSessionConnection.instance ?: MediaSessionConnection(
            context,
            componentName
        ).also {
            MediaSessionConnection.instance = it
        }
    }
}

fun FragmentActivity.providePlayerViewModel(): PlayerViewModel {
    val connection = provideMediaConnection()
    val factory = PlayerViewModel.PlayerViewModelFactory(App.application(), connection)
    return ViewModelProvider(this, factory).get(PlayerViewModel::class.java)
}

fun provideAppDao(): PlaylistDao {
    val context = App.application().applicationContext
    return AppDatabase.getInstance(context).getPlaylistDetailDao()
}
