// Stand-in for Toasty (es.dmoral.toasty): toasts coloured by kind, with a sign before the text when asked.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

object Toasty {
    fun success(context: Context, text: CharSequence, duration: Int, withIcon: Boolean) =
        make(context, text, duration, withIcon, "✔", 0xFF388E3C.toInt())

    fun info(context: Context, text: CharSequence, duration: Int, withIcon: Boolean) =
        make(context, text, duration, withIcon, "ℹ", 0xFF1976D2.toInt())

    fun warning(context: Context, text: CharSequence, duration: Int, withIcon: Boolean) =
        make(context, text, duration, withIcon, "⚠", 0xFFE65100.toInt())

    fun error(context: Context, text: CharSequence, duration: Int, withIcon: Boolean) =
        make(context, text, duration, withIcon, "✖", 0xFFD32F2F.toInt())

    @Suppress("DEPRECATION")
    private fun make(context: Context, text: CharSequence, duration: Int, withIcon: Boolean, icon: String, color: Int): Toast =
        Toast.makeText(context, if (withIcon) "$icon $text" else text, duration).apply {
            view?.run {
                setBackgroundColor(color)
                findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            }
        }
}
