package com.talnodex.yuelai

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** What the tests share: one stand-in server per test JVM, and waiting on the app's threads. */
object TestSupport {
    private var server: StandInServer? = null

    /** Starts the stand-in backend and sites once and points the app's backend setting at it. */
    fun backend(): StandInServer {
        if (server == null) {
            server = StandInServer.start(0)
            System.setProperty("yuelai.backend", "http://127.0.0.1:${server!!.port()}/appv1/")
        }
        return server!!
    }

    /** Runs [block] while the stand-in server is stopped, then starts it again on the same port. */
    fun backendDown(block: () -> Unit) {
        val port = backend().port()
        server!!.stop()
        try {
            block()
        } finally {
            server = StandInServer.start(port)
        }
    }

    /** Runs the main looper until [done] holds, while the app's worker threads go on; fails after [seconds]. */
    fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }
}
