/*
 * Collects a store's name, slug, phone, type, pricing type and logo image and hands them to
 * ConfigStoreViewModel for saving. onViewReady reads the storeId extra, builds the view model
 * through an inline factory, observes its success flag and wires the click handlers. Type choices
 * come from bottom-sheet lists and are stored one-based, so zero means nothing was picked; the
 * pricing choice also shows or hides the percentage and flat-price rows. The logo comes from the
 * gallery or the camera once permissions are granted and lands in image via onActivityResult.
 * formValidation checks every field before calling save, and a true success value then finishes
 * the activity with RESULT_OK.
 */
package com.pelnorel.ui.storeconfig

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.pelnorel.R
import com.pelnorel.ui.base.BaseActivity
import com.pelnorel.utils.ImageShow
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewImageFragment
import com.franmontiel.fullscreendialog.FullScreenDialogFragment
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BFormControl
import com.garvoza.pelnorel.BFormModel

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_config_store.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.toast

class ConfigStoreActivity : BaseActivity() {
    private lateinit var viewModel: ConfigStoreViewModel
    private val REQUEST_CODE_CAMERA = 1
    private val REQUEST_CODE_GALLERY = 2
    /**
     * Logo Uri, set only in onActivityResult; formValidation refuses to save while it is null, and
     * tapping the preview either shows it full screen or asks for a new one.
     */
    private var image: Uri? = null
    /**
     * Path of the file the camera app was told to write to, kept so the camera result can be
     * rebuilt from it when the returned intent carries no data Uri.
     */
    private var mCameraFileName: String? = null
    private var selectedImage : Bitmap?= null
    /**
     * One-based position in R.array.store_type, 0 until the user picks an entry.
     */
    var storeType = 0
    /**
     * One-based position in R.array.store_price_type; 2 requires the percentage field and 3 the
     * flat price field.
     */
    var storePriceType = 0
    var storeId = ""
    override fun setLayoutResource(): Int = R.layout.activity_config_store

    override fun onViewReady() {
        // getStringExtra returns null when the extra is missing, and assigning that to this
        // non-null String property throws, so callers must pass storeId.
        storeId = intent.getStringExtra("storeId")

        // A custom factory is needed because the view model's constructor takes the activity and
        // the stored token, with an empty string when no token is saved. mContext is set on
        // whatever instance get returns, including one kept from an earlier activity instance.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return ConfigStoreViewModel(this@ConfigStoreActivity, preference.token?: "") as T
            }
        }).get(ConfigStoreViewModel::class.java).apply { mContext = this@ConfigStoreActivity }

        // Only a true value ends the screen; false leaves the form open for another attempt.
        viewModel.success.observe(this, Observer { success ->
            if (success){
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        initComponents()
    }

    private fun initComponents() {
        // Both price-detail rows start hidden until a pricing type that needs one is chosen.
        hideOption()
        rv_finish.onClick { formValidation() }
        iv_store_type.onClick {
            storeTypeDialog()
        }

        iv_store_type_price.onClick {
            storePriceTypeDialog()
        }

        iv_select_photo.onClick {
            getPermission()
        }

        iv_selected_image.onClick {
            if (image == null){
                getPermission()
            }else{
                showImage()
            }

        }
    }

    /**
     * The three text fields go through BFormControl first. The remaining rules run in onSuccess in
     * a fixed order, and the first one that fails shows a toast and stops, so a missing store type
     * is reported before a missing logo.
     */
    private fun formValidation() {
        BFormControl().apply {
            val storeName = BFormModel(
                    et_store_name, getString(R.string.store_name), 4, 20
            )

            val storeSlug = BFormModel(
                    et_store_slug, getString(R.string.store_slug), 4, 20
            )

            val storePhone = BFormModel(
                    et_store_phone, getString(R.string.store_phone), 4, 20
            )

            init(this@ConfigStoreActivity)
                    .addForm(storeName)
                    .addForm(storeSlug)
                    .addForm(storePhone)
                    .listener(object : BFormControl.OnFormControlListener{
                        override fun onFailed(errorModel: BFormModel, msg: String) {
                            toast(msg)
                        }

                        override fun onSuccess() {
                            if (storeType == 0){
                                toast(getString(R.string.store_type_not_selected))
                            }else if (storePriceType == 0){
                                toast(getString(R.string.store_type_price_not_selected))
                            }else if (storePriceType == 2 && et_store_percentage.text.isEmpty()){
                                toast(getString(R.string.store_percentage_not_fill))
                            }else if (storePriceType == 3 && et_store_price.text.isEmpty()){
                                toast(getString(R.string.store_flat_price_not_fill))
                            }else if (image == null){
                                toast(getString(R.string.store_logo_not_choose))
                            }else{
                                // The content Uri is resolved to a file path by Tools. Both price
                                // fields are sent as text whatever the pricing type, possibly
                                // empty, and both types are sent as their one-based numbers.
                                viewModel.save(
                                        Tools.getRealPathFromURIPath(image!!, this@ConfigStoreActivity),
                                        storeId,
                                        et_store_slug.text.toString(),
                                        et_store_name.text.toString(),
                                        et_store_phone.text.toString(),
                                        storeType.toString(),
                                        storePriceType.toString(),
                                        et_store_percentage.text.toString(),
                                        et_store_price.text.toString())
                            }
                        }

                    })
                    .check()
        }
    }

    private fun storeTypeDialog() {
        val storeTypeText = findViewById<TextView>(R.id.tv_store_type)
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            title(res = R.string.payment_method)
            // index is zero-based, so the first entry is stored as 1 and 0 stays free to mean not
            // chosen.
            listItemsSingleChoice(res = R.array.store_type){ _, index, _ ->
                storeType = index+1
                storeTypeText.text = resources.getStringArray(R.array.store_type)[index]
                dismiss()
            }
        }
    }

    private fun storePriceTypeDialog() {
        val priceTypeText = findViewById<TextView>(R.id.tv_store_type_price)
        val percentageOption = findViewById<LinearLayout>(R.id.ll_pecentage)
        val flatOption = findViewById<LinearLayout>(R.id.ll_flat)
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            title(res = R.string.payment_method)
            // Picking the third entry gives index 2 and storePriceType 3, which shows the flat row
            // and hides the percentage row.
            listItemsSingleChoice(res = R.array.store_price_type){ _, index, _ ->
                storePriceType = index+1
                priceTypeText.text = resources.getStringArray(R.array.store_price_type)[index]
                dismiss()

                // 2 = percentage price, 3 = flat price
                when(storePriceType){
                    2 ->{
                        percentageOption.visibility = View.VISIBLE
                        flatOption.visibility = View.GONE
                    }
                    3 ->{
                        percentageOption.visibility = View.GONE
                        flatOption.visibility = View.VISIBLE
                    }
                    else ->{
                        // Type 1 needs no extra field, so both rows are hidden.
                        hideOption()
                    }
                }
            }
        }
    }

    internal fun hideOption(){
        ll_flat.visibility = View.GONE
        ll_pecentage.visibility = View.GONE
    }


    private fun getPermission() {
        val permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The gallery-or-camera sheet opens only after both permissions are granted; a denial just
        // shows a toast.
        Permissions.check(this, permissions, null, null, object : PermissionHandler() {
            override fun onGranted() {
                pictureDialog()
            }

            override fun onDenied(context: Context?, deniedPermissions: ArrayList<String>?) {
                toast(resources.getString(R.string.camera_gallery_permission))
            }
        })
    }

    private fun showImage(){
        // The Uri is wrapped in ImageShow and passed as a Parcelable under the key "picture" for
        // ViewImageFragment to read.
        val imageShow = ImageShow().also {
            it.imageUri = image
        }

        val bundle = Bundle().apply {
            putParcelable("picture", imageShow)
        }
        FullScreenDialogFragment.Builder(this)
                .setContent(ViewImageFragment::class.java, bundle)
                .build()
                .show(supportFragmentManager, "dialog")
    }

    private fun pictureDialog() {
        MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_select_image)
            negativeButton(text = resources.getString(R.string.cancel))

            // Each choice dismisses the sheet before starting its picker, and the picker's result
            // comes back through onActivityResult.
            view.findViewById<LinearLayout>(R.id.ll_gallery).onClick {
                dismiss()
                chooseImageFromGallery()
            }
            view.findViewById<LinearLayout>(R.id.ll_camera).onClick {
                dismiss()
                takeImageFromCamera()
            }
        }
    }

    internal fun takeImageFromCamera() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val callCameraIntent = Intent()
        callCameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        //Output file name
        val now = Date()
        val fileNameSdf = SimpleDateFormat("-mm-ss")
        val fileName = fileNameSdf.format(now)
        val fileNameWithExtension = "$fileName.jpg"
        // The camera writes the photo to this file, and the path is kept in mCameraFileName for
        // the camera branch of onActivityResult.
        mCameraFileName = "/sdcard/$fileNameWithExtension"
        val out = File(mCameraFileName)
        mCameraFileName = out.toString()
        callCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
        //Intent Call
        startActivityForResult(callCameraIntent, REQUEST_CODE_CAMERA)
    }

    internal fun chooseImageFromGallery() {
        val gallery = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(gallery, REQUEST_CODE_GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // In the gallery branch, a null intent leaves image unchanged. Otherwise the picked Uri is
        // decoded into a bitmap for the preview, and an IOException while decoding is shown as a
        // toast.
        if (requestCode == REQUEST_CODE_GALLERY) {
            if (data != null) {
                image = data.data
                try {
                    selectedImage = MediaStore.Images.Media.getBitmap(this.contentResolver, image)
                    iv_selected_image.setImageBitmap(selectedImage)
                    iv_selected_image.visibility = View.VISIBLE
                } catch (e: IOException) {
                    e.printStackTrace()
                    toast(e.message.toString())
                }
            }

        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // When the result intent carries a Uri, it becomes the logo and is shown directly.
                image = data.data
                iv_selected_image.setImageURI(image)
                iv_selected_image.visibility = View.VISIBLE
            }

            // When the intent carries no Uri, the file path set in takeImageFromCamera is turned
            // into a file Uri, so the photo the camera wrote there becomes the logo.
            if (data?.data == null && mCameraFileName != null) {
                image = Uri.fromFile(File(mCameraFileName))
                iv_selected_image.setImageURI(image)
                iv_selected_image.visibility = View.VISIBLE
            }
        }
    }
}
