// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast

/** Keeps the media it was built with; autoplay and start time are accepted and dropped. */
class MediaLoadRequestData private constructor(val mediaInfo: MediaInfo?) {
    class Builder {
        private var mediaInfo: MediaInfo? = null

        fun setMediaInfo(mediaInfo: MediaInfo) = apply { this.mediaInfo = mediaInfo }
        fun setAutoplay(autoplay: Boolean) = this
        fun setCurrentTime(currentTime: Long) = this
        fun build() = MediaLoadRequestData(mediaInfo)
    }
}
