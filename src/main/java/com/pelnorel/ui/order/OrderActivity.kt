/*
 * Sets up the order screen: the toolbar becomes the action bar with its title hidden, and a
 * ViewPager gets its pages from OrderTabAdapter and is linked to the TabLayout. The tab labels are
 * then switched off forced upper case by walking the TabLayout's child views. The options menu is
 * inflated from menu_default.
 */
package com.pelnorel.ui.order

import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.adapter.OrderTabAdapter
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.Tools
import com.google.android.material.tabs.TabLayout

class OrderActivity : BaseActivity(){

    private var viewPager : ViewPager? = null

    override fun setLayoutResource(): Int {
        return R.layout.activity_order
    }

    override fun onViewReady() {
        Tools.customStatusBar(this, true, lightStatusBar = true)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The title is cleared here and also hidden through the action bar below, so no title text
        // shows either way.
        findViewById<Toolbar>(R.id.toolbar).title = ""

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Guard so the adapter and tab setup run once per activity instance, even if onViewReady
        // runs again.
        if (viewPager == null){
            viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager?.adapter = OrderTabAdapter(supportFragmentManager, this)
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
            val tabs = findViewById<TabLayout>(R.id.tabLayout).tabCount
            // Show the tab titles without forced upper case
            for (i in 0 until tabs) {
                // The casts assume the TabLayout's first child is a LinearLayout strip holding one
                // LinearLayout per tab. A different view layout throws ClassCastException here.
                val tab = (findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout).getChildAt(i) as LinearLayout
                val tabTextView = tab.getChildAt(1) as TextView
                tabTextView.isAllCaps = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_default, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Consumes the item without doing anything more; every other id goes to the
            // superclass.
            R.id.action_default -> true
            else -> super.onOptionsItemSelected(item)
        }
    }
}
