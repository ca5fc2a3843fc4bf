/*
 * Collects a bank-transfer payment confirmation. The order id, amount and upload endpoint come
 * from whichever parcelable extra the launching intent carries. The user then picks a bank from a
 * horizontal list, a transfer date and a receipt photo, and PaymentViewModel uploads them. Photo
 * selection goes from a permission check to a gallery-or-camera bottom sheet and ends in
 * onActivityResult, which stores the chosen Uri in image. When the view model's success LiveData
 * emits true, the activity returns RESULT_OK to its caller and finishes.
 */
package com.pelnorel.ui.payment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.pelnorel.R
import com.pelnorel.adapter.PaymentBankAdapter
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.deposit.DepositModelPembayaran
import com.pelnorel.model.order.OrderDetailProductModelPembayaran
import com.pelnorel.model.order.OrderModelPembayaran
import com.pelnorel.ui.bank.BankPickerViewModel
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.ImageShow
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewImageFragment
import com.franmontiel.fullscreendialog.FullScreenDialogFragment
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BMoney
import com.pelnorel.network.NetworkConfig

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.sdk27.coroutines.onClick

class PaymentActivity : BaseActivity(), PaymentBankAdapter.Listener {
    /**
     * Absolute path the camera was asked to write to; onActivityResult reads it back when the
     * camera returns no data Uri.
     */
    private var mCameraFileName: String? = null
    /**
     * onActivityResult compares against these two codes to tell camera results from gallery
     * results, so they must stay distinct.
     */
    private val REQUEST_CODE_CAMERA = 1
    private val REQUEST_CODE_GALLERY = 2
    /**
     * Item view of the bank that is currently highlighted, kept so its highlight can be hidden
     * when a different bank is tapped.
     */
    private var selectedBank: View? = null
    /**
     * Uri of the receipt photo; it stays null until a gallery or camera result arrives, and
     * checkForm blocks submission while it is null.
     */
    private var image: Uri? = null
    private var confirmUrl: String = ""
    private var selectedImage: Bitmap? = null
    /**
     * Transfer date text exactly as delivered by Tools.datePicker's callback; null until the user
     * picks one.
     */
    var date: String? = null
    private var bank: BankPickerModelData? = null
    /**
     * These defaults show as "0" if the intent carries none of the three recognised extras.
     */
    private var totalTransfer: String = "0"
    private var orderId: String = "0"

    private lateinit var viewModel: PaymentViewModel
    private lateinit var viewModelBank: BankPickerViewModel

    /**
     * The three extras are checked in order, and each one found overwrites orderId, totalTransfer
     * and confirmUrl. If several are present, the last one found wins. A null idOrder is shown as
     * "-".
     */
    override fun onViewReady() {
        intent?.getParcelableExtra<DepositModelPembayaran>("topUp")?.let {
            orderId = it.idOrder ?: "-"
            totalTransfer = BMoney.normal(it.totalTransfer ?: "0")
            confirmUrl = NetworkConfig.url("https://api.store.example/member/deposit/topup/confirm")
        }

        intent?.getParcelableExtra<OrderModelPembayaran>("register")?.let {
            orderId = it.idOrder ?: "-"
            totalTransfer = BMoney.normal(it.totalTransfer ?: "0")
            confirmUrl = NetworkConfig.url("https://api.store.example/member/order_digital/confirm")
        }

        intent?.getParcelableExtra<OrderDetailProductModelPembayaran>("confirmOrderProduct")?.let {
            orderId = it.idOrder ?: "-"
            totalTransfer = BMoney.normal(it.totalTransfer.toString())
            confirmUrl = NetworkConfig.url("https://api.store.example/member/order/confirm")
        }

        // The factory passes the stored token, or an empty string if there is none.
        // ViewModelProviders calls the factory only when no retained instance exists, so after a
        // rotation the existing view model is reused.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return PaymentViewModel(this@PaymentActivity, preference.token ?: "") as T
            }
        }).get(PaymentViewModel::class.java)

        // Only a true emission closes the screen; false leaves the form open for another attempt.
        viewModel.success.observe(this, Observer {
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // The apply block runs on every lookup, including when a retained instance is reused, so
        // mContext always points at the current activity.
        viewModelBank = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return BankPickerViewModel(this@PaymentActivity, preference.token ?: "") as T
            }
        }).get(BankPickerViewModel::class.java).apply { mContext = this@PaymentActivity }

        viewModelBank.status.observe(this, Observer {

        })

        // Each emission builds a new adapter from the response's data list.
        viewModelBank.data.observe(this, Observer {
            updateBankRv(it.data)
        })

        initComponents()
    }

    /**
     * Passing the activity as the listener routes item taps to onBankClicked. A null list sets a
     * null adapter, which empties the RecyclerView.
     */
    private fun updateBankRv(res: ArrayList<BankPickerModelData>?) {
        val rv = findViewById<RecyclerView>(R.id.rvBank)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv.adapter = res?.let { PaymentBankAdapter(this, it, this) }
    }

    /**
     * Hides bg_selected on the previously tapped item, then shows it on the new one, so at most
     * one bank looks selected. On the first tap selectedBank is null and the safe call skips the
     * hide.
     */
    override fun onBankClicked(data: BankPickerModelData, itemView: View) {
        bank = data
        selectedBank?.findViewById<View>(R.id.bg_selected)?.visibility = View.GONE
        selectedBank = itemView
        selectedBank?.findViewById<View>(R.id.bg_selected)?.visibility = View.VISIBLE
    }

    private fun initComponents() {
        findViewById<ImageView>(R.id.iv_select_photo).onClick {
            getPermission()
        }

        // With no photo yet, tapping the preview starts the same selection flow as
        // iv_select_photo; otherwise it opens the photo full screen.
        findViewById<ImageView>(R.id.iv_selected_image).onClick {
            if (image == null) {
                getPermission()
            } else {
                showImage()
            }
        }

        // The picker callback updates both the label and the date field that checkForm checks.
        findViewById<TextView>(R.id.tv_date).onClick {
            Tools.datePicker(this@PaymentActivity) {
                findViewById<TextView>(R.id.tv_date).text = it
                date = it
            }
        }

        // initComponents runs at the end of onViewReady, after the extras are parsed, so these
        // labels show the parsed values.
        findViewById<TextView>(R.id.tv_order_id).text = orderId
        findViewById<TextView>(R.id.tv_total_payment).text = totalTransfer

        findViewById<Button>(R.id.bt_payment).onClick {
            checkForm()
        }
    }

    /**
     * Checks bank, then date, then image; the first missing one shows its toast and stops, and the
     * confirm dialog opens only when all three are set.
     */
    private fun checkForm() {
        if (bank == null) {
            Toast.makeText(this, getString(R.string.bank_must_selected), Toast.LENGTH_SHORT).show()
            return
        }

        if (date == null) {
            Toast.makeText(this, getString(R.string.transfer_date_must_selected), Toast.LENGTH_SHORT).show()
            return
        }

        if (image == null) {
            Toast.makeText(this, getString(R.string.transfer_photo_must_selected), Toast.LENGTH_SHORT).show()
            return
        }

        showConfirmDialog()
    }

    /**
     * Camera and storage permissions are requested together. The gallery/camera sheet opens only
     * from onGranted; a denial just shows a toast.
     */
    private fun getPermission() {
        val permissions: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        Permissions.check(this /*context*/, permissions, null, null, object : PermissionHandler() {
            override fun onGranted() {
                pictureDialog()
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                Toast.makeText(this@PaymentActivity, this@PaymentActivity.resources.getString(R.string.camera_gallery_permission), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Wraps the Uri in an ImageShow parcelable under the "picture" key, which ViewImageFragment
     * receives as its arguments bundle.
     */
    private fun showImage() {
        val show = ImageShow().apply {
            imageUri = this@PaymentActivity.image
        }

        val bundle: Bundle = Bundle()
        bundle.putParcelable("picture", show)

        FullScreenDialogFragment.Builder(this)
                .setContent(ViewImageFragment::class.java, bundle)
                .build()
                .show(getSupportFragmentManager(), "dialog")
    }

    /**
     * Each option dismisses the sheet before starting the gallery or camera activity.
     */
    private fun pictureDialog() {
        val dialog = MaterialDialog(this@PaymentActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_select_image)
            negativeButton(text = this@PaymentActivity.resources.getString(R.string.cancel))
        }

        dialog.view.findViewById<View>(R.id.ll_gallery).onClick {
            dialog.dismiss()
            chooseImageFromGallery()
        }

        dialog.view.findViewById<View>(R.id.ll_camera).onClick {
            dialog.dismiss()
            takeImageFromCamera()
        }
    }

    private fun showConfirmDialog() {
        val dialog = MaterialDialog(this@PaymentActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_confirm_payment)
            // The image!! here relies on checkForm having rejected a null image before this dialog
            // opened. The Uri is resolved to a file path and uploaded with orderId, the bank id
            // (or "0") and confirmUrl.
            positiveButton(text = resources.getString(R.string.accept), click = {
                var path: String? = Tools.getRealPathFromURIPath(this@PaymentActivity.image!!, this@PaymentActivity)

                viewModel.uploadImage(path, orderId, bank?.id ?: "0", date.toString(), confirmUrl)

            })
            negativeButton(text = this@PaymentActivity.resources.getString(R.string.cancel))
        }
    }

    /**
     * Builds the capture file name from the current minute and second only. For example, at
     * 10:07:42 the file is /sdcard/-07-42.jpg. The path is saved in mCameraFileName before the
     * camera starts.
     */
    fun takeImageFromCamera() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        @SuppressLint("SimpleDateFormat") val timeStamp: String = SimpleDateFormat("-mm-ss").format(Date())
        val imageFileName = "$timeStamp.jpg"
        val file = File("/sdcard/$imageFileName")
        mCameraFileName = file.toString()
        val photoUri = Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    fun chooseImageFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY)
    }

    /**
     * The gallery branch does not check resultCode; it acts only when data is non-null. image is
     * assigned before the bitmap loads, so an IOException still leaves the new Uri set while
     * showing the error text as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data != null) {
                image = data.data
                try {
                    selectedImage = MediaStore.Images.Media.getBitmap(contentResolver, image)

                    findViewById<ImageView>(R.id.iv_selected_image).setImageBitmap(selectedImage)
                    findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // A data Uri returned by the camera takes priority over the remembered output file.
            if (data?.data != null) {
                image = data.data

                findViewById<ImageView>(R.id.iv_selected_image).setImageURI(image)
                findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
            } else if (mCameraFileName != null) {
                // With EXTRA_OUTPUT set, camera apps often return no data URI, so this falls back
                // to the file path chosen when the capture started, replacing an earlier pick.
                image = Uri.fromFile(File(mCameraFileName))
                findViewById<ImageView>(R.id.iv_selected_image).setImageURI(image)
                findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
            }

        }


    }

    /**
     * Layout resource for this screen, supplied to BaseActivity through this override.
     */
    override fun setLayoutResource(): Int = R.layout.activity_payment
}
