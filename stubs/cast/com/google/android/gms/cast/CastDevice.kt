// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast

/** A TV as the session names it. */
class CastDevice(val friendlyName: String)
