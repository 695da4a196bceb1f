/*
 * Adapts a MediaMetadataCompat to ISong. Each song field is read from one fixed metadata key, and
 * a missing value becomes an empty string or zero.
 */
package app.media.metadata

import android.support.v4.media.MediaMetadataCompat
import com.torlavan.app.musicdownloader.model.ISong

class MetadataSong(val metadata:MediaMetadataCompat):ISong() {

    override fun getSongArtist():String{

        // The artist comes from the display subtitle key, which DatabaseMediaQueue fills with the
        // song artist.
        return metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)?:""
    }

    override fun getSongDownloadUrl():String{

        // The download, offline and online URLs all read the same media URI key. A missing key
        // passes null to toUri, which gives Uri.EMPTY.
        return metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri().toString()
    }

    override fun getSongDuration():Int{

        // A missing duration gives 0, and a stored Long outside Int range wraps under toInt.
        return (if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION)) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) else 0L).toInt()
    }

    override fun getSongId():Int{
        val id:String = if(metadata.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) else "0"


        // A missing id gives "0" and so 0, while a non-numeric id makes toInt throw
        // NumberFormatException.
        return id.toInt()
    }

    override fun getSongOfflineUrl():String{

        return metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri().toString()
    }

    override fun getSongOnlineUrl():String{

        return metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).toUri().toString()
    }

    override fun getSongThumbUrl():String{

        return metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).toUri().toString()
    }

    override fun getSongTitle():String {

        val title = if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE)) metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) else ""

        return title?:""
    }




}
