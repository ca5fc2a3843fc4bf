/*
 * Converts playback positions between milliseconds, display strings and seek bar progress on a
 * scale from 0 to MAX_PROGRESS.
 */
package com.pelnorel.utils

object MusicUtils {
    var MAX_PROGRESS = 10000
    private set

    /**
     * Hours appear only when nonzero, and minutes are not padded: 3725000 ms gives 1:2:05, and
     * 65000 gives 1:05.
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        if (hours > 0) {
            finalTimerString = "$hours:"
        }
        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "" + seconds
        }
        finalTimerString = "$finalTimerString$minutes:$secondsString"
        return finalTimerString
    }

    fun getProgressSeekBar(currentDuration: Long, totalDuration: Long): Int {
        // For example, 30000 of 120000 ms gives 2500.
        return (currentDuration.toDouble() / totalDuration * MAX_PROGRESS).toInt()
    }

    fun progressToTimer(progress: Int, totalDuration: Int): Int {
        var totalDuration = totalDuration
        totalDuration /= 1000
        // The duration is cut to whole seconds before scaling, and the result is whole seconds
        // expressed in ms: progress 2500 of 125500 ms gives 31.25 s, which becomes 31000.
        return (progress.toDouble() / MAX_PROGRESS * totalDuration).toInt() * 1000
    }
}
