/*
 * Gates downloads behind the write-external-storage permission for any fragment that extends this
 * class. checkStoragePermission calls downloadCurrentSong at once when the permission is already
 * held. Otherwise it either shows a rationale dialog first or asks for the permission directly.
 * The answer comes back through onRequestPermissionsResult, which calls downloadCurrentSong only
 * when the permission was granted. The base downloadCurrentSong does nothing, so each subclass
 * supplies the real work.
 */
package app.ui.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ads.AdEventCallback
import unnamed.DialogDismissListener
import com.torlavan.app.musicdownloader.R

/**
 * Links requestStoragePermission to onRequestPermissionsResult; results that carry any other
 * request code are ignored by the when.
 */
private const val WRITE_REQUEST_CODE = 9

abstract class BaseFragment : Fragment() {

    private var visibleCount = 0

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Only one permission is ever requested, so only the first result is checked; an empty
            // array, as when the request is cancelled, starts no download.
            WRITE_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadCurrentSong()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("arg_visible_count", visibleCount)
    }

    open fun downloadCurrentSong() {}

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A missing bundle or a missing key both reset visibleCount to 0.
        visibleCount = savedInstanceState?.getInt("arg_visible_count", 0) ?: 0
    }

    fun checkStoragePermission(context: Context?) {
        // With no context nothing is checked or requested, and no download starts.
        if (context == null) return
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            downloadCurrentSong()
        } else {
            // The platform returns true here after the user has denied the permission once, so the
            // explanation is shown before asking again.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val activity = activity ?: return
                if (!activity.isFinishing) {
                    // onAdDismissed is the only path from this dialog to the permission request;
                    // onAdDisplayed does nothing.
                    val cb: AdEventCallback = object : AdEventCallback {
                        override fun onAdDisplayed() {
                        }

                        override fun onAdDismissed() {
                            requestStoragePermission()
                        }
                    }
                    AlertDialog.Builder(context)
                        .setMessage(R.string.msg_write_external_storage_permission_rationale)
                        .setPositiveButton(
                            R.string.action_ok,
                            DialogDismissListener(0, cb)
                        ).setNegativeButton(
                            R.string.action_cancel, DialogDismissListener(1, cb)
                        ).show()
                }
            } else {
                requestStoragePermission()
            }
        }
    }

    fun hasStoragePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestStoragePermission() {
        // A detached fragment makes no request, so no result callback and no download follow.
        if (context != null && isAdded) {
            val permissions = Array<String>(1) { Manifest.permission.WRITE_EXTERNAL_STORAGE }
            requestPermissions(permissions, WRITE_REQUEST_CODE)
        }
    }

}
