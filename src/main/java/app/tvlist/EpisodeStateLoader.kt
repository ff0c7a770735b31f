/*
 * Reads each episode's watch history from the application's repository, marks finished episodes in
 * the adapter, and scrolls the list to the last episode that was started but not finished. The
 * lookups run in the caller's coroutine context. Adapter updates switch to the main dispatcher,
 * and the scroll is posted to the RecyclerView. Any exception falls back to the activity
 * refreshing its focused episodes.
 */
package app.tvlist

import androidx.recyclerview.widget.RecyclerView
import com.example.tvapp.DetailsActivity
import com.example.tvapp.TvApplication
import com.example.tvapp.model.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpisodeStateLoader(
    private val activity: DetailsActivity,
    private val recyclerView: RecyclerView,
    private val episodes: List<Episode>,
    private val adapter: EpisodeAdapter
) {
    suspend fun load() {
        try {
            val repository = (activity.application as TvApplication).movieRepository()
            val completedIds = mutableSetOf<String>()
            // Index of the last episode that was started but not finished
            var bestPosition = 0

            episodes.forEachIndexed { index, episode ->
                val programId = activity.buildEpisodeProgramId(episode, index)
                val watchHistory = repository.getWatchHistory(programId)

                if (watchHistory != null) {
                    if (watchHistory.isCompleted) {
                        completedIds.add(programId)
                    } else if (watchHistory.lastPosition > 0) {
                        // Later indices overwrite earlier ones, so with partial progress on
                        // episodes 2 and 5 the list scrolls to 5; with none it stays at 0.
                        bestPosition = index
                    }
                }
            }

            withContext(Dispatchers.Main) {
                // When no episode is finished, the adapter keeps its existing completed set.
                if (completedIds.isNotEmpty()) {
                    adapter.completedIds = completedIds
                    adapter.notifyDataSetChanged()
                }
            }

            if (!activity.isFinishing) {
                recyclerView.post {
                    if (bestPosition in episodes.indices) {
                        recyclerView.scrollToPosition(bestPosition)
                    }
                }
            }
        } catch (e: Exception) {
            recyclerView.post { activity.refreshFocusedEpisodes(recyclerView) }
        }
    }
}
