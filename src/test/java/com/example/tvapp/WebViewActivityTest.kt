/*
 * Opens WebViewActivity with the very intent the list starts when its first card is clicked, so
 * the URL and program id are real ones. Robolectric's WebView records scripts and their callbacks
 * without running them, and answer() hands the most recent callback the result the test chooses.
 * Because answer() always targets the last script run, the tests must answer scripts in the order
 * the activity runs them. The tests cover the first load, saving the playback position, results
 * that must not be saved, loading a found video or frame URL, and the center key.
 */
package com.example.tvapp

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tvlist.JsResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    // The player is opened by a click on the list's first card.
    private val details = Robolectric.buildActivity(DetailsActivity::class.java).setup()
    private val episodes = details.get().findViewById<RecyclerView>(R.id.episodes)
    /**
     * The click's Boolean result is dropped; only the intent it started is kept.
     */
    private val opened = episodes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        .let { shadowOf(details.get()).nextStartedActivity }
    private val player = Robolectric.buildActivity(WebViewActivity::class.java, opened).setup()
    private val webView = player.get().webView
    private val repository = (player.get().application as TvApplication).movieRepository()
    /**
     * The key under which the player saves history and the list looks it up.
     */
    private val programId = opened.getStringExtra(WebViewActivity.EXTRA_PROGRAM_ID)!!

    // Hands a result to the callback of the script that the page ran last.
    private fun answer(result: String?) = shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(result)

    /**
     * Calls the page-finished hook by hand, which runs the iframe script and then the video
     * script.
     */
    private fun finishLoading() = shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)

    @Test
    fun loadsTheEpisodePage() {
        assertEquals("https://example.com/program/1", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun leavingPlaybackStoresTheResumePointShownBackOnTheList() {
        // Pause runs the duration script. Answering 130000 runs the current-time script, and
        // answering "\"123456\"" (a JSON string) stores 123,456 ms; 1,234,560 ≥ 1,170,000, so it
        // is stored as completed.
        player.pause()
        answer("130000")
        answer("\"123456\"")
        waitUntil { repository.getWatchHistory(programId) != null }
        assertEquals(WatchHistory(123456, true), repository.getWatchHistory(programId))
        // The list's resume reloads history, so card 0 gains the completed mark.
        details.pause().resume()
        waitUntil { (episodes.findViewHolderForAdapterPosition(0)?.itemView as TextView).text == "✓ 1화" }
    }

    @Test
    fun shortOrUnreadableTimesAreNotStored() {
        // The duration is answered 0 each round. A quoted 5000, a null and a non-number are all
        // expected to leave no history.
        for (result in listOf("\"5000\"", null, "abc")) {
            player.pause()
            answer("0")
            answer(result)
            player.resume()
        }
        assertNull(repository.getWatchHistory(programId))
    }

    @Test
    fun foundVideoUrlIsLoaded() {
        finishLoading()
        // The video script is the last one run. A relative source is expected not to load, while
        // an absolute one is.
        answer("\"x.m3u8\"")
        assertEquals("https://example.com/program/1", shadowOf(webView).lastLoadedUrl)
        answer("\"https://cdn.example.com/v/index.m3u8\"")
        assertEquals("https://cdn.example.com/v/index.m3u8", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun playerFrameSourceIsLoaded() {
        // Calls the frame callback directly. The bare object naming a .gif is expected not to
        // load; the JSON-string-encoded object with a protocol-relative src loads over https.
        val frameResult = JsResultCallback(webView, 2)
        frameResult.onReceiveValue("{\"iframeSrc\":\"//host/loading.gif\"}")
        assertEquals("https://example.com/program/1", shadowOf(webView).lastLoadedUrl)
        frameResult.onReceiveValue("\"{\\\"iframeSrc\\\":\\\"//host/p\\\"}\"")
        assertEquals("https://host/p", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun centerTogglesPlaybackOnKeyDown() {
        // Robolectric's WebView does not pass keys to its listener, so the test hands them on.
        val keys = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener")
        // A center key-down is consumed and runs a script containing video.pause(). An Enter
        // key-up is expected not to be consumed.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("video.pause()"))
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)))
    }
}
