// Stand-in for Google Cast (not served by any registry): only what KorindoCastOptionsProvider calls.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.CastMediaOptions

/** Accepts the options and drops them: the stand-in has no receiver to start or stop. */
class CastOptions private constructor() {
    class Builder {
        fun setReceiverApplicationId(id: String) = this
        fun setCastMediaOptions(options: CastMediaOptions) = this
        fun setStopReceiverApplicationWhenEndingSession(stop: Boolean) = this
        fun build() = CastOptions()
    }
}
