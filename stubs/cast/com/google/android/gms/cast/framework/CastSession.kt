// Stand-in for Google Cast (not served by any registry): only what CastManager calls.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/** A session with a TV; a test or the start opens one through SessionManager.startSession. */
class CastSession(
    val castDevice: CastDevice?,
    val remoteMediaClient: RemoteMediaClient? = RemoteMediaClient()
) {
    var isConnected = false
        internal set
}
