/*
 * Coroutines start in viewModelScope on the main thread and move to Dispatchers.IO for the
 * database write and the link request, which is why checkStatus and downloadResult can be set
 * through value rather than postValue. resolveLink is the step that queueing and downloading
 * share: it reports progress in checkStatus and writes the link into the song it is given.
 * ViewModelFactory supplies the session connection and the DAO.
 */
package app.viewmodel

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.ads.AppPrefs
import app.database.schema.PlaylistDao
import app.media.session.MediaSessionConnection
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torlavan.app.musicdownloader.database.AppDatabase
import com.torlavan.app.musicdownloader.model.CheckParams
import com.torlavan.app.musicdownloader.model.CheckStatus
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.InsideStatus
import com.torlavan.app.musicdownloader.model.InsideType
import com.torlavan.app.musicdownloader.model.Song
import com.torlavan.app.musicdownloader.model.URL_ID
import com.torlavan.app.musicdownloader.model.URL_KEY
import com.torlavan.app.musicdownloader.model.URL_URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/**
 * Shared by the activity and its fragments: fills the queue, plays and downloads songs, resolving
 * a song's link first where its server needs that.
 */
class MainActivityViewModel(
    application: Application,
    val mediaSessionConnection: MediaSessionConnection,
    val playlistDao: PlaylistDao
) : AndroidViewModel(application) {

    // The last submitted search query, searched again when a server tab retries.
    var currentPath: String = ""
    /**
     * Each resolveLink call sets LOADING here and then one final status, tagged with the play or
     * download type so observers know which action it concerns.
     */
    val checkStatus = MutableLiveData<CheckStatus>()
    val downloadResult = MutableLiveData<ISong?>()

    /**
     * The songs become the queue playlist; MusicService plays the one stored as
     * PREF_PENDING_MEDIA_ID once the new queue reaches it. With params that song's link is
     * resolved first; an invalid link leaves the queue as it was.
     */
    fun addSongsToQueue(songs: List<Song>, params: CheckParams?) {
        viewModelScope.launch {
            val mediaId = AppPrefs.getInstance()["PREF_PENDING_MEDIA_ID", String::class.java]
            // Only the pending song is checked; when no song matches that id, the queue is written
            // without any check.
            val song = songs.find { it.id.toString() == mediaId }
            // resolveLink writes onlinePath into the same object held in songs, so the queue write
            // below stores the resolved link.
            if (params != null && song != null && resolveLink(song, params, InsideType.PLAY) == null) return@launch
            withContext(Dispatchers.IO) {
                var queueId: Long = AppPrefs.getInstance()["PREF_QUEUE_ID", Long::class.java]
                // An id of 0 or less means the preference is unset, so queue playlist 1 is used.
                if (queueId <= 0) queueId = 1
                // One transaction, so the queue is never seen half written.
                AppDatabase.getInstance(getApplication()).runInTransaction {
                    playlistDao.deletePlaylistDetails(queueId)
                    songs.forEach { playlistDao.updateSong(queueId, it) }
                }
            }
        }
    }

    /**
     * Hands the song to downloadResult, with its link resolved first where params ask for it.
     */
    fun download(song: ISong, params: CheckParams?) {
        viewModelScope.launch {
            // When the link check fails, return@launch leaves downloadResult unchanged, and
            // observers see only INVALID_INFO in checkStatus.
            downloadResult.value = if (params == null) song
            else resolveLink(song.toSong(), params, InsideType.DOWNLOAD) ?: return@launch
        }
    }

    /**
     * The prepared current song toggles between play and pause; any other song plays from the
     * queue.
     */
    fun playMedia(mediaId: String) {
        val controls = mediaSessionConnection.transportControls
        val isCurrent = mediaId == mediaSessionConnection.nowPlaying.value?.description?.mediaId
        // takeIf turns the state into null for any other song, so that song falls through to
        // playFromMediaId. For example, the current song PAUSED gets play(), while another song in
        // any state starts by id.
        when (mediaSessionConnection.playbackState.value?.state?.takeIf { isCurrent }) {
            // Buffering counts as playing, so a tap while buffering pauses.
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> controls.pause()
            PlaybackStateCompat.STATE_PAUSED -> controls.play()
            else -> controls.playFromMediaId(mediaId, null)
        }
    }

    /**
     * Asks the server's link-check URL (remote config "<type>_check_url", with {id}, {key} and
     * {url} filled from params) for the song's link, the "url" of its JSON answer. Posts LOADING,
     * then SUCCESS with onlinePath set, or INVALID_INFO and null when no link comes back.
     */
    private suspend fun resolveLink(song: Song, params: CheckParams, type: InsideType): Song? {
        checkStatus.value = CheckStatus(type, InsideStatus.LOADING)
        val link = withContext(Dispatchers.IO) {
            // The link is URL-encoded once and used for both the key and the url placeholders.
            val key = URLEncoder.encode(params.link, "UTF-8")
            // The remote config key comes from the params' type name in lower case; for example, a
            // type named ABC reads abc_check_url.
            val url = FirebaseRemoteConfig.getInstance().getString(params.type.name.lowercase() + "_check_url")
                .replace(URL_ID, params.id).replace(URL_KEY, key).replace(URL_URL, key)
            // Any failure in the request or the parsing becomes null, and a missing "url" key
            // gives an empty string; both end as INVALID_INFO below.
            runCatching { JSONObject(URL(url).readText()).optString("url") }.getOrNull()
        }
        if (link.isNullOrEmpty()) {
            checkStatus.value = CheckStatus(type, InsideStatus.INVALID_INFO)
            return null
        }
        song.onlinePath = link
        checkStatus.value = CheckStatus(type, InsideStatus.SUCCESS)
        return song
    }

    class ViewModelFactory(
        private val application: Application,
        private val mediaSessionConnection: MediaSessionConnection,
        private val playlistDao: PlaylistDao
    ) : ViewModelProvider.AndroidViewModelFactory(application) {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // modelClass is not consulted, and every request gets a MainActivityViewModel cast to
            // T.
            return MainActivityViewModel(application, mediaSessionConnection, playlistDao) as T
        }
    }
}
