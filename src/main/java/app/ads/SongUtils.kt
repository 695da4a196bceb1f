/*
 * Formats song durations for display and builds the CheckParams that match a song's concrete type.
 */
package app.ads

import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.CheckParams
import com.torlavan.app.musicdownloader.model.EightSong
import com.torlavan.app.musicdownloader.model.EighthSong
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.NineSong
import com.torlavan.app.musicdownloader.model.SeventhSong
import com.torlavan.app.musicdownloader.model.SixthSong
import com.torlavan.app.musicdownloader.model.SongType
import com.torlavan.app.musicdownloader.model.ThirdSong

object SongUtils {

    /**
     * Negative durations give the duration_unknown text. Any other value is floored to whole
     * seconds and split into minutes and leftover seconds. For example, 125900 ms is 125 s, which
     * passes 2 and 5 to duration_format.
     */
    fun formatDuration(duration: Long): String {
        val context = App.application().baseContext
        val seconds = Math.floor(duration.toDouble() / 1000).toInt()
        val minutes = seconds / 60
        val leftSeconds = seconds - minutes * 60
        return if (duration < 0) {
            context.getString(R.string.duration_unknown)
        } else {
            String.format(context.getString(R.string.duration_format), minutes, leftSeconds)
        }
    }

    /**
     * The type checks run in order and the first match wins. Each type fills its own pair of
     * fields and leaves unused ones as empty strings. A null song, or a type not listed here,
     * returns null.
     */
    fun createCheckParams(song: ISong?): CheckParams? {
        var params: CheckParams? = null
        if (song != null) {
            if (song is ThirdSong) {
                params = CheckParams(SongType.THIRDTH, song.songmid, "")
            } else if (song is SixthSong) {
                params = CheckParams(SongType.SIXTH, "", song.getSongOnlineUrl())
            } else if (song is SeventhSong) {
                params = CheckParams(SongType.SEVENTH, song.getSongId().toString(), "")
            } else if (song is EighthSong) {
                params = CheckParams(SongType.EIGHTH, song.getSongId().toString(), song.getSongOnlineUrl())
            } else if (song is EightSong) {
                params = CheckParams(SongType.EIGHT, song.getSongId().toString(), song.hash)
            } else if (song is NineSong) {
                params = CheckParams(SongType.NINE, song.getSongId().toString(), "")
            }
        }
        return params
    }
}
