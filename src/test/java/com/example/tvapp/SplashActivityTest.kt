/*
 * Starts a local HttpServer on the port of update_url that serves only the named files from
 * stubs/update and answers 404 to anything else. Each test then runs SplashActivity and checks
 * where it goes. The cases are a newer version that is downloaded and installed, an update file
 * whose APK cannot be fetched, no server at all, and a recent failure that skips the check. The
 * server is stopped after every test, so each test can bind the port again.
 */
package com.example.tvapp

import android.content.Intent
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("tvapp_prefs", 0)
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** Serves these files of the stand-in in stubs/update at update_url's port. */
    private fun serve(vararg names: String) {
        // The port comes from update_url, so the app's own request reaches this server.
        server = HttpServer.create(InetSocketAddress("localhost", URL(app.getString(R.string.update_url)).port), 0)
        server!!.createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            val body = if (name in names) File("stubs/update/$name").readBytes() else null
            // -1 tells HttpServer to send no body with the 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server!!.start()
    }

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun assertOpensList(splash: SplashActivity) {
        assertEquals(DetailsActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        // One hour ago is past the 10-minute window, so the check runs.
        prefs.edit().putLong("update_failed_time", System.currentTimeMillis() - 3600_000).commit()
        serve("update.json", "tvapp.apk")
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        val install = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent carries a FileProvider content URI under the packageName.fileprovider
        // authority for the cached update.apk.
        assertEquals("content://com.example.tvapp.fileprovider/update/update.apk", install.data.toString())
        assertArrayEquals(File("stubs/update/tvapp.apk").readBytes(), File(app.cacheDir, "update.apk").readBytes())
        // After a successful download the tests expect the failure time reset to 0.
        assertEquals(0L, prefs.getLong("update_failed_time", -1))
    }

    @Test
    fun unfetchableApkShowsFailureAndOpensList() {
        // Without tvapp.apk the download gets a 404, and the tests expect a toast, a recorded
        // failure time and the list opened.
        serve("update.json")
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertEquals("다운로드 실패", ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getLong("update_failed_time", 0) > 0)
        assertOpensList(splash)
    }

    @Test
    fun noServerOpensList() {
        // With no server, findUpdate catches the connection error and returns null, so the list
        // opens.
        val splash = startSplash()
        waitUntil { splash.isFinishing }
        assertOpensList(splash)
    }

    @Test
    fun recentFailureOpensListWithoutCheck() {
        // 60 s ago is inside the 10-minute window. launchMain runs straight from onCreate, so no
        // waiting is needed before the check.
        prefs.edit().putLong("update_failed_time", System.currentTimeMillis() - 60_000).commit()
        serve("update.json", "tvapp.apk")
        assertOpensList(startSplash())
    }
}
