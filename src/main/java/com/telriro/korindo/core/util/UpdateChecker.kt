/*
 * Checks for a newer app release by first reading a version JSON from a primary endpoint and, if
 * that gives nothing usable or throws, falling back to the GitHub releases list. Both paths end in
 * an UpdateInfo, and every failure is caught inside check. The primary path decides by a numeric
 * version code when the JSON has a positive one. Otherwise both paths compare tag strings through
 * isNewer, which weighs numeric parts first and only then beta markers and beta numbers. No state
 * is kept between calls.
 */
package com.telriro.korindo.core.util

import com.telriro.korindo.core.network.NetworkClient
import org.json.JSONArray
import org.json.JSONObject

object UpdateChecker {

    private const val PRIMARY_VERSION_URL = "https://updates.example/korindo/version.json"
    private const val API_RELEASES_URL = "https://api.github.com/repos/example-user/korindo-app/releases"
    const val RELEASES_URL = "https://updates.example"

    // Version name of this build
    val CURRENT_VERSION_NAME: String = "0.1.7-beta"
    // Version name with a leading "v", used as the default tag for comparison
    val CURRENT_VERSION_TAG: String =
        if (!CURRENT_VERSION_NAME.startsWith("v")) "v$CURRENT_VERSION_NAME" else CURRENT_VERSION_NAME

    /**
     * currentTag is echoed back as latestTag whenever no remote release can be read, so callers
     * always get a tag to show.
     */
    fun check(currentTag: String = CURRENT_VERSION_TAG): UpdateInfo {
        // --- Attempt 1: Primary fast dynamic version.json config
        try {
            // Add a cache-busting timestamp query parameter & header
            val cacheBuster = System.currentTimeMillis()
            // The timestamp changes the URL on every call, so an intermediate cache cannot serve
            // an older copy of the file.
            val url = "$PRIMARY_VERSION_URL?t=$cacheBuster"
            val headers = mapOf("Cache-Control" to "no-cache")
            val body = NetworkClient.get(url = url, headers = headers)
            // A blank body or a blank version_name does not return early; control falls out of the
            // try and into the GitHub fallback.
            if (body.isNotBlank()) {
                val json = JSONObject(body)
                val latestTag = json.optString("version_name", "").trim()
                if (latestTag.isNotBlank()) {
                    val formattedTag = if (!latestTag.startsWith("v")) "v$latestTag" else latestTag
                    val releaseTitle = json.optString("title", formattedTag)
                    val releaseNotes = json.optString("notes", "").trim()
                    // The download link is chosen in order: download_url, then shortlink, then the
                    // releases page constant.
                    val downloadUrl = json.optString("download_url", "").ifBlank { 
                        json.optString("shortlink", RELEASES_URL) 
                    }
                    
                    // Compare version_code as an Int against this build's version code (8) when present
                    val remoteVersionCode = json.optInt("version_code", 0)
                    // Example: version_code 9 gives true and 8 gives false; a missing key reads as
                    // 0, which hands the decision to the tag comparison instead.
                    val hasUpdate = if (remoteVersionCode > 0) {
                        remoteVersionCode > 8
                    } else {
                        isNewer(formattedTag, currentTag)
                    }
                    
                    return UpdateInfo(
                        hasUpdate = hasUpdate,
                        latestTag = formattedTag,
                        releaseTitle = releaseTitle,
                        releaseNotes = releaseNotes,
                        downloadUrl = downloadUrl,
                        releasePageUrl = RELEASES_URL
                    )
                }
            }
        } catch (_: Throwable) {
            // Fall through to the GitHub releases API.
        }

        // --- Attempt 2: Fallback to REST API of GitHub Releases
        return try {
            // Reached only when the primary attempt threw or produced no usable version_name.
            val body = NetworkClient.get(url = API_RELEASES_URL)
            val releases = JSONArray(body)
            if (releases.length() == 0) {
                UpdateInfo(false, currentTag, "", "", RELEASES_URL, RELEASES_URL)
            } else {
                // Index 0 is taken as the latest release, relying on the order the API returns.
                val latest = releases.getJSONObject(0)
                val latestTag = latest.optString("tag_name", "").trim()
                val releaseTitle = latest.optString("name", "").ifBlank { latestTag }
                val releaseNotes = latest.optString("body", "").trim()
                val releasePageUrl = latest.optString("html_url", RELEASES_URL)
                
                // Locate primary APK download link
                var apkUrl = releasePageUrl
                // The first asset whose name ends in .apk wins; with no such asset the download
                // link stays the release page.
                val assets = latest.optJSONArray("assets")
                if (assets != null) {
                    for (i in 0 until assets.length()) {
                        val asset = assets.optJSONObject(i)
                        val name = asset?.optString("name", "") ?: ""
                        if (name.endsWith(".apk")) {
                            apkUrl = asset?.optString("browser_download_url", releasePageUrl) ?: releasePageUrl
                            break
                        }
                    }
                }

                val hasUpdate = isNewer(latestTag, currentTag)
                UpdateInfo(
                    hasUpdate = hasUpdate,
                    latestTag = latestTag,
                    releaseTitle = releaseTitle,
                    releaseNotes = releaseNotes,
                    downloadUrl = apkUrl,
                    releasePageUrl = releasePageUrl
                )
            }
        } catch (_: Throwable) {
            // Any error here, such as a network failure or a body that is not a JSON array, gives
            // a no-update result pointing at the releases page.
            UpdateInfo(
                hasUpdate = false,
                latestTag = currentTag,
                releaseTitle = "",
                releaseNotes = "",
                downloadUrl = RELEASES_URL,
                releasePageUrl = RELEASES_URL
            )
        }
    }

    /**
     * Compare version strings e.g. "v1.2.0" vs "1.1.3-beta" vs "1.2.0-beta.2"
     */
    fun isNewer(latest: String, current: String): Boolean {
        // Trace: latest "v1.2.0" against current "1.2.0-beta.2" strips to "1.2.0" and
        // "1.2.0-beta.2", whose numeric parts tie at 1, 2, 0; only current is a beta, so the
        // result is true.
        val latestVersion = latest.removePrefix("v").trim()
        val currentVersion = current.removePrefix("v").trim()
        if (latestVersion.isBlank() || currentVersion.isBlank() || latestVersion.equals(currentVersion, ignoreCase = true)) return false

        val parts1 = latestVersion.split("-")
        val parts2 = currentVersion.split("-")

        // Pieces that are not integers are dropped and absent positions count as 0, so "1.2" ties
        // with "1.2.0" here.
        val verParts1 = parts1[0].split(".").mapNotNull { it.toIntOrNull() }
        val verParts2 = parts2[0].split(".").mapNotNull { it.toIntOrNull() }

        val maxLen = maxOf(verParts1.size, verParts2.size)
        for (i in 0 until maxLen) {
            val p1 = verParts1.getOrElse(i) { 0 }
            val p2 = verParts2.getOrElse(i) { 0 }
            if (p1 > p2) return true
            if (p1 < p2) return false
        }

        // The beta check scans the whole version string, suffix included, not just the text after
        // the hyphen.
        val isBeta1 = latestVersion.contains("beta", ignoreCase = true)
        val isBeta2 = currentVersion.contains("beta", ignoreCase = true)

        return when {
            isBeta2 && !isBeta1 -> true // 1.2.0 (stable) > 1.2.0-beta (beta)
            !isBeta2 && isBeta1 -> false // 1.2.0-beta < 1.2.0 (stable)
            isBeta1 && isBeta2 -> {
                // Compare beta versions e.g. beta.2 vs beta.1
                val betaNum1 = Regex("(?i)beta\\.?(\\d+)").find(latestVersion)?.groupValues?.get(1)?.toIntOrNull()
                val betaNum2 = Regex("(?i)beta\\.?(\\d+)").find(currentVersion)?.groupValues?.get(1)?.toIntOrNull()
                if (betaNum1 != null && betaNum2 != null) {
                    betaNum1 > betaNum2
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
