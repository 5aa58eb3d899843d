/*
 * Turns an episode's resolved stream into a file on disk. enqueue checks the Wi-Fi-only setting,
 * then builds the file name and a PENDING DownloadEntity. It then runs one lazily started
 * coroutine per download, which saves the row and streams the HTTP body to the file. The row moves
 * through RUNNING and per-percent progress to COMPLETED, FAILED or CANCELLED. Running jobs are
 * kept by id in jobs so cancelDownload can reach them, and each job removes itself when it ends.
 */
package com.telriro.korindo.core.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.network.NetworkClient
import com.telriro.korindo.core.notification.DramaUpdateWorker
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads resolved episode streams to files, each in its own coroutine on the IO pool. State and
 * progress live in DownloadEntity rows, so the Library's downloads list follows them.
 */
class AppDownloadManager(private val context: Context) {

    /**
     * SupervisorJob keeps one failing download from cancelling the others, and Dispatchers.IO
     * suits the blocking network and file calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds only downloads whose coroutine is still running. enqueue, cancelDownload and finishing
     * jobs touch it from different threads.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    /**
     * Starts downloading stream and returns the new download's id, or "" when the Wi-Fi-only
     * setting refuses the current network.
     */
    fun enqueue(drama: Drama, episode: Episode, stream: StreamResult): String {
        val settings = KorindoApp.instance.settingsManager
        // Checked once at enqueue time; a download already running keeps going if the network
        // changes.
        if (settings.downloadWifiOnly.value && !isOnWifi()) {
            // Posted to the main thread, since callers may be on any thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Unduhan hanya via Wi-Fi", Toast.LENGTH_SHORT).show()
            }
            return ""
        }
        val id = UUID.randomUUID().toString()
        // The id suffix keeps two downloads of the same episode from sharing one file.
        val name = "${drama.title} - ${episode.title}".replace(Regex("[^A-Za-z0-9 ._-]"), "_")
        val file = File(downloadDir(settings.downloadLocation.value), "$name-${id.take(8)}.mp4")
        val repository = KorindoApp.instance.repository
        // A var because the coroutine replaces it with a copy on each state or progress change, so
        // later saves and the cancel and failure paths write the latest progress. epNum is
        // truncated by toInt, so episode 7.5 is stored as 7.
        var entity = DownloadEntity(
            id = id, dramaId = drama.computedId, dramaTitle = drama.title, episodeTitle = episode.title,
            episodeNumber = episode.epNum.toInt(), episodeUrl = episode.url, streamUrl = stream.url,
            filePath = file.absolutePath, status = "PENDING", progress = 0, createdAt = System.currentTimeMillis(),
        )
        // Started only once registered, so the finally block always finds its own entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                repository.saveDownload(entity)
                // Referer is set before the extra headers, and header() replaces an earlier value,
                // so a Referer inside stream.headers wins.
                val request = Request.Builder().url(stream.url).apply {
                    stream.referer?.let { header("Referer", it) }
                    stream.headers.forEach { (k, v) -> header(k, v) }
                }.build()
                // getClient applies the current DNS setting and the site-redirect interceptor.
                // execute blocks, which the IO dispatcher allows.
                NetworkClient.getClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Empty body")
                    // -1 when the server sends no length, which keeps progress at 0 until
                    // completion.
                    val total = body.contentLength()
                    entity = entity.copy(status = "RUNNING")
                    repository.saveDownload(entity)
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            var done = 0L
                            while (true) {
                                // The blocking read does not notice cancellation, so it is checked
                                // before each 64 KiB chunk; a cancel takes effect within one
                                // chunk.
                                ensureActive()
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Saved only when the whole percentage changes; unknown length stays 0.
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                if (percent != entity.progress) {
                                    entity = entity.copy(progress = percent)
                                    repository.saveDownload(entity)
                                }
                            }
                        }
                    }
                }
                // Reported as 100 even when the length was unknown.
                repository.saveDownload(entity.copy(status = "COMPLETED", progress = 100))
                if (KorindoApp.instance.settingsManager.notifyDownloadComplete.value) {
                    // id.hashCode() gives each download its own notification id.
                    DramaUpdateWorker.sendNotification(
                        context, id.hashCode(), "Unduhan Selesai", "${drama.title} - ${episode.title}"
                    )
                }
            } catch (e: CancellationException) {
                file.delete()
                // Suspend calls in a cancelled coroutine throw at once, so NonCancellable lets
                // this save run. Rethrowing keeps the job cancelled.
                withContext(NonCancellable) { repository.saveDownload(entity.copy(status = "CANCELLED")) }
                throw e
            } catch (e: Exception) {
                Log.e("KorindoDownload", "Download failed: ${stream.url}", e)
                // Any other error, including a non-2xx response, deletes the partial file and
                // marks the row FAILED.
                file.delete()
                repository.saveDownload(entity.copy(status = "FAILED"))
            } finally {
                jobs.remove(id)
            }
        }
        jobs[id] = job
        job.start()
        return id
    }

    /**
     * Stops a running download (its partial file is deleted). A row left running by an earlier
     * process has no job, so it is marked cancelled directly.
     */
    fun cancelDownload(downloadId: String) {
        val job = jobs[downloadId]
        if (job != null) {
            // The job's own cancellation branch deletes the partial file and saves CANCELLED.
            job.cancel()
        } else {
            scope.launch {
                val repository = KorindoApp.instance.repository
                // Only PENDING or RUNNING rows change; a completed, failed or missing row is left
                // as it is.
                repository.getDownload(downloadId)
                    ?.takeIf { it.status == "RUNNING" || it.status == "PENDING" }
                    ?.let { File(it.filePath).delete(); repository.saveDownload(it.copy(status = "CANCELLED")) }
            }
        }
    }

    /** "public" is Download/Korindo on shared storage; anything else is the app's own storage. */
    private fun downloadDir(location: String): File =
        if (location == "public") {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Korindo")
        } else {
            // getExternalFilesDir returns null when external storage is unavailable, and internal
            // storage is used then.
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
        }

    private fun isOnWifi(): Boolean {
        // No connectivity service, no active network or a network that is not Wi-Fi all count as
        // not on Wi-Fi.
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
