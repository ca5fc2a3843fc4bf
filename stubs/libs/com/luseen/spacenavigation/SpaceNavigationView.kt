// Stand-in for SpaceNavigationView (com.luseen.spacenavigation): a row of navigation items that shows a count badge
// in the given colour at the top right of an item.
package com.luseen.spacenavigation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout

class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val radius = 8 * resources.displayMetrics.density
    private val circle = Paint(Paint.ANTI_ALIAS_FLAG)
    private val digits = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = radius
        textAlign = Paint.Align.CENTER
    }
    private val badges = HashMap<Int, Pair<Int, Int>>()

    fun showBadgeAtIndex(index: Int, count: Int, color: Int) {
        badges[index] = count to color
        invalidate()
    }

    fun hideBadgeAtIndex(index: Int) {
        badges.remove(index)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        for ((index, badge) in badges) {
            val item = getChildAt(index) ?: continue
            val x = item.right - radius
            val y = item.top + radius
            circle.color = badge.second
            canvas.drawCircle(x, y, radius, circle)
            canvas.drawText(badge.first.toString(), x, y + radius * 0.35f, digits)
        }
    }
}
