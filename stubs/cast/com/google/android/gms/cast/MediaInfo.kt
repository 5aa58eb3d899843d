// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast

/** Keeps the stream URL it was built for; type and metadata are accepted and dropped. */
class MediaInfo private constructor(val contentId: String) {
    class Builder(private val contentId: String) {
        fun setStreamType(streamType: Int) = this
        fun setContentType(contentType: String) = this
        fun setMetadata(metadata: MediaMetadata) = this
        fun build() = MediaInfo(contentId)
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}
