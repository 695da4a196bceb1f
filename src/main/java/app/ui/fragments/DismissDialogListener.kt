/*
 * Provides one shared, stateless dialog button listener that dismisses the dialog whichever button
 * was pressed.
 */
package app.ui.fragments

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    dialog?.dismiss()
  }
}
