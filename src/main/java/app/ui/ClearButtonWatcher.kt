/*
 * Keeps a clear icon at the right of an EditText only while it holds text, setting or removing
 * that drawable after every change.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.torlavan.app.musicdownloader.R
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class ClearButtonWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(text: Editable?) {
        // A fresh drawable is built on each edit; null or empty text yields null, which drops the
        // icon.
        val clearButtonImage =
            if (text != null && text.isNotEmpty()) VectorDrawableCompat.create(editText.context.resources, R.drawable.ic_btn_clear, null) else null
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearButtonImage, null)
    }
}
