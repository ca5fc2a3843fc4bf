/*
 * Shows the explore screen as tabs by binding a ViewPager to an ExploreTabAdapter, linking the tab
 * strip to it, and turning off all-caps on each tab title. The null check keeps this setup to a
 * single run per activity instance.
 */
package com.pelnorel.ui.explore

import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.pelnorel.R
import com.pelnorel.adapter.ExploreTabAdapter
import com.pelnorel.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_explore.*

class ExploreActivity : BaseActivity() {
    private var viewPager: ViewPager? = null

    override fun setLayoutResource() = R.layout.activity_explore

    override fun onViewReady() {
        if (viewPager == null) {
            viewPager = findViewById(R.id.viewPager)
            viewPager?.adapter = ExploreTabAdapter(supportFragmentManager, this)
            tabLayout.setupWithViewPager(viewPager)
            // Tab titles keep their original casing instead of the default all caps
            for (i in 0 until tabLayout.tabCount) {
                // The first child of tabLayout holds one view per tab, and each tab's title is
                // read from index 1 of that tab view.
                val tab = (tabLayout.getChildAt(0) as LinearLayout).getChildAt(i)
                val textView = (tab as LinearLayout).getChildAt(1) as TextView
                textView.isAllCaps = false
            }
        }
    }
}
