// Stand-in for Yandex Mobile Ads' banner, which is not served here: its loadAd shows nothing.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yandex.mobile.ads.common.AdRequest

class BannerAdSize private constructor(width: Int, maxHeight: Int) {
    companion object {
        fun inlineSize(context: Context, width: Int, maxHeight: Int) = BannerAdSize(width, maxHeight)
    }
}

class BannerAdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Both setters drop their argument; the real view loads with them.
     */
    fun setAdUnitId(adUnitId: String) {}
    fun setAdSize(adSize: BannerAdSize) {}
    fun loadAd(adRequest: AdRequest) {}
}
