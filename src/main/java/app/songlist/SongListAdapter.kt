/*
 * A ListAdapter base that also keeps a plain copy of each submitted list in items and toggles an
 * optional empty-state view.
 */
package app.songlist

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlavan.app.musicdownloader.view.ErrorView

abstract class SongListAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, VH>(diffCallback) {

    // Copy of the last submitted list, used to build the play queue
    var items: MutableList<T> = mutableListOf()

    var emptyView: ErrorView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * ListAdapter diffs on a background thread, so items holds the new list before currentList and
     * getItem do. A null or empty list shows the empty error, and any other list hides emptyView.
     */
    override fun submitList(list: MutableList<T>?) {
        super.submitList(list)
        items.clear()
        list?.let { items.addAll(it) }
        when {
            list.isNullOrEmpty() -> {
                emptyView?.showEmptyError()
            }
            else -> {
                emptyView?.visibility = View.GONE
            }
        }
    }
}
