/*
 * Application subclass that sets the upload service namespace and initializes Fresco when the
 * process starts.
 */
package com.pelnorel.utils

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import net.gotev.uploadservice.UploadService

class Initializer : Application() {

    override fun onCreate() {
        super.onCreate()
        UploadService.NAMESPACE = "com.pelnorel"
        Fresco.initialize(this)
    }
}
