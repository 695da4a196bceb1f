/*
 * Builds one ExoPlayer source that plays a list of MediaMetadataCompat items back to back, plus a
 * String? extension that maps null to Uri.EMPTY.
 */
package app.media.metadata

import android.net.Uri
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource

fun createMediaSource(list:List<MediaMetadataCompat>, dataSourceFactory: DataSource.Factory): ConcatenatingMediaSource {

    val source = ConcatenatingMediaSource()

    for (metadata in list) {

        // The description becomes each MediaItem's tag, so the metadata travels with it. If its
        // extras are null, nothing is copied.
        val description: MediaDescriptionCompat = metadata.description

        // copy all metadata values into the description extras
        description.extras?.putAll(metadata.bundle)

        // A missing URI key yields null here, and toUri turns that into Uri.EMPTY.
        val mediaUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.Builder().setUri(mediaUri.toUri()).setTag(description).build())

        // append the source at the end of the concatenation
        source.addMediaSource(audioSource)

    }

    // Playback order follows list order, and an empty list returns an empty concatenation.
    return source

}

/**
 * Null-safe Uri.parse: null gives Uri.EMPTY.
 */
fun String?.toUri(): Uri = this?.let { Uri.parse(it) } ?: Uri.EMPTY
