package com.pelnorel.helper

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps the item nearest the start edge to that edge, except once the last item shows whole.
 */
class StartSnapHelper : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val helper = orientationHelper(layoutManager)
        val distance = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val lm = layoutManager as LinearLayoutManager
        val first = lm.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION || lm.findLastCompletelyVisibleItemPosition() == lm.itemCount - 1) return null
        val view = lm.findViewByPosition(first) ?: return null
        val helper = orientationHelper(layoutManager)
        // Snap back to the first item while at least half of it shows, else on to the next one.
        return if ((helper.getDecoratedEnd(view) - helper.startAfterPadding) * 2 >= helper.getDecoratedMeasurement(view)) view
        else lm.findViewByPosition(first + 1)
    }

    private fun orientationHelper(lm: RecyclerView.LayoutManager) =
        if (lm.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(lm)
        else OrientationHelper.createVerticalHelper(lm)
}
