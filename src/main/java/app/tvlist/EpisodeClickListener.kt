/*
 * On a click, moves the adapter's selection to this holder's current position, asks the adapter to
 * rebind the previous and new rows with a "selection" payload, then passes the episode to the
 * adapter's click handler.
 */
package app.tvlist

import android.view.View
import com.example.tvapp.model.Episode

class EpisodeClickListener(
    private val adapter: EpisodeAdapter,
    private val viewHolder: EpisodeAdapter.EpisodeViewHolder,
    private val episode: Episode
) : View.OnClickListener {
    override fun onClick(view: View) {
        val previousPosition = adapter.selectedPosition
        adapter.selectedPosition = viewHolder.adapterPosition
        
        // A negative previous position means no row was selected yet.
        if (previousPosition >= 0) {
            adapter.notifyItemChanged(previousPosition, "selection")
        }
        adapter.notifyItemChanged(adapter.selectedPosition, "selection")
        
        adapter.onEpisodeClick(episode)
    }
}
