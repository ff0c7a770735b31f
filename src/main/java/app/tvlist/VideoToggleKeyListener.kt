/*
 * On a center or Enter key-down, posts a WebViewActivityRunnable with code 0 to the UI thread,
 * then runs a script in the activity's WebView that toggles the first playable video it finds, and
 * consumes the event. Key-up events for those keys, and all other keys, return false so they reach
 * other handlers.
 */
package app.tvlist

import android.view.KeyEvent
import android.view.View
import com.example.tvapp.WebViewActivity

class VideoToggleKeyListener(
    private val activity: WebViewActivity
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                activity.runOnUiThread(WebViewActivityRunnable(activity, 0))
                
                // The script tries, in order, the page's first video element, a video inside each
                // iframe whose document is reachable, and then an artplayer video. It plays the
                // video when paused and pauses it otherwise. The duration > 0 check skips elements
                // whose media has not loaded. Frames that give no document or throw are skipped by
                // the try/catch. If no video qualifies, it clicks the focused element when that is
                // not the body. Otherwise it returns 'no-video'.
                val js = "(function() {\n" +
                    "                var video = document.querySelector('video');\n" +
                    "                if (video && video.duration > 0) {\n" +
                    "                    if (video.paused) {\n" +
                    "                        video.play();\n" +
                    "                        return 'main-played';\n" +
                    "                    } else {\n" +
                    "                        video.pause();\n" +
                    "                        return 'main-paused';\n" +
                    "                    }\n" +
                    "                }\n" +
                    "\n" +
                    "                var iframes = document.querySelectorAll('iframe');\n" +
                    "                for (var i = 0; i < iframes.length; i++) {\n" +
                    "                    try {\n" +
                    "                        var iframeDoc = iframes[i].contentDocument;\n" +
                    "                        if (iframeDoc) {\n" +
                    "                            var iframeVideo = iframeDoc.querySelector('video');\n" +
                    "                            if (iframeVideo && iframeVideo.duration > 0) {\n" +
                    "                                if (iframeVideo.paused) {\n" +
                    "                                    iframeVideo.play();\n" +
                    "                                    return 'iframe-played';\n" +
                    "                                } else {\n" +
                    "                                    iframeVideo.pause();\n" +
                    "                                    return 'iframe-paused';\n" +
                    "                                }\n" +
                    "                            }\n" +
                    "                        }\n" +
                    "                    } catch(e) { }\n" +
                    "                }\n" +
                    "\n" +
                    "                var artVideo = document.querySelector('.art-video, .artplayer video, [class*=\"artplayer\"] video');\n" +
                    "                if (artVideo && artVideo.duration > 0) {\n" +
                    "                    if (artVideo.paused) {\n" +
                    "                        artVideo.play();\n" +
                    "                        return 'artplayer-played';\n" +
                    "                    } else {\n" +
                    "                        artVideo.pause();\n" +
                    "                        return 'artplayer-paused';\n" +
                    "                    }\n" +
                    "                }\n" +
                    "\n" +
                    "                var focused = document.activeElement;\n" +
                    "                if (focused && focused !== document.body && focused.click) {\n" +
                    "                    focused.click();\n" +
                    "                    return 'clicked';\n" +
                    "                }\n" +
                    "\n" +
                    "                return 'no-video';\n" +
                    "            })();"
                // The empty callback discards the returned label. evaluateJavascript runs the
                // script asynchronously, so the key is consumed before the toggle takes effect.
                activity.webView.evaluateJavascript(js) { }
                return true
            }
        }
        return false
    }
}
