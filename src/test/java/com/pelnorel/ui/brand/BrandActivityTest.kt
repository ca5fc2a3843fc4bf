package com.pelnorel.ui.brand

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.tabs.TabLayout
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.ui.explore.ExploreActivity
import com.pelnorel.ui.feed.FeedFragment
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.product.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrandActivityTest : AppHost() {

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Only rows the RecyclerView has laid out count, so this reads what is on screen, not the
     * whole adapter.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { text(list.getChildAt(it), R.id.tv_brand) }

    /** Taps the brand row and returns its sheet once the brand page has filled it. */
    private fun sheet(row: View): MaterialDialog {
        row.performClick()
        settle()
        val sheet = ShadowDialog.getLatestDialog() as MaterialDialog
        // The content view shows only once the brand page has loaded, and reading fields before
        // then would find them empty.
        assertTrue(runUntil { sheet.findViewById<View>(R.id.content).isShown })
        return sheet
    }

    @Test
    fun theSearchNarrowsTheBrandsAndTheSheetShowsTheBrandAndLeadsToItsProducts() {
        val screen = launch(Intent(app, BrandActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_brand)
        assertTrue(runUntil { list.childCount == 3 })
        screen.findViewById<EditText>(R.id.searchBrand).setText("hijab")
        // The filter runs over the loaded list, so "hijab" leaves one of the three brands.
        assertTrue(runUntil { names(list) == listOf("Zahra Hijab") })

        val sheet = sheet(list.getChildAt(0))
        val page = sheet.view
        assertEquals(listOf("Zahra Hijab", "4.8", "460"), listOf(R.id.tv_category_bs, R.id.tv_rating, R.id.tv_order_success).map { text(page, it) })
        assertTrue(page.findViewById<View>(R.id.tv_priority).isShown)
        val newest = page.findViewById<RecyclerView>(R.id.recyclerViewNewest)
        val best = page.findViewById<RecyclerView>(R.id.recyclerViewBest)
        assertTrue(runUntil { newest.childCount == 2 && best.childCount == 2 })
        assertEquals("Pashmina Ceruty", text(newest.getChildAt(0), R.id.tv_product))
        // The second best-seller row shows its price as a range rather than a single price.
        assertEquals("Rp 150rb - Rp 160rb", text(best.getChildAt(1), R.id.tv_price))

        best.getChildAt(1).performClick()
        nextStarted()!!.let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals("gamis-aisyah", it.getStringExtra("slug"))
        }
        // The search is sent from the keyboard action, so onEditorAction with IME_ACTION_SEARCH
        // stands in for the user pressing search.
        page.findViewById<EditText>(R.id.etSearch).apply { setText("gamis") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        nextStarted()!!.let {
            assertEquals(listOf("FROM_SEARCH_BRAND", "gamis", "zahra-hijab"), listOf("from", "keyword", "brandSlug").map { key -> it.getStringExtra(key) })
        }
        sheet.getActionButton(WhichButton.POSITIVE).performClick()
        nextStarted()!!.let {
            assertEquals(ProductActivity::class.java.name, it.component!!.className)
            assertEquals("zahra-hijab", it.getStringExtra("brandSlug"))
            // Launching the started intent shows the product list titled with the brand's name,
            // not its slug.
            assertEquals("Zahra Hijab", text(launch(it).window.decorView, R.id.tv_title))
        }
    }

    @Test
    fun exploreShowsTheNewestProductsAndTheBrandsInItsTwoTabs() {
        val screen = launch(Intent(app, ExploreActivity::class.java))
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Terbaru", "Brand"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val feed = pager.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(runUntil { feed.childCount == 5 })
        assertEquals("Kaos Anak Ceria", text(feed.getChildAt(0), R.id.tv_product))
        feed.getChildAt(0).performClick()
        assertEquals("kaos-anak-ceria", nextStarted()!!.getStringExtra("slug"))

        tabs.getTabAt(1)!!.select()
        val brands = pager.getChildAt(1).findViewById<RecyclerView>(R.id.rv_brand)
        assertTrue(runUntil { brands.childCount == 3 })
        // Child 2 is the third brand, and its sheet shows that brand's own name and order count.
        val sheet = sheet(brands.getChildAt(2))
        assertEquals("Batik Sekar", text(sheet.view, R.id.tv_brand))
        assertEquals("90", text(sheet.view, R.id.tv_order_success))
        sheet.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("Batik Sekar", text(launch(nextStarted()!!).window.decorView, R.id.tv_title))
    }

    @Test
    fun theFeedShowsTheProductsARefreshFindsAfterAnEmptyFirstPage() {
        // Only the first /produk/ request gets an empty product list, so the feed shows its error
        // view and the refresh then gets the usual five products.
        server.shop.once["/produk/"] = mapOf("code" to 200, "msg" to "Berhasil", "data" to mapOf("product" to listOf<Any>()))
        val screen = launch(Intent(app, ExploreActivity::class.java)) as FragmentActivity
        val feed = screen.findViewById<ViewPager>(R.id.viewPager).getChildAt(0)
        assertTrue(runUntil { feed.findViewById<View>(R.id.ll_error).isShown })
        (screen.supportFragmentManager.fragments.first { it is FeedFragment } as FeedFragment).onPullRefresh()
        assertTrue(runUntil { feed.findViewById<RecyclerView>(R.id.recyclerView).isShown })
        assertEquals(5, feed.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
