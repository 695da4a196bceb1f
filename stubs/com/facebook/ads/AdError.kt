// Stand-in for the Audience Network ad SDK's com.facebook.ads.AdError.
package com.facebook.ads

class AdError(val errorCode: Int, val errorMessage: String)
