/*
 * Holds sign-in helpers that other tests import, plus tests for the first-launch wizard and for
 * signing in. The helpers work on PreLoadActivity, whose nav host shows one fragment at a time.
 * signInScreen() opens it on the sign-in form, signIn() fills and sends the form and returns the
 * next screen the app asked for, and opens() compares that screen with the expected class. The
 * tests check where each kind of member ends up, what is stored after a good sign-in, and how
 * empty fields and a wrong password are refused.
 */
package com.pelnorel.ui.signin

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.error.ErrorActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.wizard.WizardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The fragment the nav host of [screen] shows. */
fun shown(screen: Activity): Fragment =
    ((screen as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

/**
 * Sets the text of the EditText with [id] inside this view.
 */
fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * Clicks the view with [id] and lets the app's pending work run before returning.
 */
fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    AppHost.settle()
}

/** PreLoad with the sign-in form open, as a user reaches it from the start. */
fun signInScreen(): Activity {
    // Without this, PreLoad starts the wizard, as a fresh launch does in the first test.
    AppHost.preference.setFirstInstall()
    val preLoad = AppHost.launch(Intent(AppHost.app, PreLoadActivity::class.java))
    shown(preLoad).requireView().tap(R.id.bt_login)
    return preLoad
}

/** Signs in through the form; the screen the app opens next. */
fun signIn(user: String, password: String): Intent? {
    val view = shown(signInScreen()).requireView()
    view.type(R.id.et_email, user)
    view.type(R.id.et_password, password)
    view.tap(R.id.rv_login)
    // Null when the app started no screen.
    return AppHost.nextStarted()
}

/**
 * A null intent, or one without a component, fails the assertion because its class name reads as
 * null.
 */
fun Intent?.opens(screen: Class<*>) = assertEquals(screen.name, this?.component?.className)

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppHost() {

    @Test
    fun theWizardShowsFourPagesOnTheFirstLaunchOnly() {
        launch(Intent(app, PreLoadActivity::class.java))
        // A first launch of PreLoad starts the wizard instead of showing its own screens.
        val wizard = launch(nextStarted().also { it.opens(WizardActivity::class.java) }!!)
        val pager = wizard.findViewById<ViewPager>(R.id.view_pager)
        val gotIt = wizard.findViewById<Button>(R.id.btn_got_it)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, wizard.findViewById<LinearLayout>(R.id.layoutDots).childCount)
        // The finish button appears only on the last of the four pages, index 3.
        assertEquals(View.GONE, gotIt.visibility)
        pager.currentItem = 3
        assertEquals(View.VISIBLE, gotIt.visibility)
        wizard.onBackPressed()
        // Back does not close the wizard.
        assertFalse(wizard.isFinishing)
        gotIt.performClick()
        assertTrue(wizard.isFinishing)

        val skipped = launch(Intent(app, WizardActivity::class.java))
        skipped.findViewById<View>(R.id.btn_skip).performClick()
        assertTrue(skipped.isFinishing)
        launch(Intent(app, PreLoadActivity::class.java))
        // Once the wizard has been finished, PreLoad starts nothing more.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aMemberSignsInAndIsKeptWithTheProfile() {
        val main = signIn("dewi@example.com", "rahasia2")
        main.opens(MainActivity::class.java)
        // Both flags are set, so MainActivity starts in a fresh task and back does not return to
        // sign-in.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, main!!.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // The token kept on the device is the one the server issued to member 2.
        assertEquals("2", server.shop.tokens[preference.token]!!.id)
        assertEquals("2", preference.idMember)
        assertEquals("Dewi Sartika", preference.userData.nama)
        // The stored profile keeps the balance as text.
        assertEquals("500000", preference.userData.saldo)
    }

    @Test
    fun membersWhoHaveNotPaidGoToTheFirstSteps() {
        // Statuses 1, 2 and 4 send the member to the first steps; only 3 opens the main screen.
        for ((status, screen) in listOf("1" to FirstStepActivity::class.java, "2" to FirstStepActivity::class.java,
                "4" to FirstStepActivity::class.java, "3" to MainActivity::class.java)) {
            // The status of member 1 is changed on the server before each sign-in with that
            // member's phone.
            server.shop.setStatus("1", status)
            signIn("081234500001", "rahasia1").opens(screen)
        }
    }

    @Test
    fun anEmptyUserOrPasswordIsRefusedHereAndAWrongPasswordByTheServer() {
        val preLoad = signInScreen()
        val view = shown(preLoad).requireView()
        view.tap(R.id.rv_login)
        // The form checks the user field first and then the password; neither check reaches the
        // server, so no screen is started.
        assertEquals("✖ " + app.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast())
        view.type(R.id.et_email, "081234500002")
        view.tap(R.id.rv_login)
        assertEquals("✖ " + app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        view.type(R.id.et_password, "rahasia1")
        view.tap(R.id.rv_login)
        // A wrong password is refused by the server and shown on ErrorActivity with the server's
        // message.
        val error = nextStarted()
        error.opens(ErrorActivity::class.java)
        assertEquals("No HP/email atau password salah", error!!.getStringExtra("message"))
        assertTrue(preLoad.isFinishing)
        // After the failure the button's text shows again, its spinner is hidden, and no token is
        // kept.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tv_btn, R.id.spin_kit).map { view.findViewById<View>(it).visibility })
        assertNull(preference.token)
    }
}
