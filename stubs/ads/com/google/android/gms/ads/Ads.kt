// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served here:
// the members that the app calls, with no network. A banner's loadAd shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(adRequest: AdRequest) {}
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    /**
     * Calls back at once; the real SDK calls back later, with a status.
     */
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()
}
