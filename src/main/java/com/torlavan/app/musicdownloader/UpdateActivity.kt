package com.torlavan.app.musicdownloader

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ads.AppPrefs
import com.torlavan.app.musicdownloader.view.setDarkStatusIcon
import com.torlavan.app.musicdownloader.view.setStatusColor
import kotlinx.android.synthetic.main.activity_update.*

class UpdateActivity: AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_update)
    // The status bar gets dark icons over a transparent colour.
    setDarkStatusIcon(true)
    setStatusColor(ContextCompat.getColor(this, android.R.color.transparent))

    btn_update.setOnClickListener(object : android.view.View.OnClickListener {
      override fun onClick(v: View?) {
        // The package is read at click time, so it is the latest value written by
        // MainActivity.handleIntent.
        val packageName = AppPrefs.instance.get("PREF_REMOTE_PACKAGE_RELEASE", String::class.java)
        try {
          startActivity(
              Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("market://details").buildUpon()
                      .appendQueryParameter("id", packageName)
                      .build())
          )
        } catch (anfe: android.content.ActivityNotFoundException) {
          startActivity(
              Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                      .appendQueryParameter("id", packageName)
                      .build())
          )
        }
      }
    })


  }
}
