/*
 * Callable action that, when invoked, starts PreLoadActivity from the activity hosting the given
 * HomeFragment2.
 */
package com.pelnorel.ui.home

import android.content.Intent
import com.pelnorel.ui.preload.PreLoadActivity

internal class HomeFragment2InitAction(private val fragment: HomeFragment2) {
    operator fun invoke() {
        fragment.requireActivity().startActivity(Intent(fragment.requireActivity(), PreLoadActivity::class.java))
    }
}
