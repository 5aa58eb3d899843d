/*
 * Converts the user's saved dramas, episode watch progress and app settings to and from one JSON
 * document that is written to or read from a content URI. createBackupJson builds the document
 * from the database DAOs and the current settings values, and exportToFile writes it through the
 * content resolver. restoreFromFile parses such a document, upserts rows back into the same DAOs
 * and calls the settings setters. The export keys and the restore keys match one to one, so adding
 * a field means touching both sides. Every public entry point runs on Dispatchers.IO and reports
 * failures as a Result instead of throwing.
 */
package com.telriro.korindo.core.data.backup

import android.content.Context
import android.net.Uri
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.AppDatabase
import com.telriro.korindo.core.data.local.entity.DramaEntity
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton; the only shared state it touches is KorindoApp.instance, for the default
 * database and for settingsManager.
 */
object BackupManager {

    /**
     * Generate nama file backup otomatis dengan tag waktu, misal: korindo_backup_yyyyMMdd_HHmmss.json
     */
    fun generateBackupFileName(): String {
        // A new formatter is created per call, so concurrent callers never share a
        // SimpleDateFormat instance; the pattern gives zero-padded, 24-hour fields, so names sort
        // in time order.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        val timestamp = sdf.format(Date())
        return "korindo_backup_$timestamp.json"
    }

    /**
     * The default database is resolved at call time from KorindoApp.instance, so the app must
     * already be initialised; tests can pass their own AppDatabase.
     */
    suspend fun createBackupJson(database: AppDatabase = KorindoApp.instance.database): String = withContext(Dispatchers.IO) {
        val rootObj = JSONObject().apply {
            put("app", "korindo")
            // Format marker for readers of the file; restoreFromFile does not check this number,
            // only the "app" key.
            put("version", 1)
            put("exportedAt", System.currentTimeMillis())
        }

        // 1. Dramas / Bookmarks
        val bookmarks = database.dramaDao().getBookmarkedDramaList()
        val bookmarksArray = JSONArray()
        bookmarks.forEach { d ->
            val obj = JSONObject().apply {
                put("id", d.id)
                put("title", d.title)
                put("posterUrl", d.posterUrl)
                put("rating", d.rating)
                put("type", d.type)
                put("status", d.status)
                put("synopsis", d.synopsis)
                put("genres", d.genres)
                put("provider", d.provider)
                put("url", d.url)
                put("isBookmarked", d.isBookmarked)
                put("lastUpdated", d.lastUpdated)
            }
            bookmarksArray.put(obj)
        }
        rootObj.put("bookmarks", bookmarksArray)

        // 2. Histori / Episode Progress
        val progressList = database.episodeProgressDao().getAllProgressList()
        val historyArray = JSONArray()
        progressList.forEach { p ->
            val obj = JSONObject().apply {
                put("episodeUrl", p.episodeUrl)
                put("dramaId", p.dramaId)
                put("dramaTitle", p.dramaTitle)
                put("dramaPosterUrl", p.dramaPosterUrl)
                put("episodeTitle", p.episodeTitle)
                put("episodeNumber", p.episodeNumber)
                put("playbackPositionMs", p.playbackPositionMs)
                put("durationMs", p.durationMs)
                put("isCompleted", p.isCompleted)
                put("lastWatchedAt", p.lastWatchedAt)
            }
            historyArray.put(obj)
        }
        rootObj.put("history", historyArray)

        // 3. Konfigurasi Preferensi
        val s = KorindoApp.instance.settingsManager
        val prefsObj = JSONObject().apply {
            put("appTheme", s.appTheme.value)
            put("defaultQuality", s.defaultQuality.value)
            put("defaultResizeMode", s.defaultResizeMode.value)
            // Stored as a JSON double so restore can read it with getDouble and narrow it back
            // with toFloat.
            put("defaultPlaybackSpeed", s.defaultPlaybackSpeed.value.toDouble())
            put("seekIntervalSeconds", s.seekIntervalSeconds.value)
            put("isGestureControlsEnabled", s.isGestureControlsEnabled.value)
            put("isKeepScreenAwake", s.isKeepScreenAwake.value)
            put("isAutoPauseScreenOff", s.isAutoPauseScreenOff.value)
            put("isAutoNextEpisode", s.isAutoNextEpisode.value)
            put("isAutoPipEnabled", s.isAutoPipEnabled.value)
            put("skipOpSeconds", s.skipOpSeconds.value)
            put("skipEdSeconds", s.skipEdSeconds.value)
            put("downloadLocation", s.downloadLocation.value)
            put("downloadWifiOnly", s.downloadWifiOnly.value)
            put("notifyDownloadComplete", s.notifyDownloadComplete.value)
            put("defaultProvider", s.defaultProvider.value)
            put("dohProvider", s.dohProvider.value)
            put("dynamicColor", s.dynamicColor.value)
            put("notifyNewEpisodes", s.notifyNewEpisodes.value)
            put("notifyNewDrama", s.notifyNewDrama.value)
            put("dramaCheckIntervalHours", s.dramaCheckIntervalHours.value)
        }
        rootObj.put("preferences", prefsObj)

        rootObj.toString(2) // Pretty print with indentation of 2 spaces
    }

    /**
     * Ekspor cadangan ke URI
     */
    suspend fun exportToFile(context: Context, targetUri: Uri): Result<Int> = withContext(Dispatchers.IO) {
        // Any failure while building or writing, including JSON or database errors, is turned into
        // Result.failure by the catch below.
        try {
            val jsonStr = createBackupJson()
            // openOutputStream can return null for a URI the resolver cannot open; the elvis
            // branch returns a failure in that case without writing anything.
            context.contentResolver.openOutputStream(targetUri)?.use { outputStream ->
                OutputStreamWriter(outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(jsonStr)
                    writer.flush()
                }
            } ?: return@withContext Result.failure(Exception("Tidak dapat membuka file tujuan"))
            
            // The reported size is the string's character count, which equals the UTF-8 byte count
            // only for ASCII text.
            Result.success(jsonStr.length)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Ekstrak data dari JSON ke database dan pengaturan
     */
    suspend fun restoreFromFile(context: Context, sourceUri: Uri, database: AppDatabase = KorindoApp.instance.database): Result<RestoreResult> = withContext(Dispatchers.IO) {
        try {
            val stringBuilder = StringBuilder()
            // Lines are joined without separators; this still parses because line breaks in JSON
            // only separate tokens, and newlines inside string values are escaped as \n.
            context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
                    var line = reader.readLine()
                    while (line != null) {
                        stringBuilder.append(line)
                        line = reader.readLine()
                    }
                }
            } ?: return@withContext Result.failure(Exception("Tidak dapat membaca file cadangan"))

            // Throws JSONException for text that is not a JSON object; the catch turns it into
            // Result.failure.
            val rootObj = JSONObject(stringBuilder.toString())
            
            // A missing "app" key yields "", which fails the check below, so only documents whose
            // app id is one of the two listed values are restored.
            val appId = rootObj.optString("app", "")
            if (appId != "korindo" && appId != "anindo") { // Also accept anindo backup files
                return@withContext Result.failure(Exception("Format file tidak valid (Bukan file cadangan Korindo)"))
            }

            // Counters record rows actually upserted, so entries skipped for a blank key are not
            // counted, and a key repeated in the file counts once per occurrence.
            var bookmarksCount = 0
            var historyCount = 0
            var hasPreferences = false

            // 1. Restore Dramas / Bookmarks
            if (rootObj.has("bookmarks")) {
                // Rows are upserted one at a time with no enclosing transaction; if a later
                // element throws, for example a non-object entry in getJSONObject, the rows
                // already written stay and the method returns a failure.
                val bArr = rootObj.getJSONArray("bookmarks")
                for (i in 0 until bArr.length()) {
                    val obj = bArr.getJSONObject(i)
                    // Missing fields fall back to the defaults shown, and isBookmarked defaults to
                    // true, so a bare {"id":"x"} is restored as a bookmarked drama.
                    val drama = DramaEntity(
                        id = obj.optString("id", ""),
                        title = obj.optString("title", ""),
                        posterUrl = obj.optString("posterUrl", ""),
                        rating = obj.optString("rating", "N/A"),
                        type = obj.optString("type", "Drama"),
                        status = obj.optString("status", "Unknown"),
                        synopsis = obj.optString("synopsis", ""),
                        genres = obj.optString("genres", ""),
                        provider = obj.optString("provider", "dramaid"),
                        url = obj.optString("url", ""),
                        isBookmarked = obj.optBoolean("isBookmarked", true),
                        lastUpdated = obj.optLong("lastUpdated", System.currentTimeMillis())
                    )
                    // Entries with a blank id are skipped, because id is the key the upsert
                    // matches on.
                    if (drama.id.isNotBlank()) {
                        database.dramaDao().upsertDrama(drama)
                        bookmarksCount++
                    }
                }
            }

            // 2. Restore Episode History
            if (rootObj.has("history")) {
                val hArr = rootObj.getJSONArray("history")
                for (i in 0 until hArr.length()) {
                    val obj = hArr.getJSONObject(i)
                    // Each drama field falls back to its anime-named key when the drama key is
                    // missing or blank; for example {"episodeUrl":"u","animeId":"7"} restores
                    // dramaId "7".
                    val progress = EpisodeProgressEntity(
                        episodeUrl = obj.optString("episodeUrl", ""),
                        dramaId = obj.optString("dramaId").let { id ->
                            if (id.isBlank()) obj.optString("animeId", "") else id
                        },
                        dramaTitle = obj.optString("dramaTitle").let { title ->
                            if (title.isBlank()) obj.optString("animeTitle", "") else title
                        },
                        dramaPosterUrl = obj.optString("dramaPosterUrl").let { poster ->
                            if (poster.isBlank()) obj.optString("animePosterUrl", "") else poster
                        },
                        episodeTitle = obj.optString("episodeTitle", ""),
                        episodeNumber = obj.optString("episodeNumber", ""),
                        playbackPositionMs = obj.optLong("playbackPositionMs", 0L),
                        durationMs = obj.optLong("durationMs", 0L),
                        isCompleted = obj.optBoolean("isCompleted", false),
                        lastWatchedAt = obj.optLong("lastWatchedAt", System.currentTimeMillis())
                    )
                    // Progress without an episodeUrl has no key to upsert on and is dropped.
                    if (progress.episodeUrl.isNotBlank()) {
                        database.episodeProgressDao().upsertProgress(progress)
                        historyCount++
                    }
                }
            }

            // 3. Restore Preferences
            if (rootObj.has("preferences")) {
                // Set as soon as the object exists, even if it holds no known keys, so the result
                // only says that a preferences section was present.
                hasPreferences = true
                val prefs = rootObj.getJSONObject("preferences")
                val s = KorindoApp.instance.settingsManager

                // Each setter runs only when its key exists, leaving absent settings unchanged; a
                // value of the wrong JSON type makes getString, getInt or getBoolean throw, which
                // fails the whole restore after the database writes and any earlier setters have
                // already been applied.
                if (prefs.has("appTheme")) s.setAppTheme(prefs.getString("appTheme"))
                if (prefs.has("defaultQuality")) s.setDefaultQuality(prefs.getString("defaultQuality"))
                if (prefs.has("defaultResizeMode")) s.setDefaultResizeMode(prefs.getInt("defaultResizeMode"))
                if (prefs.has("defaultPlaybackSpeed")) s.setDefaultPlaybackSpeed(prefs.getDouble("defaultPlaybackSpeed").toFloat())
                if (prefs.has("seekIntervalSeconds")) s.setSeekInterval(prefs.getInt("seekIntervalSeconds"))
                if (prefs.has("isGestureControlsEnabled")) s.setGestureControls(prefs.getBoolean("isGestureControlsEnabled"))
                if (prefs.has("isKeepScreenAwake")) s.setKeepScreenAwake(prefs.getBoolean("isKeepScreenAwake"))
                if (prefs.has("isAutoPauseScreenOff")) s.setAutoPauseScreenOff(prefs.getBoolean("isAutoPauseScreenOff"))
                if (prefs.has("isAutoNextEpisode")) s.setAutoNextEpisode(prefs.getBoolean("isAutoNextEpisode"))
                if (prefs.has("isAutoPipEnabled")) s.setAutoPipEnabled(prefs.getBoolean("isAutoPipEnabled"))
                if (prefs.has("skipOpSeconds")) s.setSkipOpSeconds(prefs.getInt("skipOpSeconds"))
                if (prefs.has("skipEdSeconds")) s.setSkipEdSeconds(prefs.getInt("skipEdSeconds"))
                if (prefs.has("downloadLocation")) s.setDownloadLocation(prefs.getString("downloadLocation"))
                if (prefs.has("downloadWifiOnly")) s.setDownloadWifiOnly(prefs.getBoolean("downloadWifiOnly"))
                if (prefs.has("notifyDownloadComplete")) s.setNotifyDownloadComplete(prefs.getBoolean("notifyDownloadComplete"))
                if (prefs.has("defaultProvider")) s.setDefaultProvider(prefs.getString("defaultProvider"))
                if (prefs.has("dohProvider")) s.setDohProvider(prefs.getString("dohProvider"))
                if (prefs.has("dynamicColor")) s.setDynamicColor(prefs.getBoolean("dynamicColor"))
                if (prefs.has("notifyNewEpisodes")) s.setNotifyNewEpisodes(prefs.getBoolean("notifyNewEpisodes"))
                if (prefs.has("notifyNewDrama")) s.setNotifyNewDrama(prefs.getBoolean("notifyNewDrama"))
                if (prefs.has("dramaCheckIntervalHours")) s.setDramaCheckIntervalHours(prefs.getInt("dramaCheckIntervalHours"))
            }

            // The counts report rows written rather than new rows, since upserts also overwrite
            // existing entries with the same key.
            Result.success(RestoreResult(bookmarksCount, historyCount, hasPreferences))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
