/*
 * Plays an episode with ExoPlayer in a PlayerView and draws its own controls, gestures, playlist
 * sheet and next-episode overlay on top. Screen state lives in remembered state holders that are
 * handed to switchEpisode and the other player helpers. An episode change started by auto-next, by
 * the overlay or by the playlist sheet therefore updates the same title, url, stream, referer and
 * progress the screen draws. Keyed DisposableEffects add the listener and the first media item,
 * force landscape with the bars hidden, wire the PiP play/pause action, pause on leaving and track
 * PiP mode, each ending in a helper that returns its cleanup. LaunchedEffects run the progress
 * loop, position polling, control auto-hide, the gesture HUD timeout and the auto-next countdown.
 */
package com.telriro.korindo.ui.screens.player

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Icon as AndroidIcon
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.util.Rational
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.telriro.korindo.KorindoApp
import com.telriro.korindo.MainActivity
import com.telriro.korindo.core.model.Episode
import com.telriro.korindo.core.player.PlaybackQueue
import com.telriro.korindo.core.tracking.SyncManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs the save PlayerReleaseEffect starts on leaving. The screen's own scope is cancelled right
 * after its effects are disposed, so the last position needs a scope that outlives the screen.
 */
internal val playerSaveScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** Aspect modes 0 to 2 of the settings: Fit, Zoom, Stretch. */
private val resizeModes = intArrayOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT,
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    AspectRatioFrameLayout.RESIZE_MODE_FILL
)
/**
 * Each tap of the speed button picks the first entry above the current speed and wraps to the
 * first one, e.g. 1.25 goes to 1.5, 2.0 goes to 0.5, and a default of 1.1 from settings goes to
 * 1.25.
 */
private val speeds = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)

/**
 * Plays streamUrl in a PlayerView whose own controller is off; the controls are drawn here. The
 * drama and its episodes come from PlaybackQueue.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(
    streamUrl: String,
    episodeTitle: String,
    episodeUrl: String,
    referer: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; every window, orientation and PiP call below is
    // null-safe, so those steps are then skipped.
    val activity = context as? Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    val settings = KorindoApp.instance.settingsManager
    val repository = KorindoApp.instance.repository
    val scope = rememberCoroutineScope()
    // The drama fields are read once when the screen is composed and are not observed, while the
    // episode list and index below are collected and follow the queue.
    val dramaId = PlaybackQueue.dramaId
    val dramaTitle = PlaybackQueue.dramaTitle
    val posterUrl = PlaybackQueue.posterUrl
    val episodes by PlaybackQueue.episodes.collectAsState()
    // Kept as State instead of a delegated value because it is passed on to EpisodeItem and also
    // keys the next-episode lookup.
    val queueIndex = PlaybackQueue.currentIndex.collectAsState()
    val seekSeconds by settings.seekIntervalSeconds.collectAsState()
    val isGestureEnabled by settings.isGestureControlsEnabled.collectAsState()
    val isAutoNext by settings.isAutoNextEpisode.collectAsState()
    val isAutoPip by settings.isAutoPipEnabled.collectAsState()

    // The arguments only seed these holders: remember ignores later argument changes, and after an
    // episode switch these holders, not the parameters, describe the playing episode.
    val currentStreamUrl = remember { mutableStateOf(streamUrl) }
    val currentEpTitle = remember { mutableStateOf(episodeTitle) }
    val currentEpUrl = remember { mutableStateOf(episodeUrl) }
    val currentReferer = remember { mutableStateOf(referer) }
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(true) }
    val isSwitchingEpisode = remember { mutableStateOf(false) }
    val switchingStatusText = remember { mutableStateOf("") }
    val playbackError = remember { mutableStateOf<String?>(null) }
    val currentPosition = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val controlsVisible = remember { mutableStateOf(true) }
    val isLocked = remember { mutableStateOf(false) }
    val isHolding2x = remember { mutableStateOf(false) }
    // Time the last 2x hold ended; onTap compares against it so the release of a hold does not
    // also toggle the controls.
    val lastHoldEndTime = remember { mutableLongStateOf(0L) }
    // Starts from the setting's value when the screen opens; a later change to the setting does
    // not reach an open player.
    val playbackSpeed = remember { mutableFloatStateOf(settings.defaultPlaybackSpeed.value) }
    // Clamped to the three resizeModes entries, e.g. a stored 5 becomes 2 (Stretch) and a negative
    // value becomes 0 (Fit).
    val resizeMode = remember { mutableIntStateOf(settings.defaultResizeMode.value.coerceIn(0, 2)) }
    val showGestureHud = remember { mutableStateOf(false) }
    val gestureHudText = remember { mutableStateOf("") }
    val showPlaylistSheet = remember { mutableStateOf(false) }
    val autoNextDismissed = remember { mutableStateOf(false) }
    // -1 means no countdown; the next-episode overlay shows only while the value is above 0.
    val countdownRemaining = remember { mutableIntStateOf(-1) }
    var isInPipMode by remember { mutableStateOf(false) }

    // Built once per screen and kept across recompositions; the same instance is handed to
    // PlayerReleaseEffect in the first DisposableEffect.
    val exoPlayer = remember {
        // Redirects that change protocol, such as http to https, are followed; the default factory
        // refuses them.
        val http = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        // The Referer header is read when a source opens, so it follows the episode being loaded.
        val withReferer = DataSource.Factory {
            // The one http factory serves every source, so its default headers are overwritten
            // with the current referer each time a source is created.
            http.setDefaultRequestProperties(mapOf("Referer" to currentReferer.value)).createDataSource()
        }
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, withReferer)))
            .build()
    }
    // Used by auto-next in the listener; it runs switchEpisode in the screen's scope with the same
    // holders the overlay and playlist pass.
    fun switchTo(ep: Episode) = scope.launch {
        switchEpisode(
            ep, exoPlayer, repository, dramaId, dramaTitle, posterUrl, context,
            isSwitchingEpisode, isBuffering, switchingStatusText,
            currentEpUrl, duration, currentEpTitle, currentPosition,
            currentStreamUrl, currentReferer, autoNextDismissed,
            countdownRemaining, playbackError
        )
    }
    // Remembered so the instance added to the player is the same one later passed on for removal.
    val listener = remember {
        object : Player.Listener {
            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying.value = playing
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only STATE_BUFFERING shows the spinner; READY, ENDED and IDLE all clear it.
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_ENDED) {
                    // The finished episode is scrobbled under the drama title read when the screen
                    // opened.
                    scope.launch { SyncManager.scrobbleEpisode(dramaTitle, episodeTitle = currentEpTitle.value) }
                    // Playback has ended: the next episode follows unless auto-next is off or the
                    // overlay was dismissed.
                    val next = PlaybackQueue.getNextEpisode()
                    // The setting is read at the moment playback ends, so turning auto-next off
                    // takes effect even mid-episode.
                    if (next != null && settings.isAutoNextEpisode.value && !autoNextDismissed.value) switchTo(next)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // Buffering is cleared so the spinner stops while the error message shows.
                isBuffering.value = false
                playbackError.value = "Gagal memutar video (${error.errorCodeName})"
            }
        }
    }

    // Keyed on Unit, so this runs once; the listener is added before prepare so the first
    // buffering and playing changes reach the holders. It loads the streamUrl argument, and later
    // episodes come through switchEpisode.
    DisposableEffect(Unit) {
        exoPlayer.addListener(listener)
        // Same rules as switchEpisode: a non-http stream is a local file, HLS gets its MIME type.
        val uri = if (streamUrl.startsWith("http", ignoreCase = true)) Uri.parse(streamUrl) else Uri.fromFile(File(streamUrl))
        // Without a MIME type the media source factory infers the format from the url, which a
        // path under /api/hls does not reveal, so such urls are marked as HLS.
        val isHls = streamUrl.contains("/api/hls") || streamUrl.contains(".m3u8")
        exoPlayer.setMediaItem(MediaItem.Builder().setUri(uri).setMimeType(if (isHls) MimeTypes.APPLICATION_M3U8 else null).build())
        // Set before prepare and play so playback starts at the default speed from settings.
        exoPlayer.setPlaybackSpeed(playbackSpeed.floatValue)
        exoPlayer.prepare()
        exoPlayer.play()
        // PlayerReleaseEffect is the block's last expression and so supplies its onDispose; it
        // gets playerSaveScope rather than the screen's scope for the final save.
        PlayerReleaseEffect(exoPlayer, listener, playerSaveScope, activity, currentEpUrl, repository, dramaId, dramaTitle, posterUrl, currentEpTitle)
    }
    DisposableEffect(Unit) {
        // The orientation is saved before landscape is forced, so PlaybackWindowRestoreEffect can
        // put it back; UNSPECIFIED stands in when there is no activity.
        val originalOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Read once, so the cleanup sees the same choice that decided whether the keep-screen-on
        // flag was added.
        val isKeepAwake = settings.isKeepScreenAwake.value
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        if (isKeepAwake) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity?.window?.let { WindowCompat.getInsetsController(it, it.decorView).hide(WindowInsetsCompat.Type.systemBars()) }
        PlaybackWindowRestoreEffect(isInPipMode, activity, originalOrientation, isKeepAwake)
    }
    DisposableEffect(Unit) {
        val mainActivity = activity as? MainActivity
        // MainActivity calls this from the PiP window's play/pause action.
        mainActivity?.setPlayerActionHandler { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() }
        // Ends the effect with the cleanup for the handler registered above.
        PlayerActionHandlerEffect(mainActivity)
    }
    // Keyed on the lifecycle owner: a new owner disposes this effect and runs it again,
    // registering a fresh observer and receiver.
    DisposableEffect(lifecycleOwner) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val screenOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                // The setting is read on each broadcast, so a change applies without reopening the
                // player.
                if (settings.isAutoPauseScreenOff.value) exoPlayer.pause()
            }
        }
        // Leaving the app pauses too; a screen turned off is left to the setting above, and PiP
        // only pauses the activity, it does not stop it.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && powerManager.isInteractive) exoPlayer.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Not exported, so other apps cannot deliver to it; ACTION_SCREEN_OFF comes from the
        // system and still arrives.
        ContextCompat.registerReceiver(context, screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
        ScreenOffReceiverEffect(lifecycleOwner, observer, context, screenOffReceiver)
    }
    DisposableEffect(activity) {
        // Feeds isInPipMode, which hides the controls and is a key of the auto-hide and countdown
        // effects.
        val pipListener = Consumer<PictureInPictureModeChangedInfo> { isInPipMode = it.isInPictureInPictureMode }
        (activity as? ComponentActivity)?.addOnPictureInPictureModeChangedListener(pipListener)
        onDispose { (activity as? ComponentActivity)?.removeOnPictureInPictureModeChangedListener(pipListener) }
    }

    // Devices without picture-in-picture throw on its calls.
    val canPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    /** PiP window with a play/pause action; it opens by itself on leaving the app when isAutoPip. */
    @RequiresApi(Build.VERSION_CODES.O)
    fun pipParams(): PictureInPictureParams {
        // setPackage makes the broadcast explicit, so only this app receives
        // ACTION_PIP_PLAY_PAUSE.
        val intent = Intent(MainActivity.ACTION_PIP_PLAY_PAUSE).setPackage(context.packageName)
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12; the request code and
        // intent are the same on every call, so an equal PendingIntent comes back each time.
        val pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        // The icon follows the current state, e.g. a pause icon while playing.
        val icon = if (isPlaying.value) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        val action = RemoteAction(AndroidIcon.createWithResource(context, icon), "Putar/Jeda", "Putar/Jeda", pending)
        // The window is always 16:9, whatever the video's own shape.
        val builder = PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).setActions(listOf(action))
        // Auto-enter exists only from Android 12 (API S), so on older versions these params never
        // enter PiP by themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) builder.setAutoEnterEnabled(isAutoPip)
        return builder.build()
    }
    // Re-sent whenever the playing state or the auto-PiP setting changes, so the action icon and
    // the auto-enter flag stay current.
    LaunchedEffect(isPlaying.value, isAutoPip) {
        if (canPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) activity?.setPictureInPictureParams(pipParams())
    }

    // Keyed on the player, which never changes, so these loops run for the screen's whole life and
    // are cancelled when it leaves.
    LaunchedEffect(exoPlayer) {
        runPlaybackProgressLoop(this, exoPlayer, repository, dramaId, dramaTitle, posterUrl, currentPosition, duration, currentEpUrl, currentEpTitle)
    }
    LaunchedEffect(exoPlayer) { pollCurrentPosition(exoPlayer, currentPosition) }
    // Any change of these keys cancels and restarts the hide timer, e.g. each tap that shows the
    // controls starts a fresh wait before hiding.
    LaunchedEffect(controlsVisible.value, isPlaying.value, isLocked.value, isInPipMode) {
        autoHideControls(isInPipMode, controlsVisible, isPlaying, isLocked)
    }
    // Keyed on the HUD text, so every new volume or brightness reading restarts the delay and the
    // HUD stays up while dragging.
    LaunchedEffect(gestureHudText.value) { if (showGestureHud.value) hideGestureHudAfterDelay(showGestureHud) }
    // Recomputed only when the queue index or the episode list changes.
    val nextEp = remember(queueIndex.value, episodes) { PlaybackQueue.getNextEpisode() }
    // Re-run on every position change, so the countdown follows playback time.
    LaunchedEffect(currentPosition.longValue, duration.longValue, isAutoNext, isInPipMode, nextEp) {
        updateAutoNextCountdown(isAutoNext, nextEp != null, isInPipMode, autoNextDismissed, isSwitchingEpisode, countdownRemaining, duration, currentPosition)
    }

    // Only the lower end is clamped: with 10 s steps at 4,000 ms, a rewind gives -6,000 and seeks
    // to 0.
    fun seekBy(direction: Int) = exoPlayer.seekTo((exoPlayer.currentPosition + direction * seekSeconds * 1000L).coerceAtLeast(0L))
    // Minutes are not wrapped into hours: 3,725,000 ms shows as 62:05.
    fun time(ms: Long) = "%02d:%02d".format(ms / 60_000, ms / 1000 % 60)

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // The factory runs once; update runs again whenever resizeMode changes, because it reads
        // that state.
        AndroidView(
            factory = { PlayerView(it).apply { useController = false; player = exoPlayer } },
            update = { it.resizeMode = resizeModes[resizeMode.intValue] },
            modifier = Modifier.fillMaxSize()
        )
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Since a double tap is also handled, a single tap is reported only after the
                    // double-tap timeout. A double tap seeks back on the left half and forward on
                    // the right, except while locked; a single tap still toggles the controls when
                    // locked, and they then show only the unlock button.
                    detectTapGestures(
                        onPress = { offset ->
                            handleHoldGesture(scope, exoPlayer, isLocked, isHolding2x, controlsVisible, lastHoldEndTime, playbackSpeed, offset)
                        },
                        // The release that ends a 2x hold is not a tap.
                        onTap = { if (System.currentTimeMillis() - lastHoldEndTime.longValue > 500) controlsVisible.value = !controlsVisible.value },
                        onDoubleTap = { offset -> if (!isLocked.value) seekBy(if (offset.x < size.width / 2) -1 else 1) }
                    )
                }
                .pointerInput(isGestureEnabled, isLocked.value) {
                    // The block restarts when either key changes, so locking or turning gestures
                    // off ends drag handling here.
                    if (!isGestureEnabled || isLocked.value) return@pointerInput
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    // Volume is kept as a float across drag events so fractions of a step add up;
                    // e.g. with 15 steps on an area 2,000 px tall, a 100 px upward drag adds 0.75
                    // of a step.
                    var volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                    // Upward drags have a negative dragAmount, so delta is negated to make an
                    // upward drag raise the value; it is the drag as a fraction of the area's
                    // height.
                    detectVerticalDragGestures { change, dragAmount ->
                        val delta = -dragAmount / size.height
                        val window = activity?.window
                        // The left half changes brightness only when there is a window; without
                        // one, the left half also adjusts volume.
                        if (change.position.x < size.width / 2 && window != null) {
                            // Left half: the window's brightness; -1 (system) starts from half.
                            val lp = window.attributes
                            // Example: system brightness (-1) starts from 0.5, and a delta of 0.05
                            // gives 0.55; the result stays between 0.01 and 1.
                            lp.screenBrightness = ((if (lp.screenBrightness < 0) 0.5f else lp.screenBrightness) + delta).coerceIn(0.01f, 1f)
                            window.attributes = lp
                            gestureHudText.value = "Kecerahan ${(lp.screenBrightness * 100).toInt()}%"
                        } else {
                            volume = (volume + delta * maxVolume).coerceIn(0f, maxVolume.toFloat())
                            // setStreamVolume takes whole steps, so the float is truncated; flag 0
                            // shows no system volume panel, and the HUD shows the value instead.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                            gestureHudText.value = "Volume ${volume.toInt()}/$maxVolume"
                        }
                        showGestureHud.value = true
                    }
                }
        )

        val hudModifier = Modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp)).padding(12.dp)
        if (showGestureHud.value) Text(gestureHudText.value, hudModifier.align(Alignment.Center), color = Color.White)
        if (isHolding2x.value) Text("2x ▶▶", Modifier.align(Alignment.TopCenter).padding(top = 24.dp).then(hudModifier), color = Color.White)
        // The spinner covers both plain buffering and an episode switch; the status text appears
        // only when switchEpisode has set a non-blank one.
        if (isBuffering.value || isSwitchingEpisode.value) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = Color.White)
                if (switchingStatusText.value.isNotBlank()) Text(switchingStatusText.value, color = Color.White)
            }
        }
        // The message stays on screen until the holder is set back to null.
        playbackError.value?.let { Text(it, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp), color = Color.White) }

        // Controls are never drawn in PiP mode.
        AnimatedVisibility(controlsVisible.value && !isInPipMode, Modifier.fillMaxSize(), enter = fadeIn(), exit = fadeOut()) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))) {
                if (isLocked.value) {
                    IconButton(onClick = { isLocked.value = false }, Modifier.align(Alignment.CenterStart).padding(16.dp)) {
                        Icon(Icons.Default.Lock, "Buka Kunci", tint = Color.White)
                    }
                    // While locked, the overlay holds only the unlock button; the top bar, seek
                    // buttons and slider are skipped.
                    return@Box
                }
                Row(Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = Color.White) }
                    Column(Modifier.weight(1f)) {
                        Text(currentEpTitle.value, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(dramaTitle, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, maxLines = 1)
                    }
                    // Steps to the next value in speeds and applies it to the player at once.
                    TextButton(onClick = {
                        playbackSpeed.floatValue = speeds.firstOrNull { it > playbackSpeed.floatValue } ?: speeds.first()
                        exoPlayer.setPlaybackSpeed(playbackSpeed.floatValue)
                    }) { Text("${playbackSpeed.floatValue}x", color = Color.White) }
                    // Cycles 0, 1, 2, 0 over resizeModes; the AndroidView update applies the new
                    // mode.
                    IconButton(onClick = { resizeMode.intValue = (resizeMode.intValue + 1) % 3 }) {
                        Icon(Icons.Default.AspectRatio, "Rasio Aspek", tint = Color.White)
                    }
                    IconButton(onClick = { isLocked.value = true }) { Icon(Icons.Default.LockOpen, "Kunci", tint = Color.White) }
                    IconButton(onClick = { showPlaylistSheet.value = true }) {
                        Icon(Icons.AutoMirrored.Filled.List, "Daftar Episode", tint = Color.White)
                    }
                }
                Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { seekBy(-1) }) { Icon(Icons.Default.FastRewind, "Mundur", tint = Color.White) }
                    // Reads the player's own isPlaying instead of the state holder, so a tap acts
                    // on the player's present state.
                    IconButton(onClick = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() }, Modifier.size(64.dp)) {
                        Icon(
                            if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                            if (isPlaying.value) "Jeda" else "Putar",
                            Modifier.size(48.dp),
                            tint = Color.White
                        )
                    }
                    IconButton(onClick = { seekBy(1) }) { Icon(Icons.Default.FastForward, "Maju", tint = Color.White) }
                }
                Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(time(currentPosition.longValue), color = Color.White, fontSize = 12.sp)
                    // Position as a fraction of duration, e.g. 30,000 of 120,000 ms gives 0.25; it
                    // stays at 0 until the duration is known. Each drag step seeks the player
                    // directly.
                    Slider(
                        value = if (duration.longValue > 0) currentPosition.longValue.toFloat() / duration.longValue else 0f,
                        onValueChange = { exoPlayer.seekTo((it * duration.longValue).toLong()) },
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                    )
                    Text(time(duration.longValue), color = Color.White, fontSize = 12.sp)
                }
            }
        }

        // Shown only while the countdown runs and a next episode exists.
        AnimatedVisibility(
            countdownRemaining.intValue > 0 && nextEp != null,
            Modifier.align(Alignment.BottomEnd).padding(bottom = 72.dp, end = 16.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The overlay gets the same state holders as switchEpisode, and NextEpisodeContent is
            // called with the overlay as its receiver.
            val overlay = NextEpisodeOverlay(
                nextEp, scope, exoPlayer, currentEpUrl, repository, dramaId, dramaTitle, posterUrl,
                currentEpTitle, currentStreamUrl, currentReferer, context, countdownRemaining,
                isSwitchingEpisode, isBuffering, switchingStatusText, duration, currentPosition,
                autoNextDismissed, playbackError
            )
            with(overlay) { NextEpisodeContent() }
        }
    }

    if (showPlaylistSheet.value) {
        // Dismissing the sheet only clears its flag.
        ModalBottomSheet(onDismissRequest = { showPlaylistSheet.value = false }) {
            Text("Daftar Episode", Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
            val row = EpisodeItem(
                episodes, scope, exoPlayer, currentEpUrl, repository, dramaId, dramaTitle, posterUrl,
                currentEpTitle, currentStreamUrl, currentReferer, context, queueIndex, showPlaylistSheet,
                isSwitchingEpisode, isBuffering, switchingStatusText, duration, currentPosition,
                autoNextDismissed, countdownRemaining, playbackError
            )
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The key lambda joins the position and the url, e.g. 3 and a url give "3 "
                // followed by that url, so two entries sharing a url still get different keys.
                items(
                    episodes.size,
                    key = EpisodeItemKey({ i, ep -> "$i ${ep.url}" }, episodes),
                    contentType = EpisodeItemContentType(episodes)
                ) { i -> row(this, i) }
            }
        }
    }
}
