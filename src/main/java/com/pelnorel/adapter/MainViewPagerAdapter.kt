/*
 * Supplies the fragments for a ViewPager from a list filled by addFragment. It also records the
 * tag the FragmentManager assigns to each fragment it instantiates, so getFragment can look up the
 * live instance by position. Fragments must be added before the pager asks for them. getFragment
 * returns null for positions that have not been instantiated yet.
 */
package com.pelnorel.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainViewPagerAdapter : FragmentPagerAdapter {

    private val fragmentList = ArrayList<Fragment>()
    private var fragmentManager: FragmentManager
    /**
     * Maps each position to its fragment tag and is filled only in instantiateItem.
     */
    private val fragmentTags: MutableMap<Int, String>

    constructor(fragmentManager: FragmentManager) : super(fragmentManager) {
        this.fragmentManager = fragmentManager
        fragmentTags = HashMap();
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList.get(position)
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment the manager already holds under its tag rather than
        // the one in fragmentList, so the tag is read from the returned object.
        val obj = super.instantiateItem(container, position)
        if (obj is Fragment) {

            val tag = obj.tag
            // If the fragment has no tag, the !! throws.
            fragmentTags.put(position, tag!!)
        }
        return obj
    }

    fun getFragment(position: Int): Fragment? {
        val tag = fragmentTags.get(position)
        return if (tag != null) {
            fragmentManager.findFragmentByTag(tag)
        } else null

    }

}
