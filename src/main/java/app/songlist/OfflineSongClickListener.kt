/*
 * Handles taps on an offline song row. A tap on the delete button builds a confirmation dialog
 * whose OK runs DeleteSongListener and whose cancel only dismisses. A tap anywhere else stores the
 * tapped song's id as the pending media id, queues the adapter's whole list, and expands the
 * player panel.
 */
package app.songlist

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ads.AppPrefs
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.model.ISong
import kotlinx.android.synthetic.main.activity_main.sliding_layout

class OfflineSongClickListener(private val adapter: OfflineSongAdapter, private val song: ISong) : View.OnClickListener {
    override fun onClick(view: View) {
        if (view.id == R.id.btn_delete) {
            val context: Context = view.context
            AlertDialog.Builder(context).apply {
                setTitle(context.getText(R.string.title_delete_confirm))
                val message: String = context.getString(R.string.msg_delete_song_confirm, song.getSongTitle())
                // Html.FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
                // one-argument form.
                val converted: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(message)
                }
                setMessage(converted)

                setPositiveButton(
                    R.string.action_ok,
                    DeleteSongListener(
                        adapter.viewModel,
                        song
                    )
                )
                setNegativeButton(R.string.action_cancel, DismissClickListener)
                // Showing a dialog on an activity that is finishing can fail for lack of a valid
                // window, so the dialog is skipped in that case.
                if (context is Activity && !context.isFinishing) {
                    show()
                }
            }
        } else {
            // Every song in the list is queued, not only the tapped one.
            val queueItems = adapter.items.map {
                it.toSong()
            }

            val songId = song.getSongId().toString()
            AppPrefs.getInstance().put("PREF_PENDING_MEDIA_ID", songId)
            adapter.viewModel.addSongsToQueue(
                queueItems.toMutableList(),
                null
            )
            // The panel is expanded only when the row sits inside MainActivity.
            if (view.context is MainActivity) (((view.context) as MainActivity)).sliding_layout.panelState =
                SlidingUpPanelLayout.PanelState.EXPANDED
        }
    }
}
