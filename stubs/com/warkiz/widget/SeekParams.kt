// Stand-in for the IndicatorSeekBar widget's SeekParams (com.warkiz.widget, not served by any registry).
package com.warkiz.widget

/** The new progress, and whether the user's touch moved it. */
class SeekParams(val progress: Int, val fromUser: Boolean)
