package com.pelnorel.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Saves a bitmap to the gallery off the main thread. status is true while it saves; msg tells
 * the outcome.
 */
class SaveImageHelper : ViewModel() {

    val status = MutableLiveData<Boolean>()
    val msg = MutableLiveData<String>()

    fun insertImage(cr: ContentResolver, bitmap: Bitmap?, title: String, description: String) {
        status.value = true
        Thread {
            val saved = MediaStore.Images.Media.insertImage(cr, bitmap, title, description) != null
            status.postValue(false)
            msg.postValue(if (saved) "Gambar berhasil disimpan di galeri" else "Gambar gagal disimpan")
        }.start()
    }
}
