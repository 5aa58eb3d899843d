/*
 * Keeps one process-wide Google Cast connection state and exposes it as StateFlows fed by a
 * session listener that init registers. init must run first, as KorindoApp does; before that, or
 * if Cast failed to load, castContext and currentSession stay null, so loadMedia returns false and
 * play, pause and seek do nothing. loadMedia builds metadata and a media description, guessing the
 * content type from the URL, and hands it to the session's remote client. Launching an external
 * player and copying the URL to the clipboard need no Cast session.
 */
package com.telriro.korindo.core.cast

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CastManager {
    private const val TAG = "KorindoCast"
    /**
     * Stays null if init threw.
     */
    private var castContext: CastContext? = null
    /**
     * Mirrors the listener's callbacks and is the only source for getRemoteMediaClient.
     */
    private var currentSession: CastSession? = null

    /**
     * True once init finishes without throwing, even when no device is connected.
     */
    private val _isCastAvailable = MutableStateFlow(false)
    val isCastAvailable: StateFlow<Boolean> = _isCastAvailable.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _connectedDeviceName = MutableStateFlow<String?>(null)
    val connectedDeviceName: StateFlow<String?> = _connectedDeviceName.asStateFlow()

    /**
     * Start and resume set the session and connected state, end and both failure callbacks clear
     * all three values, and the suspend and in-progress callbacks only log, so state keeps its
     * last value meanwhile.
     */
    private val sessionListener = object : SessionManagerListener<CastSession> {
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            Log.d(TAG, "Cast session started: ${session.castDevice?.friendlyName}")
            currentSession = session
            _isConnected.value = true
            _connectedDeviceName.value = session.castDevice?.friendlyName
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
            Log.d(TAG, "Cast session resumed: ${session.castDevice?.friendlyName}")
            currentSession = session
            _isConnected.value = true
            _connectedDeviceName.value = session.castDevice?.friendlyName
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            Log.d(TAG, "Cast session ended (code: $error)")
            currentSession = null
            _isConnected.value = false
            _connectedDeviceName.value = null
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
            Log.d(TAG, "Cast session suspended (reason: $reason)")
        }

        override fun onSessionStarting(session: CastSession) {
            Log.d(TAG, "Cast session starting...")
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
            Log.d(TAG, "Cast session resuming: $sessionId")
        }

        override fun onSessionEnding(session: CastSession) {
            Log.d(TAG, "Cast session ending...")
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
            Log.e(TAG, "Cast session start failed: $error")
            currentSession = null
            _isConnected.value = false
            _connectedDeviceName.value = null
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
            Log.e(TAG, "Cast session resume failed: $error")
            currentSession = null
            _isConnected.value = false
            _connectedDeviceName.value = null
        }
    }

    fun init(context: Context) {
        try {
            // Any Throwable from here down, errors included, is caught and marks Cast unavailable,
            // so startup does not crash.
            castContext = CastContext.getSharedInstance(context.applicationContext)
            castContext?.sessionManager?.addSessionManagerListener(
                sessionListener,
                CastSession::class.java
            )
            
            // Check existing session if any
            val existingSession = castContext?.sessionManager?.currentCastSession
            if (existingSession != null && existingSession.isConnected) {
                currentSession = existingSession
                _isConnected.value = true
                _connectedDeviceName.value = existingSession.castDevice?.friendlyName
            }
            
            _isCastAvailable.value = true
            Log.d(TAG, "CastContext initialized successfully")
        } catch (e: Throwable) {
            _isCastAvailable.value = false
            Log.w(TAG, "Google Cast framework not available on this device: ${e.message}")
        }
    }

    fun getRemoteMediaClient(): RemoteMediaClient? {
        return currentSession?.remoteMediaClient
    }

    fun loadMedia(
        title: String,
        videoUrl: String,
        posterUrl: String? = null,
        startPositionMs: Long = 0L
    ): Boolean {
        // No connected session means nothing is sent.
        val mediaClient = getRemoteMediaClient() ?: return false

        try {
            val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                putString(MediaMetadata.KEY_TITLE, title)
                // A null or blank poster adds no image.
                posterUrl?.takeIf { it.isNotBlank() }?.let {
                    addImage(WebImage(Uri.parse(it)))
                }
            }

            // Case-insensitive substring check anywhere in the URL: a path ending in INDEX.M3U8 or
            // containing /hls counts as HLS; every other URL is labeled MP4.
            val contentType = when {
                videoUrl.contains(".m3u8", ignoreCase = true) || videoUrl.contains("/hls", ignoreCase = true) -> 
                    "application/x-mpegurl" // HLS media
                else -> 
                    "video/mp4" // Default standard MP4 container
            }

            val mediaInfo = MediaInfo.Builder(videoUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build()

            val request = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .setCurrentTime(startPositionMs)
                .build()

            // The returned pending result is not awaited, so true means the request was handed
            // off, not that the receiver played it; only exceptions thrown synchronously reach the
            // catch.
            mediaClient.load(request)
            Log.d(TAG, "Media sent to TV: $title at $startPositionMs ms")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load media on TV", e)
            return false
        }
    }

    /**
     * This and the next two controls silently do nothing without a connected session.
     */
    fun play() {
        getRemoteMediaClient()?.play()
    }

    fun pause() {
        getRemoteMediaClient()?.pause()
    }

    fun seekTo(positionMs: Long) {
        getRemoteMediaClient()?.seek(positionMs)
    }

    fun disconnect() {
        try {
            // Passing true asks the receiver to stop as well; connection state is cleared by the
            // listener's end callback, not here.
            castContext?.sessionManager?.endCurrentSession(true)
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Launches external cast applications (e.g. Web Video Caster, VLC) via Implicit Intents.
     * Forwards stream URL, title, and headers like Referer where supported.
     */
    fun launchExternalCast(context: Context, videoUrl: String, title: String, referer: String = "") {
        try {
            val mimeType = when {
                videoUrl.contains(".m3u8", ignoreCase = true) || videoUrl.contains("/hls", ignoreCase = true) ->
                    "application/x-mpegurl"
                else -> "video/*"
            }
            
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(Uri.parse(videoUrl), mimeType)
                // Needed because the context may be the application rather than an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("title", title)
                
                if (referer.isNotBlank()) {
                    // Alternating name, value pairs, sent under a plain key and the android.media
                    // headers key so players reading either key get them; without a referer only
                    // the title is passed.
                    val headers = arrayOf(
                        "Referer", referer,
                        "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36"
                    )
                    putExtra("headers", headers)
                    putExtra("android.media.intent.extra.HTTP_HEADERS", headers)
                }
            }
            
            // The chooser is what actually starts, so it needs NEW_TASK too.
            val chooser = Intent.createChooser(intent, "Cast / Putar di Smart TV (Web Video Caster / VLC)")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
        } catch (e: Exception) {
            // Any failure building or starting the intent shows a short toast with the exception
            // message instead of crashing.
            Toast.makeText(context, "Tidak dapat membuka pemutar eksternal: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Copies the stream URL to the clipboard.
     */
    fun copyStreamUrl(context: Context, videoUrl: String) {
        // Puts the URL on the clipboard as plain text under a fixed label and confirms with a
        // toast.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Korindo Video Stream", videoUrl)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "Link stream berhasil disalin ke clipboard", Toast.LENGTH_SHORT).show()
    }
}
