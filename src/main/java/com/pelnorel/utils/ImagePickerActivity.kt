/*
 * Runs as a short-lived screen: onCreate launches the camera or gallery, onActivityResult receives
 * the image, crop applies the optional ratio and size cap, and the JPEG lands in the picker cache
 * folder before the activity finishes. Callers choose the source through
 * INTENT_IMAGE_PICKER_OPTION and free the files with clearCache.
 */
package com.pelnorel.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a photo or picks one from the gallery, crops it to the asked aspect ratio, scales it down
 * to the asked size and returns the saved file's Uri under "path".
 */
class ImagePickerActivity : AppCompatActivity() {

    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }

    companion object {
        const val INTENT_IMAGE_PICKER_OPTION = "image_picker_option"
        const val INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio"
        const val INTENT_ASPECT_RATIO_X = "aspect_ratio_x"
        const val INTENT_ASPECT_RATIO_Y = "aspect_ratio_y"
        const val INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height"
        const val INTENT_BITMAP_MAX_WIDTH = "max_width"
        const val INTENT_BITMAP_MAX_HEIGHT = "max_height"
        /**
         * These serve both as the INTENT_IMAGE_PICKER_OPTION value and as the request code of the
         * launched activity.
         */
        const val REQUEST_IMAGE_CAPTURE = 0
        const val REQUEST_GALLERY_IMAGE = 1

        fun showImagePickerOptions(context: Context, listener: PickerOptionListener) {
            AlertDialog.Builder(context)
                .setTitle("Pilih foto")
                .setItems(arrayOf("Kamera", "Galeri")) { _, which ->
                    if (which == 0) listener.onTakeCameraSelected() else listener.onChooseGallerySelected()
                }
                .show()
        }

        /**
         * Deletes every file in the picker folder, including results already returned, so call it
         * only once those files have been used.
         */
        fun clearCache(context: Context) {
            cacheDir(context).listFiles()?.forEach { it.delete() }
        }

        private fun cacheDir(context: Context) = File(context.cacheDir, "picker").apply { mkdirs() }
    }

    private val cameraFile get() = File(cacheDir(this), "camera.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the picker was already launched and its result still comes to
        // onActivityResult, so launching again would open a second picker.
        if (savedInstanceState != null) return
        // A missing option reads as -1 and falls through to the gallery.
        if (intent.getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1) == REQUEST_IMAGE_CAPTURE) {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", cameraFile)),
                REQUEST_IMAGE_CAPTURE)
        } else {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_GALLERY_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera writes to cameraFile and returns no data, so its source is that file; the
        // gallery returns its Uri in data.
        val source = if (requestCode == REQUEST_IMAGE_CAPTURE) Uri.fromFile(cameraFile) else data?.data
        // Cancelling, a missing Uri or an image that cannot be decoded all end as RESULT_CANCELED.
        val file = if (resultCode == RESULT_OK && source != null) crop(source) else null
        if (file == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra("path", Uri.fromFile(file)))
        }
        finish()
    }

    private fun crop(source: Uri): File? {
        var bitmap = contentResolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) } ?: return null
        if (intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false)) {
            val x = intent.getIntExtra(INTENT_ASPECT_RATIO_X, 1)
            val y = intent.getIntExtra(INTENT_ASPECT_RATIO_Y, 1)
            // Takes the largest centred box of ratio x:y: a 4000x3000 image at 16:9 gives w =
            // min(4000, 5333) = 4000 and h = 2250, taken from (0, 375).
            val w = minOf(bitmap.width, bitmap.height * x / y)
            val h = w * y / x
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
        }
        if (intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false)) {
            // The 1f cap means images only shrink, keeping their aspect; a missing max defaults to
            // the current size. With a 1000x1000 max, 4000x3000 gives a scale of 0.25, so
            // 1000x750.
            val scale = minOf(1f,
                intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, bitmap.width).toFloat() / bitmap.width,
                intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, bitmap.height).toFloat() / bitmap.height)
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
        val file = File(cacheDir(this), "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }
}
