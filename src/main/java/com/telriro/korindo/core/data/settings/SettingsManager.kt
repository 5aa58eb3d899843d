/*
 * Keeps every user setting in memory as a StateFlow backed by one SharedPreferences file. Each
 * property is created through setting(), which records its default, reads the stored value once
 * and registers a MutableStateFlow under the key. Each setter goes through save(), which writes
 * the file and pushes the value into that same flow. resetToDefaults uses the recorded defaults to
 * push every flow back.
 */
package com.telriro.korindo.core.data.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Every setting lives in the SharedPreferences file "korindo_settings" under the key BackupManager
 * uses for it, and is exposed as a StateFlow that each setter updates together with the file.
 */
class SettingsManager(context: Context) {

    private val prefs = context.getSharedPreferences("korindo_settings", Context.MODE_PRIVATE)
    /**
     * Filled by setting() as the properties initialize; resetToDefaults reads it.
     */
    private val defaults = mutableMapOf<String, Any>()
    /**
     * Kotlin runs property initializers top to bottom. prefs, defaults and flows must therefore
     * stay declared above the setting properties, or setting() would find them uninitialized.
     */
    private val flows = mutableMapOf<String, MutableStateFlow<Any>>()

    /** The stored value is read once here; it has the type it was saved with, which is the default's type. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> setting(key: String, default: T): StateFlow<T> {
        defaults[key] = default
        // A key absent from the file starts at its default. The cast is unchecked and erased at
        // run time, so a stored value of another type would only fail where a collector reads it
        // as T.
        val flow = MutableStateFlow((prefs.all[key] ?: default) as T)
        flows[key] = flow as MutableStateFlow<Any>
        return flow
    }

    /**
     * Boolean, Int and Float keep their own type in the file. Every other value, including every
     * String setting here, goes through toString and putString, which matches how setting() reads
     * it back.
     */
    private fun save(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply writes to disk in the background, and the flow is updated right after without
        // waiting, so collectors see the new value at once.
        editor.apply()
        // getValue throws for a key never registered through setting(), so every setter must use
        // exactly the key its property was declared with.
        flows.getValue(key).value = value
    }

    val notifyNewEpisodes: StateFlow<Boolean> = setting("notifyNewEpisodes", true)
    val notifyNewDrama: StateFlow<Boolean> = setting("notifyNewDrama", true)
    val dramaCheckIntervalHours: StateFlow<Int> = setting("dramaCheckIntervalHours", 3)
    val appTheme: StateFlow<String> = setting("appTheme", "system")
    val defaultQuality: StateFlow<String> = setting("defaultQuality", "best")
    val defaultResizeMode: StateFlow<Int> = setting("defaultResizeMode", 0)
    val defaultPlaybackSpeed: StateFlow<Float> = setting("defaultPlaybackSpeed", 1.0f)
    val seekIntervalSeconds: StateFlow<Int> = setting("seekIntervalSeconds", 10)
    val isGestureControlsEnabled: StateFlow<Boolean> = setting("isGestureControlsEnabled", true)
    val isKeepScreenAwake: StateFlow<Boolean> = setting("isKeepScreenAwake", true)
    val isAutoPauseScreenOff: StateFlow<Boolean> = setting("isAutoPauseScreenOff", true)
    val isAutoNextEpisode: StateFlow<Boolean> = setting("isAutoNextEpisode", true)
    val isAutoPipEnabled: StateFlow<Boolean> = setting("isAutoPipEnabled", false)
    val skipOpSeconds: StateFlow<Int> = setting("skipOpSeconds", 0)
    val skipEdSeconds: StateFlow<Int> = setting("skipEdSeconds", 0)
    val downloadLocation: StateFlow<String> = setting("downloadLocation", "public")
    val downloadWifiOnly: StateFlow<Boolean> = setting("downloadWifiOnly", false)
    val notifyDownloadComplete: StateFlow<Boolean> = setting("notifyDownloadComplete", true)
    val defaultProvider: StateFlow<String> = setting("defaultProvider", "dramaid")
    val dohProvider: StateFlow<String> = setting("dohProvider", "system")
    val dynamicColor: StateFlow<Boolean> = setting("dynamicColor", false)
    /** 0 means adaptive. */
    val gridColumns: StateFlow<Int> = setting("gridColumns", 0)
    /**
     * Private, so it is read only through isAutoScrobbleEnabled and changed only through
     * setAutoScrobble.
     */
    private val autoScrobble: StateFlow<Boolean> = setting("autoScrobble", false)

    fun isAutoScrobbleEnabled(): StateFlow<Boolean> = autoScrobble

    fun setNotifyNewEpisodes(enabled: Boolean) = save("notifyNewEpisodes", enabled)
    fun setNotifyNewDrama(enabled: Boolean) = save("notifyNewDrama", enabled)
    fun setDramaCheckIntervalHours(hours: Int) = save("dramaCheckIntervalHours", hours)
    fun setAppTheme(theme: String) = save("appTheme", theme)
    fun setDefaultQuality(quality: String) = save("defaultQuality", quality)
    fun setDefaultResizeMode(mode: Int) = save("defaultResizeMode", mode)
    fun setDefaultPlaybackSpeed(speed: Float) = save("defaultPlaybackSpeed", speed)
    fun setSeekInterval(seconds: Int) = save("seekIntervalSeconds", seconds)
    fun setGestureControls(enabled: Boolean) = save("isGestureControlsEnabled", enabled)
    fun setKeepScreenAwake(enabled: Boolean) = save("isKeepScreenAwake", enabled)
    fun setAutoPauseScreenOff(enabled: Boolean) = save("isAutoPauseScreenOff", enabled)
    fun setAutoNextEpisode(enabled: Boolean) = save("isAutoNextEpisode", enabled)
    fun setAutoPipEnabled(enabled: Boolean) = save("isAutoPipEnabled", enabled)
    fun setSkipOpSeconds(seconds: Int) = save("skipOpSeconds", seconds)
    fun setSkipEdSeconds(seconds: Int) = save("skipEdSeconds", seconds)
    fun setDownloadLocation(location: String) = save("downloadLocation", location)
    fun setDownloadWifiOnly(enabled: Boolean) = save("downloadWifiOnly", enabled)
    fun setNotifyDownloadComplete(enabled: Boolean) = save("notifyDownloadComplete", enabled)
    fun setDefaultProvider(provider: String) = save("defaultProvider", provider)
    fun setDohProvider(provider: String) = save("dohProvider", provider)
    fun setDynamicColor(enabled: Boolean) = save("dynamicColor", enabled)
    fun setGridColumns(columns: Int) = save("gridColumns", columns)
    fun setAutoScrobble(enabled: Boolean) = save("autoScrobble", enabled)

    /** Clears the file and puts every flow back to its default. */
    fun resetToDefaults() {
        // The same StateFlow instances are reset rather than replaced, so existing collectors keep
        // receiving values. The clear is applied in the background, as in save().
        prefs.edit().clear().apply()
        defaults.forEach { (key, value) -> flows.getValue(key).value = value }
    }
}
