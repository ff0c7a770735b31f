/*
 * Reacts to focus moving onto or off an episode row. It records the focused position in the
 * adapter, then raises, enlarges and borders the focused view and reports the position and the
 * episode to the adapter's optional callbacks. When focus leaves, it shrinks the view back and
 * drops the border unless the row is the selected one. It then rebinds the row that held focus
 * before with a "focus" payload.
 */
package app.tvlist

import android.view.View
import com.example.tvapp.R
import com.example.tvapp.model.Episode

class EpisodeFocusListener(
    private val adapter: EpisodeAdapter,
    private val position: Int,
    private val viewHolder: EpisodeAdapter.EpisodeViewHolder,
    private val episode: Episode
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val previousFocused = adapter.focusedPosition
        adapter.focusedPosition = if (hasFocus) position else -1
        
        val root = viewHolder.itemView
        if (hasFocus) {
            view.translationZ = 10f
            view.bringToFront()
            view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(150).start()
            root.setBackgroundResource(R.drawable.focues_border)
            adapter.onPositionFocus?.invoke(position)
            adapter.onEpisodeFocus?.invoke(episode)
        } else {
            view.translationZ = 0f
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
            // The selected row keeps its border after focus leaves it.
            if (position != adapter.selectedPosition) {
                root.background = null
            }
        }
        
        if (previousFocused >= 0 && previousFocused != position) {
            adapter.notifyItemChanged(previousFocused, "focus")
        }
    }
}
