/*
 * Shows the cart stored in local Room storage through CartHelperViewModel and recomputes quantity,
 * weight and price totals each time the all LiveData emits. Each emission also rebuilds
 * comma-joined variant id and quantity strings, which the checkout button passes to
 * CheckoutActivity. Pull-to-refresh, onResume and the plus/minus callbacks all trigger getAll to
 * reload. viewModel is lateinit, so those paths need onViewReady to have assigned it first.
 */
package com.pelnorel.ui.cart

import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelnorel.R
import com.pelnorel.adapter.CartAdapter
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.ui.checkout.CheckoutActivity
import com.pelnorel.utils.Tools

import kotlinx.android.synthetic.main.activity_cart.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CartActivity : SwipeRefreshActivity(), CartAdapter.Listener {

    /**
     * These five fields are reset and rebuilt from scratch on every emission of viewModel.all.
     */
    private var totalQty = 0
    private var totalPrice = 0
    private var totalWeight = 0
    /**
     * Comma-separated idVariant values in list order, kept in step with qty.
     */
    private var variantId = ""
    private var qty = ""

    override fun setLayoutResource() = R.layout.activity_cart

    override fun setSwipeRefresh(): SwipeRefreshLayout =
        findViewById(R.id.swipeRefreshLayout)

    override fun onPullRefresh() {
        viewModel.getAll()
    }

    private lateinit var viewModel: CartHelperViewModel
    private lateinit var cartAdapter: CartAdapter

    /**
     * 1. get all data from local room
     *   - if empty, change UI
     * 2. calculate all total price, qty, etc
     * 3. create order check out
     */

    override fun onViewReady() {
        Tools.customStatusBar(this, true)

        viewModel = ViewModelProviders.of(this).get(CartHelperViewModel::class.java)

        viewModel.all.observe(this, Observer {
            updateRecyclerView(it)
        })

        btn_checkout.onClick {
            // Both strings are empty whenever the last emitted cart was empty, because
            // updateRecyclerView resets them first.
            if (variantId != "" && qty != "") {
                // weight is sent as a String but productPrice as an Int, so the receiver must read
                // them with matching types.
                startActivity<CheckoutActivity>(
                    Pair("variantId", variantId),
                    Pair("qty", qty),
                    Pair("weight", totalWeight.toString()),
                    Pair("productPrice", totalPrice)
                )
            } else
                Toast.makeText(this@CartActivity, "Gagal melakukan checkoutRegistration", Toast.LENGTH_SHORT)
                    .show()
        }

    }

    /**
     * Example: rows (qty 2, weight 0.6, hargaMember 15000) and (qty 1, weight 1.5, hargaMember
     * 5000) give totalQty 3, totalWeight 1+1=2 and totalPrice 35000.
     */
    private fun updateRecyclerView(cartEntity: List<CartEntity>) {
        variantId = ""
        qty = ""
        totalQty = 0
        totalWeight = 0
        totalPrice = 0
        swipeRefreshLayout.isRefreshing = false
        if (cartEntity.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            ll_error.visibility = View.GONE

            btn_checkout.visibility = View.VISIBLE

            // A new adapter is built for every emission instead of updating the existing one.
            cartAdapter = CartAdapter(this, cartEntity, this)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = cartAdapter

            cartEntity.forEachIndexed { index, it ->
                totalQty += it.qty
                // Each row's weight is truncated to Int before it is added, so fractions are lost
                // per row, not once on the total.
                totalWeight += (it.qty * it.weight).toInt()
                totalPrice += (it.qty * it.hargaMember.toDouble()).toInt()

                // Only the first row is written without a leading comma. For example, ids 4 and 9
                // with quantities 2 and 1 give "4,9" and "2,1".
                if (index == 0) {
                    variantId += it.idVariant
                    qty += it.qty
                } else {
                    variantId += ",${it.idVariant}"
                    qty += ",${it.qty}"
                }
            }
            tv_total_pcs.text = String.format(resources.getString(R.string.format_qty), totalQty.toString())
            tv_weight.text = String.format(resources.getString(R.string.format_weight), totalWeight.toString())
            tv_total.text = Tools.toRupiahFormat(totalPrice.toString())
        } else {
            recyclerView.visibility = View.GONE
            ll_error.visibility = View.VISIBLE

            btn_checkout.visibility = View.GONE

            // The counters were reset above, so the empty state shows zero quantity, weight and
            // price.
            tv_total_pcs.text = String.format(resources.getString(R.string.format_qty), totalQty.toString())
            tv_weight.text = String.format(resources.getString(R.string.format_weight), totalWeight.toString())
            tv_total.text = Tools.toRupiahFormat(totalPrice.toString())
        }
    }

    /**
     * After the change, getAll makes all emit again, and that rebuilds the list and totals.
     */
    override fun onItemPlus(data: CartEntity) {
        viewModel.addQty(data)
        viewModel.getAll()
    }

    override fun onItemMinus(data: CartEntity) {
        viewModel.minusQty(data)
        viewModel.getAll()
    }

    /**
     * The row is removed from the adapter's own list at pos for the removal animation; getAll is
     * not called here.
     */
    override fun onItemDelete(data: CartEntity, pos: Int) {
        viewModel.delete(data)
        cartAdapter.items.removeAt(pos)
        cartAdapter.notifyItemRemoved(pos)
    }

    /**
     * Reloads on every resume, so returning from checkout or another screen shows the current
     * stored cart.
     */
    override fun onResume() {
        super.onResume()
        viewModel.getAll()
    }

}
