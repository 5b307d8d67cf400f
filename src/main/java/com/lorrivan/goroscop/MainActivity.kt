/*
 * Sets up the main screen. It measures the screen width in dp, gathers ad consent and loads a
 * banner, and renders a bundled HTML page in a WebView whose links go to the store, the browser or
 * other activities. At the same time a background task sends the package name and language to a
 * status server. A reply of "stop" replaces the page with a script from that server. When the
 * region resource is 2, the reply is instead read as two "|"-separated ad unit ids. The shared
 * state lives in file-level variables, which onCreate resets before the task writes them.
 */
package com.lorrivan.goroscop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.lorrivan.fish.R
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * Name of the private preferences file opened in onCreate; APP_PREFERENCES_GAME is a key looked up
 * inside it.
 */
val APP_PREFERENCES = "mysettings"
val APP_PREFERENCES_GAME = "saveGame"
var YA_banner_50 = ""
var YA_banner_interstitial = ""
var adsCounter = 0
var adsRegion = 1
var adsRegionTemp = 1
/**
 * Screen width in density-independent pixels; holds 300 until onCreate measures the display.
 */
var displWidth = 300

lateinit var pref : SharedPreferences

class MainActivity : AppCompatActivity() {

	lateinit var mAdView: AdView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		val displayMetrics = DisplayMetrics()
		windowManager.defaultDisplay.getMetrics(displayMetrics)
		//ширина экрана
		displWidth = (displayMetrics.widthPixels / resources.displayMetrics.density).roundToInt()

		adsCounter = 0
		adsRegion = 1
		val adsRegionStr = getString(R.string.ads_region)
		// toInt throws NumberFormatException if the resource is not an integer string;
		// onPostExecute uses this value to decide whether to parse the server reply as ad ids.
		adsRegionTemp = adsRegionStr.toInt()
		if (adsRegion == 2) {
			com.yandex.mobile.ads.common.MobileAds.initialize(this) {}
		}
		YA_banner_50 = ""
		YA_banner_interstitial = ""

		//google
		val params = ConsentRequestParameters
			.Builder()
			.setTagForUnderAgeOfConsent(false)
			.build()
		// consentInformation is lateinit, so it must be assigned here before the callbacks and the
		// check below read it.
		consentInformation = UserMessagingPlatform.getConsentInformation(this)
		consentInformation.requestConsentInfoUpdate(
			this,
			params,
			{//Good!
				UserMessagingPlatform.loadAndShowConsentFormIfRequired(this@MainActivity) {
					// Consent has been gathered.
					if (consentInformation.canRequestAds()) {
						initializeMobileAdsSdk()
					}
				}
			},
			{//BAD!
			}
		)
		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			// Consent stored from an earlier session can allow ads right away; the guard in
			// initializeMobileAdsSdk lets only one of this call and the callback's call do the
			// work.
			initializeMobileAdsSdk()
		}
		//./google


		pref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
		if (pref.contains(APP_PREFERENCES_GAME)) {
			pref.getString(APP_PREFERENCES_GAME, "")
		}


		// For a device set to Russian the query ends in "&lng=ru"; onPostExecute later swaps the
		// check script name in this same URL.
		val url = getString(R.string.status_server) + "check_1000.php?app=" + packageName + "&lng=" + Locale.getDefault().language
		val myWebView =	findViewById<WebView>(R.id.webView)
		// The task's result is delivered on the main thread after onCreate returns, so a "stop"
		// reply replaces the asset page loaded below.
		StatusCheckTask(myWebView,url).execute()
		var html: String = ""
		try {
			html = assets.open("main.html").bufferedReader().use{
				it.readText()
			}
		}catch (e: Exception) {
			// Any failure to open or read the asset shows this fallback heading instead of
			// crashing.
			html = "<h1>Error, file not read</h1>"
		}

		val webSettings = myWebView.settings
		webSettings.javaScriptEnabled = true
		webSettings.setSupportZoom(false)
		myWebView.setBackgroundColor(Color.TRANSPARENT)
		myWebView.webViewClient = object : WebViewClient() {
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				if (Uri.parse(url).scheme == "market") { //start google play
					try { //start google play
						val intent = Intent(Intent.ACTION_VIEW)
						intent.data = Uri.parse(url)
						(view.context as Activity).startActivity(intent)
						return true
					} catch (e: ActivityNotFoundException) {
						val uri: Uri = Uri.parse(url)
						view.loadUrl("http://play.google.com/store/apps/" + uri.host + "?" + uri.query)
						return true
					}
				} else if (Uri.parse(url).scheme == "http" || Uri.parse(url).scheme == "https") { //open browser
					val intent = Intent(Intent.ACTION_VIEW)
					intent.data = Uri.parse(url)
					(view.context as Activity).startActivity(intent)
					return true
				} else if (Uri.parse(url).scheme == "loc") { //osnaschenie
					val pid:Int? = Uri.parse(url).host.toString().toIntOrNull()
					var intent = Intent(this@MainActivity,GameActivity::class.java)
					if (pid == 99) intent = Intent(this@MainActivity,OpisanieActivity::class.java)
					intent.putExtra("pid",pid)
					startActivity(intent)
					return true
				}
				// Any other scheme, such as file links to assets, loads inside the WebView.
				return false
			}
		}
		// The asset base URL lets relative links and images in main.html resolve from the app's
		// assets.
		myWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)


	}

	//google
	private lateinit var consentInformation: ConsentInformation
	private fun initializeMobileAdsSdk() {
		// getAndSet returns the previous value, so only the first caller gets past this check.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return
		}
		com.google.android.gms.ads.MobileAds.initialize(this) {}

		//inicilizaciya reklami

		mAdView = findViewById<AdView>(R.id.adView)
		val adRequest = AdRequest.Builder().build()
		mAdView.loadAd(adRequest)
	}
	private val isMobileAdsInitializeCalled = AtomicBoolean(false)

	//./fgoogle

	//task
	@SuppressLint("StaticFieldLeak")
	class StatusCheckTask(val myWebView: WebView, val pageUrl: String) : AsyncTask<Unit, Unit, String>() {

		// Returns the body on HTTP 200, and an empty string after a non-200 status, an IOException
		// or a read failure.
		override fun doInBackground(vararg params: Unit): String {
			try {
				val url = URL(pageUrl)
				val urlConnection = url.openConnection() as HttpURLConnection
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					//Наш запрос вернул ответ сервера с кодом 200. Значит всё хорошо.
					//Получим ответ сервера в виде строки.
					try {
						val inputStream = BufferedInputStream(urlConnection.getInputStream())
						val body = readStream(inputStream)
						return body
					} catch (e: Exception) {
						e.printStackTrace()
					} finally {
						urlConnection.disconnect()
					}
				} else {
					urlConnection.disconnect()
				}
			} //Сервер выбросил исключение. Возможно, возникли временные проблемы в работе сервера
			//или проблемы в сети устройства.
			catch (e: IOException) {
			}
			return ""
		}

		//Функция принимает входящий поток и возвращает строку.
		fun readStream(inputStream: BufferedInputStream): String {
			// forEachLine drops line breaks, so a body of "a\nb" comes back as "ab".
			val bufferedReader = BufferedReader(InputStreamReader(inputStream))
			val stringBuilder = StringBuilder()
			bufferedReader.forEachLine { stringBuilder.append(it) }
			return stringBuilder.toString()
		}

		//Этот метод вызывается в основном потоке и принимает результат,
		//который вернулся из метода doInBackground
		override fun onPostExecute(result: String?) {
			super.onPostExecute(result)
			// A null result becomes the string "null", which falls through to the else branch.
			val resultStr = result.toString()
			if (resultStr == "stop"){
				//block
				val url = pageUrl.replace("check_1000.php","stop_1000.php")
				val html = "<!doctype html><html><body><div id='ins-my'></div><script src='"+url+"'></script></body></html>"
				myWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
			}
			else{
				if (adsRegionTemp == 2){
					// A reply of "123|456" sets the banner to "123", the interstitial to "456" and
					// adsRegion to 2; an empty reply splits into one element and sets adsRegion to
					// 1.
					val adUnitIds = resultStr.split("|").toTypedArray()
					if (adUnitIds.count() > 1){
						YA_banner_50 = adUnitIds[0].trim()
						YA_banner_interstitial = adUnitIds[1].trim()
						adsRegion = 2
					}
					else
					{
						adsRegion = 1
					}
				}
			}
		}
	}
}
