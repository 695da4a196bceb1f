/*
 * Shows offline songs in a RecyclerView. Each bind sets the row's data-binding variables to the
 * song and to a new OfflineSongClickListener, and loads the row's thumbnail with Glide. The item
 * list and empty-state handling come from SongListAdapter.
 */
package app.songlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemSongOfflineBinding
import app.viewmodel.MainActivityViewModel
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import com.torlavan.app.musicdownloader.model.SongDiffCallback
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class OfflineSongAdapter(val viewModel: MainActivityViewModel) :
    SongListAdapter<ISong, OfflineSongAdapter.OfflineSongViewHolder>(SongDiffCallback()) {

    override fun onBindViewHolder(holder: OfflineSongViewHolder, position: Int) {
        val song: ISong = getItem(position)
        // A new listener is made on each bind so that it holds the song now at this position, not
        // one from a recycled row.
        val listener: OfflineSongClickListener =
            OfflineSongClickListener(
                this,
                getItem(position)
            )
        holder.binding.apply {
            this.song = song
            this.listener = listener
        }

        // The loading thumbnail is shown while loading and again on error. Corners are rounded by
        // 8dp, turned into pixels for the device.
        holder.binding.imgThumb.let {
            Glide.with(it)
                .load(song.getSongThumbUrl())
                .placeholder(R.drawable.ic_default_loading_thumb)
                .error(R.drawable.ic_default_loading_thumb)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(ConvertUtils.dp2px(8f), 0)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfflineSongViewHolder {
        // attachToParent is false because RecyclerView adds the row view itself.
        val binding = ItemSongOfflineBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return OfflineSongViewHolder(
            binding
        )
    }

    class OfflineSongViewHolder(val binding: ItemSongOfflineBinding) :
        RecyclerView.ViewHolder(binding.root)
}
