// Stand-in for the androidtagview widget's TagContainerLayout (co.lujun.androidtagview, not served by
// any registry): shows the tags as clickable TagViews in rows that wrap at the view's width.
package co.lujun.androidtagview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class TagContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var listener: TagView.OnTagClickListener? = null
    /**
     * This stub ignores XML attributes and uses a fixed 8 dp gap, unlike the library, which reads
     * colours, sizes and intervals from attrs.
     */
    private val gap = (8 * resources.displayMetrics.density).toInt()

    fun setTags(tags: List<String>) {
        removeAllViews()
        tags.forEachIndexed { position, text ->
            addView(TagView(context, text).apply {
                setOnClickListener { listener?.onTagClick(position, text) }
                setOnLongClickListener { listener?.onTagLongClick(position, text); true }
            })
        }
    }

    fun setOnTagClickListener(listener: TagView.OnTagClickListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l, true)
    }

    /** Walks the tags left to right, wrapping to a new row when one does not fit; returns the height. */
    private fun place(width: Int, layout: Boolean): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > paddingLeft && x + child.measuredWidth > width - paddingRight) {
                x = paddingLeft
                y += rowHeight + gap
                rowHeight = 0
            }
            if (layout) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight + paddingBottom
    }
}
