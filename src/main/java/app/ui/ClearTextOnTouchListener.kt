package app.ui

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class ClearTextOnTouchListener(private val editText: EditText) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Only a finger lift is checked; true consumes the touch after clearing, false leaves it
        // to the EditText.
        if (event.action == MotionEvent.ACTION_UP) {
            val clearButtonStart: Float
            val clearButtonEnd: Float
            var isClearButtonClicked = false

            // The clear icon sits in the right compound padding; x is measured from the field's own
            // left edge, as the touch's x is.
            clearButtonEnd = editText.width - editText.compoundPaddingRight.toFloat()
            // Start equals end, so any lift at or past that x clears.
            clearButtonStart = clearButtonEnd

            if (event.x >= clearButtonStart) {
                isClearButtonClicked = true
            }

            if (isClearButtonClicked) {
                editText.setText("")
                return true
            }
        }
        return false
    }
}
