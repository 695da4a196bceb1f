/*
 * Shows a dialog with two buttons bound through a generated view binding: OK sends the user to
 * this app's store listing, trying a market URI first and the web store page when no activity
 * handles it, and both buttons close the dialog.
 */
package app.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.FragmentRatingBinding
import com.torlavan.app.musicdownloader.R

class RatingFragment : DialogFragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val binding = FragmentRatingBinding.inflate(inflater, group, false)
        // The binding routes clicks from both buttons to onClick below, which tells them apart by
        // view id.
        binding.setClickListener(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_ok -> {
                // When the fragment has no context, no intent is started, but the dialog is still
                // dismissed.
                context?.let {
                    // open the store app, fall back to the web store page
                    try {
                        it.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.torlavan.app.musicdownloader")
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        // Reached only when no installed app handles the market scheme.
                        it.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id="
                                            + "com.torlavan.app.musicdownloader"
                                )
                            )
                        )
                    }
                }
                dismiss()
            }
            R.id.btn_cancel -> dismiss()
        }
    }
}
