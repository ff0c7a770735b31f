package app.tvlist

import com.example.tvapp.WebViewActivity
import kotlin.jvm.internal.Ref

/** type 1 loads the video URL, unless the WebView already shows it. */
class WebViewUrlRunnable(
    private val activity: WebViewActivity,
    private val url: Ref.ObjectRef<String>,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            1 -> if (activity.webView.url != url.element) activity.webView.loadUrl(url.element)
        }
    }
}
