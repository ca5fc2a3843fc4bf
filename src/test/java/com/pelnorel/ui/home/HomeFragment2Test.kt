/*
 * Robolectric tests for the home fragment inside MainActivity, as a guest and as a signed-in
 * member. open launches the activity and waits until the four product, donation and challenge
 * lists have rows; the view helpers then read text, visibility and the intent a tap starts. Guests
 * are sent to PreLoadActivity from member-only controls, while a member reaches each section's own
 * screen with the extras it needs.
 */
package com.pelnorel.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pelnorel.R
import com.pelnorel.host.AppHost
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.standin.DAY
import com.pelnorel.standin.day
import com.pelnorel.ui.brand.BrandActivity
import com.pelnorel.ui.cart.CartActivity
import com.pelnorel.ui.challenge.ChallengeActivity
import com.pelnorel.ui.donation.DonationActivity
import com.pelnorel.ui.donationdetail.DonationDetailActivity
import com.pelnorel.ui.explore.ExploreActivity
import com.pelnorel.ui.history.HistoryActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.more.MoreActivity
import com.pelnorel.ui.order.OrderActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.ui.productdigital.ProductDigitalActivity
import com.pelnorel.ui.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragment2Test : AppHost() {
    /**
     * Set by open; the helpers below throw until it has run.
     */
    private lateinit var home: View

    private fun open() {
        val main = launch(Intent(app, MainActivity::class.java)) as MainActivity
        home = main.supportFragmentManager.fragments.first { it is HomeFragment2 }.requireView()
        // Holds only once every one of the four lists has at least one laid-out child.
        assertTrue(runUntil { listOf(R.id.rv_brand_product, R.id.rv_new_product, R.id.rv_donation, R.id.rv_challange).all { list(it).childCount > 0 } })
    }

    private fun list(id: Int) = home.findViewById<RecyclerView>(id)

    private fun text(id: Int, view: View = home) = view.findViewById<TextView>(id).text.toString()

    /**
     * isShown is true only when the view and all its ancestors are visible.
     */
    private fun shown(id: Int) = home.findViewById<View>(id).isShown

    /**
     * Returns the next intent the app started; the !! fails the test if the tap started nothing.
     */
    private fun tap(view: View): Intent {
        view.performClick()
        return nextStarted()!!
    }

    private fun opens(id: Int) = tap(home.findViewById(id)).component!!.className

    @Test
    fun aGuestSeesEverySectionAndIsSentToSignInForTheMemberParts() {
        open()
        assertEquals(2, home.findViewById<ViewPager>(R.id.pager_slider).adapter!!.count)
        assertEquals("Pengiriman libur pada hari besar nasional", text(R.id.tv_sticky_note))
        assertTrue(shown(R.id.rl_sticky_note) && !shown(R.id.rl_sticky_expire))
        assertEquals(3, list(R.id.rv_brand).adapter!!.itemCount)
        assertEquals("Zahra Hijab", text(R.id.tv_brand_name))
        assertEquals("Gamis Aisyah", text(R.id.tv_product, list(R.id.rv_brand_product).getChildAt(0)))
        // Tapping the second brand reloads the brand product list and its name header.
        list(R.id.rv_brand).getChildAt(1).performClick()
        assertTrue(runUntil { text(R.id.tv_product, list(R.id.rv_brand_product).getChildAt(0)) == "Kaos Polos Premium" })
        assertEquals("Kaos Nusantara", text(R.id.tv_brand_name))
        assertEquals(5, list(R.id.rv_new_product).adapter!!.itemCount)
        assertEquals(2, list(R.id.rv_donation).adapter!!.itemCount)
        assertEquals(3, list(R.id.rv_challange).adapter!!.itemCount)
        // Without a session the wallet shows its sign-in prompt in place of the balance card and
        // the member block.
        assertTrue(shown(R.id.ll_wallet_not_login) && !shown(R.id.cv_wallet) && !shown(R.id.islogin_ll))
        // Each member-only control opens the sign-in entry screen instead of its own screen.
        listOf(R.id.iv_user, R.id.iv_cart, R.id.ll_transaction, R.id.not_login_bt, R.id.ll_wallet_not_login).forEach {
            assertEquals(PreLoadActivity::class.java.name, opens(it))
        }
    }

    @Test
    fun aProfileAnswerWithoutItsDataLeavesTheHomeShowing() {
        preference.storeToken("token-dewi")
        // The next profile answer succeeds but carries no data; the member block must still show.
        server.shop.once["/member/profile/get"] = mapOf("code" to 200, "msg" to "Berhasil")
        open()
        assertTrue(shown(R.id.islogin_ll))
    }

    @Test
    fun aMemberSeesTheWalletAndTheExpiryAndEachShortcutOpensItsScreen() {
        // Expiry lies one minute short of 12 days ahead, yet the warning says 12, so the count is
        // not rounded down to the 11 full days left.
        val expire = System.currentTimeMillis() + 12 * DAY - 60_000
        // Set on the server's member before open, so the profile load returns it.
        server.shop.members.first { it.token == "token-dewi" }.expire = expire
        preference.storeToken("token-dewi")
        open()
        assertTrue(runUntil { text(R.id.wallet_deposite_tv) == "Rp500.000" })
        assertEquals(app.getString(R.string.expired_at_warning, "12", day(expire)), text(R.id.tv_sticky_expire))
        assertEquals(ProductDigitalActivity::class.java.name, opens(R.id.rl_sticky_expire))
        // The sale shortcut opens products with status_promo "1" sorted newest; best seller and
        // all products differ only in their sort extra.
        tap(home.findViewById(R.id.ll_sale)).let {
            assertEquals(ProductActivity::class.java.name, it.component!!.className)
            assertEquals("1", it.getStringExtra("status_promo"))
            assertEquals("newest", it.getStringExtra("sort"))
        }
        assertEquals("best_seller", tap(home.findViewById(R.id.ll_best_seller)).getStringExtra("sort"))
        assertEquals("newest", tap(home.findViewById(R.id.tv_all_product)).getStringExtra("sort"))
        mapOf(
            R.id.ll_explore to ExploreActivity::class.java, R.id.ll_history to HistoryActivity::class.java,
            R.id.tv_all_brand to BrandActivity::class.java, R.id.ll_search to SearchActivity::class.java,
            R.id.iv_user to MoreActivity::class.java, R.id.iv_cart to CartActivity::class.java,
            R.id.ll_transaction to OrderActivity::class.java, R.id.tv_all_donation to DonationActivity::class.java
        ).forEach { (id, screen) -> assertEquals(screen.name, opens(id)) }
        tap(list(R.id.rv_new_product).getChildAt(0)).let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals("kaos-anak-ceria", it.getStringExtra("slug"))
        }
        assertEquals("gamis-aisyah", tap(list(R.id.rv_brand_product).getChildAt(0)).getStringExtra("slug"))
        // The third row of the brand product list opens the brand itself through brandSlug rather
        // than a product slug; launching it shows the brand name as title.
        tap(list(R.id.rv_brand_product).getChildAt(2)).let {
            assertEquals("zahra-hijab", it.getStringExtra("brandSlug"))
            assertEquals("Zahra Hijab", text(R.id.tv_title, launch(it).window.decorView))
        }
        tap(list(R.id.rv_challange).getChildAt(0)).let {
            assertEquals(ChallengeActivity::class.java.name, it.component!!.className)
            assertEquals("tantangan-ramadan", it.getStringExtra("slug"))
        }
        tap(list(R.id.rv_donation).getChildAt(0)).let {
            assertEquals(DonationDetailActivity::class.java.name, it.component!!.className)
            // The donation row passes the whole donation as a parcelable under "data".
            assertEquals("Sedekah Air Bersih", it.getParcelableExtra<DonationModel.Data.Res>("data")!!.name)
        }
    }
}
