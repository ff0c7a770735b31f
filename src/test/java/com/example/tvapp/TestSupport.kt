package com.example.tvapp

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; fails after 5 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        // idle runs the tasks queued on the main looper, including posted work and results resumed
        // on Main.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The pause gives IO threads time to finish before the next check.
        Thread.sleep(10)
    }
    // One last check after the deadline, so a late success still passes.
    assertTrue("condition not reached", done())
}
