/*
 * Compose tests for DetailsScreen hosted in a bare ComponentActivity, fed by a StandInSite that is
 * started before and closed after each test. Each test shows a drama by its slug and waits for its
 * loaded text while idling the main looper. It then drives bookmarking, playing, an episode that
 * cannot be resolved, or casting. onPlayEpisode stores its four arguments in played, so a test can
 * assert on what playback would receive.
 */
package com.telriro.korindo.ui.screens.details

import android.content.ClipboardManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.cast.CastManager
import com.telriro.korindo.core.player.PlaybackQueue
import com.telriro.korindo.stubs.StandInSite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class DetailsScreenTest {
    // Effects resume on the main thread, as in the app (the test default resumes them where they finish).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)

    private lateinit var site: StandInSite
    /**
     * Stays null until onPlayEpisode fires; a test sets it back to null before a second play so
     * that await can detect the next call.
     */
    private var played: List<String>? = null

    @Before fun startSite() { site = StandInSite.start() }

    @After fun stopSite() {
        CastManager.disconnect()
        site.close()
    }

    /**
     * The compose rule allows setContent only once per test, so each test shows exactly one drama.
     */
    private fun show(slug: String, title: String) = rule.setContent {
        DetailsScreen(
            dramaUrl = "https://dramaid.example/drama/$slug/",
            title = title,
            onBackClick = {},
            onPlayEpisode = { stream, episodeTitle, episodeUrl, referer -> played = listOf(stream, episodeTitle, episodeUrl, referer) }
        )
    }

    // The effects resume on the main looper, which Robolectric runs only when idled.
    private fun await(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun awaitText(text: String) =
        await { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun showsDramaAndBookmarksIt() {
        show("moonlight-garden", "Moonlight Garden")
        awaitText("Moonlight Garden Episode 3")
        awaitText("tukang kebun dan seorang pianis")
        rule.onNodeWithText("Romance").assertExists()
        rule.onNodeWithText("Server Alpha").assertExists()

        rule.onNodeWithContentDescription("Bookmark").performClick()
        await {
            // Bookmarking happens asynchronously, so the test polls the database inside await
            // until the row appears.
            runBlocking { KorindoApp.instance.repository.getBookmarkedDramas().first() }.any { it.title == "Moonlight Garden" }
        }
    }

    @Test fun playFillsTheQueueFromThePlayedEpisode() {
        show("moonlight-garden", "Moonlight Garden")
        awaitText("Moonlight Garden Episode 3")
        // Putar plays from the first episode, so the queue holds all three episodes and its index
        // is 0.
        rule.onNodeWithText("Putar").performClick()
        await { played != null }
        assertTrue(played!![0].endsWith(".mp4"))
        assertEquals("Moonlight Garden Episode 1", played!![1])
        assertEquals(3, PlaybackQueue.episodes.value.size)
        assertEquals(0, PlaybackQueue.currentIndex.value)
        assertEquals("Moonlight Garden", PlaybackQueue.dramaTitle)

        // Episode 2 is an encoded mirror link; the queue then starts at its row.
        played = null
        rule.onNodeWithText("Moonlight Garden Episode 2").performClick()
        await { played != null }
        assertEquals("Moonlight Garden Episode 2", played!![1])
        // Clicking a row sets the queue index to that row's position, which is 1 for the second
        // episode.
        assertEquals(1, PlaybackQueue.currentIndex.value)
    }

    @Test fun unresolvableEpisodeShowsTheToast() {
        show("broken-signal", "Broken Signal")
        awaitText("Broken Signal Episode 1")
        rule.onNodeWithText("Putar").performClick()
        // On failure onPlayEpisode is never called; the user sees only a toast, which the test
        // matches by its exact text.
        await { ShadowToast.getTextOfLatestToast() == "Gagal memuat server video episode ini" }
        assertNull(played)
    }

    @Test fun castDialogSendsToTheConnectedTvAndCopiesTheLink() {
        // A session is started on the shared CastContext before the screen appears, so the cast
        // dialog reports the TV as connected.
        val client = CastSession(CastDevice("TV Ruang Tamu")).also {
            CastContext.getSharedInstance(KorindoApp.instance).sessionManager.startSession(it)
        }.remoteMediaClient!!
        show("moonlight-garden", "Moonlight Garden")
        awaitText("Moonlight Garden Episode 3")

        rule.onNodeWithContentDescription("Cast ke TV").performClick()
        awaitText("Terhubung ke TV Ruang Tamu")
        rule.onNodeWithText("Kirim ke TV").performClick()
        // The load request sent to the remote client carries the stream URL as its contentId.
        val url = client.loadRequests.single().mediaInfo!!.contentId
        assertTrue(url.endsWith(".mp4"))

        rule.onNodeWithContentDescription("Cast ke TV").performClick()
        awaitText("Salin link stream")
        rule.onNodeWithText("Salin link stream").performClick()
        val clipboard = KorindoApp.instance.getSystemService(ClipboardManager::class.java)!!
        // The copied link must be the same URL that was sent to the TV.
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
