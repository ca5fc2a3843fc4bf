/*
 * Tests the product list screen: sort and filter dialogs, reset, paging until an empty page, an
 * empty search, an offline reload after rotation, and how ProductAdapter and WishlistAdapter bind
 * photos. open passes every extra as a string, and names() reads the adapter's data instead of
 * views so the order can be compared as a list. dialog taps an opener and returns the newest
 * MaterialDialog. dragMax feeds the range bar a down, move and up sequence of MotionEvents.
 */
package com.pelnorel.ui.product

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.gson.Gson
import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.adapter.WishlistAdapter
import com.pelnorel.host.AppHost
import com.pelnorel.model.product.ProductModelProduct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProductActivityTest : AppHost() {
    private lateinit var screen: Activity

    private fun open(vararg extras: Pair<String, String>) {
        screen = launch(Intent(app, ProductActivity::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })
    }

    /**
     * as? gives null while the adapter is missing or of another type, so waits on names() keep
     * polling until the list exists.
     */
    private fun names() = (screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as? ProductAdapter)?.data?.map { it.nama }

    private fun <T : View> view(id: Int) = screen.findViewById<T>(id)

    private fun dialog(opener: Int): MaterialDialog {
        view<View>(opener).performClick()
        settle()
        return ShadowDialog.getLatestDialog() as MaterialDialog
    }

    /** Drags the range bar's upper thumb to [part] of its track, as a finger would. */
    private fun dragMax(bar: View, part: Float) {
        // r is 10 dp in pixels, taken as the thumbs' inset from each end of the track.
        val r = 10 * bar.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // The touch goes down at the right end, where the upper thumb sits, and moves to r + part
        // × (width − 2r). At density 1 and width 300, part 0.1 gives 10 + 0.1 × 280 = 38 px.
        listOf(MotionEvent.ACTION_DOWN to bar.width - r, MotionEvent.ACTION_MOVE to r + part * (bar.width - 2 * r), MotionEvent.ACTION_UP to r + part * (bar.width - 2 * r))
            .forEach { (action, x) -> bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0)) }
    }

    @Test
    fun sortAndFilterReloadTheListAndResetBringsItBack() {
        open("from" to "FROM_OTHER", "sort" to "newest", "title" to "Produk Terbaru")
        assertTrue(runUntil { names()?.size == 5 })
        assertEquals("Produk Terbaru", view<TextView>(R.id.tv_title).text)
        assertEquals("Kaos Anak Ceria", names()!![0])

        // The third sort option is the one the title then reads as "Harga Terendah".
        dialog(R.id.mrl_sort).getRecyclerView().getChildAt(2).performClick()
        // the newest come in another order that starts the same, so the whole cheapest-first list is awaited
        assertTrue(runUntil { names() == listOf("Kaos Anak Ceria", "Pashmina Ceruty", "Kaos Polos Premium", "Gamis Aisyah", "Kemeja Batik Parang") })
        assertEquals("Harga Terendah", view<TextView>(R.id.tv_sort).text)

        val filter = dialog(R.id.mrl_filter)
        filter.findViewById<View>(R.id.rd_priority).performClick()
        dragMax(filter.findViewById(R.id.range_seekbar), 0.1f)
        // The drag updates the filter's max field as it moves.
        assertTrue(filter.findViewById<TextView>(R.id.et_max).text.startsWith("10"))
        filter.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(runUntil { names() == listOf("Pashmina Ceruty") })
        // With both a filter and a sort active, both indicators show.
        assertTrue(view<View>(R.id.iv_is_filter).isShown && view<View>(R.id.iv_is_sort).isShown)

        view<View>(R.id.tv_reset).performClick()
        assertTrue(runUntil { names()?.size == 5 })
        // After reset the first name is Gamis Aisyah, not the Kaos Anak Ceria that the intent's
        // newest sort showed, so reset drops that sort too.
        assertEquals("Gamis Aisyah", names()!![0])
        assertFalse(view<View>(R.id.tv_reset).isShown || view<View>(R.id.iv_is_filter).isShown)
    }

    @Test
    fun scrollingToTheEndAsksForTheNextPageUntilOneComesBackEmpty() {
        open("from" to "FROM_OTHER", "sort" to "best_seller", "title" to "Produk Terlaris")
        assertTrue(runUntil { names()?.size == 5 })
        assertEquals("Kaos Polos Premium", names()!![0])
        val scroll = view<NestedScrollView>(R.id.nestedScrollView)
        val spinner = view<View>(R.id.spinKit)
        // Scrolling past the end shows the loader at once, before the request answers.
        scroll.scrollTo(0, 100_000)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertTrue(runUntil { spinner.visibility == View.GONE })
        // The next page is empty, so the list keeps its 5 products.
        assertEquals(5, names()!!.size)
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100_000)
        // After an empty page, reaching the end again starts no request.
        assertEquals(View.GONE, spinner.visibility)
    }

    @Test
    fun aSearchThatFindsNothingShowsTheEmptyPageAndHandsNoKeywordBack() {
        open("from" to "FROM_SEARCH", "keyword" to "jaket")
        assertTrue(runUntil { view<View>(R.id.ll_error).isShown })
        assertEquals(app.getString(R.string.search_result), view<TextView>(R.id.tv_title).text)
        assertFalse(view<View>(R.id.recyclerView).isShown)
        screen.onBackPressed()
        // With no results, back hands nothing to the caller and leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun afterARotationALoadThatCannotConnectClosesTheScreenShown() {
        val controller = Robolectric.buildActivity(ProductActivity::class.java, Intent(app, ProductActivity::class.java).putExtra("from", "FROM_OTHER")).setup()
        screen = controller.get()
        assertTrue(runUntil { names()?.size == 5 })
        offline {
            controller.recreate()
            assertTrue(runUntil { controller.get().isFinishing })
        }
    }

    @Test
    fun aRowWithoutAPhotoDropsThePhotoOfTheProductItShowedBefore() {
        // A bare AppCompatActivity serves as the context, so the adapters can be bound without the
        // product screen.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Three rows built from JSON: a reachable photo URL, an empty string and a JSON null.
        val rows = listOf("\"${server.url}/static/produk-gamis-aisyah.png\"", "\"\"", "null").map { Gson().fromJson("{\"nama\":\"Kaos\",\"foto\":$it}", ProductModelProduct::class.java) }
        listOf(ProductAdapter(host, ArrayList(rows), object : ProductAdapter.Listener { override fun onItemClicked(data: ProductModelProduct) {} }),
            WishlistAdapter(host, ArrayList(rows), object : WishlistAdapter.Listener {
                override fun onWishlistClick(data: ProductModelProduct) {}
                override fun onWishlistIconClick(data: ProductModelProduct, v: View) {}
            })).forEach {
            // Both adapters are cast to one type so the same calls exercise each.
            @Suppress("UNCHECKED_CAST") val adapter = it as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val row = adapter.onCreateViewHolder(FrameLayout(host), 0)
            val image = row.itemView.findViewById<ImageView>(R.id.image)
            adapter.onBindViewHolder(row, 0)
            // The photo loads asynchronously, so the test waits for a drawable.
            assertTrue(runUntil { image.drawable != null })
            adapter.onBindViewHolder(row, 1)
            // An empty photo clears the previous product's image, whereas a null photo shows
            // image_error.
            assertNull(image.drawable)
            adapter.onBindViewHolder(row, 2)
            assertEquals(R.drawable.image_error, shadowOf(image.drawable).createdFromResId)
        }
    }
}
