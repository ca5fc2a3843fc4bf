// Stand-in for BlurImage (com.jackandphantom.blurimage): box-blurs a bitmap by the intensity (a radius in pixels),
// on a worker thread when asked, then sets it into the view.
package com.jackandphantom.blurimage

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.widget.ImageView

class BlurImage private constructor(private val context: Context) {
    private var bitmap: Bitmap? = null
    private var radius = 0
    private var async = false

    fun load(bitmap: Bitmap?) = apply { this.bitmap = bitmap }

    fun intensity(intensity: Float) = apply { radius = intensity.toInt() }

    fun Async(async: Boolean) = apply { this.async = async }

    fun into(view: ImageView?) {
        val source = bitmap ?: return
        if (!async) {
            view?.setImageBitmap(blur(source))
            return
        }
        Thread {
            val blurred = blur(source)
            Handler(context.mainLooper).post { view?.setImageBitmap(blurred) }
        }.start()
    }

    private fun blur(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        val turned = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        blurRows(pixels, turned, w, h)
        blurRows(turned, pixels, h, w)
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    // Averages each row of src over 2 * radius + 1 pixels and writes it as a column of dst.
    private fun blurRows(src: IntArray, dst: IntArray, w: Int, h: Int) {
        val n = 2 * radius + 1
        for (y in 0 until h) {
            for (x in 0 until w) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                for (k in x - radius..x + radius) {
                    val p = src[y * w + k.coerceIn(0, w - 1)]
                    a += p ushr 24
                    r += p shr 16 and 0xFF
                    g += p shr 8 and 0xFF
                    b += p and 0xFF
                }
                dst[x * h + y] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
    }

    companion object {
        fun with(context: Context) = BlurImage(context)
    }
}
