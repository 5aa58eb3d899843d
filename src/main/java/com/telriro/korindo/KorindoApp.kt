/*
 * Builds the app's shared database, repository, download, settings and supporter objects once per
 * process in onCreate, exposes them as read-only fields, and publishes the Application itself
 * through a static instance. Startup then initializes the Cast singleton and schedules background
 * drama checks from the stored settings. The class also acts as Coil's image loader factory and
 * WorkManager's configuration provider. Order in onCreate matters: the database must exist before
 * the repository, and the settings manager before its values are read for scheduling.
 */
package com.telriro.korindo

import android.app.Application
import android.content.Context
import androidx.work.Configuration

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

import com.telriro.korindo.core.cast.CastManager
import com.telriro.korindo.core.data.local.AppDatabase
import com.telriro.korindo.core.data.repository.DramaRepository
import com.telriro.korindo.core.data.repository.SupporterRepository
import com.telriro.korindo.core.data.settings.SettingsManager
import com.telriro.korindo.core.download.AppDownloadManager
import com.telriro.korindo.core.network.NetworkClient
import com.telriro.korindo.core.notification.DramaUpdateScheduler

class KorindoApp : Application(), ImageLoaderFactory, Configuration.Provider {

    /**
     * Each field is assigned only in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var database: AppDatabase
        private set

    lateinit var repository: DramaRepository
        private set

    lateinit var downloadManager: AppDownloadManager
        private set

    lateinit var settingsManager: SettingsManager
        private set

    lateinit var supporterRepository: SupporterRepository
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so instance works for the objects built below. Reading
        // instance before onCreate throws, because the lateinit field is still unset.
        instance = this
        database = AppDatabase.getInstance(this)
        repository = DramaRepository(database)
        downloadManager = AppDownloadManager(this)
        settingsManager = SettingsManager(this)
        supporterRepository = SupporterRepository(this)
        
        // Pre-initialize CastManager on startup
        CastManager.init(this)
        
        // Setup background check scheduling based on settings
        val isNotificationsEnabled = settingsManager.notifyNewEpisodes.value || settingsManager.notifyNewDrama.value
        val checkIntervalHours = settingsManager.dramaCheckIntervalHours.value
        // Runs on every process start with the current flag and interval.
        DramaUpdateScheduler.scheduleOrUpdate(this, isNotificationsEnabled, checkIntervalHours)
    }

    /** WorkManager starts on demand with this configuration (no library manifest is merged). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * Coil shares NetworkClient's OkHttp client, caps memory cache at 25% of available app memory
     * and disk cache at 5% of free disk in cacheDir/image_cache, and caches images whatever the
     * server's cache headers say.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient { NetworkClient.getClient() }
        .memoryCache {
            MemoryCache.Builder(this)
                .maxSizePercent(0.25)
                .build()
        }
        .diskCache {
            DiskCache.Builder()
                .directory(cacheDir.resolve("image_cache"))
                .maxSizePercent(0.05)
                .build()
        }
        .respectCacheHeaders(false)
        .crossfade(true)
        .build()

    companion object {
        // Lets code without a Context reach the fields above.
        lateinit var instance: KorindoApp
            private set
    }
}
