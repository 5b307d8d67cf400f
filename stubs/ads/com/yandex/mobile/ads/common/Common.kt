// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here: requests and
// their errors, with no network.
package com.yandex.mobile.ads.common

import android.content.Context

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestConfiguration(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequestConfiguration(adUnitId)
    }
}

/**
 * Only a description; the real error also carries a code.
 */
class AdRequestError(val description: String)

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    fun initialize(context: Context, listener: InitializationListener) = listener.onInitializationCompleted()
}
