/*
 * Scrapes the drama site's pages with Jsoup to serve listings, search, details, episodes, stream
 * candidates and the weekly schedule. Every page goes through page(), which fetches on the IO
 * dispatcher via NetworkClient and parses with the page URL as base, so absUrl resolves relative
 * links. Site URLs start from getBaseUrl, whose mirror is kept in the routes preferences under
 * this provider's name. extractStreams fetches only the episode page; each candidate carries a
 * resolver that runs only when called.
 */
package com.telriro.korindo.core.provider

import android.content.Context
import android.util.Base64
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.model.DailySchedule
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.model.ScheduleDrama
import com.telriro.korindo.core.model.StreamCandidate
import com.telriro.korindo.core.model.StreamResult
import com.telriro.korindo.core.network.NetworkClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.net.URLEncoder

/**
 * Reads the drama site's HTML pages ("Server Alpha"). Its base URL is the mirror stored by route
 * sync, else the default domain.
 */
class DramaidProvider : BaseProvider() {

    /**
     * Also the key for the mirror in the routes JSON and preferences, and what
     * ProviderRegistry.get matches.
     */
    override val name = "dramaid"
    override val displayName = "Server Alpha"

    /**
     * forceRefresh fetches the route rules, stores this provider's mirror and returns it; a failed
     * fetch throws. Otherwise the stored mirror, or the default.
     */
    override suspend fun getBaseUrl(forceRefresh: Boolean): String = withContext(Dispatchers.IO) {
        val prefs = KorindoApp.instance.getSharedPreferences(ROUTES_PREFS, Context.MODE_PRIVATE)
        if (forceRefresh) {
            // optString gives an empty string when the name is missing. The trailing slash is
            // trimmed so paths such as "/ongoing/" never double it.
            val mirror = JSONObject(NetworkClient.get(ROUTES_URL)).optString(name).trimEnd('/')
            // A blank mirror does not throw; it falls through to the stored mirror or the default.
            if (mirror.isNotBlank()) {
                prefs.edit().putString(name, mirror).apply()
                return@withContext mirror
            }
        }
        prefs.getString(name, null) ?: DEFAULT_BASE_URL
    }

    override suspend fun getOngoing(): List<Drama> = dramaList(page("${getBaseUrl()}/ongoing/"))

    /**
     * The query is trimmed and URL-encoded, so "my drama " is sent as s=my+drama.
     */
    override suspend fun search(query: String): List<Drama> =
        dramaList(page("${getBaseUrl()}/?s=${URLEncoder.encode(query.trim(), "UTF-8")}"))

    override suspend fun getDramaDetails(dramaUrl: String): Drama? {
        val doc = page(dramaUrl)
        // A page without an h1 yields null rather than a drama with no title.
        val title = doc.selectFirst("h1")?.text() ?: return null
        return Drama(
            title = title,
            url = dramaUrl,
            posterUrl = doc.selectFirst("img.poster")?.absUrl("src"),
            provider = name,
            status = doc.selectFirst(".status")?.text(),
            synopsis = doc.selectFirst(".synopsis")?.text(),
            rating = doc.selectFirst(".rating")?.text(),
            genres = doc.select(".genres a").map { it.text() }
        )
    }

    override suspend fun getEpisodes(dramaUrl: String): List<Episode> =
        page(dramaUrl).select("ul.episodes a[href]").map {
            // For example, "Episode 12.5" gives 12.5, while a label without this pattern, such as
            // "Ep 3", gives 0.
            val num = Regex("""(?i)episode\s*(\d+(\.\d+)?)""").find(it.text())?.groupValues?.get(1)?.toFloatOrNull() ?: 0f
            Episode(title = it.text(), epNum = num, url = it.absUrl("href"))
        }.sortedWith(EpisodeNumberComparator())

    /**
     * One candidate per link on the episode page: the page's own player (video source), an embed
     * (iframe), encoded mirrors (base64 option values) and download links (MP4, else a redirect).
     */
    override suspend fun extractStreams(episode: Episode): List<StreamCandidate> {
        val base = getBaseUrl()
        // The site root with a trailing slash is sent as Referer.
        val doc = page(episode.url, referer = "$base/")
        val candidates = mutableListOf<StreamCandidate>()
        doc.select("video source[src]").forEach {
            val u = clean(it.attr("src"))
            // The third argument is true when the URL contains ".m3u8".
            candidates += StreamCandidate("Player", "Auto", u.contains(".m3u8"), CleanUrlStreamResult(u, episode)::invoke)
        }
        doc.select("iframe[src]").forEach {
            candidates += StreamCandidate("Embed", "Auto", resolve = IframeStreamFallback(this, clean(it.attr("src")), episode)::invoke)
        }
        doc.select("select.mirror option[value]").filter { it.attr("value").isNotBlank() }.forEach {
            // A value that is not valid base64 decodes to an empty string, fails the http check
            // and is dropped.
            val decoded = try { String(Base64.decode(it.attr("value"), Base64.DEFAULT)).trim() } catch (_: Exception) { "" }
            if (decoded.startsWith("http")) {
                val hls = decoded.contains(".m3u8")
                // For example, an option labelled "Mirror 720p" gets quality "720p", and a label
                // without a three- or four-digit p value gets "Auto".
                val quality = Regex("""\d{3,4}p""").find(it.text())?.value ?: "Auto"
                candidates += StreamCandidate(it.text(), quality, hls, HlsFlagStreamResult(decoded, base, hls)::invoke)
            }
        }
        doc.select("a.download[href]").forEach {
            val u = it.absUrl("href")
            // The query is cut off first, so a link ending in ".mp4?token=x" still counts as MP4.
            candidates += if (u.substringBefore('?').endsWith(".mp4")) {
                StreamCandidate("MP4", "Auto", resolve = DirectMp4StreamResult(u, base)::invoke)
            } else {
                StreamCandidate("Download", "Auto", resolve = RedirectStreamResolver(u, base)::invoke)
            }
        }
        // The default-quality setting puts its candidates first; "best" keeps the site's order.
        val preferred = KorindoApp.instance.settingsManager.defaultQuality.value
        // Sorting by a Boolean descending puts matches first, and the sort is stable, so order
        // within each group is kept. Qualities here are only "Auto" or values like "720p", so
        // "best" matches none and the order stays as found.
        return candidates.sortedByDescending { it.quality == preferred }
    }

    /** Every day from Senin to Minggu, in that order, each with the dramas airing on it. */
    override suspend fun getSchedule(): List<DailySchedule> {
        val doc = page("${getBaseUrl()}/jadwal/")
        return DAYS.map { day ->
            DailySchedule(day, doc.select("section.day[data-day=$day] a[href]").map {
                // A missing title becomes an empty string and a blank data-time becomes null.
                ScheduleDrama(
                    title = it.selectFirst(".title")?.text().orEmpty(),
                    url = it.absUrl("href"),
                    day = day,
                    posterUrl = it.selectFirst("img")?.absUrl("src"),
                    time = it.attr("data-time").ifBlank { null },
                    episode = it.selectFirst(".ep")?.text()
                )
            })
        }
    }

    internal suspend fun resolveIframeStream(iframeUrl: String, referer: String): StreamResult? =
        IframeStreamResolver(iframeUrl, referer)()

    /**
     * Cards without a link are skipped; the title falls back to the link text when there is no h2.
     */
    private fun dramaList(doc: Document): List<Drama> = doc.select("article.drama").mapNotNull { card: Element ->
        val link = card.selectFirst("a[href]") ?: return@mapNotNull null
        Drama(
            title = card.selectFirst("h2")?.text() ?: link.text(),
            url = link.absUrl("href"),
            posterUrl = card.selectFirst("img")?.absUrl("src"),
            provider = name,
            status = card.selectFirst(".status")?.text(),
            rating = card.selectFirst(".rating")?.text()
        )
    }

    private suspend fun page(url: String, referer: String? = null): Document = withContext(Dispatchers.IO) {
        Jsoup.parse(NetworkClient.get(url, referer), url)
    }

    /** Protocol-relative links get https, and surrounding spaces go. */
    private fun clean(url: String): String = url.trim().let { if (it.startsWith("//")) "https:$it" else it }

    companion object {
        private const val DEFAULT_BASE_URL = "https://dramaid.example"
        private const val ROUTES_URL = "https://updates.example/korindo/routes.json"
        private const val ROUTES_PREFS = "korindo_routes"
        /**
         * This order sets the order of getSchedule's result.
         */
        private val DAYS = listOf("Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")
    }
}
