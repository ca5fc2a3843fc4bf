/*
 * Collects a transfer photo, a destination bank and a date for an order passed in the fragment
 * arguments, then hands them to DigitalPaymentViewModel for upload. onViewReady builds the view
 * model, shows the order id and total, and wires the clicks. The photo row goes through a camera
 * and storage permission check to a sheet offering gallery or camera, the bank row opens
 * BankPickerActivity, and the date row fills date. Every launched activity reports back through
 * onActivityResult, which stores image or bank by request code; the pay button's confirm sheet
 * reads those fields, and upload progress decides whether the button row or the progress row is
 * shown.
 */
package com.pelnorel.ui.payment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.model.bank.BankPickerModelData
import com.pelnorel.model.order.OrderDetailModel
import com.pelnorel.ui.bank.BankPickerActivity
import com.pelnorel.ui.base.BaseFragment
import com.pelnorel.utils.Tools
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class DigitalPaymentFragment : BaseFragment() {

    private lateinit var viewModel: DigitalPaymentViewModel
    /**
     * The three request codes differ so onActivityResult can tell which launched activity is
     * returning.
     */
    private val REQUEST_CODE_CAMERA = 0x0001
    private val REQUEST_CODE_GALLERY = 0x0002
    private val REQUEST_CODE_BANK = 0x0003
    private var detailModel: OrderDetailModel? = null
    private var bank: BankPickerModelData? = null
    /**
     * Holds the text returned by Tools.datePicker and stays null until the user picks a date.
     */
    var date: String? = null
    override fun setLayoutResource(): Int {
        return R.layout.digital_payment_fragment
    }

    /**
     * Path of the file the camera was told to write to, kept so onActivityResult can recover the
     * photo when the camera returns no data URI.
     */
    private var mCameraFileName: String? = null;
    /**
     * The image sent on upload, set by a gallery pick or a camera result, whichever came last.
     */
    private var image : Uri? = null;
    private var selectedImage: Bitmap? = null;

    override fun onViewReady() {
        // A custom factory is needed because the view model takes the activity and the saved token
        // as constructor arguments; a missing token becomes an empty string. ViewModelProviders
        // keeps one instance per fragment, so create runs only when none exists yet.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return DigitalPaymentViewModel(requireActivity(), getPreference().token ?: "") as T
            }
        }).get(DigitalPaymentViewModel::class.java)
        // Any progress above zero hides the button row and shows the bar with its percent, so 40
        // shows "40 %"; zero or less brings the buttons back. The fragment is the lifecycle owner
        // for these updates.
        viewModel.getUploadProgress().observe(this, Observer {
            if (it > 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progressBar).progress = it
                requireView().findViewById<TextView>(R.id.tv_progress_percent).text = "$it %"
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_btn).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
            }
        })
        // The order arrives under the "data" key; without it the labels keep their layout text and
        // the upload later sends "0" as the order id.
        detailModel = arguments?.getParcelable("data")
        if (detailModel != null) {
            // If any link in this safe-call chain is null, Kotlin's toString on null gives the
            // text "null", which is then passed to Tools.toRupiahFormat.
            val total = detailModel?.data?.pembayaran?.totalTransfer.toString()
            requireView().findViewById<TextView>(R.id.tv_order_id).text = detailModel?.data?.idOrder
            requireView().findViewById<TextView>(R.id.tv_total_payment).text = Tools.toRupiahFormat(total)
        }
        // The image sheet opens only after permissions are granted, so every image path starts
        // here.
        requireView().findViewById<LinearLayout>(R.id.ll_choose).onClick {
            getPermission()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_to_bank).onClick {
            // Launched for a result so the chosen bank comes back under REQUEST_CODE_BANK; the
            // empty pair array means the intent carries no extras.
            startActivityForResult(
                AnkoInternals.createIntent(requireActivity(), BankPickerActivity::class.java, arrayOf<Pair<String, Any?>>()),
                REQUEST_CODE_BANK
            )
        }
        requireView().findViewById<LinearLayout>(R.id.ll_date).onClick {
            // The callback writes the same picked text to the label and to date, so the shown date
            // is the uploaded one.
            Tools.datePicker(requireActivity()) {
                requireView().findViewById<TextView>(R.id.tv_date).text = it
                date = it
            }
        }
        // Nothing is uploaded here; the upload starts only when the user accepts in the confirm
        // sheet.
        requireView().findViewById<Button>(R.id.bt_payment).onClick {
            showConfirmDialog()
        }
    }

    private fun getPermission() {
        // Camera and storage are requested together even for a gallery pick; if either is denied,
        // a toast shows and no sheet opens.
        val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Permissions.check(requireActivity(), permission, null, null, object : PermissionHandler() {
            override fun onGranted() {
                showPictureDalog()
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                Toast.makeText(requireActivity(), resources.getString(R.string.camera_gallery_permission), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showPictureDalog() {
        // Each option dismisses the sheet before launching its activity, so the sheet is closed
        // when the result returns.
        MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_select_image)
            negativeButton(text = resources.getString(R.string.cancel))
            view.findViewById<View>(R.id.ll_gallery).onClick {
                dismiss()
                chooseImageFromGallery()
            }
            view.findViewById<View>(R.id.ll_camera).onClick {
                dismiss()
                takeImageFromCamera()
            }
        }
    }

    private fun showConfirmDialog() {
        MaterialDialog(requireActivity(), BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_confirm_payment)
            positiveButton(text = resources.getString(R.string.accept)) {
                // With no image picked or taken yet, the user is asked for one. A missing order id
                // or bank is sent as "0". With no date picked, date.toString() sends the string
                // "null".
                image?.let {
                    // Tools.getRealPathFromURIPath turns the chosen URI into a path for the view
                    // model; activity!! expects the fragment to be attached when accept is tapped.
                    viewModel.uploadImage(
                        Tools.getRealPathFromURIPath(
                            it,
                            activity!!
                        ), detailModel?.data?.idOrder ?: "0", bank?.id ?: "0", date.toString()
                    )
                } ?: Toast.makeText(requireActivity(), resources.getString(R.string.transfer_photo_must_selected), Toast.LENGTH_SHORT).show()
            }
            negativeButton(text = resources.getString(R.string.cancel))
        }
    }


    /**
     * The output file is named from the current minutes and seconds, so a photo taken at 10:07:42
     * becomes /sdcard/-07-42.jpg. mCameraFileName first holds the bare name, then the full path.
     */
    fun takeImageFromCamera(){
        // Relaxes the VM policy so a file:// URI can be handed to the camera app
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        val date = java.util.Date()
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        mCameraFileName = SimpleDateFormat("-mm-ss").format(date) + ".jpg"
        val file = File("/sdcard/$mCameraFileName")
        mCameraFileName = file.toString()
        val outputFileUri = Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * ACTION_PICK on the external images URI returns the chosen image as a content URI in
     * data.data.
     */
    fun chooseImageFromGallery() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ),
            REQUEST_CODE_GALLERY
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The gallery branch checks data, not resultCode; the camera branch acts only on RESULT_OK.
        if (requestCode == REQUEST_CODE_GALLERY){
            if (data != null){
                // image is assigned before decoding, so if decoding throws IOException the new URI
                // is still kept while the preview stays unchanged and the error message is
                // toasted.
                image = data.data
                try {
                    selectedImage = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, image)
                    requireView().findViewById<ImageView>(R.id.iv_selected_image).setImageBitmap(selectedImage)
                     requireView().findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(requireActivity(), e.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK){
            // A data URI from the camera app is preferred over the saved file path when present.
            if (data?.data != null){
                image = data.data
                requireView().findViewById<ImageView>(R.id.iv_selected_image).setImageURI(image)
                requireView().findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
            } else if (mCameraFileName != null){
                // Fallback for camera apps that write to EXTRA_OUTPUT and return no data URI. The
                // new photo replaces an image set by an earlier pick.
                image  = Uri.fromFile(File(mCameraFileName!!))
                requireView().findViewById<ImageView>(R.id.iv_selected_image).setImageURI(image)
                requireView().findViewById<ImageView>(R.id.iv_selected_image).visibility = View.VISIBLE
            }
        } else if (requestCode == REQUEST_CODE_BANK){
            // bank changes only on RESULT_OK, so backing out of the picker keeps an earlier
            // choice. data!! expects the picker to return an intent; its "data" extra supplies the
            // label text and the id sent on upload.
            if (resultCode == Activity.RESULT_OK){
                bank = data!!.getParcelableExtra("data")
                requireView().findViewById<TextView>(R.id.tv_to_bank).text = bank?.bank
            }
        }
    }

}
