/*
 * Checks the launcher screen under Robolectric: the menu page loaded from the asset base, the
 * screen width and region it records, and where each kind of link in its WebView leads. JUnit
 * builds a new test instance for each test, so every test gets a freshly set-up activity from the
 * fields.
 */
package com.lorrivan.goroscop

import android.content.Intent
import android.webkit.WebView
import com.lorrivan.fish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun startsOnTheMenuPage() {
        val page = pageOf(activity)
        assertEquals("file:///android_asset/", page.baseUrl)
        assertTrue(page.data.contains("href=\"loc://99\""))
        // The activity copies the configuration's width in dp into displWidth, and adsRegionTemp
        // is 1 here, where no status answer is read.
        assertEquals(activity.resources.configuration.screenWidthDp, displWidth)
        assertEquals(1, adsRegionTemp)
    }

    @Test
    fun menuLinksOpenTheirScreens() {
        val client = shadowOf(webView).webViewClient
        val started = shadowOf(activity)
        assertTrue(client.shouldOverrideUrlLoading(webView, "loc://3"))
        var intent = started.nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("pid", 0))
        client.shouldOverrideUrlLoading(webView, "loc://99")
        assertEquals(OpisanieActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // Store links and web links both leave the app as ACTION_VIEW intents that carry the link
        // unchanged.
        for (url in listOf("market://details?id=com.lorrivan.fish", "https://example.org/")) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url))
            intent = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        // with no store app, the store's web page
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.lorrivan.fish"))
        assertEquals("http://play.google.com/store/apps/details?id=com.lorrivan.fish", shadowOf(webView).lastLoadedUrl)
    }
}
