package com.example.tvapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Not a test: `mvn test -Dtest=AppStart` starts the app at its launcher activity and prints where it goes. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // waitUntil fails after 5 s if the splash never finishes.
        waitUntil { splash.isFinishing }
        // nextStartedActivity is null when nothing was started.
        println("SplashActivity went on to: ${shadowOf(splash).nextStartedActivity}")
    }
}
