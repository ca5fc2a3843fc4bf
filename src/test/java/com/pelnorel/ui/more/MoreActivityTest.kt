/*
 * Reaches the account and settings screens the way a signed-in member does: from the launcher,
 * through MainActivity, by tapping the avatar on Home. It then checks the member's figures,
 * logout, and that the notification switches persist. Each next screen is taken from the next
 * started intent, checked with opens, and then launched.
 */
package com.pelnorel.ui.more

import android.app.Activity
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.adapter.MainViewPagerAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.standin.day
import com.pelnorel.ui.guest.GuestFragment
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.setting.SettingActivity
import com.pelnorel.ui.signin.opens
import com.pelnorel.ui.signin.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreActivityTest : AppHost() {

    /** The account screen as a signed-in member opens it: the start, then the avatar on Home. */
    private fun account(): Activity {
        preference.storeToken("token-dewi")
        val main = follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).last() as MainActivity
        // Page 1 is Home; its root view holds the avatar to tap.
        val home = (main.findViewById<ViewPager>(R.id.viewPager).adapter as MainViewPagerAdapter).getItem(1).requireView()
        // Waits until preferences hold an expiry date in place of "Unknown" before opening the
        // account screen that shows it.
        assertTrue(runUntil { preference.expireDate != "Unknown" })
        home.tap(R.id.iv_user)
        return launch(nextStarted().also { it.opens(MoreActivity::class.java) }!!)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theAccountShowsTheMemberAndLogoutLeavesAGuest() {
        val more = account()
        assertEquals("Dewi Sartika", more.text(R.id.tv_profile_name))
        // The balance uses an Rp prefix and dots as thousands separators.
        assertEquals("Rp500.000", more.text(R.id.tv_balance))
        assertEquals("150", more.text(R.id.tv_point))
        // The expiry text must match the day helper's formatting of member 2's expire value in the
        // shop.
        assertEquals(day(server.shop.members.single { it.id == "2" }.expire), more.text(R.id.tv_expired_date))

        more.window.decorView.tap(R.id.logout)
        val main = nextStarted()
        main.opens(MainActivity::class.java)
        // Logout clears the stored token, so relaunching the started MainActivity intent shows the
        // guest page first.
        assertNull(preference.token)
        val guest = launch(main!!)
        assertEquals(GuestFragment::class.java, (guest.findViewById<ViewPager>(R.id.viewPager).adapter as MainViewPagerAdapter).getItem(0).javaClass)
    }

    @Test
    fun theNotificationSwitchesKeepTheirState() {
        account().window.decorView.tap(R.id.setting)
        val intent = nextStarted()!!
        intent.opens(SettingActivity::class.java)
        val setting = launch(intent)
        assertTrue(setting.findViewById<Switch>(R.id.swNotif).isChecked)
        setting.findViewById<View>(R.id.swNotif).performClick()
        settle()
        // Turning swNotif off changes only isShowNotif; the order switch keeps its value.
        assertFalse(preference.isShowNotif)
        assertTrue(preference.isShowNotifOrder)
        // A second launch with the same intent reads both switches back from preferences.
        val again = launch(intent)
        assertFalse(again.findViewById<Switch>(R.id.swNotif).isChecked)
        assertTrue(again.findViewById<Switch>(R.id.swNotifOrder).isChecked)
    }
}
