/*
 * Robolectric tests that exercise the app's repository, database and BackupManager directly, with
 * no UI. Every test starts from empty tables. Backups go through Robolectric's shadow content
 * resolver: export writes into an output stream registered under backupUri, and restore reads from
 * an input stream registered under the same Uri.
 */
package com.telriro.korindo.core.data

import android.net.Uri
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.backup.BackupManager
import com.telriro.korindo.core.data.backup.RestoreResult
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import com.telriro.korindo.core.model.Drama
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Bookmarks, history, downloads and backups through the app's real database and repository. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app get() = KorindoApp.instance
    private val repo get() = app.repository
    private val drama = Drama(title = "Moonlight Garden", url = "https://dramaid.example/moonlight-garden/",
        posterUrl = "https://dramaid.example/p.jpg", rating = "8.7", genres = listOf("Romance", "Drama"))

    /**
     * Room refuses clearAllTables on the main thread, hence the IO dispatcher.
     */
    @Before
    fun emptyDatabase() = runBlocking { withContext(Dispatchers.IO) { app.database.clearAllTables() } }

    // Robolectric's content resolver serves the backup document (a document picker would give a content: Uri).
    private val backupUri = Uri.parse("content://com.telriro.korindo.test/backup.json")

    /**
     * Registers the JSON as the content behind backupUri and returns that Uri, so restoreFromFile
     * reads exactly this text.
     */
    private fun backup(json: String) = backupUri.also {
        shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(json.toByteArray()))
    }

    /**
     * Every saved episode shares drama id d1 and provider dramaid; total defaults to 100,000, so a
     * position of 95,000 is 95% through.
     */
    private fun save(url: String, title: String, position: Long, total: Long = 100_000) = runBlocking {
        repo.saveEpisodeProgress("d1", "Moonlight Garden", "p.jpg", url, title, "dramaid", position, total)
    }

    @Test
    fun bookmarkTogglesOnAndOff() = runBlocking {
        repo.toggleBookmark(drama)
        // The stored bookmark comes back with id set to computedId, so the expected value is a
        // copy with that field filled.
        assertEquals(listOf(drama.copy(id = drama.computedId)), repo.getBookmarkedDramas().first())
        assertTrue(repo.isBookmarked(drama.computedId).first())

        repo.toggleBookmark(drama)
        assertEquals(emptyList<Drama>(), repo.getBookmarkedDramas().first())
        assertFalse(repo.isBookmarked(drama.computedId).first())
    }

    @Test
    fun progressShowsInHistoryAndDramaMapAndCompletesNearTheEnd() = runBlocking {
        save("https://dramaid.example/mg-ep-1/", "Moonlight Garden Episode 1", 95_000)
        save("https://dramaid.example/mg-ep-2/", "Episode 2", 30_000)

        val history = repo.getRecentHistory().first()
        assertEquals(setOf("Episode 2", "Moonlight Garden Episode 1"), history.map { it.episodeTitle }.toSet())
        val map = repo.getProgressForDrama("d1").first().associateBy { it.episodeUrl }
        val ep1 = map.getValue("https://dramaid.example/mg-ep-1/")
        // save passes no episode number, so the "1" here is worked out inside saveEpisodeProgress
        // from what it was given.
        assertEquals("1", ep1.episodeNumber)
        // 95,000 of 100,000 counts as completed, while 30,000 of 100,000 does not.
        assertTrue(ep1.isCompleted)
        assertFalse(map.getValue("https://dramaid.example/mg-ep-2/").isCompleted)
    }

    @Test
    fun cleanupRemovesOnlyStreamLikeUrls() = runBlocking {
        save("https://dramaid.example/mg-ep-1/", "Episode 1", 10)
        // Of the three entries, only the page URL survives cleanup: the signed storage link and
        // the .mp4 with a token are both treated as stream URLs and deleted.
        save("https://bucket.r2.cloudflarestorage.com/v.mp4?X-Amz-Signature=1", "Episode 2", 10)
        save("https://video.example/e3.mp4?token=1", "Episode 3", 10)
        repo.cleanupCorruptedHistory()
        assertEquals(listOf("https://dramaid.example/mg-ep-1/"), repo.getRecentHistory().first().map { it.episodeUrl })
    }

    @Test
    fun exportThenRestoreIntoEmptyDatabase() = runBlocking {
        repo.toggleBookmark(drama)
        save("https://dramaid.example/mg-ep-1/", "Episode 1", 95_000)
        save("https://dramaid.example/mg-ep-2/", "Episode 2", 5_000)
        // The theme is exported too; resetting it to system before the restore proves that the
        // restore writes it back.
        app.settingsManager.setAppTheme("dark")
        val exported = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(backupUri, exported)
        BackupManager.exportToFile(app, backupUri).getOrThrow()

        withContext(Dispatchers.IO) { app.database.clearAllTables() }
        app.settingsManager.setAppTheme("system")
        // The exported bytes are fed back as text through backup(), into a database that was just
        // emptied.
        val result = BackupManager.restoreFromFile(app, backup(exported.toString()))

        assertEquals(RestoreResult(1, 2, true), result.getOrThrow())
        assertEquals(listOf("Moonlight Garden"), repo.getBookmarkedDramas().first().map { it.title })
        assertEquals(2, repo.getRecentHistory().first().size)
        assertEquals("dark", app.settingsManager.appTheme.value)
    }

    @Test
    fun restoreRefusesAnotherAppsFile() = runBlocking {
        // A backup whose app field names another app comes back as a failed Result, not a thrown
        // exception, and its message starts with the invalid-format text.
        val result = BackupManager.restoreFromFile(app, backup("""{"app": "movindo", "bookmarks": []}"""))
        assertTrue(result.exceptionOrNull()!!.message!!.startsWith("Format file tidak valid"))
    }

    @Test
    fun deleteDownloadRemovesRowAndFile() = runBlocking {
        val file = File(app.filesDir, "mg-1.mp4").apply { writeText("video") }
        // The entity points at a real file under filesDir, so the test can check that the delete
        // removes it from disk.
        repo.saveDownload(DownloadEntity("dl1", "d1", "Moonlight Garden", "Episode 1", 1, "https://dramaid.example/mg-ep-1/",
            "https://video.example/e1.mp4", file.path, "COMPLETED", 100, 1L))
        assertEquals("dl1", repo.getAllDownloads().first().single().id)

        // deleteDownload takes the path separately from the id, and both the row and the file must
        // be gone afterwards.
        repo.deleteDownload("dl1", file.path)
        assertEquals(null, repo.getDownload("dl1"))
        assertFalse(file.exists())
    }
}
