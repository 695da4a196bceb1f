// Stand-in for the Audience Network ad SDK's com.facebook.ads.BuildConfig: a release build of the SDK.
package com.facebook.ads

object BuildConfig {
    const val DEBUG = false
}
