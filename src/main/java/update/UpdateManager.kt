package update

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.example.tvapp.R
import java.io.File
import java.net.URL
import org.json.JSONObject

object UpdateManager {
    /**
     * Reads the JSON at update_url: {"versionCode": n, "apkUrl": "..."}. Returns the APK's URL when n
     * is newer than the installed versionCode; null otherwise and on any error.
     */
    fun findUpdate(context: Context): String? = try {
        val updateUrl = URL(context.getString(R.string.update_url))
        val json = JSONObject(updateUrl.readText())
        // longVersionCode needs API level 28.
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        // A relative apkUrl resolves against the JSON's URL. For example, "tvapp.apk" resolves to
        // the same directory as update.json.
        if (json.getLong("versionCode") > installed) URL(updateUrl, json.getString("apkUrl")).toString() else null
    } catch (e: Exception) {
        null
    }

    /** Saves the APK in the app's cache; null on failure. */
    fun downloadApk(url: String, context: Context): File? = try {
        // The name is fixed, so each download overwrites the previous one.
        val file = File(context.cacheDir, "update.apk")
        // use closes both streams even when the copy throws.
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: Exception) {
        null
    }

    fun installApk(activity: Activity, file: File) {
        // The authority must match a FileProvider declared as packageName + ".fileprovider".
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
