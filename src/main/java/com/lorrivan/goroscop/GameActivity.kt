/*
 * Hosts an HTML game in a WebView, restores or resets its saved state, and runs banner and
 * interstitial ads from one of two ad networks. onCreate builds the page by reading game.html from
 * assets, appending a script tail that starts the game, and replacing the {perlaceParam}
 * placeholder with hidden inputs that hold the game state. The page saves its state back through
 * the "gosave" JavaScript bridge into shared preferences, and that string is parsed again the next
 * time pid is 1. The value of adsRegion picks the ad path, and adsCounter limits interstitials:
 * one is shown only while it is 0, and after a show it becomes 1.
 */
package com.lorrivan.goroscop

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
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
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Activity that joins the game WebView with ad loading; the fields below hold whichever network's
 * ads have loaded so far.
 */
class GameActivity : AppCompatActivity() {
    private lateinit var consentInformation: ConsentInformation
    /**
     * Set to true by the first initializeMobileAdsSdk call, so the Google ad loading runs once
     * even though it can be reached from two places in onCreate.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    /**
     * Filled only by the Google load callback; it stays null until an ad arrives, and showMyAds
     * skips it while null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    lateinit var mAdView: AdView
    private var yaInterstitialAdLoader: InterstitialAdLoader? = null
    /**
     * Filled only by the Yandex load listener; it stays null if loading fails or has not finished.
     */
    private var yaInterstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd? = null
    private var yaAdRequest: AdRequest? = null
    private var yaBannerAdView: BannerAdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)
        mAdView = findViewById(R.id.adView)

        // A missing "pid" extra gives 0, which takes the fresh-game branch; only 1 tries to
        // restore saved state.
        val pid: Int = getIntent().getIntExtra("pid",0)

        // Script tail appended after game.html
        var scriptTail = "start_game(" + pid + "); </script> </body></html>"
        // Hidden inputs substituted for {perlaceParam}
        var paramsHtml: String
        // Restore the saved game state
        if(pid==1){
            // The restore path reads the same preference key that MyJsSave.saveScore writes, and
            // expects pieces of the form key=value joined by "|".
            pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
            if(pref.contains(APP_PREFERENCES_GAME)){
                paramsHtml = ""
                val saved = pref.getString(APP_PREFERENCES_GAME,"")
                // getString has a nullable type, so this check is needed; the else branch falls
                // back to the same all-zero defaults as a fresh game.
                if (saved != null) {
                    val savedPairs = saved.split("|")
                    // Restoring replaces the default tail, so start_game(pid) is dropped and the
                    // page runs ins_param() and go_game(5) instead.
                    scriptTail = " ins_param(); go_game(5); </script> </body></html> "
                    for(element in savedPairs)
                     {
                         // Pieces without "=" are skipped, so pair[1] always exists here. For
                         // "a=b=c" only "b" is kept as the value.
                         if(element.contains("=")){
                             val pair = element.split("=")
                             paramsHtml = paramsHtml + "<input id=\"" + pair[0] + "\" type=\"hidden\" value=\"" + pair[1] + "\">"
                             // Example: the saved string "score=10|pleers=3" gives two hidden
                             // inputs and the tail " start_game(3); ins_param(); go_game(5); ...".
                             // If "pleers" appears more than once, each later value is put in
                             // front of the earlier ones.
                             if("pleers" == pair[0]){ scriptTail = " start_game(" + pair[1] + ");" + scriptTail}
                         }
                     }
                } else {
                    paramsHtml = "  <input id=\"dc_1\" type=\"hidden\" value=\"0\"> <input id=\"dc_2\" type=\"hidden\" value=\"0\"> <input id=\"dc_3\" type=\"hidden\" value=\"0\"> <input id=\"dc_4\" type=\"hidden\" value=\"0\"> <input id=\"dc_5\" type=\"hidden\" value=\"0\"> <input id=\"kraska\" type=\"hidden\" value=\"0\"> <input id=\"score\" type=\"hidden\" value=\"0\"> <input id=\"score_next\" type=\"hidden\" value=\"0\"> <input id=\"pleers\" type=\"hidden\" value=\"0\"> <input id=\"pleer_id\" type=\"hidden\" value=\"1\"> <input id=\"pleer_score_1\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_2\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_3\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_4\" type=\"hidden\" value=\"0\"> <input id=\"blt_1\" type=\"hidden\" value=\"0\"> <input id=\"blt_2\" type=\"hidden\" value=\"0\"> <input id=\"blt_3\" type=\"hidden\" value=\"0\"> <input id=\"blt_4\" type=\"hidden\" value=\"0\"> <input id=\"entry_1\" type=\"hidden\" value=\"0\"> <input id=\"entry_2\" type=\"hidden\" value=\"0\"> <input id=\"entry_3\" type=\"hidden\" value=\"0\"> <input id=\"entry_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_4\" type=\"hidden\" value=\"0\">"
                }

            }else {
            paramsHtml = "  <input id=\"dc_1\" type=\"hidden\" value=\"0\"> <input id=\"dc_2\" type=\"hidden\" value=\"0\"> <input id=\"dc_3\" type=\"hidden\" value=\"0\"> <input id=\"dc_4\" type=\"hidden\" value=\"0\"> <input id=\"dc_5\" type=\"hidden\" value=\"0\"> <input id=\"kraska\" type=\"hidden\" value=\"0\"> <input id=\"score\" type=\"hidden\" value=\"0\"> <input id=\"score_next\" type=\"hidden\" value=\"0\"> <input id=\"pleers\" type=\"hidden\" value=\"0\"> <input id=\"pleer_id\" type=\"hidden\" value=\"1\"> <input id=\"pleer_score_1\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_2\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_3\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_4\" type=\"hidden\" value=\"0\"> <input id=\"blt_1\" type=\"hidden\" value=\"0\"> <input id=\"blt_2\" type=\"hidden\" value=\"0\"> <input id=\"blt_3\" type=\"hidden\" value=\"0\"> <input id=\"blt_4\" type=\"hidden\" value=\"0\"> <input id=\"entry_1\" type=\"hidden\" value=\"0\"> <input id=\"entry_2\" type=\"hidden\" value=\"0\"> <input id=\"entry_3\" type=\"hidden\" value=\"0\"> <input id=\"entry_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_4\" type=\"hidden\" value=\"0\">"
            }
        }else { paramsHtml = "  <input id=\"dc_1\" type=\"hidden\" value=\"0\"> <input id=\"dc_2\" type=\"hidden\" value=\"0\"> <input id=\"dc_3\" type=\"hidden\" value=\"0\"> <input id=\"dc_4\" type=\"hidden\" value=\"0\"> <input id=\"dc_5\" type=\"hidden\" value=\"0\"> <input id=\"kraska\" type=\"hidden\" value=\"0\"> <input id=\"score\" type=\"hidden\" value=\"0\"> <input id=\"score_next\" type=\"hidden\" value=\"0\"> <input id=\"pleers\" type=\"hidden\" value=\"0\"> <input id=\"pleer_id\" type=\"hidden\" value=\"1\"> <input id=\"pleer_score_1\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_2\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_3\" type=\"hidden\" value=\"0\"> <input id=\"pleer_score_4\" type=\"hidden\" value=\"0\"> <input id=\"blt_1\" type=\"hidden\" value=\"0\"> <input id=\"blt_2\" type=\"hidden\" value=\"0\"> <input id=\"blt_3\" type=\"hidden\" value=\"0\"> <input id=\"blt_4\" type=\"hidden\" value=\"0\"> <input id=\"entry_1\" type=\"hidden\" value=\"0\"> <input id=\"entry_2\" type=\"hidden\" value=\"0\"> <input id=\"entry_3\" type=\"hidden\" value=\"0\"> <input id=\"entry_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_4\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_1\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_2\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_3\" type=\"hidden\" value=\"0\"> <input id=\"barrel_cnt_4\" type=\"hidden\" value=\"0\">"
        }





        //CONFIGURE GDPR
        val params = ConsentRequestParameters.Builder()

            // Set tag for under age of consent. false means users are not under age
            // of consent.
            .setTagForUnderAgeOfConsent(false)
            .build()

        // Region 1 uses Google ads behind a consent check, region 2 uses Yandex ads below, and any
        // other value loads no ads.
        if(adsRegion==1){
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this
                    ) { formError ->
                            if (consentInformation.canRequestAds()){
                                // This callback runs after any needed consent form is closed, so
                                // ads start only when consent now allows them.
                                initializeMobileAdsSdk()
                            }

                    }

                },
                {
                    // Update errors are ignored.
                }
            )
            // If consent was already given in an earlier session, ads can start at once without
            // waiting for the update; the guard in initializeMobileAdsSdk makes a second call from
            // the callback return early.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk()
            }

        }


        if(adsRegion==2) {
            // In the Yandex region the Google banner is hidden and the Yandex banner view is shown
            // in its place.
            mAdView.visibility = View.GONE
            yaBannerAdView = findViewById(R.id.banner_view)
            yaBannerAdView?.setVisibility(View.VISIBLE)
            yaBannerAdView?.setAdUnitId(YA_banner_50);
            // The banner uses displWidth as its width and 50 as its maximum height.
            yaBannerAdView?.setAdSize(BannerAdSize.inlineSize(this, displWidth, 50));
            // Creating an ad targeting request
            yaAdRequest = AdRequest.Builder().build();
            // Geting an ad
            yaBannerAdView?.loadAd(yaAdRequest!!);


            ///InterstitialAd

            if (adsCounter == 0) {
                // An interstitial is loaded only while adsCounter is 0, so once one has been shown
                // no new one is requested.
                yaInterstitialAdLoader = InterstitialAdLoader(this)
                yaInterstitialAdLoader?.setAdLoadListener(object : InterstitialAdLoadListener {
                    override fun onAdLoaded(interstitialAd: com.yandex.mobile.ads.interstitial.InterstitialAd) {
                        // The ad was loaded successfully. Now you can show loaded ad.
                        yaInterstitialAd = interstitialAd
                    }

                    // A failure leaves yaInterstitialAd null, so showMyAds simply shows nothing.
                    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                        // Ad failed to load with AdRequestError.
                    }
                })
                // Create an ad request to load an ad.
                val adRequestConfiguration = AdRequestConfiguration.Builder(YA_banner_interstitial).build()


                yaInterstitialAdLoader?.loadAd(adRequestConfiguration)
            }

        }


        var html=""
            try{
                // The script tail is appended after the whole file, so game.html must leave its
                // closing script, body and html tags to this tail.
                html = assets.open("game.html").bufferedReader(Charsets.UTF_8).use { it.readText() } + scriptTail
            }catch (e: Exception){
                // On a read failure the error page gets no script tail and has no placeholder, so
                // the replace below changes nothing.
                html="<h1>Error, file not read</h1>"
            }
            // Every occurrence of the placeholder is replaced with the hidden inputs built above.
            html= html.replace("{perlaceParam}", paramsHtml)

            val webView = findViewById<WebView>(R.id.webView)
            val webSettings = webView.settings
            // JavaScript is required both for the appended start_game and ins_param calls and for
            // the page to call the "gosave" bridge.
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(false)
            webView.setBackgroundColor(Color.TRANSPARENT);
            // JavaScript interface
            webView.addJavascriptInterface(MyJsSave(), "gosave")

            // Handle market and menu links
            webView.setWebViewClient(object : WebViewClient(){
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if(Uri.parse(url).scheme.equals("market")) {
                        try {
                            val myIntent = Intent(Intent.ACTION_VIEW)
                            myIntent.data = Uri.parse(url)
                            (view.getContext() as Activity).startActivity(myIntent)
                            return true
                        } catch (e: ActivityNotFoundException){
                            val uri: Uri = Uri.parse(url)
                            view.loadUrl("http://play.google.com/store/apps/" + uri.host + "?" + uri.query)
                            return true
                        }
                    }
                    // A "menu" link offers an interstitial and then leaves the game; onBackPressed
                    // calls showMyAds again, but that call does nothing once adsCounter has been
                    // set to 1.
                    if(Uri.parse(url).scheme.equals("menu")) {
                        showMyAds()
                        onBackPressed()
                        return true
                    }
                    // Returning false lets the WebView load every other URL itself.
                    return false
                }
            } )
            // The asset base URL lets relative links in game.html resolve to files in the assets
            // folder.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        }







        /**
         * Shows the interstitial of the current region if one has loaded, and sets adsCounter to 1
         * only after an actual show. If no ad is ready yet, the counter stays 0, so a later call
         * can still show one.
         */
        fun showMyAds(){
            if (adsCounter == 0) {
                if(adsRegion==2){
                 if(yaInterstitialAd !=null) {
                     yaInterstitialAd?.show(this);
                     adsCounter = 1
                 }
                }else{
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this)
                        adsCounter = 1
                    }
                }
            }
        }

        /**
         * The ad is offered before the activity finishes, and leaving does not wait for the ad to
         * close.
         */
        override fun onBackPressed() {
            showMyAds()
        super.onBackPressed()
    }


        /**
         * getAndSet returns the old value, so only the first call sees false and goes on; every
         * later call returns here.
         */
        private fun initializeMobileAdsSdk() {
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return
            }

            // Load the Google banner and interstitial ads.
            if(adsRegion==1){
                val bannerAdRequest = com.google.android.gms.ads.AdRequest.Builder()
                    .build()
                // The banner loads each time this method runs, which happens once because of the
                // guard above.
                mAdView.loadAd(bannerAdRequest)
                if (adsCounter == 0) {
                    val adRequest = com.google.android.gms.ads.AdRequest.Builder()
                        .build()

                    // The ad unit id comes from a string resource; there is no failure override,
                    // so on failure mInterstitialAd stays null.
                    InterstitialAd.load(
                        this,
                        getString(R.string.ads_interstitial),
                        adRequest,
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                mInterstitialAd = interstitialAd
                            }
                        })
                }
            }
        }




    /**
     * An inner class, so the bridge methods can reach the activity's preferences, runOnUiThread
     * and showMyAds.
     */
    inner class MyJsSave {
        @JavascriptInterface
        fun saveScore(strScore: String) {
            // Save the game state, then sometimes show an ad
            pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
            // The page's string is stored as it is, without checks, and it becomes the input of
            // the restore branch in onCreate when pid is 1.
            val editor: SharedPreferences.Editor = pref.edit()
            editor.putString(APP_PREFERENCES_GAME, strScore)
            // apply writes to disk in the background, and the in-memory preferences see the new
            // value at once.
            editor.apply()
            // The range has four values, so an ad is offered after about one save in four. The page
            // calls this on the WebView's bridge thread, and the ad is shown on the main thread.
            if ((0..3).random()==2) runOnUiThread { showMyAds() }
        }
    }

} // Main Class end
