/*
 * Plays an episode's page in a full-screen WebView with JavaScript on. When a page finishes, two
 * scripts read the first iframe's src and the first video's current source. Their results go to
 * JsResultCallback, type 2 bound to the WebView and type 1 bound to this activity. On pause, the
 * video's duration is read first and then its current time, whose result goes to JsResultCallback
 * type 0. savePlaybackPosition stores the time under the intent's program id in the application's
 * MovieRepository.
 */
package com.example.tvapp

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.tvlist.JsResultCallback
import app.tvlist.VideoToggleKeyListener

/** The player: a full-screen WebView showing an episode's page. */
class WebViewActivity : Activity() {
    lateinit var webView: WebView
    private var durationMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Lets the page start its video without a tap on the remote.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.setOnKeyListener(VideoToggleKeyListener(this))
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                view.evaluateJavascript(
                    "(function(){var f=document.querySelector('iframe');return {iframeSrc:f&&f.getAttribute('src')||''}})()",
                    JsResultCallback(view, 2)
                )
                view.evaluateJavascript(
                    "(function(){var v=document.querySelector('video');return v?v.currentSrc:''})()",
                    JsResultCallback(this@WebViewActivity, 1)
                )
            }
        }
        setContentView(webView)
        // The activity must be started with EXTRA_URL, as DetailsActivity does; the !! throws
        // without it.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL)!!)
    }

    // The duration is read first, so that savePlaybackPosition can tell a completed episode.
    override fun onPause() {
        super.onPause()
        webView.evaluateJavascript(videoMillis("duration")) {
            // The script yields a plain number, or 0 with no video. A null or non-numeric result
            // also leaves 0, and then no position counts as completed.
            durationMs = it?.toLongOrNull() ?: 0L
            webView.evaluateJavascript(videoMillis("currentTime"), JsResultCallback(this, 0))
        }
    }

    private fun videoMillis(property: String) =
        "(function(){var v=document.querySelector('video');return v?Math.floor(v.$property*1000):0})()"

    /** Completed once the position is in the last tenth of the video. */
    fun savePlaybackPosition(positionMs: Long) {
        // Compared without division: with a duration of 130,000 ms and a position of 123,456 ms,
        // 1,234,560 ≥ 1,170,000, so the episode counts as completed.
        val completed = durationMs > 0 && positionMs * 10 >= durationMs * 9
        (application as TvApplication).movieRepository()
            .saveWatchHistory(intent.getStringExtra(EXTRA_PROGRAM_ID)!!, WatchHistory(positionMs, completed))
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_PROGRAM_ID = "programId"
    }
}
