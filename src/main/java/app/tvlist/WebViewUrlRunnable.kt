package app.tvlist

import com.example.tvapp.WebViewActivity

/** type 1 loads the video URL, unless the WebView already shows it. */
class WebViewUrlRunnable(
    private val activity: WebViewActivity,
    private val url: String,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            // Comparing with the current url keeps the shown page from reloading. Other types do
            // nothing.
            1 -> if (activity.webView.url != url) activity.webView.loadUrl(url)
        }
    }
}
