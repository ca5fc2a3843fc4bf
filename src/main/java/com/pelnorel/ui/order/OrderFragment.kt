/*
 * Builds the same tabbed order view as OrderActivity, but inside a fragment. Its toolbar is
 * installed on the host AppCompatActivity. The pages come from the fragment's
 * childFragmentManager, so the page fragments are nested under this fragment. The tab labels are
 * then set to mixed case through the TabLayout's child views.
 */
package com.pelnorel.ui.order

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.adapter.OrderTabAdapter
import com.pelnorel.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout

class OrderFragment : BaseFragment() {

    private var viewPager : ViewPager? = null

    override fun setLayoutResource(): Int {
        return R.layout.order_fragment
    }

    override fun onViewReady() {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).title = ""

        // Setup runs once per fragment instance, so the adapter is not rebuilt when onViewReady
        // repeats.
        if (viewPager == null){
            viewPager = rootView?.findViewById<ViewPager>(R.id.viewPager)
            // activity!! throws if the fragment is not attached to an activity.
            viewPager?.adapter = OrderTabAdapter(childFragmentManager, activity!!)
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
            val tabs = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
            // Show the tab titles without forced upper case
            for (i in 0 until tabs) {
                val tab = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout).getChildAt(i) as LinearLayout
                // Index 1 of each tab view is taken as its TextView. A different child order makes
                // this cast fail.
                val tabTextView = tab.getChildAt(1) as TextView
                tabTextView.isAllCaps = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_default,menu)
        // The menu items are inflated first, then the superclass is called.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_default -> return  true
        }
        return super.onOptionsItemSelected(item)
    }
}
