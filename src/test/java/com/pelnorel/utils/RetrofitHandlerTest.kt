/*
 * Checks how RetrofitHandler routes results. checkResponse takes a success flag, a code, a message
 * and a block. A 200 runs the block, a 403 clears the token and restarts at PreLoadActivity, and
 * any other code or a failed response finishes the screen and opens ErrorActivity. failure maps
 * each transport exception to a message string. Each launch is read back in order through the
 * application shadow's queue of started activities.
 */
package com.pelnorel.utils

import android.app.Activity
import android.content.Intent
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.preload.PreLoadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class RetrofitHandlerTest : AppHost() {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh screen that is
     * not finishing.
     */
    private val screen: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so consecutive calls read consecutive
     * launches, and it gives null when none is left.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun code200RunsTheBlockAndOpensNothing() {
        var ran = false
        RetrofitHandler.checkResponse(screen, true, 200, "ok") { ran = true }
        assertTrue(ran)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun code403DropsTheTokenAndRestartsAtPreLoad() {
        preference.storeToken("token-lama")
        var ran = false
        RetrofitHandler.checkResponse(screen, true, 403, "Sesi habis") { ran = true }
        assertFalse(ran)
        assertNull(preference.token)
        val intent = started()
        assertEquals(PreLoadActivity::class.java.name, intent.component!!.className)
        // Masks the intent's flags down to these two, so other flags set on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test
    fun otherCodesAndHttpErrorsCloseTheScreenForErrorActivity() {
        // Even with the success flag set, a 400 goes to ErrorActivity with the server's message.
        RetrofitHandler.checkResponse(screen, true, 400, "Stok habis") { }
        assertTrue(screen.isFinishing)
        started().let {
            assertEquals(ErrorActivity::class.java.name, it.component!!.className)
            assertEquals("Stok habis", it.getStringExtra("message"))
        }
        // A failed response with a null code and message still opens ErrorActivity.
        RetrofitHandler.checkResponse(screen, false, null, null) { }
        assertEquals(ErrorActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun transportFailuresShowTheirOwnText() {
        RetrofitHandler.failure(screen, SocketTimeoutException())
        assertEquals(app.getString(R.string.rto), started().getStringExtra("message"))
        RetrofitHandler.failure(screen, ConnectException())
        assertEquals(app.getString(R.string.no_internet), started().getStringExtra("message"))
        RetrofitHandler.failure(screen, UnknownHostException())
        assertEquals(app.getString(R.string.unknown_server), started().getStringExtra("message"))
        // An exception with no mapping of its own passes its message through unchanged.
        RetrofitHandler.failure(screen, IllegalStateException("Gagal membaca"))
        assertEquals("Gagal membaca", started().getStringExtra("message"))
        assertTrue(screen.isFinishing)
    }
}
