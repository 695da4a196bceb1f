/*
 * Closes a dialog when one of its buttons is clicked, then notifies an ad callback; the kind given
 * to the constructor picks whether a dismissal or a display event is reported.
 */
package unnamed;

import android.content.DialogInterface;
import app.ads.AdEventCallback;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * For kinds 0 and 1 this must be an AdEventCallback, or the cast fails after the dialog
     * closes.
     */
    public final Object target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.target;
        // kind selects which callback is notified after the dialog closes
        switch (i2) {
            case 0:
                dialogInterface.dismiss();
                ((AdEventCallback) obj).onAdDismissed();
                return;
            case 1:
                dialogInterface.dismiss();
                ((AdEventCallback) obj).onAdDisplayed();
                return;
            default:
                // Any other kind throws a NullPointerException here, and the dialog is not
                // dismissed.
                throw null;
        }
    }

    public DialogDismissListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
