/*
 * Drives GameActivity under Robolectric and checks the page its WebView is given: a new game's
 * defaults, a saved game brought back, and how often the interstitial stub logs a showing. The
 * top-level helpers start a game with a pid extra and read the last loaded page and the gosave
 * bridge object from the WebView's shadow; the other test files reuse them too. The ad tests share
 * the package-level adsRegion and adsCounter, so each sets both before it counts InterstitialAd
 * log lines.
 */
package com.lorrivan.goroscop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.lorrivan.fish.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/**
 * setup() takes the activity through create, start, resume and visible before get() returns it,
 * and pid is the only extra given.
 */
fun startGame(pid: Int): GameActivity = Robolectric.buildActivity(
    GameActivity::class.java, Intent().putExtra("pid", pid)).setup().get()

/** The page that a screen's WebView was last given. */
fun pageOf(activity: Activity): ShadowWebView.LoadDataWithBaseURL =
    shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL

/** The object that the game page calls as gosave. */
fun saverOf(game: GameActivity): GameActivity.MyJsSave =
    shadowOf(game.findViewById<WebView>(R.id.webView)).getJavascriptInterface("gosave") as GameActivity.MyJsSave

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {
    @Test
    fun newGameGetsTheDefaultInputs() {
        // With pid 3 and no save, the {perlaceParam} placeholder must be replaced: player 1 gets a
        // score of 0, and the script ends with start_game(3).
        val page = pageOf(startGame(3)).data
        assertFalse(page.contains("{perlaceParam}"))
        assertTrue(page.contains("<input id=\"pleer_id\" type=\"hidden\" value=\"1\"> <input id=\"pleer_score_1\" type=\"hidden\" value=\"0\">"))
        assertTrue(page.endsWith("\nstart_game(3); </script> </body></html>"))
    }

    @Test
    fun continueRestoresTheSavedGame() {
        // A save made through one game's bridge must outlive that activity, because a second
        // activity started with pid 1 reads it back. The saved pleers=3, pleer_id=2 and
        // pleer_score_1=120 come back as hidden inputs.
        saverOf(startGame(2)).saveScore("kraska=0|pleers=3|pleer_id=2|pleer_score_1=120")
        val page = pageOf(startGame(1)).data
        assertTrue(page.contains("<input id=\"pleers\" type=\"hidden\" value=\"3\"><input id=\"pleer_id\" type=\"hidden\" value=\"2\">"))
        assertTrue(page.contains("<input id=\"pleer_score_1\" type=\"hidden\" value=\"120\">"))
        // endsWith is exact, down to the space after the newline and the trailing space; the 3 in
        // start_game matches the saved pleers.
        assertTrue(page.endsWith("\n start_game(3); ins_param(); go_game(5); </script> </body></html> "))
    }

    @Test
    fun oneInterstitialARun() {
        adsRegion = 1
        adsCounter = 0
        // Leaving the rules screen and then leaving a game gives two chances for an ad, and
        // exactly one log line must come of them.
        val rules = Robolectric.buildActivity(OpisanieActivity::class.java).setup().get()
        val webView = rules.findViewById<WebView>(R.id.webView)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "menu:back")
        startGame(2).onBackPressed()
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }

    @Test
    fun anAdOfferedOnSaveShowsOnTheMainThread() {
        adsRegion = 1
        adsCounter = 0
        val save = saverOf(startGame(2))
        // the page calls gosave on the WebView's bridge thread; one save in four offers an ad
        val bridge = Thread { repeat(60) { save.saveScore("kraska=0|pleers=2") } }
        bridge.start()
        bridge.join()
        // No log line appears while the bridge thread runs, so the ad is not shown from that
        // thread. It shows only once the main looper is idled, and it shows once, although 60
        // saves make fifteen offers.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }
}
