/*
 * Checks that SyncManager.scrobbleEpisode writes to the KorindoSync log only when auto-scrobble is
 * on and only for titles with a readable episode number, and switches the setting back off after
 * each test.
 */
package com.telriro.korindo.core.tracking

import com.telriro.korindo.KorindoApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private fun scrobbled() = ShadowLog.getLogsForTag("KorindoSync").map { it.msg }

    @After fun autoScrobbleOff() = KorindoApp.instance.settingsManager.setAutoScrobble(false)

    @Test fun logsTheEpisodeOnlyWhenAutoScrobbleIsOn() = runBlocking {
        SyncManager.scrobbleEpisode("Moonlight Garden", episodeTitle = "Moonlight Garden Episode 3")
        assertEquals(emptyList<String>(), scrobbled())

        KorindoApp.instance.settingsManager.setAutoScrobble(true)
        SyncManager.scrobbleEpisode("Moonlight Garden", episodeTitle = "Moonlight Garden Eps 3 - Akhir")
        SyncManager.scrobbleEpisode("Moonlight Garden", episodeTitle = "Spesial")
        // "Eps 3 - Akhir" is logged as Ep 3, while "Spesial", which has no number, logs nothing.
        assertEquals(listOf("Scrobbling drama episode: Moonlight Garden Ep 3"), scrobbled())
    }
}
