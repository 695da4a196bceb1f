/*
 * Writes a song's title, artist and album into its MP3 file as soon as the editor is constructed,
 * then asks the media scanner to index the file. editTags reads the file and passes its tag to
 * writeTags, which takes one of two paths. A file with an ID3v2 tag gets all three fields
 * overwritten, plus cover art downloaded with Glide when it has none. Any other file is changed
 * only when its artist is blank. Failures are printed and sent to Crashlytics, and a scan is
 * requested whether or not writing succeeded.
 */
package app.ads

import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torlavan.app.musicdownloader.App
import com.torlavan.app.musicdownloader.model.ISong
import java.io.File
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.mp3.MP3File
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.images.AndroidArtwork

class SongTagEditor(song: ISong) {
    private var songPath = song.getSongOfflineUrl()
    private var artist = song.getSongArtist()
    private var title = song.getSongTitle()
    private var thumbUrl = song.getSongThumbUrl()
    private var file: File? = null

    init {
        editTags()
    }

    private fun editTags() {
        try {

            // A file that AudioFileIO does not read as an MP3File fails the cast and goes to the
            // catch below, which skips every tag write.
            file = File(songPath)
            val mp3File = AudioFileIO.read(file) as MP3File
            var tag = mp3File.tag
            if (tag == null) {
                // Creates and sets a default tag when the file has none, so writeTags always
                // receives a tag.
                tag = mp3File.tagOrCreateAndSetDefault
            }
            writeTags(mp3File, tag)

        } catch (ex: Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
        } finally {
            // media scanning
            MediaScannerConnection.scanFile(App.application().applicationContext, arrayOf(songPath), arrayOf("audio/mp3"), MediaScanCompleteListener)
        }
    }

    fun writeTags(mp3File: MP3File, tag: Tag) {
        if (mp3File.hasID3v2Tag()) {// if has tag id v2
            tag.setField(FieldKey.TITLE, title)
            tag.setField(FieldKey.ARTIST, artist)
            // Example: the title Song and the artist Band give the album Song - Band.
            val album = "$title - $artist"
            tag.setField(FieldKey.ALBUM, album)

            // The text fields are saved before the artwork request, so they stay written even if
            // the download fails.
            AudioFileIO.write(mp3File)

            if (tag.firstArtwork == null) { // if not has art work
                // Fetches the thumbnail into a file while skipping Glide's memory cache. An
                // Int.MIN_VALUE width and height is Glide's marker for the original size.
                Glide.with(App.application().applicationContext)
                        .`as`(File::class.java)
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .load(thumbUrl).into(object : CustomTarget<File>(Int.MIN_VALUE, Int.MIN_VALUE) {
                            // Runs asynchronously, after editTags' finally has already requested a
                            // scan. Errors here are caught locally, not by editTags.
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                // set art work
                                try {
                                    val artwork = AndroidArtwork.createArtworkFromFile(resource)
                                    tag.setField(artwork)
                                    // save tags
                                    AudioFileIO.write(mp3File)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(ex)
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            } else {
                MediaScannerConnection.scanFile(App.application().applicationContext, arrayOf(songPath), arrayOf("audio/mp3"), MediaScanCompleteListener)
            }
        } else { // doesn't have id tag version 2
            // A file without ID3v2 that already names an artist is left unchanged, and the album
            // is never set on this path.
            if (tag.getFirst(FieldKey.ARTIST).isBlank()) {
                tag.setField(FieldKey.TITLE, title)
                tag.setField(FieldKey.ARTIST, artist)
                AudioFileIO.write(mp3File)
                MediaScannerConnection.scanFile(App.application().applicationContext, arrayOf(songPath), arrayOf("audio/mp3"), MediaScanCompleteListener)
            }
        }
    }
}
