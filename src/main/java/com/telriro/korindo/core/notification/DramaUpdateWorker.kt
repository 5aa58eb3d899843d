/*
 * Checks the ongoing drama list from the first provider that has data against a cache stored in
 * SharedPreferences, which holds the titles seen and the last status string for each. It posts a
 * notification when a known title's status changes or when a title never seen before appears. Each
 * run checks the two notification switches, fetches the list, loads and parses the cache, compares
 * the list against it, then writes the cache back. The companion's channel and notification
 * helpers can also be called directly, as sendTestNotification does.
 */
package com.telriro.korindo.core.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.MainActivity
import com.telriro.korindo.R
import com.telriro.korindo.core.data.local.entity.DramaEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.provider.ProviderRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class DramaUpdateWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Runs on the IO dispatcher because it does network, database and preference reads. Any
     * exception the inner handlers miss ends in Result.retry, so WorkManager runs the work again
     * later.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val settings = KorindoApp.instance.settingsManager
            val notifyNewEpisodes = settings.notifyNewEpisodes.value
            val notifyNewDrama = settings.notifyNewDrama.value

            // With both switches off, nothing is fetched and the cache is left unchanged until a
            // later run that has a switch on.
            if (!notifyNewEpisodes && !notifyNewDrama) {
                return@withContext Result.success()
            }

            // Try DramaID first, fallback to others
            val ongoingDramas = try {
                // The first non-empty list wins. An empty list or a missing provider falls through
                // to the next one, but nodrakor's list is used even when it is empty. An exception
                // in any provider drops the whole chain and gives an empty list.
                ProviderRegistry.get("dramaid")?.getOngoing()?.takeIf { it.isNotEmpty() }
                    ?: ProviderRegistry.get("dramaserial")?.getOngoing()?.takeIf { it.isNotEmpty() }
                    ?: ProviderRegistry.get("nodrakor")?.getOngoing()
                    ?: emptyList()
            } catch (e: Exception) {
                emptyList<Drama>()
            }

            // Returning here leaves the cache as it was, so a failed fetch never marks titles as
            // seen.
            if (ongoingDramas.isEmpty()) return@withContext Result.success()

            // Load previous state from cache
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val seenTitlesJson = prefs.getString(KEY_SEEN_TITLES, null)
            val seenEpisodesJson = prefs.getString(KEY_SEEN_EPISODES, null)

            val seenTitles = mutableSetOf<String>()
            val seenEpisodesMap = mutableMapOf<String, String>() // Title -> Status/Episode string

            // Parse seen titles
            if (seenTitlesJson != null) {
                // A corrupt stored value is skipped and the collection stays empty. If both end up
                // empty, the run counts as a first run.
                try {
                    val array = JSONArray(seenTitlesJson)
                    for (i in 0 until array.length()) {
                        seenTitles.add(array.getString(i))
                    }
                } catch (e: Exception) { }
            }

            // Parse seen episodes status
            if (seenEpisodesJson != null) {
                try {
                    val jsonObj = JSONObject(seenEpisodesJson)
                    val keys = jsonObj.keys()
                    keys.forEach { key ->
                        seenEpisodesMap[key] = jsonObj.optString(key, "")
                    }
                } catch (e: Exception) { }
            }

            // A first run sends no notifications and only fills the cache, so fresh data does not
            // raise an alert for every ongoing title.
            val isFirstRun = seenTitles.isEmpty() && seenEpisodesMap.isEmpty()
            var notificationCount = 0

            // Fetch bookmarked drama titles to highlight favorites
            val bookmarkedTitles = try {
                // Titles are trimmed and lowercased, so bookmark matching ignores case and
                // surrounding spaces. If the query fails, there is simply no star prefix.
                KorindoApp.instance.database.dramaDao().getBookmarkedDramaList()
            } catch (e: Exception) {
                emptyList<DramaEntity>()
            }.map { it.title.trim().lowercase() }.toSet()

            for (drama in ongoingDramas) {
                val title = drama.title.trim()
                // A null status is stored as "Ongoing", so any other status seen later counts as a
                // change.
                val currentStatus = (drama.status ?: "Ongoing").trim()

                val storedStatus = seenEpisodesMap[title]
                val isBookmarked = bookmarkedTitles.contains(title.lowercase())

                if (!isFirstRun) {
                    // Any difference in the status string counts as a new release. For example, a
                    // stored "Episode 5" against a current "Episode 6" sends a notification.
                    if (storedStatus != null && storedStatus != currentStatus) {
                        // New Episode Release or Status Changed!
                        if (notifyNewEpisodes) {
                            val prefix = if (isBookmarked) "⭐ Episode Baru: " else "Episode Baru: "
                            val msg = "$currentStatus telah rilis di Korindo!"
                            // The title's hashCode is the notification id, so a later alert for
                            // the same title replaces the earlier one.
                            sendNotification(context, title.hashCode(), prefix + title, msg)
                            notificationCount++
                        }
                    } else if (storedStatus == null && !seenTitles.contains(title) && notifyNewDrama) {
                        // Completely new drama released!
                        sendNotification(
                            context = context,
                            id = title.hashCode(),
                            title = "Drama Baru Rilis",
                            message = "$title ($currentStatus) kini tayang di Korindo!"
                        )
                        // This counts toward the cap only when a notification was actually sent.
                        notificationCount++
                    }
                }

                // Update cache
                seenTitles.add(title)
                // The cache is updated whether or not a notification was sent, so each change is
                // reported once. Titles that drop out of the ongoing list stay cached.
                seenEpisodesMap[title] = currentStatus

                // At most 5 notifications per run
                if (notificationCount >= 5) break
            }

            // Save updated cache
            val titlesJsonArray = JSONArray(seenTitles)
            val episodesMapJsonObj = JSONObject(seenEpisodesMap)
            
            prefs.edit()
                .putString(KEY_SEEN_TITLES, titlesJsonArray.toString())
                .putString(KEY_SEEN_EPISODES, episodesMapJsonObj.toString())
                .apply()

            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    companion object {
        /**
         * seen_titles stores a JSON array of titles, and seen_episodes stores a JSON object that
         * maps each title to its last status.
         */
        private const val PREFS_NAME = "korindo_drama_notify_cache"
        private const val KEY_SEEN_TITLES = "seen_titles"
        private const val KEY_SEEN_EPISODES = "seen_episodes"
        const val CHANNEL_ID = "drama_updates_channel"

        fun createNotificationChannel(context: Context) {
            // Channels exist only on API 26 and up. Creating one again on every send is allowed,
            // because registering an existing ID keeps the user's channel settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "Pembaruan Drama & Episode"
                val descriptionText = "Notifikasi rilis drama baru dan episode terbaru"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                    description = descriptionText
                    enableVibration(true)
                }
                val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        fun sendNotification(context: Context, id: Int, title: String, message: String) {
            createNotificationChannel(context)

            // NEW_TASK is needed when starting from a non-activity context. CLEAR_TOP reuses an
            // existing MainActivity and drops the activities above it.
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // The notification id also serves as the request code, which keeps one PendingIntent
            // per title. FLAG_UPDATE_CURRENT refreshes its extras, and a mutability flag is
            // mandatory on Android 12 targets.
            val pendingIntent = PendingIntent.getActivity(
                context,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(id, builder.build())
        }

        /**
         * The fixed id means repeated tests replace one another instead of piling up.
         */
        fun sendTestNotification(context: Context) {
            sendNotification(
                context,
                999999,
                "🔔 Tes Notifikasi Korindo",
                "Notifikasi drama & episode baru aktif! Anda akan mendapatkan info rilis terbaru."
            )
        }
    }
}
