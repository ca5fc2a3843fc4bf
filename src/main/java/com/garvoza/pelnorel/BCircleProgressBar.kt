/*
 * Draws a light-grey ring with an orange arc on top. setProgressWithAnimation animates the stored
 * progress from its current value to the clamped target over 300 ms, redrawing on each frame, and
 * onDraw turns progress into the arc's sweep.
 */
package com.garvoza.pelnorel

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100.
 */
class BCircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var progress = 0f
        private set

    /**
     * Ring thickness of 8 dp in pixels, for example 24 px at density 3.
     */
    private val stroke = 8 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.LTGRAY
    }
    private val fill = Paint(track).apply { color = Color.rgb(0xE6, 0x51, 0x00) }
    private val bounds = RectF()

    fun setProgressWithAnimation(progress: Float) {
        ValueAnimator.ofFloat(this.progress, progress.coerceIn(0f, 100f)).apply {
            duration = 300
            addUpdateListener {
                this@BCircleProgressBar.progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Inset by half the stroke because a stroke is centred on the oval's edge, so the full
        // ring width stays inside the view.
        bounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawOval(bounds, track)
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per unit of progress, so 25 gives
        // 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, fill)
    }
}
