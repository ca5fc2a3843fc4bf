/*
 * Describes one podcast playback message: an action, the item list with the index of the item to
 * play, the sender, and an optional MediaPlayer and seek offset.
 */
package com.pelnorel.model

import android.media.MediaPlayer
import com.pelnorel.model.podcast.PodcastModel
import java.util.ArrayList

data class PodcastBus(
    val action: String,
    val items: ArrayList<PodcastModel.Channel.Item>,
    var itemPlay: Int,
    val from: String,
    val mediaPlayer: MediaPlayer? = null,
    val seekToPlay: Int = 0
) {
    /**
     * These are the action and sender values; the private setters stop code outside this class
     * from reassigning them.
     */
    companion object {
        var STATE_PLAY = "state_play"
            private set
        var STATE_PAUSE = "state_pause"
            private set
        var STATE_STOP = "state_stop"
            private set
        var FROM_PODCAST = "from_podcast"
            private set
        var FROM_SERVICE = "from_service"
            private set
    }
}
