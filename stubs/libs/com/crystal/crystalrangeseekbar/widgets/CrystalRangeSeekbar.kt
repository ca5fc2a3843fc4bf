// Stand-in for CrystalRangeSeekbar (com.crystal.crystalrangeseekbar): a two-thumb range bar over 0..1000000 that
// reports the selected min and max to its listener.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener

class CrystalRangeSeekbar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Bounds are fixed at 0 to 1000000 here. The library's CrystalRangeSeekbar takes them from its
     * min_value and max_value layout attributes or its setters, which this stub ignores.
     */
    private val minValue = 0
    private val maxValue = 1000000
    private val radius = 10 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFBDBDBD.toInt(); strokeWidth = radius / 3 }
    private val range = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1976D2.toInt(); strokeWidth = radius / 3 }
    private var listener: OnRangeSeekbarChangeListener? = null
    private var dragged = 0

    var selectedMinValue: Number = minValue
        private set
    var selectedMaxValue: Number = maxValue
        private set

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener?) {
        this.listener = listener
        listener?.valueChanged(selectedMinValue, selectedMaxValue)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize((radius * 3).toInt(), heightMeasureSpec))

    private fun xOf(value: Number) = radius + (width - 2 * radius) * (value.toFloat() - minValue) / (maxValue - minValue)

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        val left = xOf(selectedMinValue)
        val right = xOf(selectedMaxValue)
        canvas.drawLine(radius, y, width - radius, y, track)
        canvas.drawLine(left, y, right, y, range)
        canvas.drawCircle(left, y, radius, range)
        canvas.drawCircle(right, y, radius, range)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val value = (minValue + (event.x - radius) / (width - 2 * radius) * (maxValue - minValue)).toInt().coerceIn(minValue, maxValue)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val toMin = Math.abs(event.x - xOf(selectedMinValue))
                val toMax = Math.abs(event.x - xOf(selectedMaxValue))
                dragged = if (toMin < toMax || toMin == toMax && event.x < xOf(selectedMinValue)) 1 else 2
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragged = 0
        }
        when (dragged) {
            1 -> selectedMinValue = minOf(value, selectedMaxValue.toInt())
            2 -> selectedMaxValue = maxOf(value, selectedMinValue.toInt())
            else -> return true
        }
        invalidate()
        listener?.valueChanged(selectedMinValue, selectedMaxValue)
        return true
    }
}
