/*
 * Activity extensions that pass straight through to BarUtils for the status bar's icon mode and
 * background color.
 */
package com.torlavan.app.musicdownloader.view

import android.app.Activity
import androidx.annotation.ColorInt
import com.blankj.utilcode.util.BarUtils

// true gives dark status-bar icons, for light screens
fun Activity.setDarkStatusIcon(dark: Boolean) = BarUtils.setStatusBarLightMode(this, dark)

fun Activity.setStatusColor(@ColorInt color: Int) {
    BarUtils.setStatusBarColor(this, color)
}
