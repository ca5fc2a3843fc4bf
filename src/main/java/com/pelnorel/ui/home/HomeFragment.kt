/*
 * Drives the home screen. It shows a shimmer placeholder until HomeViewModel publishes a
 * HomeModel, then fills the banner slider, brand strip, member leaderboard, sticky note and
 * notification badge from it. A brand tap opens a bottom sheet in a loading state and asks
 * BrandViewModel for details; BrandViewModel's LiveData later fills the same sheet, held in
 * brandMDialog. When a token is stored, DepositHelper and DepositViewModel run the top-up and
 * withdraw dialogs, and the bank pickers, the OTP screen and the notification list report back
 * through onActivityResult by request code. Without a token, most toolbar and menu entries open
 * PreLoadActivity instead.
 */
package com.pelnorel.ui.home

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.pedant.SweetAlert.SweetAlertDialog

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.adapter.BrandProductAdapter
import com.pelnorel.adapter.HomeBrandAdapter
import com.pelnorel.adapter.HomeSliderAdapter
import com.pelnorel.adapter.HomeTopMemberAdapter
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.bank.BankModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.brand.BrandDialogModelData
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.model.home.HomeModel
import com.pelnorel.model.home.HomeModelBanner
import com.pelnorel.model.home.HomeModelVersion
import com.pelnorel.model.home.RangkinModelData
import com.pelnorel.ui.bank.BankActivity
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.ui.brand.BrandActivity
import com.pelnorel.ui.brand.BrandViewModel
import com.pelnorel.ui.cart.CartActivity
import com.pelnorel.ui.deposit.DepositViewModel
import com.pelnorel.ui.history.HistoryActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.memberzone.MemberZoneActivity
import com.pelnorel.ui.more.MoreFragment
import com.pelnorel.ui.notif.NotificationActivity
import com.pelnorel.ui.otp.OTPActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.productdigital.ProductDigitalActivity
import com.pelnorel.ui.search.SearchActivity
import com.pelnorel.utils.DepositHelper
import com.pelnorel.utils.Tools
import com.garvoza.pelnorel.BMoney
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.ArrayList

import kotlinx.android.synthetic.main.home_fragment.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.textColor

/**
 * Implements HomeBrandAdapter.Listener so the brand strip's adapter can call onBrandClicked on
 * this fragment.
 */
class HomeFragment : BaseFragment(), HomeBrandAdapter.Listener {

    /**
     * Source of HomeModel; its data stream drives updateAllComponents.
     */
    private lateinit var viewModel: HomeViewModel
    private lateinit var viewModelBrand: BrandViewModel
    private lateinit var viewModelDeposit: DepositViewModel

    /**
     * Set only by initDeposit, which runs only when a token is stored. The withdraw and top-up
     * dialogs and the chosen bank id are reached through this helper.
     */
    private lateinit var depositHelper: DepositHelper

    /**
     * Looked up from rootView in loadBanner; once it is non-null, the slider counts as already
     * built.
     */
    private var  viewPager : ViewPager? = null
    private var layoutDots: LinearLayout? = null

    private var homeSliderAdapter: HomeSliderAdapter? = null
    /**
     * Created with the fragment and used to repost the auto-slide runnable; onDestroy removes that
     * runnable from it.
     */
    private var handler: Handler = Handler()
    /**
     * The auto-slide task, kept so onDestroy can cancel it.
     */
    private var runnable: Runnable? = null

    /**
     * Limits the update check in updateAllComponents to the first HomeModel received, so a
     * pull-to-refresh does not show the update sheet again.
     */
    private var firstLoad : Boolean = true

    private var parentActivity : MainActivity? = null
    /**
     * Last unread count from the server. The notification result subtracts the reported read count
     * from this value, not from what the badge currently shows.
     */
    var unreadBadge = 0
    /**
     * Each returning activity has its own request code, which routes its result to one branch of
     * onActivityResult.
     */
    private val OTP_WITHDRAW_REQUEST_CODE = 100
    private val BANK_TOPUP_REQUEST_CODE = 101
    private val BANK_WITHDRAW_REQUEST_CODE = 102
    private val REQUEST_CODE_NOTIF = 103
    /**
     * Shared between onBrandClicked, which creates and shows the sheet, and showBrandDialog, which
     * fills it when brand details arrive. Each click replaces the previous instance.
     */
    private var brandMDialog : MaterialDialog? = null

    override fun setLayoutResource(): Int {
        return R.layout.home_fragment
    }

    /**
     * Content stays hidden behind the shimmer until the first HomeModel reaches
     * updateAllComponents.
     */
    override fun onViewReady() {
        rl_content!!.visibility = View.GONE
        home_shimmer!!.visibility = View.VISIBLE

        parentActivity = activity as MainActivity
        // A factory is needed because HomeViewModel takes the activity and the token; a missing
        // token is passed as an empty string.
        viewModel = ViewModelProviders.of(this, object: ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return HomeViewModel(requireActivity(), getPreference().token ?: "") as T
            }

        }).get(HomeViewModel::class.java)
        viewModel.status.observe(this, Observer<Boolean> { })
        viewModel.data.observe(this, Observer {
            updateAllComponents(it)
        })
        viewModelBrand = ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    return BrandViewModel(
                        requireActivity(),
                        getPreference().token ?: ""
                    ) as T
                }

            })
            .get(BrandViewModel::class.java)
        // Only responses with a non-null data payload reach showBrandDialog; otherwise the sheet
        // stays in its loading state.
        viewModelBrand.brandDialog.observe(this, Observer {
            it.data?.apply {
                showBrandDialog(this)
            }
        })

        initToolbar()
        initComponents()
        // Without a token, no deposit setup happens; instead the banner area is resized to 200sdp
        // and the wallet card is hidden.
        if(getPreference().token != null){
            initDeposit()
        }else{
            bannerContent.layoutParams.height = requireActivity().dimen(R.dimen._200sdp)
            cv_wallet.visibility = View.GONE
        }

    }

    /**
     * Between 100sdp and 150sdp of scroll, the toolbar background fades in. Outside that band it
     * snaps either to fully transparent with white icons or to fully opaque with primary-coloured
     * icons.
     */
    private fun initToolbar(){
        val fromY : Int = resources.getDimension(R.dimen._100sdp).toInt() + 1
        val toY : Int = resources.getDimension(R.dimen._150sdp).toInt() - 1
        val fromVisible : Int = resources.getDimension(R.dimen._100sdp).toInt()
        val toVisible : Int = resources.getDimension(R.dimen._150sdp).toInt()
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if(fromY > scrollY || toY < scrollY){
                // Above the band, scrollY exceeds toY, which already lies past toVisible - 10, so
                // the solid style applies. Below it, scrollY is at most fromVisible, and only
                // values strictly under fromVisible reset to transparent.
                if(scrollY > toVisible - 10) changeToolbarChildColor(true)
                else if(scrollY < fromVisible) changeToolbarChildColor(false)
            }else{
                // Alpha is the distance past fromVisible divided by 100. For example, fromVisible
                // 300px and scrollY 350 give 50, so alpha 0.5. Distances over 100 leave the alpha
                // unchanged, and icon colours are never changed inside the band.
                val alpha : Float = (scrollY - fromVisible).toFloat()
                if(alpha <= 100) toolbar_background.alpha = alpha/100
            }
        })
    }

    /**
     * The logo uses MULTIPLY, which keeps its own shading, while the three icons use SRC_IN, which
     * recolours them flat.
     */
    private fun changeToolbarChildColor(show : Boolean){
        if(show){
            toolbar_background.alpha = 1f
            toolbar_logo.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
            iv_search.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            iv_cart.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            iv_bell.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
        }else{
            toolbar_background.alpha = 0.0F
            toolbar_logo.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.MULTIPLY)
            iv_search.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_IN)
            iv_cart.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_IN)
            iv_bell.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Wires every click target once. Whether the cart, brand list, bell, stock, instant-store and
     * member-zone entries open their screens or PreLoadActivity depends on whether a token was
     * stored when the view was created.
     */
    private fun initComponents(){
        deposit_point.onClick {
            startActivity<HistoryActivity>()
        }

        withdraw.onClick {
            dialogWithDraw()
        }

        topup.onClick {
            dialogTopUp()
        }
        // Balance and points come from the cached user data in preferences and fall back to "0";
        // updateAllComponents does not touch them.
        tv_balance.text = BMoney.toRupiah(getPreference().userData.saldo ?: "0")
        tv_point.text = String.format(resources.getString(R.string.format_point), getPreference().userData.poin ?: "0")

        best_seller.onClick {
            // Both product shortcuts open ProductActivity with from set to FROM_OTHER; they differ
            // only in the sort and title extras.
            startActivity<ProductActivity>(
                "from" to "FROM_OTHER",
                "sort" to "best_seller",
                "title" to getString(R.string.best_product)
            )
        }

        new_product.onClick {
            startActivity<ProductActivity>(
                "from" to "FROM_OTHER",
                "sort" to "newest",
                "title" to getString(R.string.new_product)
            )
        }

        // Pull-to-refresh reloads the home data; updateAllComponents stops the spinner when the
        // result arrives.
        swipeRefreshLayout!!.setOnRefreshListener {
            viewModel.load()
        }

        swipeRefreshLayout!!.isNestedScrollingEnabled = true

        iv_search.onClick {
            startActivity<SearchActivity>()
        }

        // Reward shows the coming-soon dialog in both branches; every other entry here leads to
        // PreLoadActivity.
        if(getPreference().token == null){
            iv_cart.onClick {
                startActivity<PreLoadActivity>()
            }

            seeAllBrand.onClick {
                startActivity<PreLoadActivity>()
            }

            iv_bell.onClick {
                startActivity<PreLoadActivity>()
            }

            reward.onClick {
                comingSoon()
            }

            stock.onClick {
                startActivity<PreLoadActivity>()
            }
            tokoInstant.onClick {
                startActivity<PreLoadActivity>()
            }

            memberZoneB.onClick {
                startActivity<PreLoadActivity>()
            }
        }else{
            iv_cart.onClick {
                startActivity<CartActivity>()
            }

            seeAllBrand.onClick {
                startActivity<BrandActivity>()
            }

            iv_bell.onClick {
                // Started for a result so the badge can be lowered by the read count that the
                // notification screen returns.
                startActivityForResult<NotificationActivity>(REQUEST_CODE_NOTIF)
            }

            reward.onClick {
                comingSoon()
            }

            stock.onClick {
                Toast.makeText(requireActivity(), "Coming soon.", Toast.LENGTH_SHORT).show()
            }
            tokoInstant.onClick {
                startActivity<ProductDigitalActivity>()
            }

            memberZoneB.onClick {
                startActivity<MemberZoneActivity>()
            }
        }

    }

    /**
     * Shows the dialog_coming_soon layout in a rounded MaterialDialog with no buttons set.
     */
    private fun comingSoon(){
        val dialog = MaterialDialog(requireActivity())
        dialog.cornerRadius(26F)
        dialog.customView(R.layout.dialog_coming_soon)
        dialog.show()
    }

    /**
     * The observers are registered before DepositHelper is built. They only touch depositHelper
     * when a response arrives, and by then the assignment at the end of this method has run.
     */
    private fun initDeposit(){
        viewModelDeposit = ViewModelProviders.of(this, object: ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return DepositViewModel(requireActivity(), getPreference().token ?: "") as T
            }

        }).get(DepositViewModel::class.java)

        // On code 200, the progress and top-up dialogs close, a confirmation dialog offers a jump
        // to HistoryActivity, and the bank id is cleared so the next top-up needs a new pick.
        // Other codes keep the top-up dialog open and show the server message.
        viewModelDeposit.topUpData.observe(this, Observer {
            when(it.code){
                200 -> {
                    depositHelper.progressDialog?.dismiss()
                    depositHelper.topUpMDialog?.dismiss()

                    Tools.sweetDialog(
                        requireActivity(),
                        resources.getString(R.string.topup_success),
                        resources.getString(R.string.confirm_order_deposit),
                        resources.getString(R.string.confirm),
                        Intent(requireActivity(),HistoryActivity::class.java)
                    )
                    depositHelper.bankId = null
                }
                else -> {
                    depositHelper.progressDialog?.dismiss()
                    Toast.makeText(requireActivity(), it.msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
        // On code 200, the bank id and nominal are handed to OTPActivity before bankId is cleared,
        // so these steps must stay in this order. The final withdraw outcome comes back under
        // OTP_WITHDRAW_REQUEST_CODE.
        viewModelDeposit.otp.observe(this, Observer {
            when(it.code){
                200 -> {
                    depositHelper.progressDialog?.dismiss()
                    startActivityForResult<OTPActivity>(
                        OTP_WITHDRAW_REQUEST_CODE,
                        "action" to MoreFragment().ACTION_OTP,
                        "bankId" to depositHelper.bankId,
                        "nominal" to depositHelper.withDrawNominal
                    )
                    depositHelper.bankId = null
                }
                else -> {
                    depositHelper.progressDialog?.dismiss()
                    Toast.makeText(requireActivity(), it.msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
        depositHelper = DepositHelper(requireActivity(), viewModelDeposit)
    }

    /**
     * Called for every HomeModel emission, both from the first load and from each pull-to-refresh.
     */
    private fun updateAllComponents(homeModel : HomeModel?){
        unreadBadge = homeModel?.data?.notifUnRead ?: 0
        setUnreadNotifBadge(unreadBadge)
        swipeRefreshLayout.isRefreshing = false
        rl_content.visibility = View.VISIBLE
        home_shimmer.visibility = View.GONE
        home_shimmer.clearAnimation()

        if(firstLoad){
            val version = homeModel?.data?.version

            // A missing version code counts as 0, so the sheet appears only when the server sends
            // a code above 61.
            if(61 < (version?.code ?: 0)) {
                homeModel?.data?.version?.apply {
                    showNewUpdateDialog(this)
                }
            }

            firstLoad = false
        }

        // Each section loads only when its list is present; a missing list leaves the earlier
        // content in place.
        homeModel?.data!!.apply {
            banner?.apply {
                loadBanner(this)
            }

            brand?.apply {
                loadBrand(this)
            }

            ranking?.apply {
                loadLeaderBoard(this)
            }

            // Only publish == 1 shows the note; null or any other value hides it. The close tap
            // hides it only until the next refresh checks publish again.
            if((sticky?.publish ?: 0) == 1){
                rl_sticky.visibility = View.VISIBLE
                sticky_note.text = sticky?.sticky
                sticky_close.onClick {
                    rl_sticky.visibility = View.GONE
                }
            }else{
                rl_sticky.visibility = View.GONE
            }
        }

    }

    /**
     * Replaces the adapter on every refresh with a horizontal list of the ranking entries.
     */
    private fun loadLeaderBoard(res: ArrayList<RangkinModelData>){
        rv_leaderboard.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        rv_leaderboard.adapter = HomeTopMemberAdapter(requireActivity(), res, null)
    }

    /**
     * The body runs only while viewPager is null, so the slider is built once. Later refreshes
     * keep the first banner list and do not start a second auto-slide loop.
     */
    private fun loadBanner(banner : ArrayList<HomeModelBanner>){
        if(viewPager ==  null){
            viewPager = rootView!!.findViewById(R.id.viewPagerSlider)
            homeSliderAdapter = HomeSliderAdapter(requireActivity(), banner)
            viewPager?.adapter = homeSliderAdapter
            // The negative page margin lets neighbouring banners overlap into view. An
            // offscreenPageLimit equal to the count keeps every page alive.
            viewPager?.pageMargin = resources.getDimensionPixelOffset(R.dimen._minus30sdp)
            viewPager?.offscreenPageLimit = homeSliderAdapter!!.count
            // The background starts from the first banner's link, if one exists.
            banner.getOrNull(0)?.link?.let { blurBannerBackground(it) }
            viewPager?.currentItem = 0
            // The dots and page listener are added only once. On each page change the dots are
            // rebuilt and the background follows the selected banner, so position must stay a
            // valid index into banner.
            if(layoutDots == null){
                layoutDots = rootView!!.findViewById(R.id.layoutDots)
                addBottomDots(layoutDots!!, homeSliderAdapter?.count ?: 0, 0)
                viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    override fun onPageSelected(position: Int) {
                        addBottomDots(layoutDots!!, homeSliderAdapter?.count ?: 0, position)
                        banner[position].link?.let { blurBannerBackground(it) }
                    }

                })
            }
            startAutoSlider(homeSliderAdapter?.count ?: 0)
        }
    }

    /**
     * An empty brand list keeps whatever the strip showed before instead of clearing it.
     */
    private fun loadBrand(brand : ArrayList<BrandModelData>){
        if(brand.size > 0) {
            rv_brand.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
            rv_brand.adapter = HomeBrandAdapter(requireActivity(), brand, this)
        }
    }

    /**
     * Opens the sheet in its loading state and requests the details; showBrandDialog later swaps
     * in the content. Without a slug, no request is sent and the sheet stays on the loader.
     */
    override fun onBrandClicked(data: BrandModelData) {
        brandMDialog = MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT))
            .cornerRadius(16f)
            .customView(R.layout.bottomsheet_brand)
            .negativeButton(R.string.close)
            .positiveButton(R.string.see_product){
                startActivity<ProductActivity>(
                    "from" to "FROM_BRAND",
                    "brandName" to data.brand,
                    "brandSlug" to data.slug
                )
            }
            brandMDialog?.findViewById<LinearLayout>(R.id.content)?.visibility = View.GONE
            brandMDialog?.findViewById<LinearLayout>(R.id.ll_loading)?.visibility = View.VISIBLE
            data.slug?.let { viewModelBrand.getBrand(it) }
            brandMDialog?.show()
    }

    /**
     * Fills the sheet created by onBrandClicked and does nothing if no sheet exists. Views are
     * looked up by id on each call because every click builds a new sheet.
     */
    private fun showBrandDialog(brand : BrandDialogModelData){
        brandMDialog?.apply {
            val brandData : BrandModelData? = brand.brand

            val ivIcon = findViewById<ImageView>(R.id.iconBrand)
            val content = findViewById<LinearLayout>(R.id.content)
            val llLoading = findViewById<LinearLayout>(R.id.ll_loading)
            val tvName = findViewById<TextView>(R.id.tv_brand_name)
            val tvPriority = findViewById<TextView>(R.id.tv_priority)
            val tvRating = findViewById<TextView>(R.id.tv_rating)
            val tvOrderSuccess = findViewById<TextView>(R.id.tv_order_success)
            val etSearch = findViewById<EditText>(R.id.et_search)
            val recyclerViewBest = findViewById<RecyclerView>(R.id.recyclerViewBest)
            val recyclerViewNewest = findViewById<RecyclerView>(R.id.recyclerViewNewest)
            val llViewBest = findViewById<LinearLayout>(R.id.ll_best)
            val llViewNewest = findViewById<LinearLayout>(R.id.ll_newest)

            Tools.displayImageFromUrl(ivIcon, null, brandData?.logo.toString())
            content.visibility = View.VISIBLE
            llLoading.visibility = View.GONE
            tvName.text = brandData?.brand.toString()
            // Only priority 1 keeps the priority label visible; null counts as 0 and hides it.
            if((brandData?.priority ?: 0) != 1) tvPriority.visibility = View.GONE
            tvRating.text = brand.rating ?: "0"
            tvOrderSuccess.text = BMoney.normal(brand.terjual.toString())

            etSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // Only the search IME action is consumed: it opens ProductActivity limited to this
            // brand with the typed keyword. Other actions return false, so their default handling
            // still runs.
            etSearch.setOnEditorActionListener { v, actionId, event ->
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    etSearch.clearFocus()
                    startActivity<ProductActivity>(
                        "from" to "FROM_SEARCH_BRAND",
                        "keyword" to etSearch.text.toString(),
                        "brandName" to brandData?.brand,
                        "brandSlug" to brandData?.slug
                    )
                    true
                }else
                    false
            }

            // Each product row is set up only when its list has items; otherwise the whole section
            // is hidden.
            if((brand.newest?.size ?: 0) > 0){
                recyclerViewNewest.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
                recyclerViewNewest.adapter = if(brand.newest != null) BrandProductAdapter(requireActivity(), brand.newest!!)  else null
            }else
                llViewNewest.visibility = View.GONE

            if((brand.bestSeller?.size ?: 0) > 0){
                recyclerViewBest.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
                recyclerViewBest.adapter = if(brand.bestSeller != null) BrandProductAdapter(requireActivity(), brand.bestSeller!!)  else null
            }else
                llViewBest.visibility = View.GONE
        }
        if(brandMDialog != null)
            brandMDialog!!.expandBottomSheet()
    }

    /**
     * A status of 0, or a missing status, marks the update as optional in the primary colour. Any
     * other status marks it as required in the danger colour.
     */
    private fun showNewUpdateDialog(data : HomeModelVersion){
        val dialog =  MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT))
            .cornerRadius(16f)
            .customView(R.layout.bottomsheet_new_update)
            .positiveButton(R.string.close)

        // Tapping the title opens the store listing through goToPlayStore.
        dialog.findViewById<TextView>(R.id.update_title).apply {
            text = getString(R.string.update_title, data.version.toString())
            onClick {
                goToPlayStore()
            }
        }
        dialog.findViewById<TextView>(R.id.update_caption).text = data.caption.toString()
        if((data.status ?: 0) == 0){
            dialog.findViewById<TextView>(R.id.update_flag).text = getString(R.string.update_not_require)
            dialog.findViewById<TextView>(R.id.update_flag).textColor = resources.getColor(R.color.colorPrimary)
        }else{
            dialog.findViewById<TextView>(R.id.update_flag).text = getString(R.string.update_require)
            dialog.findViewById<TextView>(R.id.update_flag).textColor = resources.getColor(R.color.color_danger)
        }
        dialog.show()

    }

    /**
     * Hands an ACTION_VIEW intent for the fixed store-listing URI to whichever app handles it.
     */
    fun goToPlayStore(){
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/label/apps/details?id=com.pelnorel")))
    }

    private fun blurBannerBackground(url : String){
        // Shows the current banner image behind the slider
        Picasso.get().load(url).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                // This runs only after a successful load; a failed load leaves the previous
                // background in place.
                bannerContent.background = BitmapDrawable(resources, bitmap)
            }

            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

            }
        })
    }

    /**
     * Each run advances one page and reposts itself after 3000 ms. With count 3 and currentItem 2,
     * pos becomes 3, which is not below count, so the slider wraps to page 0.
     */
    private fun startAutoSlider(count : Int) {
        runnable = object : Runnable{
            override fun run(){
                if(viewPager != null){
                    val pos : Int = viewPager!!.currentItem + 1
                    viewPager!!.setCurrentItem(if(pos >= count) 0 else pos)
                }
                handler.postDelayed(runnable, 3000)
            }
        }
        handler.postDelayed(runnable, 3000)
    }

    private fun addBottomDots(dotsLayout: LinearLayout, size: Int, current: Int) {
        // Rebuilds all dots on every call. A size of 0 leaves the layout empty and skips
        // highlighting; otherwise current must be below size.
        var dots : Array<ImageView?> = arrayOfNulls(size)
        dotsLayout.removeAllViews()
        for (i in 0 until dots.size){
            dots[i] = ImageView(requireActivity())
            val width = resources.getDimension(R.dimen._7sdp).toInt()
            val margin = resources.getDimension(R.dimen._3sdp).toInt()

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams(width, width))
            params.setMargins(margin, 0, margin, 0)
            dots[i]!!.layoutParams = params
            dots[i]!!.setImageResource(R.drawable.shape_circle)
            dots[i]!!.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP)
            dotsLayout.addView(dots[i])
        }

        if (!dots.isEmpty()) {
            dots[current]!!.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorPrimaryLight
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Removes the pending auto-slide post so the runnable stops rescheduling itself once the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        runnable?.let {
            handler.removeCallbacks(runnable)
        }
        super.onDestroy()
    }

    /**
     * DepositHelper builds the withdraw dialog. Its bank field then opens BankActivity, whose pick
     * returns under BANK_WITHDRAW_REQUEST_CODE.
     */
    private fun dialogWithDraw(){
        depositHelper.withDraw()
        if(depositHelper.withDrawMDialog != null)
            depositHelper.withDrawMDialog!!.findViewById<TextView>(R.id.tv_bank)?.onClick {
                startActivityForResult<BankActivity>(BANK_WITHDRAW_REQUEST_CODE, "notStandAlone" to false)

            }
    }

    /**
     * Follows the same pattern for top-up with BankPickerActivity; the picked bank fills the
     * dialog's tv_bank in onActivityResult.
     */
    private fun dialogTopUp(){
        depositHelper.topUp()
        if(depositHelper.topUpMDialog != null)
            depositHelper.topUpMDialog!!.findViewById<TextView>(R.id.tv_bank)?.onClick {
                startActivityForResult<BankPickerActivity>(BANK_TOPUP_REQUEST_CODE)
            }
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled picker leaves the stored bank id unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when{
            requestCode == BANK_TOPUP_REQUEST_CODE && resultCode == RESULT_OK -> {
                val depositItem = data!!.getParcelableExtra<BankPickerModelData>("data")
                // A missing id is stored as an empty string, and the dialog label shows the bank
                // name.
                depositHelper.bankId = depositItem.id ?: ""
                if(depositHelper.topUpMDialog != null)
                    depositHelper.topUpMDialog?.findViewById<TextView>(R.id.tv_bank)?.text = depositItem.bank
            }

            requestCode == BANK_WITHDRAW_REQUEST_CODE && resultCode == RESULT_OK -> {
                val bankModelData = data!!.getParcelableExtra<BankModelData>("data")
                depositHelper.bankId = bankModelData.id ?: ""
                if(depositHelper.withDrawMDialog != null)
                    // The label joins bank, nama and rekening with " / " separators.
                    depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.tv_bank)?.text = bankModelData.bank + " / " + bankModelData.nama + " / " + bankModelData.rekening
            }

            requestCode == OTP_WITHDRAW_REQUEST_CODE && resultCode == RESULT_OK -> {
                // The OTP screen returns a DefaultModel under "data". Code 200 shows the success
                // dialog with no follow-up intent; any other code shows its message in a snack
                // bar.
                val defaultModel = data!!.getParcelableExtra<DefaultModel>("data")
                when(defaultModel.code){
                    200 -> {
                        Tools.sweetDialog(
                            requireActivity(),
                            resources.getString(R.string.withdraw_success),
                            resources.getString(R.string.withdraw_success_desc),
                            resources.getString(R.string.dismiss),
                            null,
                            SweetAlertDialog.SUCCESS_TYPE
                        )
                    }
                    else -> {
                        Tools.snackBarCustom(requireActivity(), defaultModel.msg.toString())
                    }
                }

            }

            requestCode == REQUEST_CODE_NOTIF && resultCode == RESULT_OK -> {
                // A missing extra counts as 0 read. For example, unreadBadge 5 and total_read 2
                // show 3 on the badge, while unreadBadge stays 5 until the next home load.
                val readCount = data?.extras?.getInt("total_read") ?: 0
                val totalUnRead = unreadBadge - readCount
                setUnreadNotifBadge(totalUnRead)
            }
        }


    }

    /**
     * Posts to the UI thread so the badge can be updated from any caller's thread.
     */
    private fun setUnreadNotifBadge(value : Int){
        requireActivity().runOnUiThread {
            iv_bell.setBadgeValue(value)
        }
    }

}
