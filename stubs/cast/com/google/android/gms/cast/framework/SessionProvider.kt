// Stand-in for Google Cast (not served by any registry): only what KorindoCastOptionsProvider names.
package com.google.android.gms.cast.framework

/**
 * Empty here, while the Cast class is built from a context and category and must create sessions.
 */
abstract class SessionProvider
