// Stand-in for CountdownView (cn.iwgang.countdownview): counts down from the given milliseconds, showing the time left
// as hours:minutes:seconds.
package cn.iwgang.countdownview

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CountdownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var timer: CountDownTimer? = null

    fun start(millis: Long) {
        timer?.cancel()
        show(millis)
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() = show(0)
        }.start()
    }

    private fun show(millis: Long) {
        val seconds = (millis.coerceAtLeast(0) + 999) / 1000
        text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
