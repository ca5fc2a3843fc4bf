/*
 * Singleton function object matching ScrollChangeListener's callback shape, whose invoke ignores
 * every scroll event.
 */
package com.pelnorel.ui.home

import androidx.core.widget.NestedScrollView

internal object ScrollChangeHandler : ((NestedScrollView?, Int, Int, Int, Int) -> Unit){
    override fun invoke(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

    }

}
