/*
 * Drives the app from its launcher intent and checks where each kind of user lands. Each test
 * follows the launch into a chain of activities and asserts their classes in order. For
 * MainActivity it then reads the pager's adapter to list the fragment class on each page. The
 * stored token picks the path: with none the user gets the guest pages, with token-dewi the member
 * pages, and with token-rina the chain stops at FirstStepActivity.
 */
package com.pelnorel.ui.main

import android.widget.RadioButton
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.adapter.MainViewPagerAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.ui.academy.AcademyFragment
import com.pelnorel.ui.guest.GuestFragment
import com.pelnorel.ui.home.HomeFragment2
import com.pelnorel.ui.newmember.FirstStepActivity
import com.pelnorel.ui.notif.NotificationFragment
import com.pelnorel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartChainTest : AppHost() {
    /**
     * Re-read on each access; the !! fails the test at once if the package declares no launcher
     * activity.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun pages(main: MainActivity): List<Class<*>> {
        // Asks the adapter for the item at every position from 0 to count minus 1 and keeps only
        // each item's class, so the list shows page order.
        val adapter = main.findViewById<ViewPager>(R.id.viewPager).adapter as MainViewPagerAdapter
        return (0 until adapter.count).map { adapter.getItem(it).javaClass }
    }

    @Test
    fun aNewUserWaitsOnTheSplashThenSeesHomeBetweenTwoGuestPages() {
        // The step handed to follow idles the main looper for three seconds, which lets the guest
        // path leave the splash and reach MainActivity; the member tests pass no step.
        val chain = follow(launcher) { ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) }
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), chain.map { it.javaClass })
        assertEquals(listOf(GuestFragment::class.java, HomeFragment2::class.java, GuestFragment::class.java), pages(chain.last() as MainActivity))
    }

    @Test
    fun anActiveMemberReachesMainWithItsThreePages() {
        preference.storeToken("token-dewi")
        val chain = follow(launcher)
        assertEquals(listOf(SplashActivity::class.java, MainActivity::class.java), chain.map { it.javaClass })
        val main = chain.last() as MainActivity
        assertEquals(listOf(AcademyFragment::class.java, HomeFragment2::class.java, NotificationFragment::class.java), pages(main))
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // Home opens as page 1. Checking rb_one moves the pager to page 0 and rb_two moves it back
        // to 1, so the radio buttons drive the pager.
        assertEquals(1, pager.currentItem)
        main.findViewById<RadioButton>(R.id.rb_one).isChecked = true
        assertEquals(0, pager.currentItem)
        main.findViewById<RadioButton>(R.id.rb_two).isChecked = true
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun aMemberWhoHasNotPaidGoesToTheFirstSteps() {
        preference.storeToken("token-rina")
        // This is the same launch as the member test, but this token's account ends at
        // FirstStepActivity rather than MainActivity.
        assertEquals(FirstStepActivity::class.java, follow(launcher).last().javaClass)
    }
}
