/*
 * Shows the play queue. Each bind passes the song, a new QueueClickListener and an isCurrent flag
 * to the row's binding, and loads the rounded thumbnail with Glide. The flag is set when the
 * song's id, as a string, equals currentMediaId. indexOfSong finds a song's position by the same
 * string comparison.
 */
package app.songlist

import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemQueueBinding
import app.viewmodel.MainActivityViewModel
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.SongDiffCallback
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class QueueSongAdapter(val viewModel: MainActivityViewModel) :
    SongListAdapter<ISong, QueueSongAdapter.QueueViewHolder>(SongDiffCallback()) {

    /**
     * Read at construction; the queue screen sets it when the playing song changes.
     * Nothing playing gives "", metadata without a media id gives "0"; neither matches a song
     * unless its id is 0.
     */
    var currentMediaId: String = viewModel.mediaSessionConnection.nowPlaying.value?.let {
        if (it.containsKey(
                MediaMetadataCompat.METADATA_KEY_MEDIA_ID
            )
        )
            it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        else "0"
    } ?: ""

    /**
     * Returns -1 when no item has this id. The id is compared as a string, so "42" matches a song
     * with id 42.
     */
    fun indexOfSong(mediaId: String) = items.indexOfFirst { it.getSongId().toString() == mediaId }

    override fun onBindViewHolder(holder: QueueViewHolder, position: Int) {
        val song: ISong = getItem(position)
        val listener: QueueClickListener =
            QueueClickListener(
                this,
                getItem(position)
            )
        // Changing currentMediaId does not rebind anything by itself. Only rows bound afterwards
        // see the new value.
        val isCurrent: Boolean = currentMediaId == song.getSongId().toString()
        holder.binding.apply {
            this.song = song
            this.listener = listener
            this.isCurrent = isCurrent
        }

        // Same Glide setup as the offline list: the loading thumbnail on load and on error, and
        // 8dp rounded corners.
        holder.binding.thumbView.let {
            Glide.with(it)
                .load(song.getSongThumbUrl())
                .placeholder(R.drawable.ic_default_loading_thumb)
                .error(R.drawable.ic_default_loading_thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(ConvertUtils.dp2px(8f), 0)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueViewHolder {
        val binding = ItemQueueBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return QueueViewHolder(
            binding
        )
    }

    /**
     * Holds the inflated binding so that onBindViewHolder can set its variables.
     */
    class QueueViewHolder(val binding: ItemQueueBinding) : RecyclerView.ViewHolder(binding.root)
}
