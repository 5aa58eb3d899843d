// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast.framework

import android.content.Context

/** One per process, like the real framework's; no TV is found by itself. */
class CastContext private constructor() {
    val sessionManager = SessionManager()

    companion object {
        private var instance: CastContext? = null

        // Ignores context and looks up no OptionsProvider, while Cast reads the provider named in
        // the manifest and must be called on the main thread.
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext =
            instance ?: CastContext().also { instance = it }
    }
}
