/*
 * Opens the rules screen under Robolectric and checks that its WebView shows the Russian rules
 * text from the asset base. It also checks that the client takes over the menu:back link and
 * finishes the activity.
 */
package com.lorrivan.goroscop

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
class OpisanieActivityTest {
    @Test
    fun rulesScreenShowsTheRulesAndGoesBack() {
        val rules = Robolectric.buildActivity(OpisanieActivity::class.java).setup().get()
        val webView = rules.findViewById<WebView>(R.id.webView)
        val page = pageOf(rules)
        assertEquals("file:///android_asset/", page.baseUrl)
        assertTrue(page.data.contains("Правила игры 1000"))
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "menu:back"))
        assertTrue(rules.isFinishing)
    }
}
