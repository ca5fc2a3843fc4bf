/*
 * Shows a fixed set of onboarding pages in a ViewPager with a row of progress dots, and closes
 * when the user taps skip or the final "got it" button. The adapter builds each page from the
 * wizard_title and wizard_desc string arrays and the local image array by position. The
 * page-change listener redraws the dots and shows the "got it" button only on the last page. Back
 * presses are ignored, so the skip button and the "got it" button are the only ways out.
 */
package com.pelnorel.ui.wizard

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.pelnorel.R
import com.pelnorel.utils.Tools

class WizardActivity : AppCompatActivity() {
    private var viewPager: ViewPager? = null
    private var btnGotIt: Button? = null
    private var myViewPagerAdapter: MyViewPagerAdapter? = null

    // array of images
    private val aboutImagesArray = intArrayOf(
        R.drawable.wizard1,
        R.drawable.wizard2,
        R.drawable.wizard3,
        R.drawable.wizard4
    )
    /**
     * Only onPageSelected does work; scroll callbacks are left empty.
     */
    private var viewPagerPageChangeListener: OnPageChangeListener = object : OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            bottomProgressDots(position)
            // The last index comes from the title array size, so with four titles the button
            // appears only at position 3.
            if (position == resources.getStringArray(R.array.wizard_title).size - 1) {
                btnGotIt!!.visibility = View.VISIBLE
            } else {
                btnGotIt!!.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wizard)
        Tools.customStatusBar(this@WizardActivity, true, R.color.white, false)
        initComponent()
    }

    private fun initComponent() {
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        btnGotIt = findViewById<View>(R.id.btn_got_it) as Button
        // Draws dots for page 0 up front, since the listener only reacts to later page changes.
        bottomProgressDots(0)
        myViewPagerAdapter = MyViewPagerAdapter()
        viewPager!!.adapter = myViewPagerAdapter
        viewPager!!.addOnPageChangeListener(viewPagerPageChangeListener)
        // Hidden at start so the user sees it only after reaching the last page.
        btnGotIt!!.visibility = View.GONE
        btnGotIt!!.setOnClickListener { finish() }
        val btnSkip = findViewById<View>(R.id.btn_skip) as Button
        btnSkip.setOnClickListener { finish() }
    }

    /**
     * Rebuilds all MAX_STEP dots on every call and tints the current one lighter; for example,
     * index 2 gives dots 0, 1 and 3 overlay_dark_30 and dot 2 overlay_dark_10. current_index must
     * be below MAX_STEP.
     */
    private fun bottomProgressDots(current_index: Int) {
        val dotsLayout = findViewById<View>(R.id.layoutDots) as LinearLayout
        val dots = arrayOfNulls<ImageView>(MAX_STEP)
        // Clears the previous dots so repeated page changes do not keep adding rows.
        dotsLayout.removeAllViews()
        for (i in 0 until MAX_STEP) {
            dots[i] = ImageView(this)
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams(15, 15))
            layoutParams.setMargins(10, 10, 10, 10)
            dots[i]?.layoutParams = layoutParams
            dots[i]?.setImageResource(R.drawable.shape_circle)
            dots[i]?.setColorFilter(
                ContextCompat.getColor(this, R.color.overlay_dark_30),
                PorterDuff.Mode.SRC_IN
            )
            dotsLayout.addView(dots[i])
        }
        dots[current_index]?.setImageResource(R.drawable.shape_circle)
        dots[current_index]?.setColorFilter(
            ContextCompat.getColor(this, R.color.overlay_dark_10),
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Left empty so the back button cannot dismiss the wizard.
     */
    override fun onBackPressed() {}

    inner class MyViewPagerAdapter : PagerAdapter() {
        private var layoutInflater: LayoutInflater? = null

        /**
         * Indexes the titles, descriptions and images by position, so each array needs at least
         * getCount entries.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            layoutInflater =
                getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = layoutInflater!!.inflate(R.layout.item_wizard, container, false)
            val title = view.findViewById<View>(R.id.title) as TextView
            title.text = resources.getStringArray(R.array.wizard_title)[position]
            val desc = view.findViewById<View>(R.id.description) as TextView
            desc.text = resources.getStringArray(R.array.wizard_desc)[position]
            val im = view.findViewById<View>(R.id.image) as ImageView
            im.setImageResource(aboutImagesArray[position])
            // The view must be attached to the container by hand; the returned view is also the
            // key isViewFromObject compares against.
            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            // The page count follows the title array, while the dot count follows MAX_STEP, so the
            // two must agree.
            return resources.getStringArray(R.array.wizard_title).size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Removes the page view the pager no longer keeps, which balances the addView in
         * instantiateItem.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }
    }

    companion object {
        /**
         * Matches the four entries in aboutImagesArray.
         */
        private const val MAX_STEP = 4
    }
}
