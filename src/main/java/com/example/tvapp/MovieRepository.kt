package com.example.tvapp

import android.content.SharedPreferences

/**
 * lastPosition is in milliseconds.
 */
data class WatchHistory(val lastPosition: Long, val isCompleted: Boolean)

/** Watch history per program id: the last playback position in ms and whether it was completed. */
class MovieRepository(private val prefs: SharedPreferences) {
    fun getWatchHistory(programId: String): WatchHistory? {
        // Only the position key decides whether history exists. A missing completed flag reads as
        // false.
        if (!prefs.contains(programId)) return null
        // getLong throws ClassCastException if the key holds a value of another type.
        return WatchHistory(prefs.getLong(programId, 0L), prefs.getBoolean("$programId#completed", false))
    }

    fun saveWatchHistory(programId: String, history: WatchHistory) {
        // apply makes both keys visible in memory at once and writes them to disk later.
        prefs.edit()
            .putLong(programId, history.lastPosition)
            .putBoolean("$programId#completed", history.isCompleted)
            .apply()
    }
}
