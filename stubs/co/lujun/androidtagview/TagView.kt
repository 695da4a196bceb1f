// Stand-in for the androidtagview widget's TagView (co.lujun.androidtagview, not served by any
// registry): one tag as a rounded TextView.
package co.lujun.androidtagview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

class TagView(context: Context, text: String) : TextView(context) {

    init {
        val density = resources.displayMetrics.density
        this.text = text
        setTextColor(Color.DKGRAY)
        setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(Color.WHITE)
            setStroke(density.toInt().coerceAtLeast(1), Color.LTGRAY)
        }
    }

    interface OnTagClickListener {
        fun onTagClick(position: Int, text: String?)

        fun onTagLongClick(position: Int, text: String?)

        /**
         * Never called here, as this stub draws no cross; the library calls it when a tag's cross
         * is tapped.
         */
        fun onTagCrossClick(position: Int)
    }
}
