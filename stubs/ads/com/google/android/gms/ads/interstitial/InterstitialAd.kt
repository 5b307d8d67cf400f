// Stand-in for Google Mobile Ads' interstitials, which are not served here: a load hands its callback a
// plain ad at once, and showing it only logs that it was shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest

class InterstitialAd private constructor(private val adUnitId: String) {
    fun show(activity: Activity) {
        Log.i("InterstitialAd", "shown: " + adUnitId + " over " + activity.javaClass.simpleName)
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) =
            callback.onAdLoaded(InterstitialAd(adUnitId))
    }
}

/**
 * Lacks the real callback's onAdFailedToLoad, so no load fails here.
 */
abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
}
