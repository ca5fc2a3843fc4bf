/*
 * Removes every space from the given name and inserts the result into a fixed avatar image URL.
 */
package com.pelnorel.utils

import kotlin.text.Regex

object AvatarUtil {
    fun generateAvatar(s: String): String {
        val regex = Regex(" ")
        val nameNew = regex.replace(s, "")
        return "https://robohash.org/$nameNew/bgset_bg2/3.14160?set=set4"
    }
}
