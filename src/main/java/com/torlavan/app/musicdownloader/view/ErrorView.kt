/*
 * Inflates the view_error layout into itself and fills its icon, title and message for either an
 * empty-data or a server error. Each show method first makes the view visible, and nothing here
 * hides it again.
 */
package com.torlavan.app.musicdownloader.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.torlavan.app.musicdownloader.R

class ErrorView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    init {
        val inflater = LayoutInflater.from(context)
        // Passing this with attachToRoot true puts the layout's children directly inside this
        // ConstraintLayout, which the finders below rely on.
        inflater.inflate(R.layout.view_error, this, true)
    }

    /**
     * Looks the child up on every call, so the inflated layout must contain an ImageView with this
     * id.
     */
    private fun setIcon(@DrawableRes resId: Int) = findViewById<ImageView>(R.id.img_error).setImageResource(resId)

    private fun setTitle(@StringRes resId: Int) = findViewById<TextView>(R.id.tv_title).setText(resId)

    private fun setMessage(@StringRes resId: Int) = findViewById<TextView>(R.id.tv_info).setText(resId)

    fun showEmptyError() {
        isVisible = true
        setIcon(R.drawable.ic_error_empty)
        setTitle(R.string.title_error_empty)
        setMessage(R.string.msg_error_empty)
    }

    fun showServerError() {
        isVisible = true
        setIcon(R.drawable.ic_error_server)
        setTitle(R.string.title_error_server)
        setMessage(R.string.msg_error_server)
    }
}
