/*
 * Pairs the episode_titles and episode_urls arrays into Episodes and shows them through
 * EpisodeAdapter in a horizontal row. A click starts WebViewActivity with the episode's URL and
 * its program id, built by buildEpisodeProgramId, the same function the adapter uses to find
 * completed episodes. The focus callbacks update the title view and remember the focused position.
 * Each onResume starts EpisodeStateLoader on the IO dispatcher with this activity, the list and
 * the adapter. refreshFocusedEpisodes rebinds every card and then focuses the remembered position
 * again.
 */
package com.example.tvapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tvlist.EpisodeAdapter
import app.tvlist.EpisodeStateLoader
import com.example.tvapp.model.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The main screen: the program's episodes as a horizontal row of cards. */
class DetailsActivity : Activity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: EpisodeAdapter
    private var focusedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        val titleView = findViewById<TextView>(R.id.episode_title)
        // zip pairs the two arrays by index and stops at the shorter one, so an unmatched title or
        // URL gets no card.
        val episodes = resources.getStringArray(R.array.episode_titles)
            .zip(resources.getStringArray(R.array.episode_urls)) { title, url -> Episode(title, url) }
        // The click rebuilds the program id from the episode's index in the list, so the player
        // saves history under the same key the adapter checks.
        adapter = EpisodeAdapter(episodes, ::buildEpisodeProgramId) { episode ->
            startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra(WebViewActivity.EXTRA_URL, episode.url)
                .putExtra(WebViewActivity.EXTRA_PROGRAM_ID, buildEpisodeProgramId(episode, episodes.indexOf(episode))))
        }
        adapter.onEpisodeFocus = { titleView.text = it.title }
        // Starts at 0, so before any card has been focused a refresh returns focus to the first
        // card.
        adapter.onPositionFocus = { focusedPosition = it }
        recyclerView = findViewById(R.id.episodes)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    // Runs when the screen shows and again when the user comes back from the player.
    override fun onResume() {
        super.onResume()
        // A new load starts on every resume, so history that the player saved while paused shows
        // up when the user returns.
        CoroutineScope(Dispatchers.IO).launch {
            EpisodeStateLoader(this@DetailsActivity, recyclerView, adapter.items, adapter).load()
        }
    }

    /**
     * The index is 0-based but shown 1-based: with a program_title of "Show", index 1 and title
     * "Ep" give "Show/2/Ep".
     */
    fun buildEpisodeProgramId(episode: Episode, index: Int) =
        "${getString(R.string.program_title)}/${index + 1}/${episode.title}"

    fun refreshFocusedEpisodes(recyclerView: RecyclerView) {
        // A full rebind, not a payload, so completed marks and listeners are redone before focus
        // is restored.
        recyclerView.adapter?.notifyDataSetChanged()
        adapter.focusPosition(focusedPosition)
    }
}
