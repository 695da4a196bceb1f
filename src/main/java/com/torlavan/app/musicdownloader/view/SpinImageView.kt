/*
 * Turns an ImageView into a slowly rotating image: it spins through 0 to 359 degrees every ten
 * seconds, repeating forever at a constant speed. setSpinning starts or resumes the spin, and
 * pauseSpin stops it; on devices older than KitKat, pausing becomes a cancel and resuming becomes
 * a restart from 0 degrees.
 */
package com.torlavan.app.musicdownloader.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

class SpinImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

    var animator: ObjectAnimator? = null

    init {
        // create rotation animator
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 359f).apply {
            duration = 10000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            // redraw the view on every animation frame
            addUpdateListener { invalidate() }
        }
    }

    /**
     * Only true has an effect. Passing false or null leaves the animator as it is, so callers stop
     * the spin through pauseSpin.
     */
    fun setSpinning(spinning: Boolean?) {
        if (animator != null) {
            if (spinning == true) {
                val started = animator!!.isStarted
                if (started) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Resuming an animator that was never paused does nothing, so a spin
                        // already running keeps its angle.
                        animator?.resume()
                    } else {
                        // NO RESUME BEFORE KITKAT
                        animator?.cancel()
                        animator?.start()
                    }
                } else {
                    // Cancelling before starting makes the spin begin from 0 degrees.
                    animator?.cancel()
                    animator?.start()
                }
            }
        }
    }

    fun pauseSpin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator?.pause()
        } else {
            // NO PAUSE BEFORE KITKAT => CANCEL
            animator?.cancel()
        }
    }
}
