/*
 * Builds a tab label from XML attributes that give its text, a normal icon, a selected icon and
 * its starting checked state. Changing the selected state swaps the top drawable and the text
 * colour between the normal and selected resources.
 */
package com.torlavan.app.musicdownloader.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity

import androidx.core.content.ContextCompat
import com.torlavan.app.musicdownloader.R

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView

class TabView(
    context: Context,
    attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

    private var normalIcon: Drawable? = null

    private var selectedIcon: Drawable? = null

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TabView, 0, 0)
        text = attributes.getString(R.styleable.TabView_tabText)
        // A missing icon attribute yields -1 as the resource id passed to getDrawable.
        normalIcon = AppCompatResources.getDrawable(context, attributes.getResourceId(R.styleable.TabView_tabIconNormal, -1))
        selectedIcon = AppCompatResources.getDrawable(context, attributes.getResourceId(R.styleable.TabView_tabIconSelected, -1))
        // This assignment goes through the setSelected override, so both icons must be loaded
        // before it to show the right top drawable.
        isSelected = attributes.getBoolean(R.styleable.TabView_tabChecked, false)
        gravity = Gravity.CENTER_HORIZONTAL
        // Recycled only after every attribute has been read.
        attributes.recycle()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val icon = if (selected) {
            selectedIcon
        } else {
            normalIcon
        }
        // Places the icon above the text at its natural size; a null icon clears that slot.
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null)
        setTextColor(ContextCompat.getColor(context, if (selected) R.color.colorTabSelected else R.color.colorTabNormal))
    }
}
