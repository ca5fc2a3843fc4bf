/*
 * Carries the playback position, total duration and seek-bar touch state, with the sender
 * defaulting to FROM_SERVICE.
 */
package com.pelnorel.model

data class PodcastProgressBus(
    var currentPosition: Long = 0,
    var totalDuration: Long = 0,
    var seekTouchStart: Boolean = false,
    var seekBarProgress: Int = 0,
    val from: String = PodcastBus.FROM_SERVICE
) {
    /**
     * Unlike the generated data-class text, this leaves out from.
     */
    override fun toString(): String {
        return "PodcastProgressBus(currentPosition=$currentPosition, " +
                "totalDuration=$totalDuration, " +
                "seekTouchStart=$seekTouchStart, " +
                "seekBarProgress=$seekBarProgress)"
    }
}
