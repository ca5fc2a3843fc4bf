/*
 * Shows one product, found by the "slug" extra, and lets a signed-in user add it to a local cart,
 * check out, share it, download its photos and toggle it in a wishlist. Product data flows from
 * ProductDetailViewModel's data LiveData into initComponents and then loadData. loadData fills the
 * views, binds the click handlers and asks the view model for stock, whose result reaches
 * loadStock. The cart lives in CartHelperViewModel, and every emission of its list rebuilds the
 * bottom-sheet adapter and recomputes the comma-joined variant ids, quantities, weight and price
 * that the checkout button sends on. The cart dialog and the progress dialog are built in
 * onViewReady before any observer that uses them is registered, and wishlist changes go out
 * through WorkManager.
 */
package com.pelnorel.ui.product

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.adapter.CartAdapter
import com.pelnorel.adapter.ProductSliderAdapter
import com.pelnorel.adapter.StockNewAdapter
import com.pelnorel.helper.ProductHelper
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.product.ProductDetailModel
import com.pelnorel.model.product.ProductDetailModelData
import com.pelnorel.model.product.ProductDetailModelVariantData
import com.pelnorel.model.stock.StockNewModel
import com.pelnorel.model.store.StoreModel
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.address.AddressActivity
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.cart.CartHelperViewModel
import com.pelnorel.ui.checkout.CheckoutActivity
import com.pelnorel.ui.shipment.ShipmentActivity
import com.pelnorel.ui.store.StoreViewModel
import com.pelnorel.utils.ImageDownloadHelper
import com.pelnorel.utils.ImageViewHelper
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewAnimation
import com.pelnorel.worker.WishlistWorker
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.garvoza.pelnorel.BMoney
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_product_detail.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Acts as its own ProductSliderAdapter.Listener, so a tap on a slider image arrives in
 * onImageClick.
 */
class ProductDetailActivity : BaseActivity(), ProductSliderAdapter.Listener {

    private lateinit var cartAdapter: CartAdapter
    private lateinit var cartDialog: MaterialDialog
    /**
     * Sum of quantity times member price over the cart, truncated to Int item by item; rebuilt
     * from zero on each cart update and sent to checkout as productPrice.
     */
    private var cartTotalPrice = 0
    private var cartTotalQty = 0
    /**
     * Sum of quantity times item weight over the cart, truncated per item and sent to checkout as
     * a string.
     */
    private var cartTotalWeight = 0
    private lateinit var cartViewModel: CartHelperViewModel
    private lateinit var pDialog: SweetAlertDialog
    /**
     * Set by loadData from the latest response and read by shareProduct for its image list; null
     * until the first response arrives.
     */
    private var productModel: ProductDetailModelData? = null
    private var sliderAdapter: ProductSliderAdapter? = null
    private var slug: String? = null
    private var photoView: ImageViewHelper? = null
    private var variant: ArrayList<ProductDetailModelVariantData>? = null
    /**
     * Image URLs of the current product, replaced on each response; downloadAllPhoto treats null
     * as an empty list, while onImageClick asserts it is set.
     */
    private var slider: ArrayList<String>? = null
    private lateinit var viewModelStore: StoreViewModel

    internal lateinit var productHelper: ProductHelper
    private lateinit var viewModel: ProductDetailViewModel
    internal var variantId = ""
    private var productId = ""
    private var sku = ""
    /**
     * Variant ids of all cart items joined by commas in cart order, such as "7,9", while cartQty
     * holds the matching quantities, such as "2,1". When both are empty the cart is empty and
     * checkout is refused.
     */
    private var cartVariantId = ""
    private var cartQty = ""
    /**
     * Request code for AddressActivity; onActivityResult acts only on results that carry it.
     */
    private var REQUEST_CODE_ADDRESS = 100

    /**
     * Flipped by every setWishlist call; after the first call in loadData it is true when the
     * product is in the wishlist.
     */
    private var isWishList = false

    override fun onViewReady() {
        // Without a token the footer with its purchase actions is hidden.
        if (preference.getToken() == null) {
            val footer: LinearLayout = findViewById(R.id.ll_footer)
            footer.visibility = View.GONE
        }

        loadingShimmer(true)
        // setCart and setupDialog run before the observers below are registered, because
        // updateRecyclerView writes into the lateinit cartDialog and loading shows the lateinit
        // pDialog.
        setCart()
        photoView = ImageViewHelper(this)
        setupDialog()

        // Product loading, observers and click handlers are set up only when the slug extra is
        // present; without it the screen stays on the shimmer.
        if (intent?.extras?.getString("slug") != null) {
            slug = intent?.extras?.getString("slug")
            // Clears the VM policy, so StrictMode reports nothing the VM does, such as a file:// URI
            // handed to another app
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            productHelper = ProductHelper(this)
            // The factory hands the token and slug to the view model; ViewModelProviders keeps one
            // instance per activity scope, so the factory runs only when none exists yet.
            viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ProductDetailViewModel(this@ProductDetailActivity, preference.getToken(), slug!!) as T
                }
            }).get(ProductDetailViewModel::class.java)

            // Each response stores the variants and rebuilds the whole screen through
            // initComponents, so a pull-to-refresh reruns the same binding.
            viewModel.data.observe(this, Observer { res ->
                variant = res.data?.variant?.data
                initComponents(res)
            })

            viewModel.stock.observe(this, Observer { res ->
                loadStock(res.data)
            })

            viewModel.status.observe(this, Observer { isLoading ->
                swipeRefreshLayout.isRefreshing = isLoading
            })


            // Each emission of the cart list, including the ones that follow getAll, rebuilds the
            // dialog's list and totals and toggles the badge.
            cartViewModel = ViewModelProviders.of(this).get<CartHelperViewModel>(CartHelperViewModel::class.java)
            cartViewModel.all.observe(this, Observer { cart ->
                updateRecyclerView(cart)
                showBadge(cart.isNotEmpty())
            })

            iv_cart.onClick {
                cartDialog.show()
            }

            download_all_photo.onClick {
                downloadAllPhoto()
            }

            swipeRefreshLayout.setOnRefreshListener {
                // Pull-to-refresh reloads the product; initComponents, the status observer and
                // updateRecyclerView all clear the spinner.
                viewModel.load()
            }

            // The stock section starts collapsed, and both the header row and the hide button flip
            // it through toggleSectionStock.
            ll_expand_stock.visibility = View.GONE
            rl_toggle_stock.onClick {
                toggleSectionStock(img_toggle_stock)
            }
            bt_hide_stock.onClick {
                toggleSectionStock(img_toggle_stock)
            }

            // apply sets mContext on the instance returned by get, so it is set again each time
            // this code runs.
            viewModelStore = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return StoreViewModel(this@ProductDetailActivity, preference.token) as T
                }
            }).get(StoreViewModel::class.java).apply { mContext = this@ProductDetailActivity }

            viewModelStore.status.observe(this, Observer { isLoading ->
                loading(isLoading)
            })


            viewModelStore.data.observe(this, Observer { model ->
                model.data?.apply {
                    showStoreList(this)
                }
            })

        }

    }

    /**
     * Starts one ImageDownloadHelper per slider URL while a dialog counts progress; noAutoDismiss
     * keeps the dialog open until the callback closes it.
     */
    private fun downloadAllPhoto() {
        val slider = slider ?: ArrayList()
        val dialog = MaterialDialog(this).show {
            customView(R.layout.dialog_download_image)
            noAutoDismiss()
        }
        val progressTxt = dialog.view.findViewById(R.id.progress_item) as TextView
        val progressPhoto = dialog.view.findViewById(R.id.progress_bar) as ProgressBar

        progressPhoto.max = slider.size
        progressTxt.text = "0 / ${progressPhoto.max}"
        var done = 0

        slider.forEachIndexed { index, item ->
            val fileType = item.split(".")
            // The extension is whatever follows the last dot of the URL, so with sku "AB12", index
            // 0 and a URL ending in "img.jpg" the file is named "AB12 (0).jpg".
            val filename = "$sku ($index).${fileType[(fileType.size - 1)]}"
            ImageDownloadHelper(this, item, filename, false) {
                progressPhoto.progress = index + 1
                progressTxt.text = "${index + 1} / ${progressPhoto.max}"
                // The downloads run side by side, so the dialog closes when the last of them is
                // done, whatever its index.
                if (++done == slider.size) {
                    dialog.dismiss()
                    Toast.makeText(this, getString(R.string.success_download_image), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Swaps the content and the shimmer; the content goes INVISIBLE rather than GONE, so it keeps
     * its layout space while loading.
     */
    private fun loadingShimmer(isStatus: Boolean) {

        if (isStatus){
            rl_content.visibility = View.INVISIBLE
            shimmer_loading.visibility = View.VISIBLE
        }else{
            rl_content.visibility = View.VISIBLE
            shimmer_loading.visibility = View.GONE
        }
    }

    /**
     * Chooses one of four states for the stock section: a login note without a token, the stock
     * list, an empty-stock note, or a renew note when the user's status is "5". The renew note
     * wins over the list because it is checked last.
     */
    private fun loadStock(data: ArrayList<StockNewModel.Data>) {

        if (preference.token == null) {
            tv_stock_note.visibility = View.VISIBLE
            tv_stock_note.text = getString(R.string.login_required_stock)

            rv_stock.visibility = View.GONE
        } else {
            if (data.size > 0) {
                rv_stock.apply {
                    layoutManager = LinearLayoutManager(this@ProductDetailActivity)
                    adapter = StockNewAdapter(this@ProductDetailActivity, data)

                }
                rv_stock.visibility = View.VISIBLE
                tv_stock_note.visibility = View.GONE
            } else {
                tv_stock_note.visibility = View.VISIBLE
                tv_stock_note.text = getString(R.string.empty_stock)
                rv_stock.visibility = View.GONE
            }

            if (preference.getUserData().status.toString() == "5") {
                tv_stock_note.visibility = View.VISIBLE
                tv_stock_note.text = getString(R.string.renew_your_account)
                rv_stock.visibility = View.GONE
            }
        }
    }

    private fun setupDialog() {
        pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.setTitleText("Loading...")
        pDialog.setCancelable(false)
    }

    /**
     * Runs on every product response; anko's onClick sets a new listener each time, so handlers
     * are replaced rather than stacked.
     */
    private fun initComponents(res: ProductDetailModel) {

        swipeRefreshLayout.setRefreshing(false)

        // The add-to-store button is hidden unless the user has the subscription, though its
        // handler is still bound.
        if (!preference.isSubscriptionTokoInstant) {
            bt_add_store.visibility = View.GONE
        }
        bt_add_store.onClick {
            Toast.makeText(this@ProductDetailActivity, "Coming soon...", Toast.LENGTH_SHORT).show()
        }

        slider = res.data?.imgs
        sliderAdapter = ProductSliderAdapter(this, slider ?: ArrayList(), this)
        productHelper.loadSlider(sliderAdapter!!, view_pager, layout_dots, rl_slide, tv_image_size)
        loadData(res)
        check_shipment.onClick {
            startActivityForResult<AddressActivity>(REQUEST_CODE_ADDRESS)
        }
    }

    /**
     * The position is not used; the viewer gets the whole slider list together with the SKU.
     */
    override fun onImageClick(pos: Int) {
        photoView?.dialog = null
        photoView?.show(supportFragmentManager, sku, slider!!)
    }

    /**
     * Requires res.data to be non-null. It binds every field of the response to the views and
     * stores the product for sharing.
     */
    private fun loadData(res: ProductDetailModel) {

        Tools.customStatusBar(this, true)
        loadingShimmer(false)

        val data = res.data!!
        productModel = data

        data.let { resData ->

            val desc = resData.description.toString().replace("\n", "<br>")

            productId = resData.id.toString()
            sku = resData.kode.toString()
            // Stock is requested only once the SKU is known, so each product response is followed
            // by a fresh stock load.
            viewModel.loadStock(sku)

            // The priority row shows only when priority equals 1.
            if (resData.priority != 1) {
                ll_priority.visibility = View.GONE
            }

            // The real-picture button appears only when at least one real-picture URL exists;
            // otherwise its label shows a dash.
            if ((resData.realpic?.size ?: 0) > 0) {
                real_pict.onClick {
                    resData.realpic?.apply {
                        showRealPict(this)
                    }
                }
                tv_realpict.text = getString(R.string.available)
            } else {
                real_pict.visibility = View.GONE
                tv_realpict.text = "-"
            }

            tv_sku.text = resData.kode
            tv_name.text = resData.nama
            tv_brand.text = resData.brand
            // Weight comes from the first size of the first variant. If either list is missing or
            // empty, the label shows a plain "0" without the gram format.
            if (resData.variant?.data?.getOrNull(0)?.ukuran?.getOrNull(0) == null) {
                tv_weight.text = "0"
            } else {
                tv_weight.text = String.format(resources.getString(R.string.weight_in_gram), resData.variant?.data?.get(0)?.ukuran?.get(0)?.berat ?: "0")
            }
            tv_description.text = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_COMPACT)
            tv_casback.onClick {
                MaterialDialog(this@ProductDetailActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                    cornerRadius(16f)
                    title(R.string.cashback)
                    message(R.string.cashback_desc)
                    positiveButton(R.string.close)
                }
            }
            //Loading Price
            resData.variant?.data?.apply {
                // ProductHelper returns the normal price, member price and profit texts for the
                // chosen variant through this callback.
                productHelper.getOptionVariant(this) { price, priceText, priceProfit ->
                    // Selected Variant Price
                    tv_price_normal.text = price
                    tv_price_member.text = priceText
                    tv_profit.text = priceProfit
                }
            }

            //Loading cashback
            if (resData.cashBackMin == 0) {
                // A minimum cashback of 0 hides the cashback row, whatever the maximum is.
                ll_casback.visibility = View.GONE
            } else {
                // When min and max differ, as with 5000 and 10000, the cashback shows a range.
                // Otherwise it shows a single amount.
                val min = resData.cashBackMin.toString()
                val max = resData.cashBackMax.toString()
                if (min != max) {
                    tv_casback.text = getString(R.string.cashback_range_format, BMoney.toRupiah(min), BMoney.toRupiah(max))
                } else {
                    tv_casback.text = getString(R.string.cashback_format, BMoney.toRupiah(min))
                }
            }
            // After the variant sheet reports back, the cart is reloaded and shown, so the new
            // item appears in the sheet.
            bt_checkout.onClick {
                showVariantCheckout(this@ProductDetailActivity, resData) {
                    cartViewModel.getAll()
                    cartDialog.show()
                }
            }
            bt_call_cs.onClick {
                // Builds a chat URL whose prefilled text ends with the SKU and opens it with
                // ACTION_VIEW.
                var url: String = "https://api.whatsapp.com/send?phone=6200000000000&text=Halo%20kak,%20mau%20tanya%20SKU%20" + sku + "&source=&data="
                var i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            bt_share.onClick {
                shareProduct()
            }
            cp_desc.onClick {
                Tools.copyToClipBoard(this@ProductDetailActivity, R.string.cp_description, tv_description.text.toString())
            }
            // Example: isWishlist 1 gives false here, and setWishlist then flips it to true and
            // shows the active icon. A null or 0 gives true, which flips to false and shows the
            // plain icon.
            isWishList = resData.isWishlist == null || resData.isWishlist != 1
            setWishlist()
            // Each tap flips the icon at once and enqueues a request carrying the token and
            // product id, but not the new state.
            bt_wishlist.onClick {
                setWishlist()
                YoYo.with(Techniques.Landing).duration(500).playOn(iv_wishlist)
                doWishList(resData.id.toString())

            }

            tv_nama_brand.text = resData.brand
            tv_brand_desc.text = getString(R.string.see_more_product_by_brand, resData.brand)

            see_more_brand.onClick {
                startActivity<ProductActivity>("from" to "FROM_BRAND", "brandName" to resData.brand, "brandSlug" to resData.slugBrand)
            }
            Tools.displayImageFromUrl(iv_logo_brand, null, resData.brandLogo.toString())
        }


    }

    /**
     * Queues WishlistWorker to run once a network is connected.
     */
    private fun doWishList(id: String) {
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        val data = Data.Builder()
                .putString("token", preference.token ?: "")
                .putString("idProduct", id)
                .build()

        val request = OneTimeWorkRequest.Builder(WishlistWorker::class.java)
                .setInputData(data)
                .setConstraints(constraints)
                .addTag("wishlist(" + id + ")")
                .build()

        // The unique work is named by the product id with KEEP, so a tap made while an earlier
        // request for the same id is still pending adds no new work.
        WorkManager.getInstance().enqueueUniqueWork(id, ExistingWorkPolicy.KEEP, request)
    }


    private fun toggleSectionStock(view: View) {
        val show = toggleArrow(view)
        if (show) {
            ViewAnimation.expand(ll_expand_stock)
        } else {
            ViewAnimation.collapse(ll_expand_stock)
        }
    }

    /**
     * Picks the direction from the arrow's current rotation. At 0 it turns to 90 and returns true
     * to expand; otherwise it turns back to 0 and returns false.
     */
    private fun toggleArrow(view: View): Boolean {
        return if (view.rotation == 0f) {
            view.animate().setDuration(200).rotation(90f)
            true
        } else {
            view.animate().setDuration(200).rotation(0f)
            false
        }
    }

    private fun setWishlist() {
        if (isWishList) {
            isWishList = false
            iv_wishlist.setImageResource(R.drawable.ic_wishlist)
        } else {
            isWishList = true
            iv_wishlist.setImageResource(R.drawable.ic_wishlist_active)
        }
    }

    private fun showRealPict(realPict: ArrayList<String>) {
        photoView?.dialog = null
        photoView?.show(supportFragmentManager, getString(R.string.real_pict), realPict)
    }

    /**
     * Waits one second, then either bounces the badge in or sets its alpha to 0.
     */
    private fun showBadge(isShow: Boolean) {
        Handler().postDelayed({
            if (isShow) {
                YoYo.with(Techniques.BounceIn)
                        .duration(500)
                        .repeat(0)
                        .playOn(tv_badge)
            } else if (!isShow) {
                tv_badge.alpha = 0f
            }
        }, 1000)
    }

    /**
     * Builds the cart bottom sheet once. Its checkout button sends the joined ids and quantities
     * with the totals, and every dismiss reloads the cart so the next emission refreshes the
     * sheet.
     */
    private fun setCart() {
        cartDialog = MaterialDialog(this, BottomSheet(LayoutMode.MATCH_PARENT))
                .cornerRadius(16f)
                .customView(R.layout.bottomsheet_cart, dialogWrapContent = true)
                .apply {
                    positiveButton(R.string.checkout, click = {
                        if (cartVariantId != "" && cartQty != "") {
                            startActivity<CheckoutActivity>("variantId" to cartVariantId, "qty" to cartQty, "weight" to cartTotalWeight.toString(), "productPrice" to cartTotalPrice)
                        } else {
                            Toast.makeText(this@ProductDetailActivity, "Keranjang masih kosong.", Toast.LENGTH_SHORT).show()
                        }
                    })
                }
                .onDismiss {
                    cartViewModel.getAll()
                }

    }

    /**
     * Resets all totals to zero before summing, so each call reflects exactly the list passed in.
     * Example: items (variant 7, qty 2, weight 150, price 10000) and (variant 9, qty 1, weight
     * 300, price 25000) give qty 3, weight 600, price 45000, ids "7,9" and quantities "2,1".
     */
    private fun updateRecyclerView(cartEntity: List<CartEntity>) {
        cartVariantId = ""
        cartQty = ""
        cartTotalQty = 0
        cartTotalWeight = 0
        cartTotalPrice = 0
        swipeRefreshLayout.isRefreshing = false

        if (cartEntity.isNotEmpty()) {
            // With items the list and checkout button show; with none the error layout shows and
            // checkout is disabled.
            cartDialog.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            cartDialog.findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
            cartDialog.getActionButton(WhichButton.POSITIVE).isEnabled = true

            cartAdapter = CartAdapter(this, cartEntity, object : CartAdapter.Listener {
                override fun onItemPlus(data: CartEntity) {
                    cartViewModel.addQty(data)
                    cartViewModel.getAll()
                }

                override fun onItemMinus(data: CartEntity) {
                    cartViewModel.minusQty(data)
                    cartViewModel.getAll()
                }

                // The row is removed from the adapter at once; the totals change only when the
                // cart list is emitted again.
                override fun onItemDelete(data: CartEntity, pos: Int) {
                    cartViewModel.delete(data)
                    cartAdapter.items.removeAt(pos)
                    cartAdapter.notifyItemRemoved(pos)

                }
            })
            cartDialog.findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@ProductDetailActivity)
                adapter = cartAdapter

            }
            cartEntity.forEachIndexed { pos, item ->
                cartTotalQty += item.qty
                // Weight and price are truncated per item, so each item's fractional part is
                // dropped before it joins the sum.
                cartTotalWeight += ((item.qty * item.weight).toInt())
                cartTotalPrice += ((item.qty * item.hargaMember.toDouble())).toInt()
                if (pos == 0) {
                    cartVariantId += item.idVariant
                    cartQty += item.qty
                } else {
                    cartVariantId += "," + item.idVariant
                    cartQty += "," + item.qty
                }
            }
        } else {
            cartDialog.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            cartDialog.findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
            cartDialog.getActionButton(WhichButton.POSITIVE).isEnabled = false

        }

        cartDialog.findViewById<TextView>(R.id.tv_total_pcs).text = String.format(resources.getString(R.string.format_qty), cartTotalQty.toString())
        cartDialog.findViewById<TextView>(R.id.tv_weight).text = String.format(resources.getString(R.string.format_weight), cartTotalWeight.toString())
        cartDialog.findViewById<TextView>(R.id.tv_total).text = Tools.toRupiahFormat(cartTotalPrice.toString())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful address pick continues, opening ShipmentActivity in "check" mode with
        // the address and a fixed weight of "1000".
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK) {
            val res = data?.getParcelableExtra<AddressModelData>("data")
            startActivity<ShipmentActivity>("from" to "check", "address" to res, "weight" to "1000")

        }
    }

    /**
     * Lists store names in server order, so the chosen index maps back to the same position in
     * store, and that store's id is sent along with productId.
     */
    private fun showStoreList(store: ArrayList<StoreModel.Data>) {
        val storeOption = ArrayList<String>()
        store.forEach { s ->
            storeOption.add(s.toko.toString())
        }

        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
                .cornerRadius(16f)
                .title(R.string.choose_store)
                .listItemsSingleChoice(items = storeOption) { _, index, _ ->
                    viewModelStore.add(store[index].id.toString(), productId)
                }.show()

    }

    private fun shareProduct() {
        var progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.please_wait))
        // Takes the first non-empty of the first three image URLs, with spaces encoded as %20. If
        // all three are missing or empty, the user is told to contact the admin and nothing is
        // loaded.
        var imageUrl = if (productModel?.imgs?.getOrNull(0).orEmpty() != "") {
            productModel?.imgs?.getOrNull(0).orEmpty().replace(" ", "%20")
        } else if (productModel?.imgs?.getOrNull(1).orEmpty() != "") {
            productModel?.imgs?.getOrNull(1).orEmpty().replace(" ", "%20")
        } else {
            productModel?.imgs?.getOrNull(2).orEmpty().replace(" ", "%20")
        }
        if (imageUrl == "") {
            Toast.makeText(this, getString(R.string.please_contact_admin), Toast.LENGTH_SHORT).show()
            return
        }
        // The progress dialog appears only if Picasso has to fetch; a memory-cache hit calls
        // onBitmapLoaded without calling onPrepareLoad.
        Picasso.get()
                .load(imageUrl)
                .into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        progressDialog.show()
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        progressDialog.dismiss()
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "text/plain"
                        share.putExtra(Intent.EXTRA_TEXT, tv_description.text.toString() + "\n\n Harga : " + tv_price_normal.text.toString())
                        if (bitmap != null) {
                            share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap))
                            share.type = "image/*"
                        }
                        // The read grant lets the receiving app open the attached content URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(Intent.createChooser(share, "Share Media : "))
                        progressDialog.dismiss()
                    }
                })

    }

    /**
     * Each share writes a new PNG, named by timestamp, into this app's external pictures folder.
     * PNG is lossless, so the quality value 90 has no effect. The file is handed out as a content
     * URI of the app's FileProvider. The method returns null if writing fails.
     */
    private fun getLocalBitmapUri(bmp: Bitmap): Uri? {
        var bmpUri: Uri? = null
        try {
            val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")
            val out = FileOutputStream(file)
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            bmpUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bmpUri
    }

    override fun setLayoutResource(): Int = R.layout.activity_product_detail

    /**
     * Asks StoreViewModel for the store list; its data observer then opens showStoreList.
     */
    private fun loadStoreList() {
        viewModelStore.load("3")
    }

    /**
     * Mirrors the store view model's loading flag onto the progress dialog built in setupDialog.
     */
    private fun loading(isShow: Boolean) {
        if (isShow) {
            pDialog.show()
        } else {
            pDialog.dismiss()
        }
    }

}
