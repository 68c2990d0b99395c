/*
 * Plays a video asset through a TeadsDynamicExoPlayer and links it to the ad core. Player
 * callbacks become adCoreInput calls, while PlayerBridge commands such as play, pause and mute go
 * to the player. The progress bar, sound button and end screen exist only when the asset settings
 * enable them. They are registered as progress listeners in the second init block and added to the
 * media view after the player is bound. Properties initialise in declaration order, so player must
 * exist before endScreen, which takes a reference to its current frame.
 */
package evdarix.milibrisreader.tv.teads.sdk.core.components.player

import android.content.Context
import evdarix.milibrisreader.tv.teads.sdk.core.model.SDKRuntimeError
import evdarix.milibrisreader.tv.teads.sdk.core.model.SDKRuntimeErrorType
import evdarix.milibrisreader.tv.teads.sdk.utils.Utils
import evdarix.milibrisreader.tv.teads.sdk.utils.sumologger.Loggers
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.MediaFile
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.Player
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.PlayerListener
import evdarix.milibrisreader.tv.teads.sdk.utils.videoplayer.TeadsDynamicExoPlayer
import tv.teads.sdk.core.AdCoreInput
import tv.teads.sdk.core.components.MakeComponentVisible
import tv.teads.sdk.core.model.VideoAsset
import tv.teads.sdk.engine.bridges.PlayerBridge
import tv.teads.sdk.renderer.MediaView
import tv.teads.sdk.utils.logger.TeadsLog
import tv.teads.sdk.utils.sumologger.SumoLogger
import tv.teads.sdk.utils.videoplayer.ProgressBar
import tv.teads.sdk.utils.videoplayer.SoundButton

internal class VideoPlayerComponent(
    videoAsset: VideoAsset,
    adCoreInput: AdCoreInput,
    context: Context,
    loggers: Loggers
) : PlayerComponent(
    videoAsset,
    adCoreInput,
    context,
    loggers
),
    PlayerListener, PlayerBridge.PlayerControl {

    /**
     * Null when the asset's i().b() flag is false; every later use goes through ?., so a missing
     * bar is simply skipped.
     */
    private val progressBar: ProgressBar? =
        if (videoAsset.i().b()) {
            ProgressBar(context)
        } else {
            null
        }

    private val soundButton: SoundButton? =
        if (videoAsset.i().c().b()) {
            SoundButton(context)
        } else {
            null
        }

    /**
     * Passes this as the listener, so the callbacks below receive the player's events.
     */
    private val player: Player =
        TeadsDynamicExoPlayer(
            context,
            MediaFile(
                videoAsset.j(),
                videoAsset.e(),
                0f
            ),
            this,
            true
        )

    init {
        // Runs right after player is assigned; both player calls are handed to
        // Utils.runOnMainThread.
        Utils.runOnMainThread {
            player.b()
            player.d()
        }
    }

    /**
     * Exists only when the asset has end-screen settings. The bound reference
     * player::getCurrentFrame supplies the frame to blur, which is why this property must come
     * after player.
     */
    private val endScreen: EndScreen? = videoAsset.i().a()?.let {
        EndScreen(
            context,
            playerBitmap = EndScreen.PlayerBitmap(player::getCurrentFrame),
            settings = it,
            actionListener = object : EndScreen.EndscreenActionListener {
                override fun onCallButtonClick() {
                    adCoreInput.e()
                }

                override fun onClose() {
                    adCoreInput.g()
                }
            }
        )
    }

    /**
     * Runs after endScreen is declared, so all three overlays are already set. The sound button is
     * wrapped in MakeComponentVisible with a further asset setting rather than registered
     * directly.
     */
    init {
        soundButton?.let {
            addProgressListener(
                MakeComponentVisible(
                    it,
                    videoAsset.i().c().a()
                )
            )
        }
        progressBar?.let {
            addProgressListener(it)
        }
        this.endScreen?.let {
            addProgressListener(it)
        }
        soundButton?.setOnClickListener { togglePlayback() }
    }

    private fun togglePlayback() {
        // Calls adCoreInput.d() when player.c() is true and f() otherwise; the player itself is
        // not touched here.
        if (player.c()) {
            adCoreInput.d()
        } else {
            adCoreInput.f()
        }
    }

    override fun bindMediaView(mediaView: MediaView) {
        player.a(context, mediaView)
        adCoreInput.a(mediaView, null)
    }

    override fun play() {
        player.start()
    }

    override fun pause() {
        player.pause()
    }

    override fun reset() {
        player.reset()
    }

    override fun release() {
        player.release()
    }

    override fun mute() {
        // Volume 0 mutes the player, and 1 restores full level.
        player.setVolume(0f)
    }

    override fun unmute() {
        player.setVolume(1f)
    }

    override fun updateProgress(progress: Long) {
        // The Long progress value is converted to Double for the bar.
        progressBar?.a(progress.toDouble())
    }

    override fun onPlaybackStarted() {
        adCoreInput.c()
    }

    override fun onPlaybackStopped() {
        adCoreInput.n()
    }

    override fun onPlaybackCompleted() {
        adCoreInput.k()
    }

    override fun onVideoEnd() {
        adCoreInput.l()
    }

    override fun onSoundOn() {
        soundButton?.a(true)
        adCoreInput.i()
    }

    /**
     * Unlike onSoundOn and onSoundMuted, this only updates the button; adCoreInput is not told.
     */
    override fun onSoundOff() {
        soundButton?.a()
    }

    override fun onSoundMuted() {
        soundButton?.a(false)
        adCoreInput.b()
    }

    override fun onVideoStarted() {
        adCoreInput.a(videoAsset.a())
    }

    override fun onFirstFrameRendered() {
        TeadsLog.w(TAG, "playerFirstFrameIsPlayed no implementation with adCore")
    }

    override fun onPlaybackStopRequested() {
        adCoreInput.m()
    }

    override fun onPlayerViewAttached() {
        TeadsLog.w(TAG, "adPlayerViewAttached no implementation")
    }

    override fun onAdStarted() {
        adCoreInput.a()
    }

    override fun onAdSkipped() {
        adCoreInput.h()
    }

    /**
     * Pause and resume events are not forwarded to the ad core.
     */
    override fun onAdPaused() {
        return
    }

    override fun onAdResumed() {
        return
    }

    override fun onAdProgress(progress: Long) {
        adCoreInput.b(progress)
    }

    override fun attachToMediaView(mediaView: MediaView) {
        // The super call clears the media view and binds the player first, so the overlays added
        // here sit above it. Later children draw on top, so the end screen covers the sound
        // button, which covers the progress bar.
        super.attachToMediaView(mediaView)
        progressBar?.let {
            mediaView.addView(
                progressBar
            )
        }
        soundButton?.let {
            mediaView.addView(
                soundButton
            )
        }
        endScreen?.let {
            mediaView.addView(
                endScreen
            )
        }
    }

    fun setProgressBarVisible(isEnabled: Boolean) {
        // True calls c() and false calls b() on the bar; with no bar, nothing happens.
        if (isEnabled) {
            progressBar?.c()
        } else {
            progressBar?.b()
        }
    }

    override fun onPlayerReady() {
        // Records the PlayerReady performance key before handing this component to adCoreInput.
        loggers.a().a(SumoLogger.Companion.PerformanceKey.PlayerReady.b())
        adCoreInput.a(this)
    }

    override fun onPlayerError(
        errorCode: Int,
        errorMessage: String?
    ) {
        // Maps error codes by range. For example, 1002 gives MEDIA_FILE_TIMEOUT and 2005 gives
        // MEDIA_FILE_NOT_FOUND. Both 4003 and exactly 3003 give MEDIA_FILE_DISPLAYING_ERROR. Codes
        // such as 3002, 4000 and 2009 fall through to UNDEFINED_ERROR.
        val runtimeErrorType = when (errorCode) {
            in 1000..1003 -> {
                SDKRuntimeErrorType.MEDIA_FILE_TIMEOUT
            }
            in 2000..2008 -> {
                SDKRuntimeErrorType.MEDIA_FILE_NOT_FOUND
            }
            in 4001..4005 -> {
                SDKRuntimeErrorType.MEDIA_FILE_DISPLAYING_ERROR
            }
            3003 -> {
                SDKRuntimeErrorType.MEDIA_FILE_DISPLAYING_ERROR
            }
            else -> {
                SDKRuntimeErrorType.UNDEFINED_ERROR
            }
        }

        // A null message is replaced with "null message", so the error always carries text.
        adCoreInput.a(
            SDKRuntimeError(
                runtimeErrorType,
                errorMessage ?: "null message",
                videoAsset.a()
            )
        )
    }

    override fun onPlaybackTick(progress: Long) {
        adCoreInput.a(progress)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        pixelRatio: Float
    ) {
        // pixelRatio is dropped; only width and height are forwarded.
        adCoreInput.a(
            width,
            height
        )
    }

    companion object {
        private const val TAG = "VideoPlayerComponent"
    }
}
