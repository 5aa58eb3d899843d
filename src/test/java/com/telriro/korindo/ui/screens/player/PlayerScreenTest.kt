/*
 * Tests the player screen and the top-level helpers it relies on: loading a stream, switching
 * episodes from the playlist, periodic progress saves, saving on dispose, the auto-next countdown
 * and the hold-for-speed gesture. Most tests pass a java.lang.reflect.Proxy ExoPlayer built by
 * player, which appends every call to calls and returns fixed playback values, so assertions read
 * back what the helpers asked of the player. PlaybackQueue is refilled before each test with two
 * Moonlight Garden episodes, starting at index 0. Saved positions are read back from the
 * repository by polling, because saves finish on another thread.
 */
package com.telriro.korindo.ui.screens.player

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.Density
import androidx.core.view.children
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue
import com.telriro.korindo.stubs.StandInSite
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val repo get() = KorindoApp.instance.repository
    private val eps = (1..2).map { Episode("Moonlight Garden Episode $it", it.toFloat(), "https://dramaid.example/drama/moonlight-garden/episode-$it/") }
    /**
     * Each entry pairs a method name with its first argument, or null when the call has none.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    /**
     * PlaybackQueue is global, so each test replaces its contents; index 0 makes episode 1
     * current.
     */
    @Before fun fillQueue() = PlaybackQueue.setQueue("moonlight-garden", "Moonlight Garden", "", "dramaid", eps, 0)

    /** An ExoPlayer playing a 60 s episode at [position]; it records each call with its first argument. */
    private fun player(position: () -> Long = { 30_000L }) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayer::class.java)) { _, m, args ->
            calls += m.name to args?.firstOrNull()
            // isPlaying is always true and the duration always 60 s; the position comes from the
            // lambda, so a test can tie it to virtual time.
            when (m.name) {
                "isPlaying" -> true
                "getCurrentPosition" -> position()
                "getDuration" -> 60_000L
                else -> mapOf(Boolean::class.java to false, Long::class.java to 0L, Int::class.java to 0, Float::class.java to 0f)[m.returnType]
            }
        } as ExoPlayer

    /** The saved position of an episode, waiting for a save that runs on another thread. */
    private fun savedPosition(url: String, tries: Int = 100): Long? {
        // With the default 100 tries and 20 ms sleeps this waits about 2 s; tries = 1 looks once.
        repeat(tries) {
            runBlocking { repo.getProgressForDrama("moonlight-garden").first() }
                .firstOrNull { it.episodeUrl == url }?.let { return it.playbackPositionMs }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Depth-first search of the view tree for the first PlayerView that hosts the player.
     */
    private fun playerView(v: View): PlayerView? =
        v as? PlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { playerView(it) }

    @Test fun loadsTheStreamAndShowsTheTitle() {
        // The local path need not exist; only its conversion to a file Uri on the media item is
        // checked.
        rule.setContent { PlayerScreen("/tidak-ada/ep1.mp4", eps[0].title, eps[0].url, eps[0].url) {} }
        rule.onNodeWithText(eps[0].title).assertExists()
        val item = playerView(rule.activity.window.decorView)!!.player!!.currentMediaItem!!
        assertEquals(Uri.fromFile(File("/tidak-ada/ep1.mp4")), item.localConfiguration!!.uri)
        // A tap on the playing row only closes the playlist sheet.
        rule.onNodeWithContentDescription("Daftar Episode").performClick()
        rule.onNodeWithText(eps[1].title).assertExists()
        rule.onNodeWithText("Diputar").performClick()
        rule.onNodeWithText(eps[1].title).assertDoesNotExist()
        // Index 0 confirms that no switch took place.
        assertEquals(0, PlaybackQueue.currentIndex.value)
    }

    @Test fun playlistTapSavesTheEpisodeAndSwitches() = StandInSite.start().use {
        val sheet = mutableStateOf(true)
        val stream = mutableStateOf("/tidak-ada/ep1.mp4")
        runBlocking {
            // Called directly with eps[1] as the tapped episode while episode 1 plays; the site
            // must be running because the switch resolves episode 2's stream URL, which is
            // asserted below.
            episodeClickAction(
                false, eps[1], sheet, this, player(), repo, "moonlight-garden", "Moonlight Garden", "", rule.activity,
                mutableStateOf(false), mutableStateOf(false), mutableStateOf(""), mutableStateOf(eps[0].url),
                mutableLongStateOf(60_000L), mutableStateOf(eps[0].title), mutableLongStateOf(30_000L), stream,
                mutableStateOf(""), mutableStateOf(false), mutableIntStateOf(-1), mutableStateOf(null)
            )
        }
        assertFalse(sheet.value)
        // Leaving an episode first saves its position, here 30 s.
        assertEquals(30_000L, savedPosition(eps[0].url))
        assertEquals(1, PlaybackQueue.currentIndex.value)
        assertEquals("https://cdn.example/videos/moonlight-garden-2.mp4?q=720p", stream.value)
        // The last setMediaItem call carries the item built from the new stream.
        val item = calls.last { it.first == "setMediaItem" }.second as MediaItem
        assertEquals(Uri.parse(stream.value), item.localConfiguration!!.uri)
    }

    @Test fun progressLoopSavesEveryFifthPlayingSecond() = runTest {
        val url = "https://dramaid.example/drama/moonlight-garden/episode-9/" // saved by no other test
        val job = launch {
            // The proxy's position follows the test scheduler's virtual clock, so at each tick it
            // equals the elapsed virtual milliseconds.
            runPlaybackProgressLoop(
                this, player { testScheduler.currentTime }, repo, "moonlight-garden", "Moonlight Garden", "",
                mutableLongStateOf(0L), mutableLongStateOf(0L), mutableStateOf(url), mutableStateOf(eps[0].title)
            )
        }
        advanceTimeBy(3_500) // ticks at 0..3 s
        assertNull(savedPosition(url, tries = 1))
        advanceTimeBy(1_000) // the fifth tick, at 4 s
        // The fifth tick, at 4 000 ms, is the first save, so the stored position is the clock
        // value at that moment.
        assertEquals(4_000L, savedPosition(url))
        // runTest waits for launched children, so the loop is cancelled to let the test end.
        job.cancel()
    }

    @Test fun leavingSavesTheLastPosition() {
        // Created and disposed without composition: disposing must release the player and store
        // its 42 s position for episode 2.
        PlayerReleaseEffect(
            player { 42_000L }, object : Player.Listener {}, playerSaveScope, null, mutableStateOf(eps[1].url),
            repo, "moonlight-garden", "Moonlight Garden", "", mutableStateOf(eps[1].title)
        ).dispose()
        assertTrue(calls.any { it.first == "release" })
        assertEquals(42_000L, savedPosition(eps[1].url))
    }

    @Test fun autoNextCountdownRules() {
        // One update with a 100 s episode by default; remaining starts at 99 so that an untouched
        // value would show, and -1 means no countdown.
        fun countdown(position: Long, length: Long = 100_000L, autoNext: Boolean = true, hasNext: Boolean = true, dismissed: Boolean = false): Int {
            val remaining = mutableIntStateOf(99)
            updateAutoNextCountdown(
                autoNext, hasNext, false, mutableStateOf(dismissed), mutableStateOf(false), remaining,
                mutableLongStateOf(length), mutableLongStateOf(position)
            )
            return remaining.intValue
        }
        // 91.5 s of 100 s leaves 8.5 s and shows 8; 99.5 s leaves 0.5 s and still shows 1.
        assertEquals(8, countdown(91_500))
        assertEquals(1, countdown(99_500))
        assertEquals(-1, countdown(87_000)) // 13 s left
        assertEquals(-1, countdown(50_000, length = 55_000)) // episodes up to a minute get none
        // The same 91.5 s position that shows 8 gives -1 once auto-next is off, there is no next
        // episode or the countdown was dismissed.
        assertEquals(-1, countdown(91_500, autoNext = false))
        assertEquals(-1, countdown(91_500, hasNext = false))
        assertEquals(-1, countdown(91_500, dismissed = true))
    }

    @Test fun holdPlaysAt2xAndReleaseRestoresTheSpeed() = runTest {
        val holding = mutableStateOf(false)
        // Simulates one press held for heldMs of virtual time; completing released ends it.
        suspend fun press(heldMs: Long) {
            val released = CompletableDeferred<Unit>()
            // A PressGestureScope whose release waits on the deferred, with its Density members
            // delegated to Density(1f).
            val gesture = object : PressGestureScope, Density by Density(1f) {
                override suspend fun awaitRelease() = released.await()
                override suspend fun tryAwaitRelease(): Boolean { released.await(); return true }
            }
            val job = launch {
                // 1.25f is the speed in effect before the press, which a hold must restore.
                gesture.handleHoldGesture(this, player(), mutableStateOf(false), holding, mutableStateOf(true), mutableLongStateOf(0L), mutableFloatStateOf(1.25f), Offset.Zero)
            }
            advanceTimeBy(heldMs)
            // Only presses longer than 350 ms check the hold state; the 200 ms press counts as a
            // tap.
            if (heldMs > 350) assertTrue(holding.value)
            released.complete(Unit)
            // runCurrent lets the gesture coroutine resume after release before join.
            runCurrent()
            job.join()
        }
        press(200) // a tap
        assertTrue(calls.none { it.first == "setPlaybackSpeed" })
        press(1_000)
        // The long press sets 2x and then restores the earlier 1.25x, in that order.
        assertEquals(listOf(2.0f, 1.25f), calls.filter { it.first == "setPlaybackSpeed" }.map { it.second })
        assertFalse(holding.value)
    }
}
