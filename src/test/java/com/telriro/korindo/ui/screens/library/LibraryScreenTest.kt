/*
 * Exercises the library screen's downloads and history tabs against the app's shared repository,
 * download manager and provider registry from KorindoApp.instance. show records in opened whatever
 * URL or file path the screen hands to its drama or play callback, so the tests can assert
 * navigation. The download test resolves and enqueues a real stream, waits for the finished row
 * and its notification, plays the file and deletes it. The Wi-Fi test fakes a cellular-only
 * network. The history test seeds two progress rows, deletes one through its confirmation and then
 * clears the rest.
 */
package com.telriro.korindo.ui.screens.library

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.provider.ProviderRegistry
import com.telriro.korindo.stubs.StandInSite
import com.telriro.korindo.ui.screens.details.DetailsViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val app get() = KorindoApp.instance
    private val repository get() = app.repository
    /**
     * Last URL or file path passed to a screen callback; it stays null until the screen navigates.
     */
    private var opened: String? = null

    private fun show() = rule.setContent {
        LibraryScreen(onDramaClick = { url, _, _, _ -> opened = url }, onPlayEpisode = { stream, _, _, _ -> opened = stream })
    }

    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Takes the first "Winter" search hit from the "dramaid" provider; the !! fails the test if
     * that provider is not registered.
     */
    private fun winterLetters(): Drama = runBlocking { ProviderRegistry.get("dramaid")!!.search("Winter").first() }

    /**
     * use closes the site even when an assertion fails.
     */
    @Test fun downloadedEpisodeIsListedPlayedAndDeletedWithItsFile() = StandInSite.start().use {
        // Downloads persist in the database between tests, so every earlier row and its file are
        // removed first; the later empty-list text depends on this.
        runBlocking { repository.getAllDownloads().first().forEach { repository.deleteDownload(it.id, it.filePath) } }
        val drama = winterLetters()
        val episode = runBlocking { ProviderRegistry.get("dramaid")!!.getEpisodes(drama.url).first() }
        val stream = runBlocking { DetailsViewModel().resolveDownloadStream(episode, "dramaid") }!!
        // The returned id is the key used below to read the row back through getDownload.
        val id = app.downloadManager.enqueue(drama, episode, stream)

        show()
        rule.onNodeWithText("Unduhan").performClick()
        awaitText("Selesai")
        val file = File(runBlocking { repository.getDownload(id) }!!.filePath)
        // A non-empty file shows the stream was actually written, not only marked done.
        assertTrue(file.length() > 0)
        // The notice follows the row's last update, so it is awaited too.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        rule.waitUntil(5_000) { notifications.allNotifications.any { it.extras.getCharSequence("android.title") == "Unduhan Selesai" } }

        rule.onNodeWithContentDescription("Putar").performClick()
        // Playing a finished download passes the local file's absolute path, not the network
        // stream, to onPlayEpisode.
        assertEquals(file.absolutePath, opened)

        rule.onNodeWithContentDescription("Hapus unduhan").performClick()
        awaitText("Belum ada unduhan")
        // Deleting must remove both the file on disk and the database row.
        assertFalse(file.exists())
        assertNull(runBlocking { repository.getDownload(id) })
    }

    @Test fun wifiOnlyRefusesADownloadOffWifi() {
        app.settingsManager.setDownloadWifiOnly(true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // The active network reports only the cellular transport, so the Wi-Fi-only setting must
        // refuse.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, cellular)

        val drama = Drama(title = "Winter Letters", url = "https://dramaid.example/drama/winter-letters/")
        val id = app.downloadManager.enqueue(drama, Episode("Episode 1", 1f, drama.url + "episode-1/"), StreamResult(drama.url + "1.mp4"))
        // Runs pending main-looper work so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // An empty id is how enqueue reports a refused download.
        assertEquals("", id)
        assertEquals("Unduhan hanya via Wi-Fi", ShadowToast.getTextOfLatestToast())
    }

    @Test fun historyOpensItsDramaDeletesOneAfterConfirmingThenClearsAll() = StandInSite.start().use {
        val drama = winterLetters()
        runBlocking {
            repository.clearHistory()
            for (n in 1..2) {
                // Two rows for episodes 1 and 2 of the same drama, both keyed by its computedId
                // and provider "dramaid".
                repository.saveEpisodeProgress(drama.computedId, drama.title, "", "${drama.url}episode-$n/",
                    "Episode $n", "dramaid", 60_000, 600_000)
            }
        }
        show()
        rule.onNodeWithText("Riwayat").performClick()
        awaitText("Episode 2")
        // Not bookmarked: the drama is found by searching its title and matching its id.
        rule.onNodeWithText("Episode 2").performClick()
        rule.waitUntil(10_000) { opened != null }
        assertEquals(drama.url, opened)

        // Index 0 is the first row's delete button; nothing is removed until the dialog's "Hapus"
        // is pressed, after which exactly one row must remain.
        rule.onAllNodesWithContentDescription("Hapus riwayat")[0].performClick()
        rule.onNodeWithText("Hapus").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Hapus riwayat").fetchSemanticsNodes().size == 1 }

        // Clearing all also goes through the confirmation, and the repository itself must then be
        // empty, not only the screen.
        rule.onNodeWithText("Hapus Semua").performClick()
        rule.onNodeWithText("Hapus").performClick()
        awaitText("Belum ada riwayat tontonan")
        assertTrue(runBlocking { repository.getRecentHistory().first() }.isEmpty())
    }
}
