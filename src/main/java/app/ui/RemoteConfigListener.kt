package app.ui

import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import app.ads.AppPrefs
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torlavan.app.musicdownloader.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Handles the result of a Firebase Remote Config fetch for MainActivity. On success it chooses the
 * release and dev package names, preferring a non-blank pushAppPackage over the remote values, and
 * writes the release name into the shared holder. It also saves the ad and rating settings and
 * asks the activity for a forced update when the remote release version code is above the
 * installed one. On failure it compares the held release package with the device package instead.
 * The holder is a Ref.ObjectRef, so the caller sees what is written here.
 */
class RemoteConfigListener(
    private val activity: MainActivity,
    private val pushAppPackage: String,
    private val remoteConfig: FirebaseRemoteConfig,
    private val releasePackageHolder: Ref.ObjectRef<String>,
    private val appPackageDevice: String
) : OnCompleteListener<Boolean> {

    /**
     * task.isSuccessful decides the branch: on success remote values are stored; otherwise only
     * the held package is compared.
     */
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Log.d("RemoteConfig", "Task: ${task.isSuccessful}")
            if (task.isSuccessful) {
                // A non-blank pushAppPackage overrides both remote keys, so dev and release then
                // hold the same value.
                val remoteAppPackageDev =
                    if (pushAppPackage.isBlank()) remoteConfig.getString("app_package_dev") else pushAppPackage
                val remoteAppPackageRelease = if (pushAppPackage.isBlank()) remoteConfig.getString("app_package_release") else pushAppPackage
                releasePackageHolder.element = remoteAppPackageRelease

                // Keys absent from Remote Config read as its static defaults: 0, false or an empty
                // string.
                val remoteVersionCodeDev = remoteConfig.getLong("version_code_dev")
                val remoteVersionCodeRelease =
                    remoteConfig.getLong("version_code_release")
                val remoteEnableOpenAppAds =
                    remoteConfig.getBoolean("ads_open_app_enable")
                val remoteInAppTimeInSecs =
                    remoteConfig.getLong("ads_in_app_timer_secs")
                val remoteSuggestRating = remoteConfig.getBoolean("suggest_rating")
                val remoteAdNetwork = remoteConfig.getString("ad_network")

                // These are stored before the package lookup, so they persist even if
                // getPackageInfo throws.
                AppPrefs().put("PREF_INTERSTITIAL_OPEN_APP_ENABLE", remoteEnableOpenAppAds)
                AppPrefs().put("PREF_INTERSTITIAL_IN_APP_TIME_SECS", remoteInAppTimeInSecs)
                AppPrefs().put("PREF_SUGGEST_RATING", remoteSuggestRating)

                Log.d(
                    "RemoteConfig", String.format(
                        "remoteAppPackageDev: %s - remoteAppPackageRelease: %s - remoteVersionCodeDev: %s - remoteVersionCodeRelease: %s",
                        remoteAppPackageDev, releasePackageHolder.element,
                        remoteVersionCodeDev, remoteVersionCodeRelease
                    )
                )

                var versionCodeDevice: Int
                try {
                    val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    versionCodeDevice = packageInfo.versionCode

                    Log.d(
                        "RemoteConfig", String.format(
                            "appPackageDevice: %s - versionCodeDevice: %s",
                            appPackageDevice, versionCodeDevice
                        )
                    )

                    // Only a strictly greater code forces the update: remote 12 against installed
                    // 11 shows it, while 12 against 12 does not.
                    val appIsForceUpgrade =
                        remoteVersionCodeRelease > versionCodeDevice
                    if (appIsForceUpgrade) {
                        // Only true is passed here; when the release code is not higher, this
                        // branch makes no call at all.
                        activity.showForceUpdate(true, releasePackageHolder.element)
                    }

                    // The package names are saved only after a successful lookup, after any
                    // force-update prompt.
                    AppPrefs().put("PREF_REMOTE_PACKAGE_RELEASE", releasePackageHolder.element)
                    AppPrefs().put("PREF_REMOTE_PACKAGE_DEV", remoteAppPackageDev)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        } else {
            // The holder still has what the caller put there; release "a" against device "b"
            // requests the update, and equal names pass false.
            activity.showForceUpdate(
                !TextUtils.equals(
                    releasePackageHolder.element,
                    appPackageDevice
                ), releasePackageHolder.element
            )
        }
    }
}
