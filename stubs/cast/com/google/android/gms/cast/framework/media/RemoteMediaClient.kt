// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaLoadRequestData

/** Plays nothing: it records what it was asked to load; play, pause and seek do nothing. */
class RemoteMediaClient {
    val loadRequests = mutableListOf<MediaLoadRequestData>()

    /**
     * Returns nothing here, and neither do play, pause or seek, while Cast's return a
     * PendingResult.
     */
    fun load(request: MediaLoadRequestData) {
        loadRequests.add(request)
    }

    fun play() {}

    fun pause() {}

    fun seek(positionMs: Long) {}
}
