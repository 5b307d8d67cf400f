package com.lorrivan.goroscop

import android.os.Looper
import android.view.View
import com.lorrivan.fish.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPausedAsyncTask
import statusserver.StatusServer
import java.io.File
import java.net.URL

/** Starts the status server stand-in at the address that the app is given, with the answers in data. */
fun startStatusServer(data: File): HttpServer =
    StatusServer.start(URL(RuntimeEnvironment.getApplication().getString(R.string.status_server)).port, data.toPath())

/** Starts the menu screen and lets its status check finish. */
fun startMenu(): MainActivity {
    val executor = PausedExecutorService()
    ShadowPausedAsyncTask.overrideExecutor(executor)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // runAll does the background part of the check, and only the idle that follows delivers its
    // result on the main thread, so the two must run in this order.
    executor.runAll()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

@RunWith(RobolectricTestRunner::class)
class StatusTest {
    /**
     * Stays null in a test that never calls answers, which is why stopServer uses a safe call.
     */
    private var server: HttpServer? = null

    private fun answers(text: String) {
        val data = File.createTempFile("answers", ".properties")
        data.deleteOnExit()
        data.writeText(text)
        server = startStatusServer(data)
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    @Test
    fun stopAnswerShowsTheStopPage() {
        // Keys are app id and language. Under Robolectric's default en locale, a stop answer makes
        // the menu load raw HTML with no base URL, whose script is fetched from stop_1000.php for
        // the same app and language.
        answers("com.lorrivan.fish.en=stop\n")
        val page = pageOf(startMenu())
        assertNull(page.baseUrl)
        assertEquals("<!doctype html><html><body><div id='ins-my'></div><script src='" +
            "http://127.0.0.1:18080/service/check/stop_1000.php?app=com.lorrivan.fish&lng=en'></script></body></html>", page.data)
    }

    @Test
    @Config(qualifiers = "ru")
    fun adUnitIdsSwitchRussianToRegionTwo() {
        // Under ru the answer is split at the bar and each part trimmed: "R-M-1| R-M-2" gives
        // "R-M-1" for the banner and "R-M-2" for the interstitial, and region 2.
        answers("com.lorrivan.fish.ru=R-M-1| R-M-2\n")
        startMenu()
        assertEquals(listOf(2, "R-M-1", "R-M-2"), listOf(adsRegion, YA_banner_50, YA_banner_interstitial))
        // adsCounter is reset so that the game's back press shows the interstitial, whose log
        // names the region 2 unit and the activity. In region 2 the banner_view view is shown and
        // adView is hidden.
        adsCounter = 0
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.banner_view).visibility)
        assertEquals(View.GONE, game.findViewById<View>(R.id.adView).visibility)
        game.onBackPressed()
        assertEquals("shown: R-M-2 over GameActivity", ShadowLog.getLogsForTag("InterstitialAd").single().msg)
    }

    @Test
    @Config(qualifiers = "ru")
    fun anyOtherAnswerLeavesRegionOne() {
        // With no server running, and then with an answer held only for another app id, adsRegion
        // stays 1, while adsRegionTemp is 2 under ru.
        startMenu()
        assertEquals(1, adsRegion)
        answers("com.lorrivan.other.ru=R-M-1|R-M-2\n")
        startMenu()
        assertEquals(listOf(2, 1), listOf(adsRegionTemp, adsRegion))
    }
}
