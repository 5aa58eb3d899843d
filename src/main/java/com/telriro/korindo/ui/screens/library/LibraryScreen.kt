/*
 * Shows the user's library as three tabs over a LibraryViewModel: bookmarked dramas in a grid,
 * watch-history rows and downloaded episodes. The view model's selected tab, bookmarks, history
 * and downloads are collected as state, so a change in any of them redraws the screen. The tabs
 * call back into the view model only to sort, delete and clear. A drama opens through
 * onDramaClick, straight from a bookmark or after findHistoryDrama resolves a history row. A
 * download plays by first setting PlaybackQueue to that single episode and then calling
 * onPlayEpisode with the file path.
 */
package com.telriro.korindo.ui.screens.library

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue
import com.telriro.korindo.core.provider.ProviderRegistry
import com.telriro.korindo.ui.components.SortChips
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bookmarks, watch history and downloads, one tab each.
 */
@Composable
fun LibraryScreen(
    onDramaClick: (dramaUrl: String, title: String, posterUrl: String, providerName: String) -> Unit,
    onPlayEpisode: (streamUrl: String, episodeTitle: String, episodeUrl: String, referer: String) -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the chosen
    // tab and the sort order outlive recomposition.
    val viewModel: LibraryViewModel = viewModel()
    val selectedTab by viewModel.selectedTab.collectAsState()
    val bookmarks by viewModel.bookmarks.collectAsState()
    val history by viewModel.history.collectAsState()
    val downloads by viewModel.downloads.collectAsState()

    Column(modifier = Modifier.fillMaxSize()) {
        // The tabs are drawn in LibraryTab.entries order, so the selected tab's ordinal is also
        // its position in the row.
        TabRow(selectedTabIndex = selectedTab.ordinal) {
            LibraryTab.entries.forEach { tab ->
                val label = when (tab) {
                    LibraryTab.BOOKMARKS -> "Bookmark"
                    LibraryTab.HISTORY -> "Riwayat"
                    LibraryTab.DOWNLOADS -> "Unduhan"
                }
                Tab(selected = tab == selectedTab, onClick = { viewModel.selectTab(tab) }, text = { Text(label) })
            }
        }
        when (selectedTab) {
            LibraryTab.BOOKMARKS -> BookmarksTab(bookmarks, viewModel, onDramaClick)
            // History also gets the bookmarks, so a row whose drama is bookmarked opens without a
            // provider search.
            LibraryTab.HISTORY -> HistoryTab(history, bookmarks, viewModel, onDramaClick)
            LibraryTab.DOWNLOADS -> {
                if (downloads.isEmpty()) {
                    EmptyText("Belum ada unduhan")
                } else {
                    // The player takes its drama and playlist from PlaybackQueue, so it is set to
                    // this one episode before the file plays.
                    val row = DownloadItemContent(downloads, { d ->
                        PlaybackQueue.setQueue(d.dramaId, d.dramaTitle, "", "dramaid",
                            listOf(Episode(d.episodeTitle, d.episodeNumber.toFloat(), d.episodeUrl)), 0)
                        // The file path goes in as the stream url; PlayerScreen treats any value
                        // not starting with "http" as a local file.
                        onPlayEpisode(d.filePath, d.episodeTitle, d.episodeUrl, "")
                    }, viewModel)
                    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            downloads.size,
                            key = DownloadKeyLambda({ it.id }, downloads),
                            contentType = DownloadContentTypeLambda(DownloadDefaultContentType, downloads),
                        ) { i -> row(this, i) }
                    }
                }
            }
        }
    }
}

@Composable
private fun BookmarksTab(
    bookmarks: List<Drama>,
    viewModel: LibraryViewModel,
    onDramaClick: (String, String, String, String) -> Unit,
) {
    val sortOrder by viewModel.bookmarkSortOrder.collectAsState()
    val gridColumns by KorindoApp.instance.settingsManager.gridColumns.collectAsState()
    // The chips are drawn before the empty check, so the sort order stays reachable even with no
    // bookmarks.
    SortChips(sortOrder, viewModel::setBookmarkSortOrder)
    if (bookmarks.isEmpty()) {
        EmptyText("Belum ada drama yang di-bookmark")
        return
    }
    // The grid cell reports url, title and poster; the provider is looked up by url.
    val cell = DramaGridItemContent(bookmarks) { url, title, poster ->
        onDramaClick(url, title, poster, bookmarks.first { it.url == url }.provider)
    }
    // A positive setting fixes the column count, e.g. 3 gives three columns; 0 or less fits as
    // many columns of at least 120 dp as the width allows.
    LazyVerticalGrid(
        columns = if (gridColumns > 0) GridCells.Fixed(gridColumns) else GridCells.Adaptive(120.dp),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // computedId gives each cell a stable key, so item state follows the drama when the sort
        // order reorders the list.
        items(bookmarks.size, key = { bookmarks[it].computedId }) { i -> cell(this, i) }
    }
}

@Composable
private fun HistoryTab(
    history: List<EpisodeProgressEntity>,
    bookmarks: List<Drama>,
    viewModel: LibraryViewModel,
    onDramaClick: (String, String, String, String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as the MutableState itself and handed to HistoryItemContent; any non-null value opens
    // the single-row dialog at the end, and dismissing it resets the value to null.
    val itemToDelete = remember { mutableStateOf<EpisodeProgressEntity?>(null) }
    var showClearAll by remember { mutableStateOf(false) }
    // An empty history shows only the message, so the clear-all button is not offered.
    if (history.isEmpty()) {
        EmptyText("Belum ada riwayat tontonan")
        return
    }
    val row = HistoryItemContent(history, { episode ->
        scope.launch {
            val drama = findHistoryDrama(episode, bookmarks)
            if (drama != null) {
                // The poster of the found drama wins; the one stored with the history row is used
                // when it has none.
                onDramaClick(drama.url, drama.title, drama.posterUrl ?: episode.dramaPosterUrl, drama.provider)
            } else {
                Toast.makeText(context, "Drama tidak ditemukan", Toast.LENGTH_SHORT).show()
            }
        }
    }, itemToDelete)
    Column {
        TextButton(onClick = { showClearAll = true }, modifier = Modifier.align(Alignment.End).padding(horizontal = 8.dp)) {
            Text("Hapus Semua")
        }
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                history.size,
                key = HistoryKeyLambda({ it.episodeUrl }, history),
                contentType = HistoryContentTypeLambda(HistoryDefaultContentType, history),
            ) { i -> row(this, i) }
        }
    }
    // Drawn after the list so the dialog appears whenever a row is pending deletion.
    itemToDelete.value?.let { episode ->
        ConfirmDeleteDialog(
            title = "Hapus Riwayat",
            text = "Hapus \"${episode.episodeTitle}\" dari riwayat tontonan?",
            onConfirm = { viewModel.deleteHistoryItem(episode.episodeUrl) },
            onDismiss = { itemToDelete.value = null },
        )
    }
    if (showClearAll) {
        ConfirmDeleteDialog(
            title = "Hapus Semua Riwayat",
            text = "Seluruh riwayat tontonan akan dihapus.",
            onConfirm = { viewModel.clearHistory() },
            onDismiss = { showClearAll = false },
        )
    }
}

/**
 * History rows keep only the drama's id (its url's hash when the provider gives none) and title.
 * A bookmark with that id is used first; otherwise the title is searched and the result with the
 * same id, else the same title, is taken. Null when neither is found.
 */
private suspend fun findHistoryDrama(episode: EpisodeProgressEntity, bookmarks: List<Drama>): Drama? =
    bookmarks.firstOrNull { it.computedId == episode.dramaId } ?: withContext(Dispatchers.IO) {
        // A failing search counts as no result, so the caller shows the not-found Toast instead of
        // the click failing.
        val found = try {
            ProviderRegistry.searchAll(episode.dramaTitle)
        } catch (e: Exception) {
            emptyList()
        }
        // An id match wins over a title match, e.g. of two results titled like the row, the one
        // whose computedId equals dramaId is taken.
        found.firstOrNull { it.computedId == episode.dramaId }
            ?: found.firstOrNull { it.title.equals(episode.dramaTitle, ignoreCase = true) }
    }

@Composable
private fun ConfirmDeleteDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onConfirm(); onDismiss() }) { Text("Hapus") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

@Composable
private fun EmptyText(message: String) {
    // Filling the remaining space centers the message in the area below the tab row.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message)
    }
}
