package com.pelnorel.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

/**
 * Downloads url into the public Pictures folder (Download when toDownloads) as fileName, lets the
 * gallery know of it, then calls onDone on the main thread with whether it worked.
 */
class ImageDownloadHelper(
    context: Context,
    url: String,
    fileName: String,
    toDownloads: Boolean,
    onDone: (Boolean) -> Unit
) {
    init {
        val dir = Environment.getExternalStoragePublicDirectory(
            if (toDownloads) Environment.DIRECTORY_DOWNLOADS else Environment.DIRECTORY_PICTURES
        )
        Thread {
            val done = try {
                dir.mkdirs()
                val file = File(dir, fileName)
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                MediaScannerConnection.scanFile(context.applicationContext, arrayOf(file.path), null, null)
                true
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { onDone(done) }
        }.start()
    }
}
