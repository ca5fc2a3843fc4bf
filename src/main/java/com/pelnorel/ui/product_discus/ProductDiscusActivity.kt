/*
 * Shows the discussion thread for one order and lets the user post text or image messages to it.
 * onViewReady registers on the event bus, reads the order id, builds the list adapter and the view
 * model, and then asks the view model to load. Loaded data fills the order card and replaces the
 * list. The status value locks the input controls while a request runs. Typed messages go to the
 * view model and are also added to the list at once; images pass through a permission check, a
 * gallery or camera pick, and a preview fragment before sendImage posts them. Socket events from
 * the event bus are added only when their order id matches.
 */
package com.pelnorel.ui.product_discus

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.pelnorel.R
import com.pelnorel.adapter.ProductDiscusAdapter
import com.pelnorel.model.product_discus.ProductDiscusModel
import com.pelnorel.socket.SocketModel
import com.pelnorel.ui.base.SwipeRefreshActivity
import com.pelnorel.utils.DiscussImageFragment
import com.pelnorel.utils.ImageShow
import com.pelnorel.utils.Tools
import com.pelnorel.utils.ViewImageFragment
import com.franmontiel.fullscreendialog.FullScreenDialogFragment
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.garvoza.pelnorel.BMoney

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_product_discus.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Implements the adapter's Listener so that taps on an image in a row come back here as
 * onImageClick.
 */
class ProductDiscusActivity : SwipeRefreshActivity(),
    ProductDiscusAdapter.Listener {

    private lateinit var viewModel: ProductDiscusViewModel
    private lateinit var discusAdapter: ProductDiscusAdapter
    /**
     * Uri of the last picked or captured image. onActivityResult sets it, and sendImage reads it
     * to find the file path it uploads.
     */
    private var image: Uri? = null
    private var selectedImage: Bitmap? = null
    /**
     * Path of the temporary file handed to the camera app. It is kept because the camera result
     * may carry no Uri, and then this path is the only way back to the photo.
     */
    private var mCameraFileName: String? = null
    /**
     * Preview fragment for a picked image. onBackPressed dismisses it while it is visible instead
     * of leaving the screen.
     */
    var sendImageDialog: DiscussImageFragment? = null
    /**
     * Holds "0" until initComponents replaces it with the id from the launching intent.
     */
    private var idOrder: String = "0"
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private val REQUEST_CODE_CAMERA = 1
    private val REQUEST_CODE_GALLERY = 2
    private var fullScreenPhoto: FullScreenDialogFragment? = null

    override fun setSwipeRefresh(): SwipeRefreshLayout {
        //SwipeRefreshLayout for this activity
        return findViewById(R.id.swipeRefreshLayout)
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_product_discus
    }

    /**
     * Order matters here: initComponents must run before viewModel.load, because it is what sets
     * idOrder.
     */
    override fun onViewReady() {
        //Event bus register for receiving socket discuss
        EventBus.getDefault().register(this)
        //Initialisasi other component
        initComponents()
        //Create Adapter
        discusAdapter = ProductDiscusAdapter(this@ProductDiscusActivity, this@ProductDiscusActivity)
        //Execute adapter to recyclerview
        recyclerView.layoutManager =
            LinearLayoutManager(this@ProductDiscusActivity, LinearLayoutManager.VERTICAL, true)
        recyclerView.adapter = discusAdapter

        //Setup viewmodel
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return ProductDiscusViewModel(
                    this@ProductDiscusActivity,
                    preference.token ?: ""
                ) as T
            }
        }).get(ProductDiscusViewModel::class.java)
        //Add observer
        //Loading
        viewModel.status.observe(this@ProductDiscusActivity, object : Observer<Boolean> {
            override fun onChanged(status: Boolean?) {
                loading(status!!)
            }

        })
        //Data
        viewModel.data.observe(this@ProductDiscusActivity, object : Observer<ProductDiscusModel> {
            override fun onChanged(data: ProductDiscusModel?) {
                updateForm(data?.data)
                // The adapter is cleared before items are added, so each load or pull-to-refresh
                // replaces the thread instead of appending a second copy.
                discusAdapter.data.clear()
                updateRecyclerView(data?.data?.diskusi ?: arrayListOf())
            }

        })

        //Receive chat that sent
        viewModel.send.observe(this@ProductDiscusActivity, object :
            Observer<String> {
            override fun onChanged(data: String?) {
                // Any new value of send triggers removeSendItem; the string itself is never read.
                discusAdapter.removeSendItem()
            }

        })

        //Loading data
        viewModel.load(idOrder)
    }

    private fun initComponents() {
        cv_product.visibility = View.GONE
        // The launching intent must carry a String extra "id_order". The !! operators throw if the
        // extras or the value are missing.
        idOrder = intent.extras!!.getString("id_order")!!
        tv_title.text = getString(R.string.order_discuss_format, idOrder)
    }

    private fun updateForm(data: ProductDiscusModel.Data?) {
        cv_product.visibility = View.VISIBLE
        tv_order_id.text = getString(R.string.format_invoice, idOrder)
        tv_receiver.text = data?.namaKonsumen.toString()
        tv_total_payment.text = BMoney.toRupiah(data?.totalBarang.toString())
        status.also { textView ->
            val status = textView.resources.getStringArray(R.array.order_status_text)[data?.status?.toInt() ?: 0]
            textView.text = status
            val color = textView.resources.getStringArray(R.array.order_status_color)[data?.status?.toInt() ?: 1]
            textView.setTextColor(Color.parseColor(color))
        }
        // Both branches render the same formatted courier string as HTML. Only the API used
        // differs, depending on the Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_courier.text = HtmlCompat.fromHtml(
                java.lang.String.format(
                    resources.getString(R.string.selected_courier),
                    data?.kurir,
                    Tools.toRupiahFormat(data?.ongkir.toString())
                ), HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            tv_courier.text = Html.fromHtml(
                java.lang.String.format(
                    resources.getString(R.string.selected_courier),
                    data?.kurir,
                    Tools.toRupiahFormat(data?.ongkir.toString())
                )
            )
        }
        tv_qty_total.text = getString(R.string.format_qty, data?.qty)
        data?.foto.also {
            Tools.displayImageFromUrl(iv_image, null, it.toString())
        }
        // Each missing part of the address is shown as "-" so the format string always receives
        // four values.
        tv_address.text = getString(R.string.shipment_address_form,
            data?.alamat ?: "-",
            data?.kecamatan ?: "-",
            data?.kota ?: "-",
            data?.provinsi ?: "-"
        )
        //Click listener for sent button
        send.onClick {
            // An empty field sends nothing. viewModel.send reads the text before send() builds the
            // local item and then clears the field.
            if (et_message.text.toString().isNotEmpty()) {
                viewModel.send(this@ProductDiscusActivity.idOrder, et_message.text.toString())
                send()
            }
        }
        iv_send.onClick {
            getPermission()
        }
    }

    private fun loading(isLoading: Boolean) {
        //When activity loading
        isRefresh(isLoading)
        // All three input controls are disabled while loading, so nothing can be sent during a
        // request.
        send.isEnabled = !isLoading
        et_message.isEnabled = !isLoading
        iv_send.isEnabled = !isLoading
    }

    private fun updateRecyclerView(data: ArrayList<ProductDiscusModel.Data.Diskusi>) {
        //Update list to recyclerview
        discusAdapter.addItem(data)
    }

    private fun send() {
        //Get current time and date
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        val time = formatter.format(date)
        val discusItem =
            ProductDiscusModel.Data.Diskusi(time, "", et_message.text.toString(), "", "2", true)
        discusAdapter.addItem(discusItem)
        // The field is cleared only after its text has been copied into the local item.
        et_message.setText("")
        recyclerView.scrollToPosition(0)
    }

    /**
     * Shows the message locally first, then uploads the image. The image field must already hold a
     * Uri, or the !! throws.
     */
    fun sendImage(msg: ProductDiscusModel.Data.Diskusi) {
        discusAdapter.addItem(msg)
        recyclerView.scrollToPosition(0)
        viewModel.sendImage(
            this.image?.let {
                Tools.getRealPathFromURIPath(
                    it,
                    this@ProductDiscusActivity
                )
            }!!, idOrder, msg.diskusi ?: ""
        )
    }

    override fun onImageClick(item: ProductDiscusModel.Data.Diskusi) {
        // Copies the tapped row's uri, url and bitmap into an ImageShow and opens it full screen
        // under the "picture" key.
        val imageView = ImageShow(item.imageShow?.imageUri, item.img, item.imageShow?.imageBitmap)
        val args = Bundle()

        args.putParcelable("picture", imageView)

        fullScreenPhoto = FullScreenDialogFragment.Builder(this)
            .setContent(ViewImageFragment::class.java, args)
            .build()
        fullScreenPhoto?.show(supportFragmentManager, "dialog")
    }

    override fun onPullRefresh() {
        // The refresh indicator is turned off here; after that, the status observer drives it
        // during the reload.
        isRefresh(false)
        viewModel.load(idOrder)
    }

    private fun getPermission() {
        // The picker dialog opens only when both camera and storage permissions are granted. A
        // denial shows a toast and nothing else happens.
        val permission = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        Permissions.check(this@ProductDiscusActivity,
            permission,
            null,
            null,
            object : PermissionHandler() {
                override fun onGranted() {
                    pictureDialog()
                }

                override fun onDenied(context: Context?, deniedPermissions: ArrayList<String?>?) {
                    val toast = Toast.makeText(
                        this@ProductDiscusActivity,
                        resources.getString(R.string.camera_gallery_permission),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        )
    }

    private fun pictureDialog() {
        // Each option in the bottom sheet dismisses the sheet before launching its picker, so the
        // sheet is not left open behind the other app.
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
            cornerRadius(16f)
            customView(R.layout.bottomsheet_select_image)
            negativeButton(text = resources.getString(R.string.cancel))
        }
        val gallery =
            dialog.view.findViewById<View>(R.id.ll_gallery)
        gallery.onClick {
            dialog.dismiss()
            chooseImageFromGallery()
        }
        val camera =
            dialog.view.findViewById<View>(R.id.ll_camera)
        camera.onClick {
            dialog.dismiss()
            takeImageFromCamera()
        }
        dialog.show()
    }

    internal fun chooseImageFromGallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY)
    }

    internal fun takeImageFromCamera() {
        val intentCamera = Intent()
        intentCamera.action = MediaStore.ACTION_IMAGE_CAPTURE
        // A new file of its own in the app's cache folder that the file provider shares, so no
        // photo is left readable in shared storage or written over by a later one.
        val CameraIntentFile = File.createTempFile("diskusi", ".jpg", File(cacheDir, "picker").apply { mkdirs() })
        mCameraFileName = CameraIntentFile.toString()
        intentCamera.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, "$packageName.fileprovider", CameraIntentFile)
        )
        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result is decoded into a Bitmap right away. An IOException while reading it
        // shows its message in a toast, and no preview opens.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val contentURI = data.data
                this.image = contentURI
                try {
                    this.selectedImage = MediaStore.Images
                        .Media.getBitmap(
                            this@ProductDiscusActivity.getContentResolver(),
                            this.image
                        )
                    loadImageToDialog(ImageShow(imageBitmap = this.selectedImage!!))
                } catch (e: IOException) {
                    e.printStackTrace()
                    val toast = Toast.makeText(
                        this@ProductDiscusActivity,
                        e.message.toString(), Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // Because of also, image is assigned even when the result has no Uri. An older Uri is
            // cleared, so the fallback check below sees null.
            data?.data.also {
                this.image = it
                if (it != null) {
                    loadImageToDialog(ImageShow(imageUri = it))
                }
            }
            if (this.image == null && mCameraFileName != null) {
                // When the camera returns no Uri, the photo is taken from the temporary file whose
                // path was saved before launch.
                this.image = Uri.fromFile(File(mCameraFileName!!))
                loadImageToDialog(ImageShow(imageUri = this.image))
            }
        }
    }

    private fun loadImageToDialog(img: ImageShow) {
        val bundle = Bundle().apply {
            putParcelable("photo", img)
        }
        sendImageDialog = DiscussImageFragment()
        sendImageDialog!!.arguments = bundle
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // The preview replaces the whole content area and goes on the back stack as "photo".
        ft.replace(android.R.id.content, sendImageDialog!!)
            .addToBackStack("photo")
            .commit()
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so the list update is moved
     * onto the UI thread before it touches views.
     */
    @Subscribe
    fun onDiscussReceive(event: SocketModel) {
        runOnUiThread(object : Runnable {
            override fun run() {
                Log.d("DISCUSSNIH", event.toString())
                updateList(event)
            }
        })
    }

    private fun updateList(socketModel: SocketModel) {
        // Events for other orders are dropped, so only this thread's messages are shown.
        if (idOrder == socketModel.idOrder) {
            discusAdapter.addItem(socketModel.data)
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * When the preview is not visible, the screen returns RESULT_OK with the order id under
     * "idOrder".
     */
    override fun onBackPressed() {
        if (sendImageDialog != null && sendImageDialog!!.isVisible) {
            sendImageDialog!!.dismiss()
        } else {
            val intent = Intent().apply {
                putExtra("idOrder", idOrder)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onViewReady, so events stop once the activity is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
