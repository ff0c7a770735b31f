package com.example.tvapp

import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.tvapp.model.Episode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailsActivityTest {
    // Opened as SplashActivity.launchMain() opens it; show() makes it visible.
    private val controller = Robolectric.buildActivity(DetailsActivity::class.java).create()
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity, created but
     * not yet started.
     */
    private val activity = controller.get()
    private val list = activity.findViewById<RecyclerView>(R.id.episodes)
    private val repository = (activity.application as TvApplication).movieRepository()

    private fun show() = controller.start().resume().visible()

    /**
     * Null while the card is off screen or recycled; card() is for positions that must be laid
     * out.
     */
    private fun laidOut(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView as TextView?

    private fun card(position: Int) = laidOut(position)!!

    /**
     * Builds the Episode the resources are expected to hold, so the id matches the one the adapter
     * and the player use.
     */
    private fun programId(position: Int) =
        activity.buildEpisodeProgramId(Episode("${position + 1}화", "https://example.com/program/${position + 1}"), position)

    /**
     * Checks which resource the background was created from, not merely that a background exists.
     */
    private fun hasBorder(position: Int) = shadowOf(card(position).background)?.createdFromResId == R.drawable.focues_border

    private fun pressKey(keyCode: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test
    fun cardsShowTheEpisodeTitles() {
        show()
        assertEquals(listOf("1화", "2화"), listOf(card(0).text, card(1).text))
    }

    @Test
    fun clickMovesSelectionAndOpensTheEpisode() {
        show()
        card(1).performClick()
        card(0).performClick()
        // The border must leave card 1 once card 0 is clicked, so selection moves rather than
        // adds.
        waitUntil { card(1).background == null }
        assertTrue(hasBorder(0))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals("https://example.com/program/1", opened.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals(programId(0), opened.getStringExtra(WebViewActivity.EXTRA_PROGRAM_ID))
    }

    @Test
    fun focusScalesTheCardAndShowsItsTitle() {
        show()
        card(1).requestFocus()
        // The tests expect a focused card to be scaled to 1.08 and bordered, and restored to scale
        // 1 with no background when focus leaves.
        waitUntil { card(1).scaleX == 1.08f && hasBorder(1) }
        assertEquals("2화", activity.findViewById<TextView>(R.id.episode_title).text)
        card(0).requestFocus()
        waitUntil { card(1).scaleX == 1f && card(1).background == null }
    }

    @Test
    fun dpadMovesFocusAndStopsAtEitherEnd() {
        // The list opens at the last started episode, the last card.
        repository.saveWatchHistory(programId(3), WatchHistory(60_000, false))
        show()
        waitUntil { laidOut(3) != null }
        card(3).requestFocus()
        // At the last card, right is not consumed; each left press back to card 0 is consumed, and
        // left at card 0 is not.
        assertFalse(pressKey(KeyEvent.KEYCODE_DPAD_RIGHT))
        for (position in 2 downTo 0) {
            assertTrue(pressKey(KeyEvent.KEYCODE_DPAD_LEFT))
            waitUntil { laidOut(position)?.isFocused == true }
        }
        assertFalse(pressKey(KeyEvent.KEYCODE_DPAD_LEFT))
    }

    @Test
    fun watchHistoryMarksCompletedAndScrollsToTheLastStarted() {
        // Card 1 is marked completed, and cards 0 and 3 were started; the list is expected to
        // scroll to card 3, and the test then scrolls back to card 1 to find its mark.
        repository.saveWatchHistory(programId(1), WatchHistory(100_000, true))
        repository.saveWatchHistory(programId(0), WatchHistory(60_000, false))
        repository.saveWatchHistory(programId(3), WatchHistory(60_000, false))
        show()
        waitUntil { laidOut(3) != null }
        list.scrollToPosition(1)
        waitUntil { laidOut(1)?.text == "✓ 2화" }
    }

    @Test
    fun repositoryFailureRefreshesAndRefocuses() {
        show()
        card(1).requestFocus()
        // Scrolling away lets card 1 be recycled, so refocusing it has to scroll back first.
        list.scrollToPosition(3)
        waitUntil { laidOut(1) == null }
        // A String under a key that getWatchHistory reads with getLong makes SharedPreferences
        // throw ClassCastException. After the next resume the screen is still expected to refresh
        // and focus card 1 again.
        activity.getSharedPreferences("watch_history", 0).edit().putString(programId(0), "broken").commit()
        controller.pause().resume()
        waitUntil { laidOut(1)?.isFocused == true }
    }
}
