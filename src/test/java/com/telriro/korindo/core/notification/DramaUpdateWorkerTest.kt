/*
 * Tests DramaUpdateWorker by calling doWork directly and reading posted notifications from
 * Robolectric's NotificationManager shadow. The worker test depends on order: the first run
 * records the current state and posts nothing, then the StandInSite data changes and a second run
 * reports the difference. A second test checks how SettingsViewModel's two notification switches
 * keep the unique periodic job enqueued or cancel it.
 */
package com.telriro.korindo.core.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.stubs.StandInSite
import com.telriro.korindo.ui.screens.settings.SettingsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaUpdateWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds the worker outside WorkManager and calls doWork synchronously, so no scheduling or
     * constraints are involved.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<DramaUpdateWorker>(context).build().doWork() }

    private fun postedTitles() = shadowOf(context.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * Appends one episode to the named drama's episode array; first throws if no drama has that
     * title.
     */
    private fun MutableList<JSONObject>.addEpisode(title: String) =
        first { it.getString("title") == title }.getJSONArray("episodes").put(JSONObject().put("num", 9).put("kind", "mp4"))

    /** The database outlives a test (other tests bookmark these dramas too), so set the state explicitly. */
    private fun setBookmark(title: String, on: Boolean) = runBlocking {
        val repo = KorindoApp.instance.repository
        // Builds the URL in the slug form the site serves, lower case with hyphens for spaces, so
        // Moonlight Garden becomes moonlight-garden.
        val drama = Drama(title, "https://dramaid.example/drama/${title.lowercase().replace(' ', '-')}/")
        // Toggles only when the current state differs, so the call sets the state rather than
        // flipping it.
        if (repo.isBookmarked(drama.computedId).first() != on) repo.toggleBookmark(drama)
    }

    @Test fun silentFirstRunThenNewEpisodesAndDramasAtMostFive() = StandInSite.start().use { site ->
        setBookmark("Moonlight Garden", true)
        setBookmark("Seoul Detective", false)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(emptyList<String?>(), postedTitles())

        val dramas = site.dramas
        dramas.addEpisode("Moonlight Garden")
        dramas.addEpisode("Seoul Detective")
        // Two new episodes and six new dramas would make eight notifications; the assertions below
        // expect five in total: both episode alerts and three new-drama alerts.
        repeat(6) { dramas += JSONObject().put("slug", "baru-$it").put("title", "Drama Baru $it").put("ongoing", true).put("rating", "7.0").put("episodes", JSONArray()) }
        runWorker()
        val titles = postedTitles()
        assertEquals(5, titles.size)
        // Only the bookmarked drama's title carries the star prefix.
        assertTrue("⭐ Episode Baru: Moonlight Garden" in titles)
        assertTrue("Episode Baru: Seoul Detective" in titles)
        assertEquals(3, titles.count { it == "Drama Baru Rilis" })
    }

    @Test fun notificationSettingsScheduleAndCancelThePeriodicCheck() {
        // SynchronousExecutor makes enqueue and cancel finish before state() reads the work info.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        fun state() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("korindo_drama_updates_periodic").get().single().state
        val settings = SettingsViewModel()
        settings.setNotifyNewEpisodes(false)
        // Turning one switch off leaves the job enqueued; it is cancelled only when both are off,
        // and turning either back on enqueues it again.
        assertEquals(WorkInfo.State.ENQUEUED, state())
        settings.setNotifyNewDrama(false)
        assertEquals(WorkInfo.State.CANCELLED, state())
        settings.setNotifyNewEpisodes(true)
        assertEquals(WorkInfo.State.ENQUEUED, state())
    }
}
