// Stand-in for Google Cast (not served by any registry): only what KorindoCastOptionsProvider calls.
package com.google.android.gms.cast.framework

import android.content.Context

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}
