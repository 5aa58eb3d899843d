// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

/** Accepts title and poster and drops them. */
class MediaMetadata(mediaType: Int) {
    /**
     * Checks no key here, while Cast throws IllegalArgumentException for a predefined key that is
     * not a string field.
     */
    fun putString(key: String, value: String) {}

    fun addImage(image: WebImage) {}

    companion object {
        const val MEDIA_TYPE_MOVIE = 1
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
    }
}
