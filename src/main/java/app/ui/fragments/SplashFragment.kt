/*
 * Runs the splash screen: it fades the logo in, starts loading two interstitial ads, and after a 5
 * second delay swaps itself for the app's main fragments. A fragment-scoped StateViewModel flag
 * records that navigation has happened. onResume posts HomeNavigator only while that flag is
 * false. onPause drops the pending post, so leaving early cancels it and coming back restarts the
 * full 5 seconds. onViewCreated runs before onResume and sets both the view model and the handler;
 * if the activity was null there, onResume does nothing. HomeNavigator builds the main fragment
 * set in one transaction and then starts a remote config fetch.
 */
package app.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ads.AdManager
import app.ads.AppPrefs
import com.torlavan.app.musicdownloader.R.id as ViewIds
import app.ui.RemoteConfigListener
import app.viewmodel.StateViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torlavan.app.musicdownloader.MainActivity
import com.torlavan.app.musicdownloader.R
import com.torlavan.app.musicdownloader.view.setStatusColor
import kotlin.jvm.internal.Ref

class SplashFragment : Fragment() {
    /**
     * Kept in a ViewModel so the flag outlives configuration changes of this fragment, which stops
     * the navigation being scheduled twice.
     */
    private var splashViewModel: StateViewModel? = null
    private var handler: Handler? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onResume() {
        super.onResume()
        splashViewModel?.let { state ->
            if (!state.flag) handler?.postDelayed(HomeNavigator(state, this), 5000)
        }
    }

    override fun onPause() {
        // Passing null removes every pending runnable and message on this handler, including any
        // HomeNavigator not yet run.
        handler?.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity ?: return
        val transparent = ContextCompat.getColor(activity, android.R.color.transparent)
        activity.setStatusColor(transparent)
        splashViewModel = ViewModelProvider(this).get(StateViewModel::class.java)
        handler = Handler()
        val alphaAnimation = AlphaAnimation(0f, 1f)
        // The logo goes from fully transparent to opaque over 2000 ms, which finishes well before
        // the 5000 ms navigation delay.
        alphaAnimation.duration = 2000
        view.findViewById<ImageView>(ViewIds.ic_logo).startAnimation(alphaAnimation)


        AdManager.instance.loadSecondInterstitial()
        AdManager.instance.loadFirstInterstitial()


    }

    /**
     * Holds the fragment itself and only reads its activity when it runs.
     */
    private class HomeNavigator(private val state: StateViewModel, private val splash: SplashFragment) : Runnable {
        override fun run() {
            // If the fragment is no longer attached, no transaction happens, but the flag is still
            // set below, so navigation is not tried again.
            val activity = splash.activity
            if (activity != null) {
                val manager = activity.supportFragmentManager
                val transaction = manager.beginTransaction()
                // Removes whatever fragment is registered under the tag "SplashFragment", if one
                // exists.
                val tag = manager.findFragmentByTag("SplashFragment")
                if (tag != null) {
                    transaction.remove(tag)
                }
                val newInstance = HomeFragment()
                val downloadedFragment = DownloadedFragment()
                val songsFragment = SongsFragment()
                // replace clears the main_fragment container before adding HomeFragment. The next
                // two adds then stack on top of it in the same container.
                transaction.replace(R.id.main_fragment, newInstance, "HomeFragment")
                transaction.add(R.id.main_fragment, downloadedFragment, "DownloadedFragment")
                transaction.add(R.id.main_fragment, songsFragment, "SongsFragment")
                // DownloadedFragment and SongsFragment stay added but hidden, so only HomeFragment
                // is visible once this commits.
                transaction.hide(downloadedFragment)
                transaction.hide(songsFragment)
                transaction.show(newInstance)
                transaction.add(R.id.player_container, NowPlayingFragment(), "PlayerFragment")
                // commit schedules the transaction; it runs later on the main thread, not
                // immediately.
                transaction.commit()
                if (activity is MainActivity) {
                    fetch(activity)
                }
            }
            // Set last, so the flag is true whether or not the transaction ran.
            state.flag = true
        }

        private fun fetch(activity: MainActivity) {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // These XML defaults are what the config returns until fetched values are activated.
            firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
            val pushAppPackage = AppPrefs.instance["app_package", String::class.java]
            // A mutable holder that RemoteConfigListener receives and can write into.
            val releasePackageHolder = Ref.ObjectRef<String>().apply { element = "" }
            val myPackage = "com.torlavan.app.musicdownloader"
            val task = firebaseRemoteConfig.fetchAndActivate()
            val configUpdateListener: RemoteConfigListener = RemoteConfigListener(activity, pushAppPackage, firebaseRemoteConfig, releasePackageHolder, myPackage)
            // Registering with the activity ties the listener to that activity's lifecycle, so it
            // is dropped when the activity stops.
            task.addOnCompleteListener(activity, configUpdateListener)
        }

    }
}
