/*
 * Shows history pages in a ViewPager with linked tabs. It passes an optional "defaultView" intent
 * extra to HistoryTabAdapter, then turns off all-caps on each tab's label.
 */
package com.pelnorel.ui.history

import android.widget.LinearLayout
import android.widget.TextView
import com.pelnorel.R
import com.pelnorel.adapter.HistoryTabAdapter
import com.pelnorel.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_history.*

class HistoryActivity : BaseActivity() {
    private var defaultDepositView: String = ""

    override fun onViewReady() {
        // Without the extra, the empty default is passed to the adapter.
        if(intent.getStringExtra("defaultView") != null){
            defaultDepositView = intent.getStringExtra("defaultView")
        }
        val adapter = HistoryTabAdapter(supportFragmentManager, this, defaultDepositView)
        viewPager.adapter = adapter

        tabLayout.setupWithViewPager(viewPager)
        tabLayout.apply {
            // This runs after setupWithViewPager has built the tabs. Each label is reached as
            // child 1 of its tab view, inside the strip at child 0.
            for(i in 0..tabCount-1){
                val tabStrip = tabLayout
                        .getChildAt(0) as LinearLayout
                val tabChild = tabStrip.getChildAt(i) as LinearLayout
                val tabTextView = tabChild.getChildAt(1) as TextView
                tabTextView.isAllCaps = false
            }
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_history
    }
}
