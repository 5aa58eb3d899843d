/*
 * Backs a library screen with bookmark, history and download tabs. On creation it starts
 * coroutines that copy each repository list into a private mutable flow, and exposes those flows
 * read-only. Bookmarks also pass through a combine with a user-chosen sort order. Tab and sort
 * actions write state directly, while history and download actions launch repository or download
 * manager calls in viewModelScope.
 */
package com.telriro.korindo.ui.screens.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telriro.korindo.KorindoApp
import com.telriro.korindo.core.data.local.entity.DownloadEntity
import com.telriro.korindo.core.data.local.entity.EpisodeProgressEntity
import com.telriro.korindo.core.model.Drama
import com.telriro.korindo.core.model.DramaSortOrder

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryViewModel : ViewModel() {

    /**
     * Read once at construction, so KorindoApp.instance must already be set before this view model
     * is created.
     */
    private val repository = KorindoApp.instance.repository

    // ── Tab state ─────────────────────────────────────────────────────────────

    private val _selectedTab = MutableStateFlow(LibraryTab.BOOKMARKS)
    val selectedTab: StateFlow<LibraryTab> = _selectedTab.asStateFlow()

    // ── Bookmark data ─────────────────────────────────────────────────────────

    private val _bookmarks = MutableStateFlow<List<Drama>>(emptyList())
    private val _bookmarkSortOrder = MutableStateFlow(DramaSortOrder.DEFAULT)
    val bookmarkSortOrder: StateFlow<DramaSortOrder> = _bookmarkSortOrder.asStateFlow()

    /**
     * Re-sorts whenever the raw list or the order changes. Lowercased keys make the sort
     * case-insensitive, so "apple" comes before "Banana". Collection stops 5 seconds after the
     * last subscriber leaves, and the flow starts with an empty list.
     */
    val bookmarks: StateFlow<List<Drama>> = combine(_bookmarks, _bookmarkSortOrder) { list, order ->
        when (order) {
            DramaSortOrder.A_TO_Z     -> list.sortedBy { it.title.lowercase() }
            DramaSortOrder.Z_TO_A     -> list.sortedByDescending { it.title.lowercase() }
            // DEFAULT keeps the order the repository delivers
            DramaSortOrder.DEFAULT    -> list
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── History data ──────────────────────────────────────────────────────────

    private val _history = MutableStateFlow<List<EpisodeProgressEntity>>(emptyList())
    val history: StateFlow<List<EpisodeProgressEntity>> = _history.asStateFlow()

    // ── Download data ─────────────────────────────────────────────────────────

    private val _downloads = MutableStateFlow<List<DownloadEntity>>(emptyList())
    val downloads: StateFlow<List<DownloadEntity>> = _downloads.asStateFlow()

    init {
        // Runs in its own coroutine beside the collectors below, so the cleanup and the first
        // history emission can happen in either order.
        viewModelScope.launch { repository.cleanupCorruptedHistory() }
        viewModelScope.launch {
            // Each collector runs until viewModelScope is cancelled and mirrors every emission
            // into its state flow.
            repository.getBookmarkedDramas().collect { _bookmarks.value = it }
        }
        viewModelScope.launch {
            repository.getRecentHistory().collect { _history.value = it }
        }
        viewModelScope.launch {
            repository.getAllDownloads().collect { _downloads.value = it }
        }
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    fun selectTab(tab: LibraryTab) { _selectedTab.value = tab }

    fun setBookmarkSortOrder(order: DramaSortOrder) { _bookmarkSortOrder.value = order }

    fun clearHistory() {
        viewModelScope.launch { repository.clearHistory() }
    }

    fun deleteHistoryItem(episodeUrl: String) {
        viewModelScope.launch {
            repository.deleteHistory(episodeUrl)
        }
    }

    /**
     * Cancellation goes through the download manager, not the repository.
     */
    fun cancelDownload(downloadId: String) {
        viewModelScope.launch {
            KorindoApp.instance.downloadManager.cancelDownload(downloadId)
        }
    }

    /**
     * Callers without a file path get an empty string, which is passed to the repository
     * unchanged.
     */
    fun deleteDownload(id: String, filePath: String = "") {
        viewModelScope.launch {
            repository.deleteDownload(id, filePath)
        }
    }
}
