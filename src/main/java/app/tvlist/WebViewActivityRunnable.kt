package app.tvlist

import com.example.tvapp.WebViewActivity

/** type 0 gives the WebView focus, so that the D-pad keeps reaching the page. */
class WebViewActivityRunnable(
    private val activity: WebViewActivity,
    private val type: Int
) : Runnable {
    override fun run() {
        // Any type other than 0 makes run do nothing.
        when (type) {
            0 -> activity.webView.requestFocus()
        }
    }
}
