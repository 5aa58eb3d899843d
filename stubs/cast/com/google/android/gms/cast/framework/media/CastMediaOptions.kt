// Stand-in for Google Cast (not served by any registry): only what KorindoCastOptionsProvider calls.
package com.google.android.gms.cast.framework.media

class CastMediaOptions private constructor() {
    class Builder {
        /**
         * Dropped here, while Cast uses these options for its media notification.
         */
        fun setNotificationOptions(options: NotificationOptions) = this
        fun build() = CastMediaOptions()
    }
}
