/*
 * Tests the search screen: its history of past keywords, kept as tags, and the wishlist it shows a
 * signed-in member. search() plays a full round trip: it starts the result screen from the
 * keyboard's search action, waits for the products or the error view, and comes back to the search
 * screen, which then updates its history. The second test changes the server's wishlist before
 * launch and follows the heart and card taps.
 */
package com.pelnorel.ui.search

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelnorel.R
import com.pelnorel.adapter.ProductAdapter
import com.pelnorel.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : AppHost() {
    private lateinit var screen: Activity

    /**
     * The texts of the history tags, in view order.
     */
    private fun tags() = screen.findViewById<ViewGroup>(R.id.tagGroup).let { group -> (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() } }

    /** Searches [keyword] from the field, runs the result list and comes back from it as the user would. */
    private fun search(keyword: String, found: Int) {
        screen.findViewById<EditText>(R.id.et_search).apply { setText(keyword) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val asked = nextStarted()!!
        // The result screen is told that it comes from search and which keyword to use.
        assertEquals(listOf("FROM_SEARCH", keyword), listOf(asked.getStringExtra("from"), asked.getStringExtra("keyword")))
        val result = launch(asked)
        val list = result.findViewById<RecyclerView>(R.id.recyclerView)
        // With found 0 the error view counts as done, as the list then has no products to count.
        assertTrue(runUntil { (list.adapter as? ProductAdapter)?.itemCount == found || found == 0 && result.findViewById<View>(R.id.ll_error).isShown })
        result.onBackPressed()
        // The result is handed back by hand to the search screen for the request it answered.
        shadowOf(screen).receiveResult(asked, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        settle()
    }

    @Test
    fun aSearchThatFindsProductsIsKeptInTheHistoryOnceUntilTheHistoryIsCleared() {
        screen = launch(Intent(app, SearchActivity::class.java))
        settle()
        assertFalse(screen.findViewById<View>(R.id.history).isShown)
        search("kaos", 2)
        search("jaket", 0)
        search("kaos", 2)
        // Three searches leave one tag: the search that found nothing is not kept, and the
        // repeated keyword appears once.
        assertTrue(runUntil { tags() == listOf("kaos") })
        assertTrue(screen.findViewById<View>(R.id.history).isShown)

        screen.findViewById<ViewGroup>(R.id.tagGroup).getChildAt(0).performClick()
        // Tapping a tag searches that keyword again.
        assertEquals("kaos", nextStarted()!!.getStringExtra("keyword"))

        // Clearing asks for confirmation in a dialog; the history hides only after the positive
        // button.
        screen.findViewById<View>(R.id.clear).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(runUntil { !screen.findViewById<View>(R.id.history).isShown })
    }

    @Test
    fun aMemberSeesTheWishlistAndTheHeartTakesAProductOffIt() {
        val dewi = server.shop.members.first { it.token == "token-dewi" }
        // Product ids 11 and 15 are put on the member's wishlist on the server before the screen
        // loads.
        dewi.wish += listOf("11", "15")
        preference.storeToken("token-dewi")
        screen = launch(Intent(app, SearchActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Both wished products are listed.
        assertTrue(runUntil { list.childCount == 2 })
        assertTrue(screen.findViewById<View>(R.id.ll_wishlist).isShown)
        val row = list.getChildAt(0)
        assertEquals("Gamis Aisyah", row.findViewById<TextView>(R.id.tv_product).text)
        row.findViewById<View>(R.id.bt_wishlist).performClick()
        settle()
        // The heart changes to ic_wishlist, and the server's list then loses id 11, the product in
        // the first row, leaving only 15.
        assertEquals(R.drawable.ic_wishlist, shadowOf(row.findViewById<ImageView>(R.id.iv_wishlist).drawable).createdFromResId)
        assertTrue(runUntil { dewi.wish == mutableSetOf("15") })
        row.findViewById<View>(R.id.cardView).performClick()
        // Tapping the card opens the product by its slug.
        assertEquals("gamis-aisyah", nextStarted()!!.getStringExtra("slug"))
    }
}
