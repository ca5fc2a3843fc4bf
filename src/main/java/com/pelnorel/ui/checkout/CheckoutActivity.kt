/*
 * Runs a checkout form for one product variant whose id, quantity, weight and price arrive as
 * intent extras. Store, address, courier and bank are chosen in other activities, and their
 * results land in onActivityResult, which fills the id fields. The switches, the courier result
 * and the payment-method dialog each call initPaymentDetail, which rebuilds the cost breakdown
 * from those fields. Submitting runs formValidation, then confirmDialog, then doCheckout on
 * CheckoutViewModel, whose data LiveData opens the success fragment and clears the cart table. A
 * courier can only be picked after an address, and the confirm sheet uses the adapter built by the
 * cart observer.
 */
package com.pelnorel.ui.checkout

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Context
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.adapter.CheckoutCartAdapter
import com.pelnorel.model.address.AddressModelData
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.label.LabelModelData
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.model.shipment.ShipmentModelDataKurir
import com.pelnorel.ui.address.AddressActivity
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.ui.cart.CartHelperViewModel
import com.pelnorel.ui.label.LabelActivity
import com.pelnorel.ui.shipment.ShipmentActivity
import com.pelnorel.utils.ImageShow
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewImageFragment
import com.franmontiel.fullscreendialog.FullScreenDialogFragment
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel
import com.garvoza.pelnorel.BMoney
import kotlinx.android.synthetic.main.activity_checkout.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class CheckoutActivity : BaseActivity() {
    private var variantId: String? = null
    private var qty: String? = null
    private var weight: String? = null
    /**
     * Request codes 101 to 106 are distinct, so onActivityResult can tell which picker or image
     * source answered.
     */
    private val STORE_REQUEST_CODE = 101
    private val ADDRESS_REQUEST_CODE = 102
    private val BANK_REQUEST_CODE = 103
    private val SHIPMENT_REQUEST_CODE = 104
    private val REQUEST_CODE_CAMERA = 105
    private val REQUEST_CODE_GALLERY = 106

    private lateinit var cartViewModel: CartHelperViewModel
    private var storeId: String? = null
    private var districtId: String? = null
    private var shipmentId: String? = null
    /**
     * Courier charge and insurance rate come from the last courier result; both stay 0 until one
     * is picked, and initPaymentDetail reads them.
     */
    private var shipmentCharge = 0
    private var assurancePercent = 0.0
    /**
     * Recomputed on every initPaymentDetail call from the switches and the fields around them.
     */
    private var assurance = 0
    private var adminFee = 0
    /**
     * Empty until a bank is picked; formValidation treats an empty value as no bank while the bank
     * row is shown.
     */
    private var bankId = ""

    private var addressModel: AddressModelData? = null
    /**
     * Path the camera was told to write to, used when the camera result carries no image URI.
     */
    private var mCameraFileName: String? = null
    /**
     * Set to ImageShow(null) in onViewReady, so imageUri stays null until a gallery or camera
     * image arrives; the booking check in formValidation tests exactly that.
     */
    private var imageToShow: ImageShow? = null

    private lateinit var viewModel: CheckoutViewModel
    private var productPrice = 0
    private lateinit var cartAdapter:CheckoutCartAdapter

    /**
     * Index chosen in the payment-method list. While null, initPaymentDetail skips the payment
     * rows and formValidation blocks submit; 0 is handled as bank transfer.
     */
    var paymentMethod:Int? = null

    override fun setLayoutResource(): Int {
        return R.layout.activity_checkout
    }

    /**
     * Reads the intent extras before anything else because initPaymentDetail, called a few lines
     * below, formats productPrice; a missing price extra gives 0.
     */
    override fun onViewReady() {
        variantId = intent?.getStringExtra("variantId")
        qty = intent?.getStringExtra("qty")
        weight = intent?.getStringExtra("weight")
        productPrice = intent?.getIntExtra("productPrice",0)!!

        imageToShow = ImageShow(null)

        initComponentsButton()
        initComponentsRightButton()
        initPaymentDetail()
        // Tapping the submit row starts validation; loading() toggles its clickable flag while a
        // request runs.
        rv_checkout.onClick {
            formValidation()
        }

        // cart view model
        cartViewModel = ViewModelProviders.of(this@CheckoutActivity).get(CartHelperViewModel::class.java)
        // Each cart emission replaces the adapter used by the confirm sheet, so confirmDialog
        // relies on at least one emission having arrived before it runs.
        cartViewModel.getAll().observe(this, Observer {list->
            cartAdapter = CheckoutCartAdapter(this@CheckoutActivity,list)
        })

        // check out viewmodel
        viewModel = ViewModelProviders.of(this@CheckoutActivity,object : ViewModelProvider.Factory{
            // The factory passes the activity and the stored token, falling back to an empty
            // token, to CheckoutViewModel; apply then sets mContext on whichever instance the
            // provider returns, including one it kept from an earlier activity instance.
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return CheckoutViewModel(this@CheckoutActivity,preference.token?:"") as T
            }
        }).get(CheckoutViewModel::class.java).apply { mContext = this@CheckoutActivity }

        // The cart table is cleared on every emission, even a null one, while only a non-null
        // payment opens the success fragment.
        viewModel.data.observe(this@CheckoutActivity, Observer {pembayaran->
            if(pembayaran != null){
                showDialogPaymentSuccess(pembayaran)
            }

            // nuked cart
            cartViewModel.nukeTable()
        })

        // The view model's status drives the loading state of the submit row.
        viewModel.status.observe(this@CheckoutActivity, Observer {isLoading->
            loading(isLoading)
        })



    }

    /**
     * Booking mode starts off: the code field is disabled and the photo row hidden until sw_book
     * is checked.
     */
    private fun initComponentsButton() {
        et_booked_code.isEnabled = false
        ll_book_photo.visibility = View.GONE

        // Toggling booking mode clears shipmentId and the courier label, so a courier must be
        // picked again under the new notRegular flag sent to ShipmentActivity; turning it off also
        // empties and disables the booking code.
        sw_book.onCheckedChange { compoundButton, isChecked ->
            shipmentId = null
            tv_courier.text = ""
            if(isChecked) {
                ll_book_photo.visibility = View.VISIBLE
                et_booked_code.isEnabled = true
            }else{
                ll_book_photo.visibility = View.GONE
                et_booked_code.setText("")
                et_booked_code.isEnabled = false
            }
        }

        // The gift switch only changes the admin fee, so the breakdown is rebuilt.
        sw_gift.onCheckedChange { compoundButton, isChecked ->
            initPaymentDetail()
        }

        // Insurance is only charged once a courier is chosen; see initPaymentDetail.
        sw_assurance.onCheckedChange { compoundButton, isChecked ->
            if(isChecked) {
                tv_assurance.text = this@CheckoutActivity.resources.getString(R.string.yes_assurance)
            }else{
                tv_assurance.text =  this@CheckoutActivity.resources.getString(R.string.no_assurance)
            }
            initPaymentDetail()
        }

        // Donation changes only the label here; doCheckout reads the switch state again when
        // sending.
        sw_donation.onCheckedChange { compoundButton, isChecked ->
            if(isChecked) {
                tv_donation.text = this@CheckoutActivity.resources.getString(R.string.yes_donation)
            }else{
                tv_donation.text =  this@CheckoutActivity.resources.getString(R.string.no_donation)
            }
        }

        // The bank row and the low-balance note stay hidden until a payment method is chosen.
        ll_bank.visibility = View.GONE
        tv_less_saldo.visibility = View.GONE
    }

    /**
     * Wires the paste icons to their fields and the pick icons to the child activities; their
     * results come back in onActivityResult under the matching request code.
     */
    private fun initComponentsRightButton() {
        iv_paste_name.onClick {
            pasteFromClipBoard(et_fullname)
        }
        iv_paste_phone.onClick {
            pasteFromClipBoard(et_phone)
        }
        iv_paste_address.onClick {
            pasteFromClipBoard(et_address)
        }
        iv_paste_zipcode.onClick {
            pasteFromClipBoard(et_zipcode)
        }

        iv_select_courier.onClick {
            // districtId is set only by an address result, so an address must be picked before the
            // courier list opens; the address model, weight and booking flag are passed to
            // ShipmentActivity.
            if(districtId!= null) {
                startActivityForResult<ShipmentActivity>(
                    SHIPMENT_REQUEST_CODE,
                    "address" to addressModel,
                    "weight" to weight,
                    "notRegular" to sw_book.isChecked
            )
            }else{
                Tools.snackBarCustom(this@CheckoutActivity,getString(R.string.address_must_selected))
            }
        }

        iv_paste_booked_code.onClick {
            pasteFromClipBoard(et_booked_code)
        }

        // The AWB photo goes through the permission check first, then the picker sheet.
        iv_select_awb_photo.onClick {
            getPermission()
        }

        iv_paste_gift.onClick {
            pasteFromClipBoard(et_gift)
        }

        iv_paste_note_admin.onClick {
            pasteFromClipBoard(et_note_admin)
        }
        iv_paste_note_shipment.onClick {
            pasteFromClipBoard(et_note_shipment)
        }

        iv_select_store.onClick {
            startActivityForResult<LabelActivity>(STORE_REQUEST_CODE,"notStandAlone" to false)
        }
        iv_select_address.onClick {
            startActivityForResult<AddressActivity>(ADDRESS_REQUEST_CODE)
        }
        iv_select_method.onClick {
            paymentMethodDialog()
        }

        iv_select_bank.onClick {
            startActivityForResult<BankPickerActivity>(BANK_REQUEST_CODE)
        }

        iv_info_assurance.onClick {
            assuranceMethodDialog()
        }

        iv_info_donation.onClick {
            donationMethodDialog()
        }
    }

    /**
     * Rebuilds the cost rows from productPrice, shipmentCharge, assurancePercent and the switches.
     * Insurance is a percentage of the product price only: with productPrice 200000 and
     * assurancePercent 0.5 it is (0.5 * 200000 / 100).toInt() = 1000. The gift switch adds an
     * admin fee of 10000, and the payment rows are only touched after a method is chosen.
     */
    fun initPaymentDetail(){
        order_product_total.text = BMoney.toRupiah(productPrice.toString())
        if(sw_assurance.isChecked && shipmentId != null){
            assurance = (assurancePercent * productPrice /100).toInt()
            order_assurance.text = BMoney.toRupiah(assurance.toString())
        }else{
            assurance = 0
            order_assurance.text = BMoney.toRupiah("0")
        }

        if(sw_gift.isChecked){
            adminFee = 10000
            order_admin_fee.text = BMoney.toRupiah(adminFee.toString())
        }else{
            adminFee = 0
            order_admin_fee.text = BMoney.toRupiah("0")
        }
        order_shipping_charge.text = BMoney.toRupiah(shipmentCharge.toString())

        val completeTransactionCost = adminFee + shipmentCharge + productPrice + assurance
        // The balance is read from the stored user data; a missing value counts as 0.
        val userBalance = preference.userData.saldo?.toInt() ?: 0

        if (paymentMethod != null) {
            // 0 is bank transfer, any other method pays from the balance
            when (paymentMethod) {
                // lessBalance(false) runs first to hide the low-balance note, and only then is the
                // bank row shown again, so swapping these two lines would hide the bank row for
                // transfers.
                0 -> {
                    order_transfer.text = BMoney.toRupiah(completeTransactionCost.toString())
                    rl_transfer.visibility = View.VISIBLE
                    rl_deposit.visibility = View.GONE
                    lessBalance(false)
                    ll_bank.visibility = View.VISIBLE
                }
                else -> {
                    // With the balance above the total, only the deposit row shows. Otherwise the
                    // balance becomes the deposit part and the rest goes to transfer: a total of
                    // 226000 with a balance of 100000 shows 100000 and 126000, and the bank row
                    // appears for the remainder.
                    if (userBalance > completeTransactionCost){
                        order_deposit.text = BMoney.toRupiah(completeTransactionCost.toString())
                        rl_transfer.visibility = View.GONE
                        rl_deposit.visibility = View.VISIBLE
                        lessBalance(false)
                    }else{
                        order_deposit.text = BMoney.toRupiah(userBalance.toString())
                        order_transfer.text = BMoney.toRupiah((completeTransactionCost-userBalance).toString())
                        rl_transfer.visibility = View.VISIBLE
                        rl_deposit.visibility = View.VISIBLE
                        lessBalance(true)
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the bank row together with the low-balance note; formValidation demands a
     * bank only while that row is on screen.
     */
    private fun lessBalance(isLess:Boolean){
        if(isLess){
            ll_bank.visibility = View.VISIBLE
            tv_less_saldo.visibility = View.VISIBLE
        }else{
            ll_bank.visibility = View.GONE
            tv_less_saldo.visibility = View.GONE
        }
    }

    /**
     * The chosen list index becomes paymentMethod, so initPaymentDetail treats the first entry of
     * R.array.payment_method_checkout as transfer.
     */
    private fun paymentMethodDialog(){
        val textView = this.findViewById<TextView>(R.id.tv_method)
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        with(dialog){
            cornerRadius(16f)
            title(R.string.payment_method)
            listItemsSingleChoice(R.array.payment_method_checkout) { _, index, text ->
                paymentMethod = index
                textView.text = text
                initPaymentDetail()
            }
            show()
        }
    }

    /**
     * Asks for camera and storage write access together; onGranted opens the picker sheet and
     * onDenied shows a toast.
     */
    private fun getPermission() {
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Permissions.check(this@CheckoutActivity/*context*/, perms, null, null, object : PermissionHandler() {
            override fun onGranted() {
                pictureDialog()

            }
            

            override fun onDenied(context: Context, deniedPermissions: ArrayList<String>) {
                val rawMessage =resources.getString(R.string.camera_gallery_permission)
                Toast.makeText(this@CheckoutActivity, rawMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each option starts its picker and closes the sheet; the result arrives under
     * REQUEST_CODE_GALLERY or REQUEST_CODE_CAMERA.
     */
    private fun pictureDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(16f)
        dialog.customView(R.layout.bottomsheet_select_image)
        dialog.negativeButton(text = resources.getString(R.string.cancel))

        val llGallery = dialog.view.findViewById<LinearLayout>(R.id.ll_gallery)
        llGallery.onClick {
            chooseImageFromGallery()
            dialog.dismiss()
        }

        val llCamera = dialog.view.findViewById<LinearLayout>(R.id.ll_camera)
        llCamera.onClick {
            takeImageFromCamera()
            dialog.dismiss()
        }

        dialog.show()
    }

    fun takeImageFromCamera() {
        // Installs a VM policy built from an empty builder before a file URI is handed to the
        // camera app.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        val date = Date()
        // The output name uses only the minutes and seconds of the current time, so 07:42:15 gives
        // -42-15.jpg under /sdcard/; the path is kept in mCameraFileName for the result.
        val df = SimpleDateFormat("-mm-ss")
        val newPicFile = df.format(date) + ".jpg"
        val outPath = "/sdcard/" + newPicFile
        val outFile = File(outPath)
        mCameraFileName = outFile.toString()
        val outuri = Uri.fromFile(outFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outuri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * The picked image's URI comes back in the result intent's data.
     */
    fun chooseImageFromGallery() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY)
    }

    /**
     * Info sheet only; it changes no state.
     */
    private fun assuranceMethodDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(16f)
        dialog.title(R.string.assurance)
        dialog.message(R.string.assurance_desc)
        dialog.positiveButton(R.string.close)
        dialog.icon(R.drawable.ic_info)
        dialog.show()
    }

    /**
     * Same informational sheet as assuranceMethodDialog, with the donation texts.
     */
    private fun donationMethodDialog() {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        dialog.cornerRadius(16f)
        dialog.title(R.string.donation)
        dialog.message(R.string.donation_desc)
        dialog.positiveButton(R.string.close)
        dialog.icon(R.drawable.ic_info)
        dialog.show()
    }

    /**
     * Inserts the text of the first clip item at the cursor, or over the current selection.
     */
    private fun pasteFromClipBoard(editText: EditText){
        val text:CharSequence?
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        if (clipboard.primaryClip != null) {
            val item = clipboard.primaryClip!!.getItemAt(0)
            text = item.text
        } else {
            text = null
        }
        // A clip item without text gives null, and then the field is left unchanged.
        if(text != null) {
            // Selection indices are -1 when the field has none, so they are clamped to 0, and
            // min/max order them so that a backwards selection such as 5..2 still replaces 2..5.
            var start = Math.max(editText.selectionStart, 0)
            var end = Math.max(editText.selectionEnd, 0)
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                text, 0, text.length)
        }
    }

    /**
     * Every picker returns its choice as a Parcelable extra named data, which is cast to the model
     * for that request code; a cancelled result leaves the previous choice in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ADDRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val address = data!!.getParcelableExtra<Parcelable>("data") as AddressModelData
            addressModel = address
            // Setting districtId is what unlocks the courier picker.
            districtId = address.idKecamatan
            tv_address.text = this.resources.getString(R.string.format_address,address.provinsi,
                    address.kota,address.kecamatan )
        } else if (requestCode == BANK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val bank = data!!.getParcelableExtra<Parcelable>("data") as BankPickerModelData
            tv_bank.text = bank.bank
            bankId = bank.id ?: ""
        } else if (requestCode == STORE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val store = data!!.getParcelableExtra<Parcelable>("data") as LabelModelData
            tv_store.text = store.toko
            storeId = store.id
        } else if (requestCode == SHIPMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A new courier replaces the insurance rate and the charge, using 0 for missing
            // values, and the breakdown is rebuilt before the label is set.
            val shipmentPick = data!!.getParcelableExtra<Parcelable>("data") as ShipmentModelDataKurir
            shipmentId = shipmentPick.id
            assurancePercent = shipmentPick.asuransi ?: 0.0
            shipmentCharge = shipmentPick.ongkir ?: 0
            initPaymentDetail()
            // The courier label is an HTML-formatted string; below N the older Html.fromHtml call
            // builds it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_courier.text =  HtmlCompat.fromHtml(String.format(this.resources.getString(R.string.selected_courier),shipmentPick.service, Tools.toRupiahFormat(shipmentPick.ongkir.toString())),HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                tv_courier.text = Html.fromHtml(String.format(this.resources.getString(R.string.selected_courier),shipmentPick.service,Tools.toRupiahFormat(shipmentPick.ongkir.toString())))
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            if (data != null) {
                imageToShow = ImageShow(imageUri = data.data)
                imageHasChoose()
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                imageToShow = ImageShow(imageUri = data.data)
                imageHasChoose()
            }

            // Falls back to the path handed over as EXTRA_OUTPUT when the returned intent gave no
            // image, so a new photo also replaces an older pick.
            if (data?.data == null && mCameraFileName != null) {
                imageToShow = ImageShow(imageUri = Uri.fromFile(File(mCameraFileName!!)))
                imageHasChoose()
            }
        }
    }

    /**
     * Marks the photo as chosen and lets the user view it full screen. The click reads imageToShow
     * only when tapped, so it shows the latest pick.
     */
    private fun imageHasChoose() {
        tv_awb_dest.text = getString(R.string.show_picture)
        iv_show_awb_photo.visibility = View.VISIBLE
        iv_show_awb_photo.onClick {
            val bundle = Bundle()
            bundle.putParcelable("picture",imageToShow)
            FullScreenDialogFragment.Builder(this@CheckoutActivity)
                .setContent(ViewImageFragment::class.java,bundle)
                .build().show(supportFragmentManager, "dialog")
        }
    }

    /**
     * BFormControl checks the text fields first and shows its failure message as is. onSuccess
     * then walks the remaining rules in a fixed order, shows only the first that fails, and
     * reaches confirmDialog only when all pass.
     */
    private fun formValidation() {
        BFormControl().init(this).addForm(
                BFormModel(et_fullname, resources.getString(R.string.receiver_name), 3)
            )
            .addForm(BFormModel(et_phone, resources.getString(R.string.receiver_phone), 6))
            .addForm(BFormModel(et_address, resources.getString(R.string.full_address), 6))
            .addForm(BFormModel(et_zipcode, resources.getString(R.string.zip_code), 5))
            .listener(object : BFormControl.OnFormControlListener {
                override fun onSuccess() {
                    if (storeId == null) {
                        showError(resources.getString(R.string.sender_must_selected))
                    }else if (districtId == null) {
                        showError(resources.getString(R.string.address_must_selected))
                    }else if (shipmentId == null) {
                        showError(resources.getString(R.string.shipment_must_selected))
                    }else if (sw_book.isChecked && et_booked_code.text.toString() == "") {
                        showError(resources.getString(R.string.booking_code_must_selected))
                    } else if (sw_book.isChecked && imageToShow?.imageUri == null) {
                        showError(resources.getString(R.string.awb_photo_must_selected))
                    } else if (paymentMethod == null) {
                        showError(resources.getString(R.string.payment_method_must_selected))
                    } else if (ll_bank.isShown && bankId == "") {
                        showError(resources.getString(R.string.bank_must_selected))
                    } else {
                        confirmDialog()
                    }
                }
                override fun onFailed(errorModel: BFormModel, msg: String) {
                    showError(msg)
                }
            }).check()
    }

    /**
     * More than two cart items give a full-height sheet, otherwise the sheet wraps its content;
     * accepting submits the order.
     */
    private fun confirmDialog() {
        val dialogBehavior = if(cartAdapter.itemCount > 2){
            BottomSheet(LayoutMode.MATCH_PARENT)
        }else{BottomSheet(LayoutMode.WRAP_CONTENT)}
        val dialog = MaterialDialog(this, dialogBehavior)
        dialog.cornerRadius(16f)
        dialog.customView(R.layout.bottomsheet_confirm_checkout)
        dialog.negativeButton(text = resources.getString(R.string.cancel))
        with(dialog.view.findViewById<RecyclerView>(R.id.rv_item)) {
            adapter = cartAdapter
            layoutManager = LinearLayoutManager(this@CheckoutActivity)
            isNestedScrollingEnabled
        }
        dialog.positiveButton(text = resources.getString(R.string.accept)) {
            doCheckout()
        }
        dialog.show()
    }

    private fun showError(msg: String) {
        Tools.snackBarCustom(this,msg)
    }

    /**
     * Booking mode uses the second call, which adds isBooking "1", the booking code and the file
     * path of the AWB photo. Switches are sent as "1" or "0" strings and the payment method as its
     * list index. formValidation has already checked that storeId, districtId, shipmentId and, in
     * booking mode, the image are present.
     */
    private fun doCheckout() {
        if(sw_book.isChecked){
            viewModel.doCheckoutWithBookingId(
                isBooking = "1",
                kodeBooking = et_booked_code.text.toString(),
                fotoResi = Tools.getRealPathFromURIPath(imageToShow?.imageUri!!,this),
                idToko = storeId!!,
                konsumen = et_fullname.text.toString(),
                hpKonsumen = et_phone.text.toString(),
                idKecamatan = districtId!!,
                alamat = et_address.text.toString(),
                kodepos = et_zipcode.text.toString(),
                kado = if (sw_gift.isChecked) "1" else "0",
                ucapan = et_gift.text.toString(),
                idKurir = shipmentId!!,
                bpay = paymentMethod.toString(),
                asuransi = if (sw_assurance.isChecked) "1" else "0",
                idRekening = bankId,
                catatanAdmin = et_note_admin.text.toString(),
                catatanKurir = et_note_shipment.text.toString(),
                donasi = if (sw_donation.isChecked) "1" else "0",
                idVariant = variantId!!,
                qty = qty!!
            )
        }else{
            viewModel.doCheckout(
                idToko = storeId!!,
                konsumen = et_fullname.text.toString(),
                hpKonsumen = et_phone.text.toString(),
                idKecamatan = districtId!!,
                alamat = et_address.text.toString(),
                kodepos = et_zipcode.text.toString(),
                kado = if (sw_gift.isChecked) "1" else "0",
                ucapan = et_gift.text.toString(),
                idKurir = shipmentId!!,
                bpay = paymentMethod.toString(),
                asuransi = if (sw_assurance.isChecked) "1" else "0",
                idRekening = bankId,
                catatanAdmin = et_note_admin.text.toString(),
                catatanKurir = et_note_shipment.text.toString(),
                donasi = if (sw_donation.isChecked) "1" else "0",
                idVariant = variantId!!,
                qty = qty!!
            )
        }

    }

    /**
     * The success fragment is added over the whole content view and put on the back stack, so back
     * removes it and returns to this form.
     */
    private fun showDialogPaymentSuccess(payment: OrderModelPembayaran) {
        val bundle = Bundle()
        bundle.putParcelable("payment",payment)

        val checkOut = CheckoutSuccessFragment()
        checkOut.arguments = bundle

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.add(android.R.id.content, checkOut)
            .addToBackStack(null)
            .commit()
    }

    /**
     * While loading, the spinner replaces the button text and the submit row stops taking clicks.
     */
    private fun loading(isLoading:Boolean = true){
        if(isLoading){
            tv_btn.visibility = View.GONE
            spin_kit.visibility = View.VISIBLE
            rv_checkout.isClickable = false
        }else{
            tv_btn.visibility = View.VISIBLE
            spin_kit.visibility = View.GONE
            rv_checkout.isClickable = true
        }
    }

}
