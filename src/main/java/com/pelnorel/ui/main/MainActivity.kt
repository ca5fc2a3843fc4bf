/*
 * Hosts a three-page pager that cannot be swiped, whose page is picked by a radio group acting as
 * the tab bar. It also shows notification and order badges and asks for a second back press to
 * exit. The pages depend on whether a stored token exists: with a token the academy and
 * notification screens sit beside home, and without one guest screens take those places and no
 * socket is opened. In onCreate, the tab listener is registered before the pager is built, and the
 * preference is loaded before the pager is built.
 */
package com.pelnorel.ui.main

import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.adapter.MainViewPagerAdapter
import com.pelnorel.socket.SocketApp
import com.pelnorel.storage.UserPreference
import com.pelnorel.ui.academy.AcademyFragment
import com.pelnorel.ui.guest.GuestFragment
import com.pelnorel.ui.home.HomeFragment2
import com.pelnorel.ui.notif.NotificationFragment
import com.pelnorel.utils.NonSwipeableViewPager
import com.pelnorel.utils.Tools
import com.luseen.spacenavigation.SpaceNavigationView

class MainActivity : AppCompatActivity() {

    private var mViewPagerAdapter: MainViewPagerAdapter? = null

    private var doubleBackToExitPressedOnce: Boolean = false

    private lateinit var userPreference: UserPreference
    private var unreadNotif = 0
    private var orderBadge = 0

    companion object {
        val NAV_ORDER = 1
    }

    private var socketApp: SocketApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Tools.customStatusBar(this, true, 0, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // Registered before setupViewPager, because checking rb_two there relies on this listener
        // to move the pager to page 1.
        initMainTabButton()

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // This must run before setupViewPager, which reads the token; reading the lateinit field
        // earlier would throw.
        userPreference = UserPreference(defaultSharedPreferences)
        if (userPreference.token != null)
            socketApp = SocketApp(this)
        val pager = findViewById(R.id.viewPager) as NonSwipeableViewPager
        setupViewPager(pager)
    }

    /**
     * rb_one selects page 0 and rb_two selects page 1; any other checked id falls to page 2.
     */
    private fun initMainTabButton() {
        (findViewById(R.id.radioGroup) as RadioGroup).setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_one -> (findViewById(R.id.viewPager) as NonSwipeableViewPager).currentItem = 0

                R.id.rb_two -> (findViewById(R.id.viewPager) as NonSwipeableViewPager).currentItem = 1

                else -> (findViewById(R.id.viewPager) as NonSwipeableViewPager).currentItem = 2
            }
        }
    }


    /**
     * Pages are added in tab order (index 0, 1, 2). A guest gets two separate GuestFragment
     * instances at 0 and 2, with the shared home fragment at 1.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        mViewPagerAdapter = MainViewPagerAdapter(supportFragmentManager)

        val pelnorelAcademyFragment = AcademyFragment()

        val homeFragment = HomeFragment2()
        val notifFragment = NotificationFragment()

        if (userPreference.token == null) {
            mViewPagerAdapter?.addFragment(GuestFragment())
            mViewPagerAdapter?.addFragment(homeFragment)
            mViewPagerAdapter?.addFragment(GuestFragment())
        } else {
            mViewPagerAdapter?.addFragment(pelnorelAcademyFragment)
            mViewPagerAdapter?.addFragment(homeFragment)
            mViewPagerAdapter?.addFragment(notifFragment)
        }

        viewPager.adapter = mViewPagerAdapter

        val rbTwo = findViewById(R.id.rb_two) as RadioButton

        // Checking rb_two fires the group listener, so the home page (index 1) is shown first.
        rbTwo.isChecked = true

    }

    /**
     * The update is posted to the UI thread, so callers on other threads can use it. For example,
     * 3 shows "3" and 0 hides the badge.
     */
    fun setUnreadNotifBadge(notif: Int) {
        runOnUiThread {
            unreadNotif = notif
            val badge = findViewById(R.id.notificatin_badge) as TextView
            badge.text = unreadNotif.toString()
            badge.visibility = if (unreadNotif == 0)
                View.GONE else
                View.VISIBLE

        }
    }

    /**
     * Works from the count last set, one at a time. For example, going from 1 to 0 shows "0" and
     * hides the badge.
     */
    fun notifMinusOne() {
        runOnUiThread {
            Log.d("NOTIF", "$unreadNotif, ${unreadNotif - 1}")
            unreadNotif -= 1
            val badge = findViewById(R.id.notificatin_badge) as TextView
            badge.text = unreadNotif.toString()
            badge.visibility = if (unreadNotif == 0)
                View.GONE else
                View.VISIBLE
        }
    }

    /**
     * The order count drops only when index equals NAV_ORDER (1). For example, a count of 2
     * becomes 1 and is shown at that index, and reaching 0 hides it.
     */
    fun minusBadge(index: Int) {
        if(index == NAV_ORDER)
            orderBadge--
        if(orderBadge > 0)
            (findViewById(R.id.spaceNavigationView) as SpaceNavigationView).showBadgeAtIndex(index, orderBadge, ContextCompat.getColor(this, R.color.color_success))
        else
            (findViewById(R.id.spaceNavigationView) as SpaceNavigationView).hideBadgeAtIndex(NAV_ORDER)
    }

    /**
     * The factory ignores the requested class and casts whatever f builds, so callers must request
     * the same type f returns or a ClassCastException follows.
     */
    protected inline fun <reified VM : ViewModel> viewModelFactory(crossinline f: () -> VM): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>) = f() as T
        }

    /**
     * The first press sets the flag and shows a toast, and a second press within 2000 ms finishes
     * through super. After that window the flag resets and a press starts over.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Sekali lagi untuk keluar.", Toast.LENGTH_SHORT).show()

        // A Handler created without arguments posts to the current thread's looper, here the main
        // thread.
        Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 2000)
    }
}
