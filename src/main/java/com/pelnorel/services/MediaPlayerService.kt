/*
 * Plays audio driven by EventBus. PodcastBus events from FROM_PODCAST resume, load, pause or reset
 * the single player, and each outcome is answered through reply. A main-looper Handler reposts the
 * progress runnable every second. PodcastProgressBus events from the seek bar toggle tracking and
 * seek. onBind returns null, so the service can only be started, not bound.
 */
package com.pelnorel.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.pelnorel.model.PodcastBus
import com.pelnorel.model.PodcastProgressBus
import com.pelnorel.utils.MusicUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Plays the item of the PodcastBus that the podcast screen posts, answers with the same action from
 * FROM_SERVICE once it is done, and posts the position every second while playing.
 */
class MediaPlayerService : Service() {

    companion object {
        const val ACTION_PLAY = "action_play"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_STOP = "action_stop"
        const val ACTION_FAST_FORWARD = "action_fast_forward"
        const val ACTION_REWIND = "action_rewind"
        const val ACTION_PREVIOUS = "action_previous"
        const val ACTION_NEXT = "action_next"
    }

    /**
     * One player for the service's whole life; it is reset between items and released in
     * onDestroy.
     */
    private val player = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last PodcastBus accepted. reply copies it, so every answer carries its items and index.
     */
    private var current: PodcastBus? = null
    /**
     * Set only by the prepared listener; seeking and resuming the same item wait for it.
     */
    private var prepared = false
    private var tracking = false

    private val progress = object : Runnable {
        override fun run() {
            // Skipped while the seek bar is held, but the runnable keeps rescheduling itself, so
            // posts resume on release.
            if (!tracking) EventBus.getDefault().post(PodcastProgressBus(player.currentPosition.toLong(), player.duration.toLong()))
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        player.setOnPreparedListener {
            prepared = true
            start()
        }
        // A finished item counts as paused, so play starts it again from the beginning.
        player.setOnCompletionListener {
            handler.removeCallbacks(progress)
            reply(ACTION_PAUSE)
        }
        EventBus.getDefault().register(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacks(progress)
        player.release()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PodcastBus) {
        if (event.from != PodcastBus.FROM_PODCAST) return
        when (event.action) {
            // The same list object at the same index resumes without reloading while prepared.
            // Anything else, including a play before preparation ends, reloads from the item's
            // enclosure URL.
            ACTION_PLAY -> if (prepared && event.items === current?.items && event.itemPlay == current?.itemPlay) {
                start()
            } else {
                current = event
                prepared = false
                // reset is needed before setDataSource on a player that is already in use.
                player.reset()
                player.setDataSource(event.items[event.itemPlay].enclosure?.uRL)
                player.prepareAsync()
            }
            ACTION_PAUSE -> if (player.isPlaying) {
                player.pause()
                handler.removeCallbacks(progress)
                reply(ACTION_PAUSE)
            }
            ACTION_STOP -> {
                prepared = false
                player.reset()
                handler.removeCallbacks(progress)
                current = event
                reply(ACTION_STOP)
            }
        }
    }

    /**
     * The seek bar's press stops the position posts until its release says where to seek.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PodcastProgressBus) {
        if (event.seekTouchStart) tracking = true
        if (event.from == PodcastBus.FROM_PODCAST) {
            tracking = false
            if (prepared) player.seekTo(MusicUtils.progressToTimer(event.seekBarProgress, player.duration))
        }
    }

    private fun start() {
        player.start()
        // Pending posts are removed first, so repeated starts leave a single chain of progress
        // posts.
        handler.removeCallbacks(progress)
        handler.post(progress)
        reply(ACTION_PLAY)
    }

    private fun reply(action: String) {
        // Nothing is posted before an item has been accepted.
        current?.let { EventBus.getDefault().post(it.copy(action = action, from = PodcastBus.FROM_SERVICE)) }
    }
}
