/*
 * Drives the settings screen, shown fresh before every test, and checks the lasting effects of its
 * rows: switches and dialog choices, reset, the update check against the site's version info,
 * route sync changing a provider's base URL, and a JSON export followed by an import. The document
 * pickers for export and import are answered through Robolectric shadows. fresh builds a new
 * SettingsManager so assertions read stored values rather than the screen's own instance.
 */
package com.telriro.korindo.ui.screens.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.settings.SettingsManager
import com.telriro.korindo.core.provider.ProviderRegistry
import com.telriro.korindo.stubs.StandInSite
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Before fun show() = rule.setContent { SettingsScreen(onBack = {}, onNavigate = {}) }

    private fun tap(text: String) {
        // Scrolls the list until a node with the text exists, since lower rows may not be composed
        // before scrolling.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /** Waits for the outcome toast, success or "Gagal …", and checks it is the expected one. */
    private fun awaitToast(prefix: String) {
        // waitForIdle runs the main looper, where the view model's coroutine resumes to show the toast.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.getTextOfLatestToast()?.let { it.startsWith(prefix) || it.startsWith("Gagal") } == true }
        val toast = ShadowToast.getTextOfLatestToast()
        // Passing the toast as the message reports a "Gagal" text when the outcome is wrong.
        assertTrue(toast, toast.startsWith(prefix))
    }

    private fun awaitText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun fresh() = SettingsManager(KorindoApp.instance)

    @Test fun switchAndDialogRowsPersistAndResetRestoresDefaults() {
        tap("Unduh Hanya via Wi-Fi")
        tap("Tema Aplikasi")
        rule.onNodeWithText("Tema Gelap (Dark)").performClick()
        // A new manager already sees both choices, so they are stored at once.
        assertTrue(fresh().downloadWifiOnly.value)
        assertEquals("dark", fresh().appTheme.value)

        tap("Reset Pengaturan ke Awal")
        rule.onNodeWithText("Reset").performClick()
        assertFalse(fresh().downloadWifiOnly.value)
        // Reset brings back the defaults: Wi-Fi-only off and theme "system".
        assertEquals("system", fresh().appTheme.value)
    }

    @Test fun updateCheckOffersDownloadOnlyForNewerVersion() = StandInSite.start().use { site ->
        tap("Periksa Pembaruan Aplikasi")
        // With the site's initial version info the check finds nothing newer.
        awaitText("Anda sudah menggunakan versi terbaru")
        rule.onNodeWithText("OK").performClick()

        // Raising both versionName and versionCode makes the site offer a newer build.
        site.versionName = "0.2.0"
        site.versionCode = 9
        tap("Periksa Pembaruan Aplikasi")
        awaitText("Versi baru tersedia: v0.2.0")
        rule.onNodeWithText("Unduh").performClick()
        // Only the started intent's data URL is checked; nothing is downloaded.
        assertEquals("https://updates.example/korindo/korindo-0.2.0.apk", shadowOf(rule.activity).nextStartedActivity.dataString)
    }

    @Test fun routeSyncChangesProviderBaseUrl() = StandInSite.start().use {
        val provider = ProviderRegistry.get("dramaid")!!
        // The default base URL before syncing; sync must replace it with the mirror the site
        // serves.
        assertEquals("https://dramaid.example", runBlocking { provider.getBaseUrl() })
        tap("Sinkronisasi Rute Server")
        awaitToast("Rute server diperbarui")
        assertEquals("https://dramaid-mirror.example", runBlocking { provider.getBaseUrl() })
    }

    @Test fun exportThenImportThroughRowsRestoresData() {
        val app = KorindoApp.instance
        // One history row and a non-default setting are the data the backup must carry.
        runBlocking { app.repository.saveEpisodeProgress("d1", "Moonlight Garden", "", "https://dramaid.example/ep-1", "Episode 1", "dramaid", 5_000, 60_000) }
        app.settingsManager.setDownloadWifiOnly(true)
        // The document the pickers answer with; its bytes stand in for the chosen file.
        val uri = Uri.parse("content://korindo.test/backup.json")
        val file = ByteArrayOutputStream()
        // Whatever the app writes to uri lands in file.
        shadowOf(app.contentResolver).registerOutputStream(uri, file)

        // Answers the picker the screen just launched, returning uri as the chosen document.
        fun answerPicker() = shadowOf(rule.activity).run {
            receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        tap("Cadangkan Data (Ekspor JSON)")
        answerPicker()
        awaitToast("Cadangan berhasil")

        // The exported bytes are served back as the document to read.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(file.toByteArray()))
        // Both kinds of data are wiped, so only the import can bring them back.
        runBlocking { app.repository.clearHistory() }
        app.settingsManager.resetToDefaults()
        tap("Pulihkan Data (Impor JSON)")
        answerPicker()
        // The counts must match: no bookmark saved and one history row.
        awaitToast("Dipulihkan: 0 bookmark, 1 riwayat")
        assertEquals("Episode 1", runBlocking { app.repository.getRecentHistory().first().single().episodeTitle })
        // The setting is restored along with the history.
        assertTrue(fresh().downloadWifiOnly.value)
    }
}
