package com.pelnorel.host

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.google.firebase.FirebaseApp
import com.pelnorel.room.AppDatabase
import com.pelnorel.standin.StandInServer
import com.pelnorel.storage.UserPreference
import net.gotev.uploadservice.UploadService
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.ServerSocket
import java.time.Duration

/**
 * The app's host in tests and the start: the stand-in server for each test class, the main looper run while
 * answers arrive from other threads, and the activities the app starts followed one after another.
 */
abstract class AppHost {

    /**
     * Creates the manifest's content providers, as Android does when the app starts and Robolectric leaves out:
     * Firebase's and WorkManager's initialisers, Picasso's and the FileProvider. Their singletons (WorkManager's
     * delegate and constraint trackers too), the Room database's, the FileProvider's cached folders and Material's
     * snackbar queue are cleared first, since each test has a new Application. The network is marked validated, as
     * a device online reports it: WorkManager's "connected" constraint asks for that.
     */
    @Before
    @Suppress("UNCHECKED_CAST")
    fun installProviders() {
        val net = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        FirebaseApp.clearInstancesForTest()
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }
    companion object {
        lateinit var server: StandInServer
        private var port = 0

        /** Starts the stand-in; later classes take the same port, so addresses the app keeps stay right. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Retrofit and OkHttp take the platform from the VM's name: as on a device, Retrofit then answers
            // on the main thread, where the app's callbacks set their LiveData
            System.setProperty("java.vm.name", "Dalvik")
            server = StandInServer.start(port)
            port = server.url.substringAfterLast(':').toInt()
            System.setProperty("pelnorel.server", server.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        val app get() = RuntimeEnvironment.getApplication()

        val preference get() = UserPreference(PreferenceManager.getDefaultSharedPreferences(app))

        /** Runs the main looper until [done] holds; false if [seconds] pass first. */
        fun runUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return true
                Thread.sleep(20)
            }
            return false
        }

        /**
         * Runs the upload service for the uploads the app asked to start, as Android runs a started service, then the
         * main looper, its clock moving, until [done]. A collection comes first: the service holds the app's delegates
         * only weakly, and a device may collect at any time.
         */
        fun upload(done: () -> Boolean = { true }): Boolean {
            runUntil { shadowOf(app).peekNextStartedService() != null }
            System.gc()
            generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className == UploadService::class.java.name }
                .forEach { Robolectric.buildService(UploadService::class.java, it).create().startCommand(0, 1) }
            return runUntil(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
        }

        /** Shows [fragment] in [host], by default a bare activity, as a screen of the app would hold it. */
        fun <F : Fragment> show(fragment: F, host: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()): F {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            return fragment
        }

        /** Runs [work] with the app's servers at [url] in place of the stand-in, then points them back. */
        fun <T> at(url: String, work: () -> T): T {
            System.setProperty("pelnorel.server", url)
            try {
                return work()
            } finally {
                System.setProperty("pelnorel.server", server.url)
            }
        }

        /** Runs [work] with the servers out of reach, as on a phone without a connection. */
        fun <T> offline(work: () -> T): T = at("http://127.0.0.1:" + ServerSocket(0).use { it.localPort }, work)

        /** Lets the main looper run for [millis], for work that shows nothing to wait on. */
        fun settle(millis: Long = 300) {
            val end = System.currentTimeMillis() + millis
            runUntil { System.currentTimeMillis() > end }
        }

        /** The next activity the app asked to start, waiting for it; null if none comes. */
        fun nextStarted(seconds: Int = 10): Intent? {
            var next: Intent? = null
            runUntil(seconds) { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            return next
        }

        /** Creates, starts and resumes the activity that [intent] names, as Android would. */
        @Suppress("UNCHECKED_CAST")
        fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

        /**
         * Launches [first] and every activity it starts in turn, [screen] told of each, until none is started or
         * [last] is reached; returns the screens in order.
         */
        fun follow(first: Intent, last: Int = 5, screen: (Activity) -> Unit = {}): List<Activity> {
            val chain = ArrayList<Activity>()
            var intent: Intent? = first
            while (intent != null && chain.size < last) {
                val activity = launch(intent)
                settle()
                screen(activity)
                chain.add(activity)
                intent = nextStarted(5)
            }
            return chain
        }

        /** The screen's views, one a line: class, `#id` and text, indented by depth. */
        fun describe(view: View, depth: Int = 0): String {
            val id = if (view.id != View.NO_ID) try {
                " #" + view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                ""
            } else ""
            val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
            val hidden = if (view.visibility == View.VISIBLE) "" else " (hidden)"
            val line = "  ".repeat(depth) + view.javaClass.simpleName + id + text + hidden + "\n"
            return line + ((view as? ViewGroup)?.let { group ->
                (0 until group.childCount).joinToString("") { describe(group.getChildAt(it), depth + 1) }
            } ?: "")
        }
    }
}
