package com.pelnorel.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: the manifest's launcher in Robolectric with the stand-in server up, following each activity it
 * starts, printing each screen's views and, where NATIVE graphics load, writing it to target/start/<Activity>.png.
 *   mvn test -Dstart -Dtest=Start                            (a new user)
 *   mvn test -Dstart -Dtest=Start -Dstart.token=token-dewi   (a member who signed in before)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start : AppHost() {

    @Test
    fun start() {
        assumeTrue("run with -Dstart", System.getProperty("start") != null)
        System.getProperty("start.token")?.let { preference.storeToken(it) }
        follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) { activity ->
            println("== " + activity.javaClass.name)
            print(describe(activity.window.decorView))
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") picture(activity)
            // Each screen stays a few seconds, as a user sees it: the splash moves on after three
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        }
    }

    private fun picture(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start", activity.javaClass.simpleName + ".png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }
}
