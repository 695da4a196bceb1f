package app.media.metadata

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import g.f.a.b.a1.k_2
import g.f.a.b.c1.f
import g.f.a.b.f1.a0
import g.f.a.b.f1.q_2
import g.f.a.b.j1.i_2
import g.f.a.b.j1.o_2
import g.f.a.b.k1.e
import java.util.Collections

/**
 * Each entry gets its own extractor factory and is appended in list order. An empty list returns
 * the source with nothing added.
 */
fun createMediaSource(list:List<MediaMetadataCompat>, dataSourceFactory: i_2.a): q_2 {

    val source = q_2()

    for (metadata in list) {

       val extractorFactory = f()


        val description: MediaDescriptionCompat = metadata.description

        // copy all metadata values into the description extras
        description.extras?.putAll(metadata.bundle)

        e.n(true)

        val mediaUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

        val audioSource = a0(g.f.a.c.c.p.e.T1(mediaUri), dataSourceFactory, extractorFactory, k_2.a, o_2(), null, 1048576, description)

        // append the source at the end of the concatenation
        synchronized(source) {
            // The size is read under the same lock as the insert, so it is still the end index
            // when used.
            val size = source.i.size
            synchronized(source) {
                source.w(size, Collections.singletonList(audioSource), null, null)
            }
        }

    }

    return source

}
