/*
 * Shows one order, physical or digital, by the idOrder extra: it observes OrderDetailViewModel's
 * LiveData and fills the screen, the footer and the bottom sheets from it. onViewReady picks the
 * status arrays for the order type, builds the view model and wires the observers; updateView then
 * fills every field from the loaded order. The status timeline and packing photo sheets are built
 * on tap. Each one asks the view model for its data, and the matching observer fills whichever
 * dialog the field holds at that moment. A tapped packing photo closes its sheet for a full-screen
 * viewer; closing the viewer or pressing back reopens the sheet. Downloads ask for storage
 * permission and then pass Picasso's bitmap to SaveImageHelper.
 */
package com.pelnorel.ui.order.detail

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.utils.MDUtil
import com.pelnorel.R
import com.pelnorel.adapter.OrderDetailProductAdapter
import com.pelnorel.adapter.PhotoPackingAdapter
import com.pelnorel.adapter.TrackingStatusAdapter
import com.pelnorel.model.order.OrderDetailProductModelData
import com.pelnorel.model.order.OrderDetailProductModelPembayaran
import com.pelnorel.model.order.OrderPhotoPackingModel
import com.pelnorel.model.order.OrderPhotoPackingModelData
import com.pelnorel.model.order.OrderTrackingStatusModel
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.payment.PaymentActivity
import com.pelnorel.ui.product_discus.ProductDiscusActivity
import com.pelnorel.utils.ImageShow
import com.pelnorel.utils.SaveImageHelper
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewImageFragment
import com.franmontiel.fullscreendialog.FullScreenDialogFragment
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BMoney
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

@SuppressLint("SetTextI18n")
class OrderDetailActivity : SwipeRefreshActivity() {
    /**
     * Holds the packing photo sheet from its latest tap. loadPhotoPacking fills it, and showImage,
     * the viewer's discard listener and onBackPressed reopen it after the full-screen photo.
     */
    private var packingPhotoMDialog: MaterialDialog? = null
    /**
     * Holds the status sheet from its latest tap. loadStatusTimeline reads its view, so a tracking
     * result that arrives while this is null is dropped.
     */
    private var statusMDialog: MaterialDialog? = null
    /**
     * Assigned only when the idOrder extra is present. onPullRefresh and onActivityResult use it
     * without that check.
     */
    private lateinit var viewModel: OrderDetailViewModel
    private var isDigital: Boolean = false
    private var idOrder: String? = null
    /**
     * Matched in onActivityResult. Only a RESULT_OK under this code reloads the order.
     */
    private var REQUEST_CODE_CONFIRM = 101
    private lateinit var viewModelDownload: SaveImageHelper
    /**
     * Hold array resource ids, or -1 until onViewReady picks them. Both arrays are indexed by the
     * same status number, so their entries must line up.
     */
    private var statusText = -1
    private var statusColor = -1

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return swipeRefreshLayout
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_order_detail
    }

    @SuppressLint("SetTextI18n")
    override fun onViewReady() {
        setSupportActionBar(toolbar)

        // The digital flag chooses the status arrays, hides product_detail and sets the product
        // adapter mode.
        isDigital = intent.getBooleanExtra("isDigital", false)
        statusText = -1
        statusColor = -1

        if (!isDigital) {
            statusText = R.array.order_status_text
            statusColor = R.array.order_status_color
        } else {
            statusText = R.array.order_digital_status_text
            statusColor = R.array.order_digital_status_color
        }

        // The body and footer stay hidden until data arrives. The data observer reveals the scroll
        // view, and updateView decides on the footer.
        scrollView.visibility = View.GONE
        ll_footer.visibility = View.GONE
        idOrder = intent.getStringExtra("idOrder")

        if (idOrder != null) {
            // The factory runs only when this activity's ViewModelStore has no
            // OrderDetailViewModel yet. After a configuration change the earlier instance is
            // returned, with the id, token and flag it was built with.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    val token = preference.token ?: ""
                    return OrderDetailViewModel(
                        this@OrderDetailActivity,
                        token,
                        idOrder!!,
                        isDigital
                    ) as T
                }
            })[OrderDetailViewModel::class.java]

            // The view model's status value drives the refresh spinner.
            viewModel.status.observe(this, Observer {
                swipeRefreshLayout.isRefreshing = it
            })

            // The scroll view is revealed on every emission, null included. Only non-null data
            // reaches updateView.
            viewModel.data.observe(this, Observer {
                scrollView.visibility = View.VISIBLE
                it?.let { data ->
                    updateView(data)
                }
            })

            // Tracking and packing results go into the open bottom sheets, not the main layout.
            viewModel.dataTrackingStatus.observe(this, Observer {
                it?.let { data ->
                    loadStatusTimeline(data)
                }
            })

            viewModel.dataPhotoPacking.observe(this, Observer {
                it?.let { data ->
                    loadPhotoPacking(data)
                }
            })

            // Each message from SaveImageHelper, success or failure, is shown as a short toast.
            viewModelDownload = ViewModelProviders.of(this)[SaveImageHelper::class.java]
            viewModelDownload.msg.observe(this, Observer {
                Toast.makeText(this@OrderDetailActivity, it, Toast.LENGTH_SHORT).show()
            })

            ibv_discus.onClick {
                startActivityForResult<ProductDiscusActivity>(
                    100,
                    "id_order" to idOrder
                )
            }
        }
    }

    /**
     * A pull-to-refresh reloads the whole order through the view model, and its data observer
     * calls updateView again.
     */
    override fun onPullRefresh() {
        viewModel.getDataProduct()
    }

    /**
     * Fills every section from one loaded order. Missing amounts count as 0, and click listeners
     * are set again on each call. The index from status selects the status text, its colour and
     * whether the footer shows.
     */
    private fun updateView(res: OrderDetailProductModelData) {
        swipeRefreshLayout.isRefreshing = false
        val paymentDetail = res.pembayaran
        val courierDetail = res.kurir
        val status = res.status?.toInt()

        val productPrice = paymentDetail?.totalBarang ?: 0
        val shipmentCost: Int
        val depositUsed = paymentDetail?.depositTerpakai ?: 0
        val transferTotal = paymentDetail?.totalTransfer ?: 0
        val listProducts = res.listProduk
        // The total quantity sums each product's qty, with null counting as 0. For example,
        // quantities 2, null and 3 give 5.
        var qty = 0

        if (listProducts != null) {
            for (product in listProducts) {
                qty += product.qty ?: 0
            }
        }



        tv_order_id.text = res.idOrder
        cp_order_id.onClick {
            Tools.copyToClipBoard(this@OrderDetailActivity, R.string.cp_awb, res.idOrder ?: "0")
        }

        // The status number indexes both arrays directly. A null status uses entry 0, and status
        // "2" reads entry 2 of each, so every array needs an entry for each status the server
        // sends.
        tv_status.text = resources.getStringArray(statusText)[status ?: 0]
        tv_status.textColor = Color.parseColor(resources.getStringArray(statusColor)[status ?: 0])
        tv_date.text =
            Tools.dateTimeFormatNormal(res.tanggalOrder.toString())

        if (isDigital) {
            product_detail.visibility = View.GONE
        } else {
            product_detail.visibility = View.VISIBLE
        }

        // Mode 1 tells the adapter the order is digital, and 0 that it is physical. With no
        // product list, the adapter is cleared.
        recyclerView.apply {
            layoutManager =
                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            adapter = if (listProducts != null) {
                OrderDetailProductAdapter(
                    this@OrderDetailActivity,
                    listProducts,
                    if (isDigital) 1 else 0
                )
            } else {
                null
            }
        }

        tv_qty_total.text = String.format(resources.getString(R.string.format_qty), qty)
        tv_weight_total.text = String.format(
            resources.getString(R.string.weight_in_gram),
            res.berat
        )
        // This total is the product subtotal from the payment data, not the quantity times a
        // price.
        tv_total_harga.text = Tools.toRupiahFormat(productPrice.toString())


        // An empty receipt number shows "-" and hides its copy button. Any other value, null
        // included, goes to the text, and the copy button falls back to "0".
        if (courierDetail?.resi == "") {
            tv_awb.text = "-"
            cp_awb.apply { visibility = View.GONE }
        } else {
            tv_awb.text = courierDetail?.resi
            cp_awb.onClick {
                Tools.copyToClipBoard(
                    this@OrderDetailActivity,
                    R.string.cp_awb,
                    courierDetail?.resi ?: "0"
                )
            }
        }

        val totalFoto = res.foto
        // A photo count above 0 makes the packing row tappable and uses entry 1 of the packing
        // arrays. A count of 0 or null hides it and uses entry 0.
        if ((totalFoto ?: 0) > 0) {
            packing_progress.apply {
                visibility = View.VISIBLE
                onClick {
                    showPackingPhotoDialog()
                }
            }

            tv_packing.apply {
                text = resources.getStringArray(R.array.packing_foto_status)[1]
                textColor =
                    Color.parseColor(resources.getStringArray(R.array.packing_foto_status_color)[1])
            }
        } else {
            packing_progress.apply {
                visibility = View.GONE
            }

            tv_packing.apply {
                text = resources.getStringArray(R.array.packing_foto_status)[0]
                textColor =
                    Color.parseColor(resources.getStringArray(R.array.packing_foto_status_color)[0])
            }
        }


        // Each tap builds a fresh status sheet and asks for tracking data again.
        status_progress.onClick {
            showStatusDialog()
        }


        // Shipping cost is read by turning ongkir into text and then into an Int, so a value that
        // isn't a whole number throws NumberFormatException. Without courier data, the whole
        // courier block is hidden.
        if (courierDetail != null && courierDetail.ongkir != null) {
            shipmentCost =
                courierDetail.ongkir.toString().toInt()

            tv_receiver_name.text = courierDetail.penerima ?: "-"
            tv_zipcode.text = courierDetail.kodePos ?: "-"
            tv_phone.text = courierDetail.noHp ?: "-"
            tv_address.text = String.format(
                resources.getString(R.string.shipment_address_form),
                courierDetail.alamat ?: "-", courierDetail.kecamatan ?: "-",
                courierDetail.kota ?: "-", courierDetail.provinsi ?: "-"
            )

            // From API 24 the HtmlCompat mode call is used, and below it the older one-argument
            // Html.fromHtml. The selected_courier string is HTML, and both paths render it the
            // same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_courier.text =
                    HtmlCompat.fromHtml(
                        String.format(
                            resources.getString(R.string.selected_courier),
                            courierDetail.kurir,
                            Tools.toRupiahFormat(shipmentCost.toString())
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            } else {
                tv_courier.text =
                    Html.fromHtml(
                        String.format(
                            resources.getString(R.string.selected_courier),
                            courierDetail.kurir,
                            Tools.toRupiahFormat(shipmentCost.toString())
                        )
                    )
            }
        } else {
            ll_courir.visibility = View.GONE
        }

        // The payment breakdown sheet opens only when the order carries payment data. Otherwise
        // the tap does nothing.
        payment_detail.onClick {
            if (paymentDetail != null) {
                showPaymentDetail(paymentDetail)
            }
        }


        // The payment method index follows which amounts are non-zero: 2 for both deposit and
        // transfer, 1 for deposit only, 0 otherwise. For example, a deposit of 50000 with transfer
        // 0 picks entry 1 and shows only the deposit row.
        if (depositUsed != 0 && transferTotal != 0) {
            tv_payment_method.text =
                resources.getStringArray(R.array.payment_method)[2]
            tv_deposit.text = BMoney.toRupiah(depositUsed.toString())
            tv_transfer_total.text = BMoney.toRupiah(transferTotal.toString())
        } else if (depositUsed != 0) {
            tv_payment_method.text = resources.getStringArray(R.array.payment_method)[1]
            tv_deposit.text = BMoney.toRupiah(depositUsed.toString())
            rl_deposit.visibility = View.VISIBLE
            rl_transfer.visibility = View.GONE
        } else {
            tv_payment_method.text = resources.getStringArray(R.array.payment_method)[0]
            tv_transfer_total.text = BMoney.toRupiah(transferTotal.toString())
            rl_deposit.visibility = View.GONE
            rl_transfer.visibility = View.VISIBLE
        }

        // The footer with the confirmation button shows only for status 1.
        ll_footer.visibility = if (status == 1) View.VISIBLE else View.GONE

        // Bank logo, holder and account number are shown only when a transfer amount exists.
        // Otherwise the bank block is hidden.
        if (transferTotal != 0) {
            Tools.displayImageFromUrl(
                account_logo,
                null,
                (paymentDetail?.logo).toString()
            )
            tv_account.text = paymentDetail?.atasNama
            tv_account_number.text = paymentDetail?.rekening
        } else {
            ll_bank.visibility = View.GONE
        }

        // The order's payment object is passed to PaymentActivity. A successful return reloads the
        // order in onActivityResult.
        bt_payment_confirmation.onClick {
            startActivityForResult<PaymentActivity>(
                REQUEST_CODE_CONFIRM,
                "confirmOrderProduct" to res.pembayaran
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CONFIRM) {
            if (resultCode == Activity.RESULT_OK) {
                viewModel.getDataProduct()
            }
        }
    }

    /**
     * When the full-screen photo is showing, back closes it and reopens the packing sheet expanded
     * instead of leaving. When this screen is the task's only one, leaving opens MainActivity
     * first, so the user doesn't exit the app.
     */
    override fun onBackPressed() {
        val fullScreenPhoto = this.fullScreenPhoto
        fullScreenPhoto?.let {
            if (it.isVisible) {
                fullScreenPhoto?.dismiss()
                packingPhotoMDialog?.show()
                packingPhotoMDialog?.expandBottomSheet()
                return
            }
        }

        if (isTaskRoot) {
            startActivity<MainActivity>()
            finish()
        } else {
            finish()
        }
    }

    /**
     * The sheet is shown with its loading overlay. loadStatusTimeline replaces that overlay with
     * the timeline once the view model delivers.
     */
    private fun showStatusDialog() {
        statusMDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_status_timeline)
            positiveButton(text = resources.getString(R.string.close)) {
                it.dismiss()
            }
            // loadStatusTimeline fills statusMDialog, so the tracking result must arrive only after
            // this dialog has been assigned.
            viewModel.trackingStatus()
            show()
        }
    }

    /**
     * The same pattern as the status sheet: it shows loading until loadPhotoPacking receives the
     * photo list.
     */
    internal fun showPackingPhotoDialog() {
        packingPhotoMDialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_packing_photo)
            positiveButton(text = resources.getString(R.string.close)) {
                it.dismiss()
            }
            viewModel.photoPacking()
            show()
        }
    }

    /**
     * All eight amounts come from the order's payment object. Each is turned into text before
     * formatting, so a null field reaches Tools.toRupiahFormat as the text "null".
     */
    private fun showPaymentDetail(res: OrderDetailProductModelPembayaran) {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_payment_detail)
            positiveButton(text = resources.getString(R.string.close)) {
                it.dismiss()
            }
            findViewById<TextView>(R.id.tv_assurance).text =
                Tools.toRupiahFormat(res.asuransi.toString())
            findViewById<TextView>(R.id.tv_admin_fee).text =
                Tools.toRupiahFormat(res.biayaAdmin.toString())
            findViewById<TextView>(R.id.tv_discount).text =
                Tools.toRupiahFormat(res.discount.toString())
            findViewById<TextView>(R.id.tv_unique_code).text =
                Tools.toRupiahFormat(res.kodeUnik.toString())
            findViewById<TextView>(R.id.tv_shipping_charge).text =
                Tools.toRupiahFormat(res.ongkir.toString())
            findViewById<TextView>(R.id.tv_product_total).text =
                Tools.toRupiahFormat(res.totalBarang.toString())
            findViewById<TextView>(R.id.tv_deposit).text =
                Tools.toRupiahFormat(res.depositTerpakai.toString())
            findViewById<TextView>(R.id.tv_transfer).text =
                Tools.toRupiahFormat(res.totalTransfer.toString())
            show()
        }
    }

    private fun showReportOrder() {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            title(R.string.report_order)
            input { dialog, text ->
                val inputField = dialog.getInputField()
                Toast.makeText(this@OrderDetailActivity, inputField.text, Toast.LENGTH_SHORT)
                    .show()
            }

            positiveButton(R.string.send)
            negativeButton(R.string.close) {
                it.dismiss()
            }
            show()
        }
    }


    private fun loadStatusTimeline(res: OrderTrackingStatusModel) {
        // Without a status dialog, as when a turned screen is handed the last tracking data again,
        // there is nothing to fill.
        val v = statusMDialog?.view ?: return

        // With null data the adapter is cleared, but the loading overlay is still hidden and the
        // sheet expanded.
        val recycler = v.findViewById<RecyclerView>(R.id.recycler)
        recycler.apply {
            adapter = res.data?.let {
                TrackingStatusAdapter(
                    this@OrderDetailActivity,
                    it,
                    isDigital
                )
            }
            layoutManager = LinearLayoutManager(this@OrderDetailActivity)
        }

        val rlLoading = v.findViewById<RelativeLayout>(R.id.rl_loading)
        rlLoading.visibility = View.GONE

        statusMDialog?.let { it.expandBottomSheet() }
    }


    private fun loadPhotoPacking(res: OrderPhotoPackingModel) {
        // As with the status timeline, a missing dialog makes this a no-op.
        val v = packingPhotoMDialog?.view

        // Every view lookup here is null-safe, so a missing sheet skips each step.
        val recycler = v?.findViewById<RecyclerView>(R.id.recycler)
        recycler?.apply {
            adapter = res.data?.let {
                PhotoPackingAdapter(
                    this@OrderDetailActivity,
                    it,
                    object : PhotoPackingAdapter.Listener {
                        // Tapping a photo opens it full screen. The download button first goes
                        // through the permission check.
                        override fun onImageClick(data: OrderPhotoPackingModelData) {
                            showImage(data.foto.toString())
                        }

                        override fun onImageDownload(data: OrderPhotoPackingModelData) {
                            checkPermissionDownload(data)

                        }
                    })
            }
            layoutManager = LinearLayoutManager(this@OrderDetailActivity)
        }

        val rlLoading = v?.findViewById<RelativeLayout>(R.id.rl_loading)
        rlLoading?.visibility = View.GONE

        packingPhotoMDialog?.let { it.expandBottomSheet() }
    }


    /**
     * The full-screen photo viewer. onBackPressed checks whether it is visible to decide whether
     * back should return to the packing sheet.
     */
    private var fullScreenPhoto: FullScreenDialogFragment? = null

    // Picasso holds its target only weakly, so the screen keeps the download's target
    private var downloadTarget: Target? = null

    /**
     * Wraps the photo URL in an ImageShow parcel under the key "picture" for ViewImageFragment.
     * The packing sheet is dismissed first, so only one of the two is on screen.
     */
    private fun showImage(image: String) {
        val show = ImageShow(
            null,
            image,
            null
        )

        val bundle = Bundle()
        bundle.putParcelable("picture", show)
        packingPhotoMDialog?.dismiss()

        fullScreenPhoto = FullScreenDialogFragment.Builder(this)
            .setContent(
                ViewImageFragment::class.java, bundle
            ).build()
        // Discarding the viewer brings back the same packing sheet instance, expanded, with its
        // list intact.
        fullScreenPhoto?.setOnDiscardListener(object : FullScreenDialogFragment.OnDiscardListener {
            override fun onDiscard() {
                packingPhotoMDialog?.show()
                packingPhotoMDialog?.let { it.expandBottomSheet() }
            }
        })
        fullScreenPhoto?.show(supportFragmentManager, "dialog")
    }

    /**
     * Asks for both storage permissions with no rationale and default options. The download starts
     * only from onGranted, and a denial shows a toast.
     */
    private fun checkPermissionDownload(photo: OrderPhotoPackingModelData) {
        val rationale = null
        val options: Permissions.Options? = null
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        Permissions.check(
            this,
            permissions,
            rationale,
            options,
            object : PermissionHandler() {
                override fun onGranted() {
                    startDownload(photo)
                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                    Toast.makeText(
                        this@OrderDetailActivity,
                        resources.getString(R.string.permission_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    private fun startDownload(photo: OrderPhotoPackingModelData) {
        // The saved file name is the photo date plus the URL's text after its last dot. For
        // example, date "d" and "x/p.jpg" give "d.jpg". A URL with no dot appends the whole URL,
        // and a null URL appends "null".
        val title = photo.tanggal + "." + photo.foto?.split(".")?.last()
        val description = "desc"
        // The callback may arrive after the activity is gone, so the resolver is held weakly. If
        // it has been collected, the bitmap is not saved.
        val contentResolverWeakReference: WeakReference<ContentResolver> =
            WeakReference<ContentResolver>(contentResolver)

        val target = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Toast.makeText(
                    this@OrderDetailActivity,
                    "Downloading...",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Toast.makeText(
                    this@OrderDetailActivity,
                    e?.localizedMessage.toString(),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            // SaveImageHelper does the insert, and its result comes back as a msg toast.
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                val resolver: ContentResolver? = contentResolverWeakReference.get()
                resolver?.let {
                    viewModelDownload.insertImage(resolver, bitmap, title, description)
                }
            }
        }
        // A new download replaces the kept target, so only the latest download's target is kept
        // alive from here.
        downloadTarget = target
        Picasso.get().load(photo.foto).into(target)
    }
}
