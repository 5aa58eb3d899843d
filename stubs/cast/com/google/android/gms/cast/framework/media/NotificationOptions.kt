// Stand-in for Google Cast (not served by any registry): only what KorindoCastOptionsProvider calls.
package com.google.android.gms.cast.framework.media

class NotificationOptions private constructor() {
    class Builder {
        fun build() = NotificationOptions()
    }
}
