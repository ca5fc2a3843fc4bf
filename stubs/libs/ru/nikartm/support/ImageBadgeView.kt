// Stand-in for ImageBadgeView (ru.nikartm.support): an image with a red count badge at its top right, hidden at 0.
package ru.nikartm.support

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ImageBadgeView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val radius = 8 * resources.displayMetrics.density
    private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFD32F2F.toInt() }
    private val digits = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = radius
        textAlign = Paint.Align.CENTER
    }
    private var badgeValue = 0

    fun setBadgeValue(value: Int) {
        badgeValue = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (badgeValue == 0) return
        val x = width - radius
        canvas.drawCircle(x, radius, radius, circle)
        canvas.drawText(badgeValue.toString(), x, radius * 1.35f, digits)
    }
}
