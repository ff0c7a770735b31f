/*
 * Opens the episode list at once if an update failure was recorded less than
 * RETRY_AFTER_FAILURE_MS ago. Otherwise it asks UpdateManager for a newer APK on the IO dispatcher
 * and comes back to the main thread. A URL goes to UpdateDownloadTask; a null result opens the
 * list.
 */
package com.example.tvapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.tvlist.UpdateDownloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import update.UpdateManager

/** The launcher: checks for an update, then goes on to the episode list. */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val failedTime = getSharedPreferences("tvapp_prefs", MODE_PRIVATE).getLong("update_failed_time", 0L)
        // The stored time defaults to 0, so with no failure recorded the check runs. A failure 60
        // s ago is inside the 600,000 ms window and skips it.
        if (System.currentTimeMillis() - failedTime < RETRY_AFTER_FAILURE_MS) {
            launchMain()
            return
        }
        MainScope().launch {
            val apkUrl = withContext(Dispatchers.IO) { UpdateManager.findUpdate(this@SplashActivity) }
            if (apkUrl != null) UpdateDownloadTask(this@SplashActivity, apkUrl).run() else launchMain()
        }
    }

    fun launchMain() {
        startActivity(Intent(this, DetailsActivity::class.java))
        finish()
    }

    companion object {
        /**
         * 10 minutes, written in milliseconds.
         */
        const val RETRY_AFTER_FAILURE_MS = 10 * 60 * 1000L
    }
}
