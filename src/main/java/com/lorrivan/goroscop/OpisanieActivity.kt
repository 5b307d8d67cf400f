/*
 * Shows a bundled HTML page in a WebView and places ads from one of two networks around it, chosen
 * by adsRegion. Value 1 runs Google's consent check before loading a Google banner and
 * interstitial, and value 2 loads a Yandex banner and interstitial directly. Loaded interstitials
 * wait in fields until showMyAds shows them, which happens when the user goes back or taps a menu:
 * link in the page. The shared adsCounter gates both networks: interstitials are requested only
 * while it is 0, and showing one sets it to 1.
 */
package com.lorrivan.goroscop

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.lorrivan.fish.R
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import java.util.concurrent.atomic.AtomicBoolean

class OpisanieActivity : AppCompatActivity() {
    /**
     * Null until the load callback in initializeMobileAdsSdk stores an ad; showMyAds shows nothing
     * while it is null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Looked up in every region, but hidden when adsRegion is 2.
     */
    lateinit var mAdView: AdView
    // Ads Европа
    private lateinit var consentInformation: ConsentInformation
    /**
     * Makes initializeMobileAdsSdk run its work once, because onCreate can reach it both directly
     * and from the consent form callback.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    // Ads Яндекс
    private var yaInterstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd? = null
    private var yaInterstitialAdLoader: InterstitialAdLoader? = null
    private var yaAdRequest: com.yandex.mobile.ads.common.AdRequest? = null
    private var yaBannerAdView: BannerAdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opisanie)

        mAdView = findViewById(R.id.adView)

        if (adsRegion == 1) {
            // Ads Европа
            // Set tag for under age of consent. false means users are not under age
            // of consent.
            val params = ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            // The consent update is asynchronous: on success the form is shown if required, and
            // ads start after it closes only if canRequestAds allows. The failure callback is
            // empty, so on error only the direct check below can start ads.
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this
                    ) {
                        if (consentInformation.canRequestAds()) {
                            initializeMobileAdsSdk()
                        }
                    }
                },
                {
                })

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                // If the callback later passes too, the AtomicBoolean makes that second call
                // return early.
                initializeMobileAdsSdk()
            }

        }

// ***  Yandex banner
        if(adsRegion ==2) {
            // The Google view is hidden and the Yandex one shown in its place.
            mAdView.visibility = View.GONE
            yaBannerAdView = findViewById(R.id.banner_view)
            yaBannerAdView?.visibility = View.VISIBLE
            yaBannerAdView?.setAdUnitId(YA_banner_50)
            // The width comes from displWidth, and 100 is the maximum banner height.
            yaBannerAdView?.setAdSize(BannerAdSize.inlineSize(this, displWidth, 100))
            //  Create an ad request.
            yaAdRequest = com.yandex.mobile.ads.common.AdRequest.Builder().build()
            //  Start loading the ad.
            yaBannerAdView?.loadAd(yaAdRequest!!)
            // Yandex Interstitial
            if (adsCounter == 0) {
                //  Creating an ad loader
                yaInterstitialAdLoader = InterstitialAdLoader(this).apply {
                    setAdLoadListener(object : InterstitialAdLoadListener {
                        // Only a successful load stores the ad. A failed load leaves
                        // yaInterstitialAd null, so showMyAds later shows nothing.
                        override fun onAdLoaded(interstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd) {
                            // The ad was loaded successfully. Now you can show loaded ad
                            yaInterstitialAd = interstitialAd
                        }

                        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                            // Ad failed to load with AdRequestError.
                        }
                    })
                }
                yaInterstitialAdLoader?.loadAd(
                    com.yandex.mobile.ads.common.AdRequestConfiguration.Builder(YA_banner_interstitial)
                        .build()
                )
            }
        }
// *** Конец Yandex banner

        // извлекаем html из ассета
        val html = try {
            // use closes the reader even when reading fails, and any exception falls back to a
            // short error page.
            assets.open("info.html").bufferedReader().use {
                it.readText()
            }
        } catch (e: Exception) {
            "<h1>Error, file not read</h1>"
        }
        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        with(webSettings) {
            javaScriptEnabled = true
            setSupportZoom(false)
        }
        // делаем фон webView прозрачным
        webView.setBackgroundColor(Color.TRANSPARENT);

        // устанавливаем обработчик событий перехода по ссылкам
        webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the link itself. Returning false lets
            // it load normally.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // проверяем URL
                if (Uri.parse(url).scheme == "market") {
                    // если кликнули по ссылке на Google Маркет, обрабатываем это явно
                    try {
                        // обрабатываем URL
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        // открываем его средстами ОС
                        val activity = view.context as Activity
                        // запускаем активность
                        activity.startActivity(intent)
                        return true
                    }
                    catch (exception: ActivityNotFoundException) {
                        // если не получилось, загружаем через HTTP
                        val uri = Uri.parse(url)
                        view.loadUrl("http://play.google.com/store/apps/" + uri.host + "?" + uri.query)
                        return true
                    }
                }
                else {
                    // url-менюшка
                    if (Uri.parse(url).scheme == "menu") {
                        // Shows a waiting interstitial and then leaves the screen. onBackPressed
                        // calls showMyAds again, which does nothing once adsCounter is 1.
                        showMyAds()
                        onBackPressed()
                        return true
                    }
                    else {
                        return false
                    }
                }
            }
        }

        // The asset base URL lets relative links and images in info.html resolve from the assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/",html,"text/html", "UTF-8", null)
    }

    // функция показа рекламы
    fun showMyAds() {
        // Shows at most one interstitial while adsCounter stays 1. Any region other than 2 uses
        // the Google ad. The counter is set only when an ad was actually shown, so a missing ad
        // leaves later calls free to try again.
        if (adsCounter == 0) {
            if (adsRegion == 2) {
                if (yaInterstitialAd != null) {
                    yaInterstitialAd?.show(this)
                    adsCounter = 1
                    return
                }
            } else {
                if (mInterstitialAd != null) {
                    mInterstitialAd?.show(this)
                    adsCounter = 1
                    return
                }
            }
        }
    }

    override fun onBackPressed() {
        showMyAds()
        // showMyAds runs before the default back handling, so the show call is made while this
        // activity is still current.
        super.onBackPressed()
    }



    /**
     * Marks itself as called even when adsRegion is not 1, in which case it loads nothing.
     */
    private fun initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.get()) {
            return
        }
        isMobileAdsInitializeCalled.set(true)
        if (adsRegion ==1) {
            // баннер адс
            // Start loading banner ad in the background.
            val bannerAdRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(bannerAdRequest)
            // интерстишиал адс
            if (adsCounter == 0) {
                val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                // Only onAdLoaded is overridden, so a failed load leaves mInterstitialAd null and
                // nothing is shown.
                InterstitialAd.load(
                    this,
                    this.getString(R.string.ads_interstitial),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                        }
                    })
            }
        }
    }


}
