/*
 * Keeps one shared playlist of episodes and a cursor into it, both exposed as read-only StateFlows
 * so observers see each change. setQueue loads the list, the cursor and the drama fields together;
 * the get methods only look at the current episode or its neighbours, while the move methods shift
 * the cursor only when the target episode exists. clear returns everything to the initial empty
 * state. The drama fields are plain vars rather than flows, so changing them notifies no one.
 */
package com.telriro.korindo.core.player

import com.telriro.korindo.core.model.Episode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the current playlist so the player can navigate between episodes
 * (next / previous / jump to index). clear() resets it to an empty queue.
 */
object PlaybackQueue {

    var dramaId: String = ""
    var dramaTitle: String = ""
    var posterUrl: String = ""
    var provider: String = "dramaid"

    private val _episodes = MutableStateFlow<List<Episode>>(emptyList())
    val episodes: StateFlow<List<Episode>> = _episodes.asStateFlow()

    private val _currentIndex = MutableStateFlow(-1)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    fun setQueue(
        dramaId: String,
        dramaTitle: String,
        posterUrl: String,
        provider: String,
        episodeList: List<Episode>,
        startIndex: Int
    ) {
        this.dramaId = dramaId
        this.dramaTitle = dramaTitle
        this.posterUrl = posterUrl
        this.provider = provider
        _episodes.value = episodeList
        // startIndex is stored without a range check; an index outside the list makes
        // getCurrentEpisode return null.
        _currentIndex.value = startIndex
    }

    fun hasNext(): Boolean {
        val list = _episodes.value
        val idx = _currentIndex.value
        // With 3 episodes the range is 0..<2, so index 1 has a next episode and index 2 does not;
        // an empty list gives an empty range, so the result is false.
        return idx in 0..<(list.size - 1)
    }

    fun hasPrevious(): Boolean = _currentIndex.value > 0

    fun getCurrentEpisode(): Episode? {
        val list = _episodes.value
        val idx = _currentIndex.value
        return if (idx in list.indices) list[idx] else null
    }

    fun getNextEpisode(): Episode? {
        val list = _episodes.value
        val idx = _currentIndex.value
        return if (idx in 0..<(list.size - 1)) list[idx + 1] else null
    }

    fun getPreviousEpisode(): Episode? {
        val list = _episodes.value
        val idx = _currentIndex.value
        return if (idx > 0) list[idx - 1] else null
    }

    fun moveToNext(): Episode? {
        val next = getNextEpisode()
        // The cursor moves only after a next episode is found, so at the last episode it stays
        // where it is and null is returned.
        if (next != null) _currentIndex.value += 1
        return next
    }

    fun moveToPrevious(): Episode? {
        val prev = getPreviousEpisode()
        if (prev != null) _currentIndex.value -= 1
        return prev
    }

    fun moveToIndex(index: Int): Episode? {
        val list = _episodes.value
        // An index outside the list leaves the cursor unchanged and returns null.
        return if (index in list.indices) {
            _currentIndex.value = index
            list[index]
        } else {
            null
        }
    }

    fun clear() {
        _episodes.value = emptyList()
        // -1 means no current episode, so hasNext, hasPrevious and getCurrentEpisode all report
        // nothing.
        _currentIndex.value = -1
        dramaId = ""
        dramaTitle = ""
        posterUrl = ""
        // provider goes back to "dramaid", its initial value, not to an empty string.
        provider = "dramaid"
    }
}
