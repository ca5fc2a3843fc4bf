/*
 * Callable action whose invoke delegates to the HomeFragment's goToPlayStore method.
 */
package com.pelnorel.ui.home

import com.pelnorel.model.home.HomeModelVersion

internal class NewUpdateDialogAction(private val fragment: HomeFragment,
                                     private val data: HomeModelVersion) {
    operator fun invoke() {
        fragment.goToPlayStore()
    }
}
