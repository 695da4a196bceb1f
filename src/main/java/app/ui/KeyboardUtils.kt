/*
 * Hides the soft keyboard for a field after clearing its focus; the window token ties the request
 * to that field's window.
 */
package app.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(text: EditText) {
        text.clearFocus()
        val imm = text.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(text.windowToken, 0)
    }
}
