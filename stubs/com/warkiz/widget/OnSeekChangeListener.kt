// Stand-in for the IndicatorSeekBar widget's listener (com.warkiz.widget, not served by any registry).
package com.warkiz.widget

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar?)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar?)
}
