/*
 * Builds the home screen: it binds the layout's views, creates the view models through factories
 * that take the host activity and the stored login token, and observes their LiveData so each
 * result fills one section. onViewReady runs initComponents first, because that is where the
 * challenge, brand, donation and deposit view models are created, and only then calls loadAllData,
 * which pull-to-refresh also calls. Each section starts with its content hidden and a shimmer
 * showing, and the update methods swap the two when a non-empty result arrives. Whether a token is
 * stored decides the wallet layout, the deposit wiring and where taps lead. Top-up and withdraw go
 * through DepositHelper dialogs, bank picker screens and an OTP screen; their results come back to
 * onActivityResult by request code, with the chosen bank kept in depositHelper.bankId between
 * steps.
 */
package com.pelnorel.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.expandBottomSheet
import com.pelnorel.R
import com.pelnorel.adapter.BrandProductAdapter
import com.pelnorel.adapter.HomeBrand2Adapter
import com.pelnorel.adapter.HomeChallangeAdapter
import com.pelnorel.adapter.HomeDonationAdapter
import com.pelnorel.adapter.HomeNewProductAdapter
import com.pelnorel.adapter.HomeSliderAdapter
import com.pelnorel.adapter.ProductHomeAdapter
import com.pelnorel.helper.StartSnapHelper
import com.pelnorel.model.DefaultModel
import com.pelnorel.model.bank.BankModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.brand.BrandDialogModelData
import com.pelnorel.model.brand.BrandModelData
import com.pelnorel.model.challenge.ChallengeModel
import com.pelnorel.model.donation.DonationModel
import com.pelnorel.model.home.HomeModelBanner
import com.pelnorel.model.home.HomeModelNewBrand
import com.pelnorel.model.home.HomeModelNewProduct
import com.pelnorel.model.home.HomeOtherModel
import com.pelnorel.model.user.UserModel
import com.pelnorel.model.user.UserModelData
import com.pelnorel.room.table.CartEntity
import com.pelnorel.ui.bank.BankActivity
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.SwipeRefreshFragment
import com.pelnorel.ui.brand.BrandActivity
import com.pelnorel.ui.brand.BrandViewModel
import com.pelnorel.ui.cart.CartActivity
import com.pelnorel.ui.cart.CartHelperViewModel
import com.pelnorel.ui.challenge.ChallengeViewModel
import com.pelnorel.ui.deposit.DepositViewModel
import com.pelnorel.ui.donation.DonationActivity
import com.pelnorel.ui.donation.DonationViewModel
import com.pelnorel.ui.donationdetail.DonationDetailActivity
import com.pelnorel.ui.explore.ExploreActivity
import com.pelnorel.ui.history.HistoryActivity
import com.pelnorel.ui.main.MainActivity
import com.pelnorel.ui.more.MoreActivity
import com.pelnorel.ui.more.MoreFragment
import com.pelnorel.ui.order.OrderActivity
import com.pelnorel.ui.otp.OTPActivity
import com.pelnorel.ui.preload.PreLoadActivity
import com.pelnorel.ui.product.ProductActivity
import com.pelnorel.ui.product.ProductDetailActivity
import com.pelnorel.ui.productdigital.ProductDigitalActivity
import com.pelnorel.ui.search.SearchActivity
import com.pelnorel.utils.DepositHelper
import com.pelnorel.utils.Tools
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garvoza.pelnorel.BMoney
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.toast

class HomeFragment2 : SwipeRefreshFragment(), HomeBrand2Adapter.Listener, HomeNewProductAdapter.Listener {

    /**
     * Main source of home data (profile, banners and other info, new products), built in
     * onViewReady with the token read at that moment.
     */
    private lateinit var viewModel: HomeViewModelNew

    /**
     * Holds the top-up and withdraw dialogs, the progress dialog, the chosen bankId and the
     * withdraw amount that the deposit observers and onActivityResult read; it is assigned only in
     * initDeposit, which runs only when a token is stored.
     */
    private lateinit var depositHelper: DepositHelper
    /**
     * Host activity, used to push the unread notification count to its badge.
     */
    private lateinit var mainActivity: MainActivity

    private lateinit var viewModelBrand: BrandViewModel
    private lateinit var viewModelDeposit: DepositViewModel
    private lateinit var viewModelDonation: DonationViewModel
    private lateinit var viewModelChallange: ChallengeViewModel
    private lateinit var cartViewModel: CartHelperViewModel

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; the banner
     * auto-slide runnable is posted to it.
     */
    private var handler = Handler()
    /**
     * Unread notification count from the last updateOther; onActivityResult subtracts the read
     * count from this value.
     */
    var unreadBadge: Int = 0

    /**
     * These stay null until loadBanner first runs; the null check on viewPager there is what makes
     * the slider setup happen only once.
     */
    private var layoutDots: LinearLayout? = null
    private var viewPager: ViewPager? = null
    private var runnable: Runnable? = null

    /**
     * Announcement banner, shown only when the home data marks the sticky note as published.
     */
    private lateinit var stickyNoteText: TextView
    private lateinit var stickyNoteClose: ImageView
    private lateinit var stickyNoteLayout: RelativeLayout

    /**
     * Expiry warning banner, shown by updateOther when fewer than 30 days remain.
     */
    private lateinit var stickyExpireText: TextView
    private lateinit var stickyExpireClose: ImageView
    private lateinit var stickyExpireLayout: RelativeLayout

    /**
     * Each content view below is paired with a shimmer placeholder; initComponents hides the
     * content and shows the shimmer, and the matching update method reverses that.
     */
    private lateinit var wallet: LinearLayout
    private lateinit var walletShimmer: ShimmerFrameLayout

    private lateinit var slider: LinearLayout
    private lateinit var sliderShimmer: ShimmerFrameLayout

    private lateinit var tvAllBrand: TextView
    private lateinit var rvBrand: RecyclerView
    private lateinit var brandShimmer: ShimmerFrameLayout

    private lateinit var challenge: LinearLayout
    private lateinit var tvAllChallenge: TextView
    private lateinit var rvChallenge: RecyclerView
    private lateinit var challengeShimmer: ShimmerFrameLayout

    private lateinit var rvProduct: RecyclerView
    /**
     * Horizontal list of the selected brand's products; updateBrandProduct hands it the products
     * of the brand tapped in rvBrand.
     */
    private var brandProductAdapter: ProductHomeAdapter? = null
    private lateinit var productShimmer: ShimmerFrameLayout

    private lateinit var tvAllProduct: TextView
    private lateinit var llHistory: LinearLayout
    private lateinit var llTopUp: LinearLayout
    private lateinit var llWithDraw: LinearLayout
    private lateinit var llSale: LinearLayout
    private lateinit var llBestSeller: LinearLayout

    /**
     * showBrandDialog fills this dialog's views; while it is null the apply block there is skipped
     * and nothing is shown.
     */
    private var brandMDialog: MaterialDialog? = null

    /**
     * Distinct request codes let onActivityResult tell which started screen has returned.
     */
    private val OTP_WITHDRAW_REQUEST_CODE = 100
    private val BANK_TOPUP_REQUEST_CODE = 101
    private val BANK_WITHDRAW_REQUEST_CODE = 102
    private val REQUEST_CODE_NOTIF = 103

    /**
     * loadAllData shows one of these two and hides the other, depending on whether a token is
     * stored.
     */
    private lateinit var llWalletLogin: FlexboxLayout
    private lateinit var llWalletNotLogin: LinearLayout

    /**
     * Layout inflated by the base fragment.
     */
    override fun setLayoutResource(): Int {
        return R.layout.fragment_home_fragment2
    }

    /**
     * The `!!` throws if the base class asks for the refresh layout while the fragment has no
     * view.
     */
    override fun setSwipeRefresh(): SwipeRefreshLayout {
        return view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
    }

    /**
     * A pull reloads the same data as the first load.
     */
    override fun onPullRefresh() {
        loadAllData()
    }

    /**
     * Order matters: initComponents binds the views and creates the secondary view models that
     * loadAllData uses, and viewModel must exist before loadAllData runs.
     */
    override fun onViewReady() {
        initComponents()

        // Every change to the stored cart list is passed on to setUnreadCartBadge.
        cartViewModel = ViewModelProviders.of(this).get(CartHelperViewModel::class.java)
        cartViewModel.getAll().observe(this, Observer { t ->
            setUnreadCartBadge(t as ArrayList<CartEntity>)
        })

        // ViewModelProviders keeps one HomeViewModelNew per fragment scope, so the factory runs
        // only when none exists yet; the token is captured once at creation.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return HomeViewModelNew(requireActivity(), preference.getToken().orEmpty()) as T
            }
        }).get(HomeViewModelNew::class.java)

        // A profile result fills the wallet balance.
        viewModel.profile.observe(this, Observer { t ->
            updateProfile(t)
        })

        // The combined home result drives banners, notification badge, announcement, expiry
        // warning and the brand list.
        viewModel.other.observe(this, Observer { t ->
            updateOther(t)
        })

        viewModel.newBrand.observe(this, Observer<HomeModelNewBrand> { })

        // Each new-product result rebuilds the vertical product list.
        viewModel.newProduct.observe(this, Observer { t ->
            updateNewProduct(t)
        })

        viewModel.newProduct.observe(this, Observer { t ->
            updateNewProduct(t)
        })

        // First load right after the view is ready.
        loadAllData()
    }

    private fun loadAllData() {
        // The refresh spinner is stopped at once rather than when the results arrive; results
        // reach the screen later through the observers.
        getRootView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)

        viewModel.loadOther()
        viewModel.loadNewBrand()
        viewModel.loadNewProduct()
        // viewModelChallange is set in initChallenge, so this call needs initComponents to have
        // run first.
        viewModelChallange.load()

        // Without a token no profile is requested, so the wallet is revealed and its shimmer
        // stopped here; otherwise the shimmer keeps running until updateProfile gets a result.
        if (preference.getToken() == null) {
            llWalletNotLogin.visibility = View.VISIBLE
            llWalletLogin.visibility = View.GONE
            wallet.visibility = View.VISIBLE
            walletShimmer.visibility = View.GONE
            walletShimmer.stopShimmer()
        } else {
            llWalletNotLogin.visibility = View.GONE
            llWalletLogin.visibility = View.VISIBLE
            viewModel.loadProfile()
        }
    }

    private fun initComponents() {
        // The cast throws ClassCastException if the fragment sits in any activity other than
        // MainActivity.
        mainActivity = requireActivity() as MainActivity

        // Deposit view model, observers and helper exist only for a logged-in user.
        if (preference.getToken() != null) {
            initDeposit()
        }

        // initDonation and initChallenge each start their first request as soon as their observers
        // are set.
        initBrand()
        initDonation()
        initChallenge()

        llHistory = getRootView().findViewById(R.id.ll_history)
        llTopUp = getRootView().findViewById(R.id.ll_top_up)
        llWithDraw = getRootView().findViewById(R.id.ll_withdraw)
        llSale = getRootView().findViewById(R.id.ll_sale)
        llBestSeller = getRootView().findViewById(R.id.ll_best_seller)

        stickyNoteText = getRootView().findViewById(R.id.tv_sticky_note)
        stickyNoteClose = getRootView().findViewById(R.id.iv_sticky_close)
        stickyNoteLayout = getRootView().findViewById(R.id.rl_sticky_note)
        stickyExpireText = getRootView().findViewById(R.id.tv_sticky_expire)
        stickyExpireClose = getRootView().findViewById(R.id.iv_sticky_expire)
        stickyExpireLayout = getRootView().findViewById(R.id.rl_sticky_expire)

        // Both banners stay hidden until updateOther decides from the server data.
        stickyNoteLayout.visibility = View.GONE
        stickyExpireLayout.visibility = View.GONE

        // Tapping the expiry banner opens the digital product screen.
        stickyExpireLayout.onClick {
            startActivity<ProductDigitalActivity>()
        }

        llWalletNotLogin = getRootView().findViewById(R.id.ll_wallet_not_login)
        llWalletLogin = getRootView().findViewById(R.id.fb_wallet)

        wallet = getRootView().findViewById(R.id.ll_wallet)
        wallet = getRootView().findViewById(R.id.ll_wallet)
        walletShimmer = getRootView().findViewById(R.id.sfl_wallet)

        // Content hidden and shimmer shown until updateProfile, or loadAllData for a logged-out
        // user, reveals the wallet.
        wallet.visibility = View.GONE
        walletShimmer.visibility = View.VISIBLE

        slider = getRootView().findViewById(R.id.ll_slider)
        sliderShimmer = getRootView().findViewById(R.id.sfl_slider)

        slider.visibility = View.GONE
        sliderShimmer.visibility = View.VISIBLE

        rvBrand = getRootView().findViewById(R.id.rv_brand)
        brandShimmer = getRootView().findViewById(R.id.sfl_brand)

        rvBrand.visibility = View.GONE
        brandShimmer.visibility = View.VISIBLE

        challenge = getRootView().findViewById(R.id.ll_challenge)
        rvChallenge = getRootView().findViewById(R.id.rv_challange)
        challengeShimmer = getRootView().findViewById(R.id.sfl_challange)

        rvChallenge.visibility = View.GONE
        challengeShimmer.visibility = View.VISIBLE

        rvProduct = getRootView().findViewById(R.id.rv_new_product)
        productShimmer = getRootView().findViewById(R.id.sfl_product)

        rvProduct.visibility = View.GONE
        productShimmer.visibility = View.VISIBLE

        tvAllBrand = getRootView().findViewById(R.id.tv_all_brand)
        tvAllProduct = getRootView().findViewById(R.id.tv_all_product)
        tvAllChallenge = getRootView().findViewById(R.id.tv_all_challange)

        // ProductActivity gets "from" set to FROM_OTHER plus a sort order and title; the sale tile
        // also sends status_promo "1", so it lists promoted items by newest.
        llSale.onClick {
            startActivity<ProductActivity>(
                "from" to "FROM_OTHER",
                "status_promo" to "1",
                "sort" to "newest",
                "title" to getString(R.string.priority)
            )
        }

        llBestSeller.onClick {
            startActivity<ProductActivity>(
                "from" to "FROM_OTHER",
                "sort" to "best_seller",
                "title" to getString(R.string.best_product)
            )
        }

        tvAllProduct.onClick {
            startActivity<ProductActivity>(
                "from" to "FROM_OTHER",
                "sort" to "newest",
                "title" to getString(R.string.new_product)
            )
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_explore).onClick {
            startActivity<ExploreActivity>()
        }

        llHistory.onClick {
            startActivity<HistoryActivity>()
        }

        llWithDraw.onClick {
            dialogWithDraw()
        }

        llTopUp.onClick {
            dialogTopUp()
        }

        tvAllBrand.onClick {
            startActivity<BrandActivity>()
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_search).onClick {
            startActivity<SearchActivity>()
        }

        // Logged in: the avatar is loaded from the stored user photo, and avatar, cart and
        // transactions open their screens. Logged out: every one of these taps, and the wallet
        // prompt, leads to PreLoadActivity, and the wallet card is hidden.
        if (preference.getToken() != null) {
            Tools.displayImageFromUrl(
                getView()!!.findViewById(R.id.iv_user),
                null,
                preference.getUserData().foto.toString(),
                R.drawable.ic_user_placeholder
            )

            getView()!!.findViewById<CircleImageView>(R.id.iv_user).onClick {
                startActivity<MoreActivity>()
            }

            getView()!!.findViewById<FloatingActionButton>(R.id.iv_cart).onClick {
                startActivity<CartActivity>()
            }

            getView()!!.findViewById<LinearLayout>(R.id.ll_transaction).onClick {
                startActivity<OrderActivity>()
            }

            getView()!!.findViewById<LinearLayout>(R.id.cv_wallet).visibility = View.VISIBLE
            getView()!!.findViewById<LinearLayout>(R.id.islogin_ll).visibility = View.VISIBLE
            getView()!!.findViewById<Button>(R.id.not_login_bt).visibility = View.GONE
        } else {
            llWalletNotLogin.onClick {
                startActivity<PreLoadActivity>()
            }

            getView()!!.findViewById<CircleImageView>(R.id.iv_user).onClick {
                startActivity<PreLoadActivity>()
            }

            getView()!!.findViewById<LinearLayout>(R.id.ll_transaction).onClick {
                startActivity<PreLoadActivity>()
            }

            getView()!!.findViewById<FloatingActionButton>(R.id.iv_cart).onClick {
                startActivity<PreLoadActivity>()
            }

            getView()!!.findViewById<LinearLayout>(R.id.cv_wallet).visibility = View.GONE
            getView()!!.findViewById<Button>(R.id.not_login_bt).apply {
                onClick { startActivity<PreLoadActivity>() }
                visibility = View.VISIBLE
            }
            getView()!!.findViewById<LinearLayout>(R.id.islogin_ll).visibility = View.GONE
        }

        getView()!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> })

        // Horizontal list under the brand row that shows the tapped brand's products.
        brandProductAdapter = ProductHomeAdapter(requireActivity())

        val brandProductRecyclerView = getView()!!.findViewById<RecyclerView>(R.id.rv_brand_product)
        brandProductRecyclerView.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        brandProductRecyclerView.adapter = brandProductAdapter
        brandProductRecyclerView.isNestedScrollingEnabled = true

        // Any IllegalStateException from attaching the snap helper is swallowed so the rest of the
        // setup still runs.
        try {
            StartSnapHelper().attachToRecyclerView(brandProductRecyclerView)
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Donations are fetched once here; loadAllData does not request them again, so a
     * pull-to-refresh leaves this section as it was.
     */
    private fun initDonation() {
        viewModelDonation = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return DonationViewModel(requireActivity()) as T
            }
        }).get(DonationViewModel::class.java)

        viewModelDonation.data.observe(this, Observer { t ->
            updateDonation(t)
        })

        viewModelDonation.list()
    }

    /**
     * The challenge list is requested here and again on every loadAllData.
     */
    private fun initChallenge() {
        viewModelChallange = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return ChallengeViewModel(requireActivity(), preference.getToken().orEmpty()) as T
            }
        }).get(ChallengeViewModel::class.java)

        viewModelChallange.data.observe(this, Observer { t ->
            updateChallenge(t)
        })

        viewModelChallange.load()
    }

    /**
     * Only the brand-dialog result is observed here; the dialog is filled only when the result
     * carries data.
     */
    private fun initBrand() {
        viewModelBrand = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return BrandViewModel(requireActivity(), preference.getToken().orEmpty()) as T
            }
        }).get(BrandViewModel::class.java)

        viewModelBrand.brandDialog.observe(this, Observer { t ->
            t.data?.let { showBrandDialog(it) }
        })
    }

    /**
     * Both observers compare the response code as a string with "200"; on any other code they
     * close the progress dialog and show the server message as a toast.
     */
    private fun initDeposit() {
        viewModelDeposit = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return DepositViewModel(requireActivity(), preference.getToken().orEmpty()) as T
            }
        }).get(DepositViewModel::class.java)

        viewModelDeposit.topUpData.observe(this, Observer { t ->
            if (t.code.toString() != "200") {
                depositHelper.progressDialog?.dismiss()
                requireActivity().toast(t.msg.toString())
            } else {
                depositHelper.progressDialog?.dismiss()
                depositHelper.topUpMDialog?.dismiss()
                Tools.sweetDialog(
                    requireActivity(),
                    resources.getString(R.string.topup_success),
                    resources.getString(R.string.confirm_order_deposit),
                    resources.getString(R.string.confirm),
                    requireActivity().intentFor<HistoryActivity>()
                )
                // Cleared after a successful top-up so the next top-up needs a fresh bank choice.
                depositHelper.bankId = null
            }
        })

        viewModelDeposit.otp.observe(this, Observer { t ->
            if (t.code.toString() != "200") {
                depositHelper.progressDialog?.dismiss()
                requireActivity().toast(t.msg.toString())
            } else {
                depositHelper.progressDialog?.dismiss()
                // OTPActivity receives the bank and amount for the withdraw; bankId is read for
                // the extras before it is cleared on the following line, so these two steps must
                // stay in this order.
                startActivityForResult(
                    requireActivity().intentFor<OTPActivity>(
                        "action" to MoreFragment().ACTION_OTP,
                        "bankId" to depositHelper.bankId,
                        "nominal" to depositHelper.withDrawNominal
                    ), OTP_WITHDRAW_REQUEST_CODE
                )
                depositHelper.bankId = null
            }
        })

        // Created after the observers are registered; the observers only read depositHelper when a
        // result arrives, by which time it is set.
        depositHelper = DepositHelper(requireActivity(), viewModelDeposit)
    }

    private fun loadGreeting() {
        val now = Date()
        val cal = Calendar.getInstance()
        cal.time = now
        val hourOfTheDay = cal.get(Calendar.HOUR_OF_DAY)
        val greetings: String
        when (hourOfTheDay) {
            in 12..15 -> {//12-15
                greetings = getString(R.string.good_day)
            }
            in 16..18 -> {//16-18
                greetings = getString(R.string.good_afternoon)
            }
            in 19..23 -> {//19-23
                greetings = getString(R.string.good_evening)
            }
            else -> {//00-11
                greetings = getString(R.string.good_morning)
            }
        }
    }

    /**
     * The balance string goes through BMoney.toRupiah, with "0" when the data or its balance is
     * null; then the wallet replaces its shimmer.
     */
    private fun updateProfile(res: UserModel) {
        val data: UserModelData? = res.data
        getRootView().findViewById<TextView>(R.id.wallet_deposite_tv).text =
            BMoney.toRupiah(data?.saldo ?: "0")

        wallet.visibility = View.VISIBLE
        walletShimmer.visibility = View.GONE
        walletShimmer.stopShimmer()
    }

    private fun updateOther(res: HomeOtherModel) {
        // Banners load only when the list has items; with an empty or missing list the slider
        // shimmer keeps running.
        res.data?.banner?.let {
            if (it.size > 0) {
                loadBanner(it)

                slider.visibility = View.VISIBLE
                sliderShimmer.visibility = View.GONE
                sliderShimmer.stopShimmer()
            }
        }

        // A missing count is sent to MainActivity as 0.
        unreadBadge = res.data?.notifUnRead ?: 0
        mainActivity.setUnreadNotifBadge(unreadBadge)

        val sticky = res.data?.sticky
        // Only publish == 1 shows the note; a missing sticky or any other value hides it. The
        // close icon hides it until the next result.
        if ((sticky?.publish ?: 0) == 1) {
            stickyNoteLayout.visibility = View.VISIBLE
            stickyNoteText.text = sticky?.sticky

            stickyNoteClose.onClick {
                stickyNoteLayout.visibility = View.GONE
            }
        } else {
            stickyNoteLayout.visibility = View.GONE
        }

        // The sales notice follows the same publish == 1 rule, using views looked up each time
        // from the fragment's view.
        val penjualan = res.data?.penjualan
        if ((penjualan?.publish ?: 0) == 1) {
            getView()!!.findViewById<RelativeLayout>(R.id.rl_penjualan).visibility = View.VISIBLE
            getView()!!.findViewById<TextView>(R.id.tv_penjualan).text = penjualan?.sticky

            getView()!!.findViewById<ImageView>(R.id.iv_penjualan_close).onClick {
                getView()!!.findViewById<RelativeLayout>(R.id.rl_penjualan).visibility = View.GONE
            }
        } else {
            getView()!!.findViewById<RelativeLayout>(R.id.rl_penjualan).visibility = View.GONE
        }

        // A missing expiry count becomes 0, which shows the expired message. With 12 the text uses
        // expired_at_warning with "12" and the date; with 30 or more the banner is hidden.
        val expireIn = res.data?.expireIn ?: 0
        val expireDate = res.data?.expireAt

        // The date is stored through toString, so a missing date is stored as the text "null".
        preference.storeExpiredDate(expireDate.toString())

        if (expireIn < 30) {
            stickyExpireLayout.visibility = View.VISIBLE
            stickyExpireText.text = if (expireIn == 0) {
                getString(R.string.expired_warning, expireDate)
            } else {
                getString(R.string.expired_at_warning, "$expireIn", expireDate)
            }

            stickyExpireClose.onClick {
                stickyExpireLayout.visibility = View.GONE
            }
        } else {
            stickyExpireLayout.visibility = View.GONE
        }

        // The group link from the home data is kept in preferences.
        preference.setWhatsapp(res.data?.linkGroup)

        // With brands present the row becomes a horizontal list whose taps come back to
        // onItemClicked; with none, the row keeps its shimmer.
        val brands: ArrayList<HomeOtherModel.Data.Brand> =
            res.data?.brand ?: ArrayList()

        if (brands.size > 0) {
            rvBrand.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            rvBrand.adapter = HomeBrand2Adapter(requireActivity(), brands, this, true)
            rvBrand.isNestedScrollingEnabled = true

            try {
                StartSnapHelper().attachToRecyclerView(rvBrand)
            } catch (e: IllegalStateException) {

            }

            rvBrand.findViewHolderForAdapterPosition(0)

            rvBrand.visibility = View.VISIBLE
            brandShimmer.visibility = View.GONE
            brandShimmer.stopShimmer()
        }
    }

    /**
     * The content layout of the last tapped brand item, kept so the next tap can clear its
     * highlight.
     */
    var selectedBrand: View? = null

    /**
     * Clears the previous highlight, marks the tapped item with bg_brand, remembers it and shows
     * that brand's products below.
     */
    override fun onItemClicked(data: HomeOtherModel.Data.Brand, itemView: View) {
        selectedBrand?.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent))

        itemView.findViewById<LinearLayout>(R.id.ll_content).setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(), R.color.bg_brand
            )
        )

        selectedBrand = itemView.findViewById<LinearLayout>(R.id.ll_content)
        updateBrandProduct(data)
    }

    private fun updateBrandProduct(brand: HomeOtherModel.Data.Brand) {
        // A brand with no product list passes an empty list to the adapter.
        getView()!!.findViewById<TextView>(R.id.tv_brand_name).text = brand.brand
        brandProductAdapter?.addItem(brand.produk ?: ArrayList())
    }

    private fun setUnreadCartBadge(cart: ArrayList<CartEntity>) {
        var unReadCount = 0

        for (item in cart) {
            unReadCount += item.qty
        }

        requireActivity().runOnUiThread { }
    }

    private fun updateNewBrand(res: HomeModelNewBrand) {
        val brands: ArrayList<HomeModelNewBrand.Data> =
            res.data ?: ArrayList()

        if (brands.size > 0) {
            rvBrand.layoutManager = GridLayoutManager(requireActivity(), 2, LinearLayoutManager.HORIZONTAL, false)
            rvBrand.isNestedScrollingEnabled = true
            rvBrand.visibility = View.VISIBLE
            brandShimmer.visibility = View.GONE
            brandShimmer.stopShimmer()
        }
    }

    /**
     * An empty or missing challenge list hides the whole challenge section; otherwise the
     * horizontal list replaces its shimmer.
     */
    private fun updateChallenge(res: ChallengeModel) {
        val chalanges = res.data?.res ?: ArrayList()

        if (chalanges.size > 0) {
            challenge.visibility = View.VISIBLE
            rvChallenge.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            rvChallenge.adapter = HomeChallangeAdapter(requireActivity(), chalanges, null)
            rvChallenge.isNestedScrollingEnabled = true
            rvChallenge.visibility = View.VISIBLE
            challengeShimmer.visibility = View.GONE
            challengeShimmer.stopShimmer()
        } else {
            challenge.visibility = View.GONE
        }
    }

    private fun updateDonation(res: ArrayList<DonationModel.Data.Res>) {
        // The "all" link is wired again on every update, which only replaces the earlier listener.
        getView()!!.findViewById<TextView>(R.id.tv_all_donation).onClick {
            startActivity<DonationActivity>()
        }

        // The section shows only with at least one donation; a tap opens the detail screen with
        // the tapped item passed as "data".
        if (res.size > 0) {
            getView()!!.findViewById<LinearLayout>(R.id.ll_donation).visibility = View.VISIBLE
            getView()!!.findViewById<RecyclerView>(R.id.rv_donation).layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
            getView()!!.findViewById<RecyclerView>(R.id.rv_donation).adapter = HomeDonationAdapter(
                requireActivity(), res,
                object : HomeDonationAdapter.Listener {
                    override fun onItemClicked(data: DonationModel.Data.Res) {
                        startActivity<DonationDetailActivity>("data" to data)
                    }
                }
            )

            getView()!!.findViewById<RecyclerView>(R.id.rv_donation).isNestedScrollingEnabled = true
        } else {
            getView()!!.findViewById<LinearLayout>(R.id.ll_donation).visibility = View.GONE
        }
    }

    /**
     * A non-empty result rebuilds the vertical list with this fragment as listener, so taps reach
     * onItemClicked(HomeModelNewProduct.Data); an empty one leaves the shimmer.
     */
    private fun updateNewProduct(res: HomeModelNewProduct) {
        val products: ArrayList<HomeModelNewProduct.Data> = res.data ?: ArrayList()

        if (products.size > 0) {
            rvProduct.layoutManager = LinearLayoutManager(requireActivity())
            rvProduct.adapter = HomeNewProductAdapter(requireActivity(), products, this)
            rvProduct.isNestedScrollingEnabled = true
            rvProduct.visibility = View.VISIBLE
            productShimmer.visibility = View.GONE
            productShimmer.stopShimmer()
        }
    }

    private fun loadBanner(banner: ArrayList<HomeModelBanner>) {
        // Setup runs only while viewPager is null, so on later calls the pager, its adapter, the
        // dots and the auto-slider stay as first built.
        if (viewPager == null) {
            viewPager = getRootView().findViewById(R.id.pager_slider)

            val homeSliderAdapter = HomeSliderAdapter(requireActivity(), banner)

            viewPager?.adapter = homeSliderAdapter
            viewPager?.pageMargin = resources.getDimensionPixelOffset(R.dimen._minus30sdp)
            // Keeping as many offscreen pages as there are banners keeps every page's view alive
            // while the slider cycles.
            viewPager?.offscreenPageLimit = homeSliderAdapter.count
            viewPager?.currentItem = 0

            if (layoutDots == null) {
                layoutDots = getRootView().findViewById(R.id.layoutDots)
                // The dots start with page 0 active, and each page change redraws them around the
                // new page.
                addBottomDots(layoutDots!!, homeSliderAdapter.count, 0)
                viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageSelected(pos: Int) {
                        addBottomDots(layoutDots!!, homeSliderAdapter.count, pos)
                    }

                    override fun onPageScrolled(
                        pos: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
            }

            // Started only here, inside the one-time setup, so a single runnable is ever posted.
            startAutoSlider(homeSliderAdapter.count)
        }
    }

    private fun addBottomDots(
        layoutDots: LinearLayout,
        size: Int,
        current: Int
    ) {
        // Rebuilds every dot on each call: all old views are removed, then size small 4sdp circles
        // with 1sdp side margins are added. With size 3 and current 1, dots 0 and 2 stay circles
        // and dot 1 becomes a 13sdp by 4sdp active dot; current must lie in 0 until size.
        val dots = arrayOfNulls<ImageView>(size)
        layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(requireActivity())
            val width_height: Int = resources.getDimension(R.dimen._4sdp).toInt()
            val margin: Int = resources.getDimension(R.dimen._1sdp).toInt()
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams(width_height, width_height))
            params.setMargins(margin, 0, margin, 0)
            dots[i]!!.layoutParams = params
            dots[i]!!.setImageResource(R.drawable.shape_circle)
            layoutDots.addView(dots[i])
        }

        // the current page gets the wide active dot
        if (dots.isNotEmpty()) {
            val width_height: Int = resources.getDimension(R.dimen._13sdp).toInt()
            val height: Int = resources.getDimension(R.dimen._4sdp).toInt()
            val margin: Int = resources.getDimension(R.dimen._1sdp).toInt()
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams(width_height, height))
            params.setMargins(margin, 0, margin, 0)
            dots[current]!!.layoutParams = params
            dots[current]!!.setImageResource(R.drawable.shape_active)
        }
    }

    private fun startAutoSlider(count: Int) {
        // Each run moves to the next page and wraps at count: with 4 banners on page 3, newPos 4
        // is not below 4, so it returns to page 0.
        runnable = object : Runnable {
            override fun run() {
                if (viewPager != null) {
                    var newPos: Int = viewPager!!.currentItem + 1

                    if (newPos >= count) newPos = 0
                    viewPager!!.currentItem = newPos
                }

                // The runnable posts itself again every 3000 ms, even while viewPager is null.
                handler.postDelayed(runnable, 3000)
            }
        }
        handler.postDelayed(runnable, 3000)
    }

    override fun onDestroy() {
        // Removing the pending runnable stops the slide loop from running after the fragment is
        // destroyed.
        if (runnable != null)
            handler.removeCallbacks(runnable)

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each branch needs RESULT_OK and a matching code; in the first three the `!!` on the
        // "data" extra throws if the returned intent lacks it.
        if (requestCode == BANK_TOPUP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val bank: BankPickerModelData = data!!.getParcelableExtra("data")!!
            // A bank with no id is stored as an empty id; the bank name is shown in the top-up
            // dialog's bank field.
            depositHelper.bankId = bank.id ?: ""
            depositHelper.topUpMDialog?.findViewById<TextView>(R.id.tv_pick_bank)?.text = bank.bank
        } else if (requestCode == BANK_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val bank: BankModelData = data!!.getParcelableExtra("data")!!
            depositHelper.bankId = bank.id ?: ""
            // The withdraw dialog's bank field shows bank, account holder and account number
            // joined by " / ".
            depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.tv_pick_bank)?.text =
                "${bank.bank} / ${bank.nama} / ${bank.rekening}"
        } else if (requestCode == OTP_WITHDRAW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val res: DefaultModel = data!!.getParcelableExtra("data")!!
            // The OTP screen returns the withdraw response; any code other than "200" shows its
            // message in a snackbar, and "200" shows a success dialog.
            if (res.code.toString() != "200") {
                Tools.snackBarCustom(requireActivity(), res.msg.toString())
            } else {
                Tools.sweetDialog(
                    requireActivity(),
                    resources.getString(R.string.withdraw_success),
                    resources.getString(R.string.withdraw_success_desc),
                    resources.getString(R.string.dismiss),
                    null, SweetAlertDialog.SUCCESS_TYPE
                )
            }
        } else if (requestCode == REQUEST_CODE_NOTIF && resultCode == Activity.RESULT_OK) {
            // With unreadBadge 5 and total_read 2 the badge shows 3; unreadBadge itself is not
            // changed, so each subtraction starts from the count of the last updateOther.
            val totalRead = (data?.extras?.getInt("total_read") ?: 0)

            mainActivity.setUnreadNotifBadge(unreadBadge - totalRead)
        }
    }

    private fun dialogWithDraw() {
        // The helper opens the withdraw dialog first; the bank field is then wired to
        // BankActivity, whose choice returns under BANK_WITHDRAW_REQUEST_CODE. The safe calls skip
        // the wiring if the helper holds no dialog.
        depositHelper.withDraw()
        depositHelper.withDrawMDialog?.findViewById<TextView>(R.id.tv_pick_bank)?.onClick {
            startActivityForResult(
                requireActivity().intentFor<BankActivity>("notStandAlone" to false),
                BANK_WITHDRAW_REQUEST_CODE
            )
        }
    }

    private fun dialogTopUp() {
        // Same pattern for top-up: the bank field opens BankPickerActivity, and the result comes
        // back under BANK_TOPUP_REQUEST_CODE.
        depositHelper.topUp()
        depositHelper.topUpMDialog?.findViewById<TextView>(R.id.tv_pick_bank)?.onClick {
            startActivityForResult(
                requireActivity().intentFor<BankPickerActivity>(),
                BANK_TOPUP_REQUEST_CODE
            )
        }
    }

    /**
     * Opens the tapped new product's detail screen by its slug.
     */
    override fun onItemClicked(data: HomeModelNewProduct.Data) {
        requireActivity().startActivity<ProductDetailActivity>(
            "slug" to data.slug
        )
    }

    /**
     * Works only on an existing dialog: it switches from loading to content, hides the priority
     * label unless priority is exactly 1, shows rating with "0" as default and the sold count
     * formatted by BMoney.normal.
     */
    private fun showBrandDialog(brand: BrandDialogModelData) {
        brandMDialog?.apply {
            val item: BrandModelData? = brand.brand
            val image = findViewById<ImageView>(R.id.iv_brand)
            val content = findViewById<LinearLayout>(R.id.content)
            val llLoading = findViewById<LinearLayout>(R.id.ll_loading)
            val name = findViewById<TextView>(R.id.tv_name)
            val llPriority = findViewById<TextView>(R.id.tv_priority)
            val rating = findViewById<TextView>(R.id.tv_rating)
            val sold = findViewById<TextView>(R.id.tv_order_success)
            val keyword = findViewById<EditText>(R.id.et_keyword)
            val rvBestSeller = findViewById<RecyclerView>(R.id.recyclerViewBest)
            val rvNewest = findViewById<RecyclerView>(R.id.recyclerViewNewest)
            val llBest = findViewById<LinearLayout>(R.id.ll_best)
            val llNewest = findViewById<LinearLayout>(R.id.ll_newest)

            Tools.displayImageFromUrl(image, null, item?.logo.toString())
            content.visibility = View.VISIBLE
            llLoading.visibility = View.GONE

            name.text = item?.brand.toString()

            if ((item?.priority ?: 0) != 1) llPriority.visibility = View.GONE

            rating.text = brand.rating ?: "0"
            sold.text = BMoney.normal(brand.terjual.toString())
            keyword.imeOptions = EditorInfo.IME_ACTION_SEARCH

            // The search key opens ProductActivity filtered by the typed keyword and this brand's
            // name and slug; returning true consumes the action, while other actions return false
            // and are handled elsewhere.
            keyword.setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword.clearFocus()
                    startActivity<ProductActivity>(
                        "from" to "FROM_SEARCH_BRAND",
                        "keyword" to keyword.text.toString(),
                        "brandName" to item?.brand,
                        "brandSlug" to item?.slug
                    )
                    true
                } else {
                    false
                }
            }

            // A null or empty list hides its block; otherwise it gets a horizontal
            // BrandProductAdapter. Best sellers follow the same rule.
            if ((brand.newest?.size ?: 0) > 0) {
                rvNewest.layoutManager =
                    LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                rvNewest.adapter = brand.newest?.let { BrandProductAdapter(requireActivity(), it) }
            } else {
                llNewest.visibility = View.GONE
            }

            if ((brand.bestSeller?.size ?: 0) > 0) {
                rvBestSeller.layoutManager =
                    LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
                rvBestSeller.adapter = brand.bestSeller?.let { BrandProductAdapter(requireActivity(), it) }
            } else {
                llBest.visibility = View.GONE
            }

            // The bottom sheet is expanded once all views are filled.
            brandMDialog?.expandBottomSheet()
        }
    }
}
