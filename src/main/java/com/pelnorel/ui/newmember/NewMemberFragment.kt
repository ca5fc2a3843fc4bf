/*
 * Shows one order for a pending member, loaded through NewMemberViewModel, and lets the user open
 * PaymentActivity to confirm payment. onViewReady hides the content, builds the view model with
 * the saved token, then observes two LiveData: status drives the refresh spinner, and data reveals
 * the scroll view and fills it through updateView. Pull-to-refresh and an OK result from
 * PaymentActivity both call load again, so every refresh repaints through the same observer.
 */
package com.pelnorel.ui.newmember

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.pedant.SweetAlert.SweetAlertDialog
import com.pelnorel.R
import com.pelnorel.model.order.OrderDetailModel
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.payment.PaymentActivity
import com.pelnorel.utils.Tools
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class NewMemberFragment : SwipeRefreshFragment() {

    private lateinit var viewModel: NewMemberViewModel
    /**
     * Ties startActivityForResult for PaymentActivity to the check in onActivityResult.
     */
    private var REQUEST_CODE_CONFIRM = 101

    override fun setSwipeRefresh() = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

    override fun onPullRefresh() {
        viewModel.load()
    }

    override fun onViewReady() {

        Tools.customStatusBar(requireActivity(), true, lightStatusBar = false)

        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))

        // Content and footer stay hidden until data arrives; the footer is then shown only for
        // status 1.
        requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_footer).visibility = View.GONE

        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // The factory hands the view model the activity and the stored token, with a
                // missing token passed as an empty string.
                return NewMemberViewModel(requireActivity(), getPreference().getToken() ?: "") as T
            }
        })[NewMemberViewModel::class.java]

        viewModel.status.observe(this, Observer { requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = it })
        viewModel.data.observe(this, Observer {
            requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
            // The scroll view is revealed even for a null emission, but only non-null data fills
            // the fields.
            if (it != null) updateView(it)
        })
    }

    private fun updateView(res: OrderDetailModel) {

        // A null status falls back to index 0 in the status arrays below and hides the footer.
        val status = res.data?.status?.toInt()

        // Status 3: payment accepted, the user has to log in again
        if (status == 3) {
            SweetAlertDialog(requireActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getString(R.string.success2))
                    .setContentText(getString(R.string.payment_has_ben_accepted))
                    .setConfirmText(getString(R.string.login))
                    .setConfirmClickListener {
                        it.dismissWithAnimation()
                        getPreference().logout(requireActivity())
                    }.show()
        }

        // Filling continues while the status 3 dialog is shown.
        requireView().findViewById<TextView>(R.id.tv_order_id).text = res.data?.idOrder

        requireView().findViewById<TextView>(R.id.tv_status).also {
            // Status is a direct index into both arrays; for example, status 1 picks element 1 of
            // the text array and element 1 of the color array, so the two arrays must stay in the
            // same order.
            it.text = it.context.resources.getStringArray(R.array.order_digital_status_text)[status ?: 0]
            it.setTextColor(Color.parseColor(it.context.resources.getStringArray(R.array.order_digital_status_color)[status ?: 0]))
        }

        requireView().findViewById<TextView>(R.id.tv_date).text = Tools.dateTimeFormatNormal(res.data?.tanggalOrder.toString())

        // Only the first product's variant is shown, and a null list or variant gives "-".
        requireView().findViewById<TextView>(R.id.tv_variant).text = res.data?.listProduk?.get(0)?.variant ?: "-"

        var ttlHarga = 0
        // Sums every product's harga and counts missing ones as 0; for example, 50000 and 25000
        // give 75000 before formatting.
        res.data?.listProduk?.forEach { item -> ttlHarga += (item.harga?.toInt() ?: 0) }
        requireView().findViewById<TextView>(R.id.tv_total_product_price).text = Tools.toRupiahFormat(ttlHarga.toString())

        // The unique code and the transfer total come from pembayaran, not from the sum above.
        requireView().findViewById<TextView>(R.id.tv_unique_code).text = Tools.toRupiahFormat(res.data?.pembayaran?.kodeUnik.toString())

        requireView().findViewById<TextView>(R.id.tv_total_price).text = Tools.toRupiahFormat(res.data?.pembayaran?.totalTransfer.toString())

        requireView().findViewById<LinearLayout>(R.id.ll_footer).visibility = when { status == 1 -> View.VISIBLE; else -> View.GONE }

        // Sends the pembayaran object to PaymentActivity under the key "register".
        requireView().findViewById<Button>(R.id.bt_payment_confirmation).onClick { startActivityForResult(requireActivity().intentFor<PaymentActivity>("register" to res.data?.pembayaran), REQUEST_CODE_CONFIRM) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_logout, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                Tools.logout(requireActivity()); true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result reloads; a cancelled confirmation leaves the shown order as it is.
        if (requestCode == REQUEST_CODE_CONFIRM && resultCode == Activity.RESULT_OK) viewModel.load()
    }

    override fun setLayoutResource(): Int {
        return R.layout.new_member_fragment
    }
}
