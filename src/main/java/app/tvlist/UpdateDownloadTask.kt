/*
 * Downloads an update package off the main thread, then installs it and closes the splash activity
 * on success. A null file or any exception shows a toast and records the failure time in
 * "tvapp_prefs" under "update_failed_time". It then continues to the main screen through
 * launchMain. A successful download resets that time to 0.
 */
package app.tvlist

import android.content.Context
import android.widget.Toast
import com.example.tvapp.SplashActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import update.UpdateManager

class UpdateDownloadTask(
    private val activity: SplashActivity,
    private val url: String
) {
    suspend fun run() {
        try {
            // Only the download moves to the IO dispatcher. The toasts, the installation and the
            // preference writes run in the caller's context.
            val apkFile: File? = withContext(Dispatchers.IO) {
                UpdateManager.downloadApk(url, activity)
            }
            if (apkFile != null) {
                Toast.makeText(activity, "다운로드 완료, 설치 중...", Toast.LENGTH_SHORT).show()
                UpdateManager.installApk(activity, apkFile)
                activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("update_failed_time", 0L)
                    .apply()
                activity.finish()
            } else {
                Toast.makeText(activity, "다운로드 실패", Toast.LENGTH_SHORT).show()
                activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("update_failed_time", System.currentTimeMillis())
                    .apply()
                activity.launchMain()
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "다운로드 오류: ${e.message}", Toast.LENGTH_SHORT).show()
            activity.getSharedPreferences("tvapp_prefs", Context.MODE_PRIVATE)
                .edit()
                .putLong("update_failed_time", System.currentTimeMillis())
                .apply()
            activity.launchMain()
        }
    }
}
