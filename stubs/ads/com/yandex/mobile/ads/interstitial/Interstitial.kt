// Stand-in for Yandex Mobile Ads' interstitials, which are not served here: a load hands its listener a
// plain ad at once, or an AdRequestError when the unit id is empty; showing the ad only logs that it was shown.
package com.yandex.mobile.ads.interstitial

import android.app.Activity
import android.content.Context
import android.util.Log
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError

class InterstitialAd(private val adUnitId: String) {
    fun show(activity: Activity) {
        Log.i("InterstitialAd", "shown: " + adUnitId + " over " + activity.javaClass.simpleName)
    }
}

interface InterstitialAdLoadListener {
    fun onAdLoaded(interstitialAd: InterstitialAd)
    fun onAdFailedToLoad(adRequestError: AdRequestError)
}

class InterstitialAdLoader(context: Context) {
    private var listener: InterstitialAdLoadListener? = null

    fun setAdLoadListener(listener: InterstitialAdLoadListener?) {
        this.listener = listener
    }

    /**
     * Answers before loadAd returns, on the caller's thread, where the real loader answers later;
     * with no listener set, the result is dropped.
     */
    fun loadAd(adRequestConfiguration: AdRequestConfiguration) {
        val adUnitId = adRequestConfiguration.adUnitId
        if (adUnitId.isEmpty()) listener?.onAdFailedToLoad(AdRequestError("empty ad unit id"))
        else listener?.onAdLoaded(InterstitialAd(adUnitId))
    }
}
