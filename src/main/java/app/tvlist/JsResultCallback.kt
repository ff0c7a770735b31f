/*
 * Handles results of WebView JavaScript evaluation, choosing the behaviour by the type code. Type
 * 0 treats the value as a playback time and saves it in the background when it is over 5000. Type
 * 1 treats the value as a stream URL and hands it to the activity on the UI thread. Any other type
 * unwraps a JSON string and loads its iframeSrc into the WebView. Failures are swallowed.
 */
package app.tvlist

import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebView
import com.example.tvapp.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class JsResultCallback(
    private val target: KeyEvent.Callback,
    private val type: Int
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (type) {
            0 -> {
                val activity = target as WebViewActivity
                try {
                    // A null result counts as 0 and is not saved; "\"12000\"" becomes 12000 and is
                    // saved.
                    val cleanVal = if (value != null) value.replace("\"", "") else "0"
                    val currentTime = cleanVal.toLongOrNull() ?: 0L
                    if (currentTime > 5000L) {
                        CoroutineScope(Dispatchers.IO).launch {
                            activity.savePlaybackPosition(currentTime)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            1 -> {
                val activity = target as WebViewActivity
                // The more-than-ten-characters check also rejects an empty quoted string.
                if (value != null && value.isNotEmpty() && value != "\"\"" && value.length > 10) {
                    val videoUrl = value.replace("\"", "")
                    if (videoUrl.contains(".m3u8") || videoUrl.contains("wiselife")) {
                        activity.runOnUiThread(WebViewUrlRunnable(activity, videoUrl, 1))
                    }
                }
            }
            else -> {
                val view = target as WebView
                var result = value
                if (result != null && result.isNotEmpty()) {
                    try {
                        // Unwrap a JSON-encoded string result
                        if (result.startsWith("\"") && result.endsWith("\"")) {
                            // Strips the outer quotes and undoes escaped quotes, backslashes and
                            // slashes, so the text can be parsed as a JSON object.
                            result = result.substring(1, result.length - 1)
                                .replace("\\\"", "\"")
                                .replace("\\\\", "\\")
                                .replace("\\/", "/")
                        }
                        if (result.startsWith("{")) {
                            val json = JSONObject(result)
                            var iframeSrc = json.optString("iframeSrc", "")
                            if (iframeSrc.length > 0) {
                                // Sources that mention loading or buffer are skipped, and nothing
                                // is loaded.
                                if (iframeSrc.contains("loading") || iframeSrc.contains("buffer")) {
                                    return
                                }
                                if (iframeSrc.startsWith("//")) {
                                    iframeSrc = "https:$iframeSrc"
                                }
                                view.loadUrl(iframeSrc)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
