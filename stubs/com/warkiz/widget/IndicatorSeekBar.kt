// Stand-in for the IndicatorSeekBar widget (com.warkiz.widget, not served by any registry): a plain
// SeekBar with the float setters and the change listener the app calls.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

/**
 * Truncates float max and progress to integers, unlike the real widget, which keeps fractional
 * values.
 */
class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {

    fun setMax(max: Float) = super.setMax(max.toInt())

    fun setProgress(progress: Float) = super.setProgress(progress.toInt())

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) =
                    it.onSeeking(SeekParams(progress, fromUser))

                override fun onStartTrackingTouch(seekBar: SeekBar?) = it.onStartTrackingTouch(this@IndicatorSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar?) = it.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }
}
