/*
 * Holds the settings page's state that is not a stored preference: the image cache size, the
 * progress flags of the update and route checks, and the update result. Setters that affect the
 * background release check first write the preference and then call reschedule. reschedule reads
 * the values back from the settings manager rather than taking them as arguments, so it is always
 * called after the write. Longer actions launch in viewModelScope, switch to the IO dispatcher for
 * disk or network work, and report back through toasts.
 */
package com.telriro.korindo.ui.screens.settings

import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.annotation.ExperimentalCoilApi
import coil.imageLoader
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.backup.BackupManager
import com.telriro.korindo.core.notification.DramaUpdateScheduler
import com.telriro.korindo.core.notification.DramaUpdateWorker
import com.telriro.korindo.core.provider.ProviderRegistry
import com.telriro.korindo.core.util.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Settings values come straight from the app's SettingsManager; this class adds the actions that
 * need a coroutine, the background schedule or a message. Results are shown as toasts, except the
 * app update result, which UpdateResultDialog shows.
 */
class SettingsViewModel : ViewModel() {

    /**
     * settings is the app-wide manager object, so the screen collects its flows directly.
     */
    private val app = KorindoApp.instance
    val settings = app.settingsManager

    /**
     * Stays an empty string until the first size read finishes.
     */
    private val _cacheSize = mutableStateOf("")
    val cacheSize: State<String> = _cacheSize
    private val _isCheckingUpdate = mutableStateOf(false)
    val isCheckingUpdate: State<Boolean> = _isCheckingUpdate
    private val _isCheckingOta = mutableStateOf(false)
    val isCheckingOta: State<Boolean> = _isCheckingOta
    /**
     * null means no update result to show. dismissUpdateMessage sets it back to null.
     */
    private val _updateMessage = mutableStateOf<String?>(null)
    val updateMessage: State<String?> = _updateMessage
    /**
     * Starts at the releases page URL and is replaced by the checker's download URL after each
     * check.
     */
    private val _updateDownloadUrl = mutableStateOf(UpdateChecker.RELEASES_URL)
    val updateDownloadUrl: State<String> = _updateDownloadUrl

    init {
        // The coroutine starts on the main dispatcher. diskCacheSize switches to IO itself and the
        // result is stored back on main.
        viewModelScope.launch { _cacheSize.value = diskCacheSize() }
    }

    /** Opening the disk cache reads its journal, so this runs on the IO dispatcher. */
    @OptIn(ExperimentalCoilApi::class)
    private suspend fun diskCacheSize(): String = withContext(Dispatchers.IO) {
        // A loader without a disk cache counts as 0 bytes. formatFileSize turns the byte count
        // into short locale text such as "1.5 MB".
        Formatter.formatFileSize(app, app.imageLoader.diskCache?.size ?: 0L)
    }

    /**
     * Uses the application context and the long duration. Every caller here runs on the main
     * thread or in a viewModelScope coroutine on the main dispatcher.
     */
    private fun toast(message: String) = Toast.makeText(app, message, Toast.LENGTH_LONG).show()

    /** The background check runs while either notification kind is on, at the stored interval. */
    private fun reschedule() = DramaUpdateScheduler.scheduleOrUpdate(
        app,
        settings.notifyNewEpisodes.value || settings.notifyNewDrama.value,
        settings.dramaCheckIntervalHours.value
    )

    /**
     * These setters only store the value, because these preferences do not affect the background
     * schedule.
     */
    fun setDynamicColor(enabled: Boolean) = settings.setDynamicColor(enabled)
    fun setGestureControls(enabled: Boolean) = settings.setGestureControls(enabled)
    fun setNotifyDownloadComplete(enabled: Boolean) = settings.setNotifyDownloadComplete(enabled)
    fun setDownloadWifiOnly(enabled: Boolean) = settings.setDownloadWifiOnly(enabled)
    /**
     * Turning one notification kind off keeps the check running while the other is on. With both
     * off, reschedule passes false.
     */
    fun setNotifyNewDrama(enabled: Boolean) { settings.setNotifyNewDrama(enabled); reschedule() }
    fun setNotifyNewEpisodes(enabled: Boolean) { settings.setNotifyNewEpisodes(enabled); reschedule() }
    fun setDramaCheckIntervalHours(hours: Int) { settings.setDramaCheckIntervalHours(hours); reschedule() }

    /**
     * Writes the defaults, reschedules using the default notification flags and interval, then
     * confirms with a toast.
     */
    fun resetToDefaults() {
        settings.resetToDefaults()
        reschedule()
        toast("Pengaturan dikembalikan ke bawaan")
    }

    fun clearHistory() {
        // The toast appears only after the repository call has returned.
        viewModelScope.launch {
            app.repository.clearHistory()
            toast("Riwayat tontonan dihapus")
        }
    }

    /** Clears the memory and disk caches of the loader KorindoApp builds, then re-reads the size. */
    @OptIn(ExperimentalCoilApi::class)
    fun clearCache(context: Context) {
        val loader = context.imageLoader
        // The memory cache is cleared at once on the calling thread. The disk cache is cleared
        // later, on IO.
        loader.memoryCache?.clear()
        viewModelScope.launch {
            withContext(Dispatchers.IO) { loader.diskCache?.clear() }
            // The size is read again after the disk clear, so the cache row shows the new value.
            _cacheSize.value = diskCacheSize()
            toast("Cache gambar dibersihkan")
        }
    }

    fun checkForAppUpdates() {
        // The flag is set before the launch, so the row shows progress from the same frame as the
        // tap.
        _isCheckingUpdate.value = true
        viewModelScope.launch {
            val info = withContext(Dispatchers.IO) { UpdateChecker.check() }
            _updateDownloadUrl.value = info.downloadUrl
            // trim removes the trailing blank lines when releaseNotes is empty. With tag "v1.2"
            // and no notes, the message is just "Versi baru tersedia: v1.2".
            _updateMessage.value = if (info.hasUpdate) {
                "Versi baru tersedia: ${info.latestTag}\n\n${info.releaseNotes}".trim()
            } else {
                "Anda sudah menggunakan versi terbaru (${UpdateChecker.CURRENT_VERSION_TAG})"
            }
            // The flag is cleared only after the message is set.
            _isCheckingUpdate.value = false
        }
    }

    fun dismissUpdateMessage() {
        _updateMessage.value = null
    }

    /** Route sync: the provider fetches the mirror rules and stores its new base URL. */
    fun checkOtaRules() {
        // Like the update check, the progress flag is raised before the coroutine starts.
        _isCheckingOta.value = true
        viewModelScope.launch {
            // A failed fetch throws and leaves the stored mirror as it was.
            val baseUrl = runCatching { ProviderRegistry.get("dramaid")?.getBaseUrl(forceRefresh = true) }.getOrNull()
            // The flag is cleared before the toast, whichever way the call ended.
            _isCheckingOta.value = false
            toast(if (baseUrl != null) "Rute server diperbarui: $baseUrl" else "Gagal memperbarui rute server")
        }
    }

    /**
     * A direct pass-through; the worker builds and posts the notification itself.
     */
    fun sendTestNotification(context: Context) = DramaUpdateWorker.sendTestNotification(context)

    fun exportBackup(context: Context, uri: Uri) {
        viewModelScope.launch {
            // exportToFile returns a Result. A failure therefore arrives here as a value and
            // becomes a toast, instead of being thrown inside the coroutine.
            BackupManager.exportToFile(context, uri)
                .onSuccess { toast("Cadangan berhasil disimpan") }
                .onFailure { toast("Gagal mencadangkan: ${it.message}") }
        }
    }

    /** Restored preferences may change the notification settings, so the schedule is re-applied. */
    fun importBackup(context: Context, uri: Uri) {
        viewModelScope.launch {
            // The success value is split into two counts. For example, 3 bookmarks and 10 history
            // entries give "Dipulihkan: 3 bookmark, 10 riwayat tontonan".
            BackupManager.restoreFromFile(context, uri)
                .onSuccess { (bookmarks, history) ->
                    reschedule()
                    // This toast follows reschedule, so the restored notification flags and
                    // interval are already applied when it shows.
                    toast("Dipulihkan: $bookmarks bookmark, $history riwayat tontonan")
                }
                .onFailure { toast("Gagal memulihkan: ${it.message}") }
        }
    }
}
