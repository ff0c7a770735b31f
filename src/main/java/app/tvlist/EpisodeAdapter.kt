/*
 * Shows a list of Episode values as TextView cards and keeps three pieces of outside-set state:
 * selectedPosition, focusedPosition and completedIds. A full bind sets the title, adding the
 * completed_title mark when programIdOf(episode, position) is in completedIds. It then attaches
 * fresh click, focus and key listeners that hold this adapter, and draws the border. A payload
 * bind redraws only the border. focusPosition needs the RecyclerView that onAttachedToRecyclerView
 * stores, so it does nothing before the adapter is attached.
 */
package app.tvlist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tvapp.R
import com.example.tvapp.model.Episode

class EpisodeAdapter(
    val items: List<Episode>,
    private val programIdOf: (Episode, Int) -> String,
    val onEpisodeClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {
    /**
     * -1 matches no adapter position, so while both positions stay -1 no card gets the border.
     */
    var selectedPosition = -1
    var focusedPosition = -1
    /**
     * Matched against programIdOf(episode, position). Assigning a new set changes nothing on
     * screen until the cards are bound again in full, because a payload bind does not redo the
     * text.
     */
    var completedIds: Set<String> = emptySet()
    var onEpisodeFocus: ((Episode) -> Unit)? = null
    var onPositionFocus: ((Int) -> Unit)? = null
    /**
     * Null until onAttachedToRecyclerView runs; focusPosition returns early while it is null.
     */
    private var recyclerView: RecyclerView? = null

    class EpisodeViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EpisodeViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = items[position]
        // In the tests a completed "2화" card reads "✓ 2화", which is the completed_title string
        // applied to the title.
        holder.title.text = if (programIdOf(episode, position) in completedIds) {
            holder.title.context.getString(R.string.completed_title, episode.title)
        } else {
            episode.title
        }
        // Holders are recycled to other positions, so the listeners are rebuilt on each full bind;
        // the position and episode they hold must be the ones just bound.
        holder.itemView.setOnClickListener(EpisodeClickListener(this, holder, episode))
        holder.itemView.onFocusChangeListener = EpisodeFocusListener(this, position, holder, episode)
        holder.itemView.setOnKeyListener(EpisodeKeyListener(position, this))
        showBorder(holder, position)
    }

    // The "selection" and "focus" payloads redraw only the border.
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the border changes on a payload bind; text and listeners stay as last bound, so a
        // change to completedIds needs a bind without a payload.
        if (payloads.isEmpty()) onBindViewHolder(holder, position) else showBorder(holder, position)
    }

    private fun showBorder(holder: EpisodeViewHolder, position: Int) {
        // A card that is both selected and focused gets one border. In every other case the
        // background is cleared, because a recycled holder may still carry the border from its
        // last position.
        if (position == selectedPosition || position == focusedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.focues_border)
        } else {
            holder.itemView.background = null
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /** Scrolls to the card, then gives it focus once it is laid out. */
    fun focusPosition(position: Int) {
        val list = recyclerView ?: return
        list.scrollToPosition(position)
        // post runs after the scroll's layout pass. If the holder is still not laid out by then,
        // the lookup gives null and no card is focused.
        list.post { list.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
    }
}
