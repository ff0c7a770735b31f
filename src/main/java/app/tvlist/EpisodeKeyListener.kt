/*
 * Moves focus between neighbouring episodes on left and right D-pad presses through the adapter's
 * focusPosition. Only key-down events that have a neighbour are consumed. Presses at either end of
 * the list and all other keys return false, so default handling still runs.
 */
package app.tvlist

import android.view.KeyEvent
import android.view.View

class EpisodeKeyListener(
    private val position: Int,
    private val adapter: EpisodeAdapter
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (position > 0) {
                    adapter.focusPosition(position - 1)
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (position < adapter.items.size - 1) {
                    adapter.focusPosition(position + 1)
                    return true
                }
            }
        }
        return false
    }
}
