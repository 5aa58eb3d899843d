// Stand-in for the drama site, the update server, the releases API and the supporters list.
package com.telriro.korindo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the drama site, the update server, the releases API and the supporters list, which
 * can't be had here. One local HTTP server answers for all of them from `stubs/site/site-data.json`
 * and tells the hosts apart by the `X-Korindo-Host` header that NetworkClient adds when the
 * `korindo.site` system property points at it. Every answer is computed from the request and the
 * data file.
 *
 * Drama site (dramaid.example, its mirror, and any other host such as cdn.example):
 * `/ongoing/`, `/?s=query`, `/drama/<slug>/`, `/drama/<slug>/episode-<n>/` (404 for a broken
 * episode), `/embed/<slug>-<n>/`, `/go/<slug>-<n>` (302), `/jadwal/`, `/videos/<slug>-<n>.mp4`,
 * `/posters/<slug>.png`. updates.example: `/korindo/version.json`, `/korindo/routes.json`,
 * `/korindo/supporters.json`. api.github.com: `/repos/example-user/korindo-app/releases`.
 */
class StandInSite private constructor(private val data: JSONObject) : Closeable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val pool: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-site").apply { isDaemon = true } }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** What version.json and the releases list offer. */
    var versionName: String = data.getJSONObject("version").getString("version_name")
    var versionCode: Int = data.getJSONObject("version").getInt("version_code")

    /** The dramas served, from the data file; a test may change them between requests. */
    val dramas: MutableList<JSONObject> = data.getJSONArray("dramas").let { a -> MutableList(a.length()) { a.getJSONObject(it) } }

    init {
        server.createContext("/") { ex -> try { answer(ex) } finally { ex.close() } }
        server.executor = pool
        server.start()
    }

    override fun close() {
        // A test may close it early and again afterwards.
        runCatching { server.stop(0) }
        pool.shutdownNow()
        System.clearProperty(PROPERTY)
    }

    private fun answer(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("X-Korindo-Host") ?: "dramaid.example"
        val path = ex.requestURI.path
        val query = ex.requestURI.rawQuery.orEmpty().split("&").mapNotNull {
            val kv = it.split("=", limit = 2)
            if (kv.size == 2) kv[0] to URLDecoder.decode(kv[1], "UTF-8") else null
        }.toMap()
        when (host) {
            "updates.example" -> when (path) {
                "/korindo/version.json" -> send(ex, 200, "application/json", JSONObject()
                    .put("version_name", versionName).put("version_code", versionCode)
                    .put("title", "Korindo v$versionName").put("notes", notes())
                    .put("download_url", apkUrl()).toString())
                "/korindo/routes.json" -> send(ex, 200, "application/json", JSONObject().put("dramaid", data.getString("mirror")).toString())
                "/korindo/supporters.json" -> send(ex, 200, "application/json", data.getJSONObject("supporters").toString())
                else -> notFound(ex)
            }
            "api.github.com" ->
                if (path == "/repos/example-user/korindo-app/releases") send(ex, 200, "application/json", JSONArray().put(JSONObject()
                    .put("tag_name", "v$versionName").put("name", "Korindo v$versionName").put("body", notes())
                    .put("html_url", "https://updates.example/korindo/releases/v$versionName")
                    .put("assets", JSONArray().put(JSONObject().put("name", "korindo-$versionName.apk").put("browser_download_url", apkUrl()))))
                    .toString())
                else notFound(ex)
            else -> dramaSite(ex, "https://$host", path, query)
        }
    }

    private fun dramaSite(ex: HttpExchange, origin: String, path: String, query: Map<String, String>) {
        val parts = path.trim('/').split("/")
        val episode = Regex("""(.+)-(\d+)""").matchEntire(parts.getOrElse(1) { "" })?.let { m ->
            findEpisode(m.groupValues[1], m.groupValues[2].toInt())
        }
        val video = Regex("""/videos/(.+)-(\d+)\.mp4""").matchEntire(path)?.let { findEpisode(it.groupValues[1], it.groupValues[2].toInt()) }
        val drama = if (parts[0] == "drama") dramas.firstOrNull { it.getString("slug") == parts.getOrNull(1) } else null
        when {
            path == "/ongoing/" -> html(ex, "Ongoing", list(origin, dramas.filter { it.getBoolean("ongoing") }))
            path == "/" && query.containsKey("s") -> html(ex, "Pencarian", list(origin, dramas.filter {
                it.getString("title").contains(query.getValue("s").trim(), ignoreCase = true)
            }))
            path == "/jadwal/" -> html(ex, "Jadwal", DAYS.joinToString("") { day ->
                "<section class=\"day\" data-day=\"$day\"><h3>$day</h3>" + dramas.filter { it.optString("day") == day }.joinToString("") {
                    "<a href=\"$origin/drama/${it.getString("slug")}/\" data-time=\"${it.getString("time")}\">" +
                        "<img src=\"$origin/posters/${it.getString("slug")}.png\"><span class=\"title\">${it.getString("title")}</span>" +
                        "<span class=\"ep\">Episode ${episodes(it).size}</span></a>"
                } + "</section>"
            })
            drama != null && parts.size == 2 -> html(ex, drama.getString("title"), dramaPage(origin, drama))
            drama != null && parts.size == 3 && parts[2].startsWith("episode-") ->
                findEpisode(drama.getString("slug"), parts[2].removePrefix("episode-").toIntOrNull() ?: -1)
                    ?.let { html(ex, "${drama.getString("title")} Episode ${it.second.getInt("num")}", episodePage(origin, it.first, it.second)) }
                    ?: notFound(ex)
            parts[0] == "embed" && episode != null ->
                html(ex, "Player", "<div id=\"player\"></div><script>var player = { file: \"${videoUrl(episode.first, episode.second)}\" };</script>")
            parts[0] == "go" && episode != null -> {
                // Relative, so a client that follows it stays on the stand-in.
                ex.responseHeaders.add("Location", "/videos/${episode.first.getString("slug")}-${episode.second.getInt("num")}.mp4")
                send(ex, 302, "text/plain", "")
            }
            video != null -> send(ex, 200, "video/mp4", "", VIDEO_BYTES)
            parts[0] == "posters" -> send(ex, 200, "image/png", "", Base64.getDecoder().decode(PNG_1X1))
            else -> notFound(ex)
        }
    }

    private fun list(origin: String, items: List<JSONObject>): String = items.joinToString("") {
        val slug = it.getString("slug")
        "<article class=\"drama\"><a href=\"$origin/drama/$slug/\"><img src=\"$origin/posters/$slug.png\">" +
            "<h2>${it.getString("title")}</h2></a><span class=\"rating\">${it.getString("rating")}</span>" +
            "<span class=\"status\">${if (it.getBoolean("ongoing")) "Episode ${episodes(it).size}" else "Completed"}</span></article>"
    }

    private fun dramaPage(origin: String, drama: JSONObject): String {
        val slug = drama.getString("slug")
        val genres = drama.getJSONArray("genres").let { g -> List(g.length()) { g.getString(it) } }
        // Episodes are listed in the data file's order, which need not be by number.
        return "<h1>${drama.getString("title")}</h1><img class=\"poster\" src=\"$origin/posters/$slug.png\">" +
            "<span class=\"rating\">${drama.getString("rating")}</span>" +
            "<span class=\"status\">${if (drama.getBoolean("ongoing")) "Ongoing" else "Completed"}</span>" +
            "<div class=\"genres\">${genres.joinToString("") { "<a href=\"$origin/genre/${it.lowercase()}/\">$it</a>" }}</div>" +
            "<div class=\"synopsis\"><p>${drama.getString("synopsis")}</p></div><ul class=\"episodes\">" +
            episodes(drama).joinToString("") {
                "<li><a href=\"$origin/drama/$slug/episode-${it.getInt("num")}/\">${drama.getString("title")} Episode ${it.getInt("num")}</a></li>"
            } + "</ul>"
    }

    /** One stream link per episode, of the episode's kind. */
    private fun episodePage(origin: String, drama: JSONObject, ep: JSONObject): String {
        val slug = drama.getString("slug")
        val n = ep.getInt("num")
        val video = videoUrl(drama, ep)
        return "<h1>${drama.getString("title")} Episode $n</h1>" + when (ep.getString("kind")) {
            "mp4" -> "<a class=\"download\" href=\"$video\">Unduh MP4</a>"
            "video" -> "<video controls><source src=\"${video.removePrefix("https:")}\" type=\"video/mp4\"></video>"
            // One encoded link per quality the episode lists, best first.
            "mirror" -> "<select class=\"mirror\"><option value=\"\">Pilih Server</option>" +
                ep.getJSONArray("qualities").let { q -> List(q.length()) { q.getString(it) } }.joinToString("") { q ->
                    "<option value=\"" + Base64.getEncoder().encodeToString("$video?q=$q".toByteArray()) + "\">Server 2 $q</option>"
                } + "</select>"
            "iframe" -> "<iframe src=\"${origin.removePrefix("https:")}/embed/$slug-$n/\"></iframe>"
            "redirect" -> "<a class=\"download\" href=\"$origin/go/$slug-$n\">Unduh</a>"
            else -> ""
        }
    }

    /** A broken episode is listed on its drama's page, but its page and every link of it answer 404. */
    private fun findEpisode(slug: String, num: Int): Pair<JSONObject, JSONObject>? {
        val drama = dramas.firstOrNull { it.getString("slug") == slug } ?: return null
        return episodes(drama).firstOrNull { it.getInt("num") == num && it.getString("kind") != "broken" }?.let { drama to it }
    }

    private fun episodes(drama: JSONObject): List<JSONObject> =
        drama.getJSONArray("episodes").let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun videoUrl(drama: JSONObject, ep: JSONObject) = "https://cdn.example/videos/${drama.getString("slug")}-${ep.getInt("num")}.mp4"

    private fun notes() = data.getJSONObject("version").getString("notes")

    private fun apkUrl() = "https://updates.example/korindo/korindo-$versionName.apk"

    private fun html(ex: HttpExchange, title: String, body: String) =
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>$title</title></head><body>$body</body></html>")

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "Not Found")

    private fun send(ex: HttpExchange, code: Int, type: String, text: String, bytes: ByteArray = text.toByteArray()) {
        ex.responseHeaders.add("Content-Type", type)
        if (ex.requestMethod == "HEAD" || bytes.isEmpty()) {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    companion object {
        const val PROPERTY = "korindo.site"
        val DAYS = listOf("Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu")
        private const val PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        // The first bytes of an MP4 file (an ftyp box), enough for a download to write.
        private val VIDEO_BYTES = byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(12)

        /** Starts on a free port and points the app at it through the `korindo.site` property. */
        fun start(): StandInSite {
            val site = StandInSite(JSONObject(File("stubs/site/site-data.json").readText()))
            System.setProperty(PROPERTY, site.url)
            return site
        }
    }
}
