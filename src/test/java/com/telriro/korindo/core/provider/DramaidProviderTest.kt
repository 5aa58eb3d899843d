/*
 * Tests the dramaid provider against a StandInSite started for each test: route lookup, listing,
 * search, details, episode order, schedule and stream resolution. NetworkClient requests reach the
 * site while it runs. One test changes the default-quality setting and sets it back in a finally
 * block, so later code sees "best" again.
 */
package com.telriro.korindo.core.provider

import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.network.NetworkClient
import com.telriro.korindo.core.provider.extractor.MediaStreamExtractor
import com.telriro.korindo.stubs.StandInSite
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DramaidProviderTest {
    private val site = StandInSite.start()
    /**
     * The provider is looked up by key, and the !! fails the class at construction if nothing is
     * registered as dramaid.
     */
    private val provider = ProviderRegistry.get("dramaid")!!

    @After fun stopSite() = site.close()

    @Test fun requestsReachTheStandInAndFailuresThrow() {
        val routes = JSONObject(NetworkClient.get("https://updates.example/korindo/routes.json"))
        assertEquals("https://dramaid-mirror.example", routes.getString("dramaid"))
        // A page the site does not serve surfaces as an IOException from NetworkClient.get, not as
        // an empty body.
        assertThrows(IOException::class.java) { NetworkClient.get("https://dramaid.example/no-such-page/") }
    }

    @Test fun listsSearchesReadsDetailsAndSchedule() = runBlocking {
        assertEquals(listOf("Moonlight Garden", "Seoul Detective", "Winter Letters", "Broken Signal"), provider.getOngoing().map { it.title })
        assertEquals(listOf("Ancient Crown"), ProviderRegistry.searchAll("crown").map { it.title })
        assertTrue(provider.search("zzz").isEmpty())
        val url = provider.search("moonlight").single().url
        val details = provider.getDramaDetails(url)!!
        assertEquals(listOf("Romance", "Drama"), details.genres)
        assertEquals("8.7", details.cleanRating)
        // The page lists them as 3, 1, 2.
        assertEquals(listOf(1f, 2f, 3f), provider.getEpisodes(url).map { it.epNum })
        val days = provider.getSchedule()
        assertEquals(StandInSite.DAYS, days.map { it.day })
        // The third schedule day holds two dramas, in the order the site lists them.
        assertEquals(listOf("Seoul Detective", "Winter Letters"), days[2].dramaList.map { it.title })
    }

    @Test fun everyCandidateKindResolvesToAPlayableMp4() = runBlocking {
        val servers = mutableSetOf<String>()
        for (slug in listOf("moonlight-garden", "seoul-detective", "winter-letters")) {
            for (episode in provider.getEpisodes("https://dramaid.example/drama/$slug/")) {
                // Only the first candidate of each episode is resolved, so the set records which
                // server kind comes first for each episode.
                val candidate = provider.extractStreams(episode).first()
                servers += candidate.server
                val url = candidate.resolve()!!.url
                // The query string is cut off before the extension check, because resolved links
                // can carry one, such as ?q=480p.
                assertTrue(url, url.substringBefore('?').endsWith(".mp4"))
                // Fetches the resolved URL and checks the Content-Type header, which shows the
                // link serves video and not only that it ends in .mp4.
                val type = NetworkClient.getClient().newCall(Request.Builder().url(url).build()).execute().use { it.header("Content-Type") }
                assertEquals(url, "video/mp4", type)
            }
        }
        // Direct MP4, encoded mirror, iframe page, redirect link, the page's own player.
        assertEquals(setOf("MP4", "Server 2 720p", "Embed", "Download", "Player"), servers)
    }

    @Test fun routeSyncStoresTheMirrorThatLaterRequestsUse() = runBlocking {
        // forceRefresh reads routes.json again, which maps dramaid to the mirror; listing URLs are
        // then built on the mirror host.
        assertEquals("https://dramaid-mirror.example", provider.getBaseUrl(forceRefresh = true))
        assertEquals("https://dramaid-mirror.example/drama/moonlight-garden/", provider.getOngoing().first().url)
    }

    @Test fun brokenEpisodeResolvesToNothing() = runBlocking {
        val episode = provider.getEpisodes("https://dramaid.example/drama/broken-signal/").single()
        // Both the registry's resolution and the redirect extractor return null for the broken
        // episode instead of throwing.
        assertNull(ProviderRegistry.resolveStream(episode, "dramaid"))
        assertNull(MediaStreamExtractor.resolveRedirectUrl("https://dramaid.example/go/broken-signal-1", "https://dramaid.example/"))
    }

    @Test fun defaultQualityPutsItsMirrorFirst() = runBlocking {
        val episode = provider.getEpisodes("https://dramaid.example/drama/moonlight-garden/").first { it.epNum == 2f }
        val settings = KorindoApp.instance.settingsManager
        // With the default setting the 720p mirror comes first; after choosing 480p, resolveStream
        // picks the 480p link, which shows in its ?q=480p suffix.
        assertEquals(listOf("720p", "480p"), provider.extractStreams(episode).map { it.quality })
        settings.setDefaultQuality("480p")
        try {
            assertTrue(ProviderRegistry.resolveStream(episode, "dramaid")!!.url.endsWith("?q=480p"))
        } finally {
            // Set back in finally, so a failed assertion does not leave 480p as the default.
            settings.setDefaultQuality("best")
        }
    }
}
