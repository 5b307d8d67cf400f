/*
 * Runs as a JUnit test so that Robolectric can host the activity. The data path is relative to the
 * working directory, and the server is stopped in finally, so a failing start still frees its
 * port.
 */
package com.lorrivan.goroscop

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app as it runs here (README: mvn test -Dtest=Start): the status server stand-in with its own
 * answers, then the launcher activity under Robolectric, the Android host; prints the page that its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = startStatusServer(File("stubs/status/answers.properties"))
        try {
            val menu = startMenu()
            println(pageOf(menu).data)
            println("ads region: $adsRegion")
        } finally {
            server.stop(0)
        }
    }
}
