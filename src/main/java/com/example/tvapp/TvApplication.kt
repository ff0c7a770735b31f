/*
 * Keeps one MovieRepository, created on first use, over the watch_history preferences.
 */
package com.example.tvapp

import android.app.Application

class TvApplication : Application() {
    private val repository by lazy { MovieRepository(getSharedPreferences("watch_history", MODE_PRIVATE)) }

    fun movieRepository() = repository
}
