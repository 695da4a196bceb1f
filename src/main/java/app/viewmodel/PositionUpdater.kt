package app.viewmodel

import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Runs every 100 ms on the main handler and posts a new instance of itself each time.
 */
class PositionUpdater(private val viewModel: PlayerViewModel) : Runnable {
    override fun run() {
        val state = viewModel.playbackState
        val currPosition = if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            // While playing, estimate the position from the time elapsed since the last
            // position update and the playback speed.
            val timeDelta = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
            (state.position + (timeDelta * state.playbackSpeed)).toLong()
        } else {
            state.position
        }
        // Posts only on change, so while paused the observers are not woken every tick.
        if (viewModel.position.value == null || viewModel.position.value != currPosition) {
            viewModel.position.postValue(currPosition)
        }

        // After onCleared no new run is scheduled, but a run already posted still executes once.
        if (viewModel.isActive) {
            viewModel.handler.postDelayed(
                PositionUpdater(
                    viewModel
                ), 100
            ) // 0.1 sec delay
        }
    }
}
